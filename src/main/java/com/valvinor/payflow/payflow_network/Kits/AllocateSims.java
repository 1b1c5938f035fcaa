/*
 * Lets the user scan or type a batch number and allocate it to a target typed into a second field.
 * The scan button starts a scan through IntentIntegrator, and the result comes back in
 * onActivityResult, which fills the batch field. The allocate button checks that field, builds a
 * URL from the stored user name and both fields, and runs JSONTask. JSONTask fetches and parses
 * the reply on a background thread and writes Status and Description into activity fields.
 * onPostExecute then reads those fields on the UI thread to pick a message.
 */
package com.valvinor.payflow.payflow_network.Kits;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valvinor.payflow.payflow_network.IntentIntegrator;
import com.valvinor.payflow.payflow_network.IntentResult;
import com.valvinor.payflow.payflow_network.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AllocateSims extends AppCompatActivity implements View.OnClickListener {

    //global
    String username;
    private Button scanBtn, btnAllocate;
    private EditText txtscan_content, txtbatchto;
    /**
     * Written by JSONTask.doInBackground and read in onPostExecute. Because they are activity
     * fields rather than the task's return value, they hold the answer to the most recent request.
     */
    String Status,BatchStatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allocate_sims);

        //shared Pref
        SharedPreferences prefs = getSharedPreferences("EZAGA", MODE_PRIVATE);
        username = prefs.getString("UserName", null);

        //initialize

        scanBtn = (Button) findViewById(R.id.scan_batch);
        btnAllocate = (Button) findViewById(R.id.btnAllocate);

        txtscan_content = (EditText) findViewById(R.id.txtscan_content);
        txtbatchto = (EditText) findViewById(R.id.txtbatchto);


        //listen for button click
        scanBtn.setOnClickListener(this);
        btnAllocate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and the view id chooses the action. A click from any
        // other id does nothing.
        if (v.getId() == R.id.scan_batch) {
            //scan
            IntentIntegrator scanIntegrator = new IntentIntegrator(this);
            scanIntegrator.initiateScan();
        }

        if (v.getId() == R.id.btnAllocate) {

            // Only the batch field is checked. An empty target field still goes into the URL, as
            // an empty path segment.
            if (txtscan_content.getText().toString().isEmpty()) {
                Toast.makeText(AllocateSims.this, "Please add a Batch Number...", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(AllocateSims.this, "Hold on, we are processing...", Toast.LENGTH_LONG).show();
                // Each part goes through Uri.encode, so a slash or space in the input does not
                // split the path. For example, batch A/1 becomes A%2F1. The user name appears
                // twice.
                String urls = "http://portal-two.example/app/allocationkits//" + Uri.encode(username) + "/" + Uri.encode(txtscan_content.getText().toString()) + "/" + Uri.encode(username) + "/" + Uri.encode(txtbatchto.getText().toString()) + "/12345/test/";
                // A fresh task is created on every click because an AsyncTask instance can be
                // executed only once.
                new JSONTask().execute(urls);
            }


        }

    }


    public class JSONTask extends AsyncTask<String, String, String> {
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            // Because of this reset, a request that fails leaves Status null, and onPostExecute
            // then shows neither result message.
            Status = null; //no answer yet for this request
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";

                // readLine removes the line breaks, so the whole body is joined into one string
                // before parsing.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                String finalJSON = buffer.toString();

                //J Object
                JSONObject parentObject = new JSONObject(finalJSON);
                // getString throws JSONException when a key is missing, and control moves to the
                // catch below. If only Description is missing, Status is already set by that
                // point.
                Status = parentObject.getString("Status");
                BatchStatus = parentObject.getString("Description");

            } catch (MalformedURLException e) {
                e.printStackTrace();
                // publishProgress passes the text to onProgressUpdate, which runs on the UI
                // thread, where the Toast can be shown.
                publishProgress("Please Retry");
            } catch (IOException e) {
                e.printStackTrace();
                publishProgress("Please Retry");

            } catch (JSONException e) {
                e.printStackTrace();
                publishProgress("Please Retry");
            } finally {
                // Runs after both success and failure. Closing the BufferedReader also closes the
                // input stream it wraps.
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The return value is not read. The outcome reaches onPostExecute through the Status
            // and BatchStatus fields.
            return null;

        }

        @Override
        protected void onProgressUpdate(String... values) {
            Toast.makeText(AllocateSims.this, values[0], Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            // Putting the constant first makes equals return false for a null Status. So a failed
            // request, or any status other than these two, shows no message here.
            if ("SUCCESS".equals(Status)) {
                Toast.makeText(AllocateSims.this, "Batch Complete " +BatchStatus.toString(), Toast.LENGTH_LONG).show();
            }
            if ("ERROR".equals(Status)) {
                Toast.makeText(AllocateSims.this, "Batch Issue ", Toast.LENGTH_LONG).show();
            }


        }
    }


    //retrieve scan result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //retrieve scan result
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // A non-null result means the activity result was parsed as a scan. Its contents replace
        // whatever was typed in the batch field.
        if (scanningResult != null) {
            //get content from intent result
            String scanContent = scanningResult.getContents();
            txtscan_content.setText(scanContent);
        } else {
            //invalid scan data or scan canceled
            Toast toast = Toast.makeText(getApplicationContext(),
                    "No scan data received!", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

}
