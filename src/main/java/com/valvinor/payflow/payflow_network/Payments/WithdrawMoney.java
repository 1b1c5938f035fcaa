/*
 * Shows a QR code for the logged-in username and fetches the account balance on a background
 * AsyncTask. onCreate builds the QR bitmap, then starts JSONTask with a GET URL built from
 * username and password. doInBackground parses the JSON reply into the Status, Balance and
 * Discount fields of the activity, and onPostExecute reads them on the main thread. It then shows
 * one of three results: zero on ERROR, the fresh balance (also cached in "EZAGA") on SUCCESS, or
 * the cached balance in every other case.
 */
package com.valvinor.payflow.payflow_network.Payments;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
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

public class WithdrawMoney extends AppCompatActivity {

    String username,password,Status, Balance,Discount;
    ImageView QRW;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_money);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        password = "1234";
        SharedPreferences pref = getSharedPreferences("EZAGA",0);
        // username is null when no "UserName" entry was saved.
        username = pref.getString("UserName",null);

        QRW = (ImageView)findViewById(R.id.imgqrcodewithdrawM);

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // The QR payload is the username string alone, drawn as a 900 by 900 pixel matrix.
            BitMatrix bitMatrix = multiFormatWriter.encode(username, BarcodeFormat.QR_CODE,900,900);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            QRW.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }

        // username and password are inserted directly as path segments, with no encoding.
        String urls = "https://app.example/app/account//tester/lastname/"+username+"/company.example/"+password+"/test/";

        // The network call runs off the main thread, and its results come back through the shared
        // fields read in onPostExecute.
        new JSONTask().execute(urls);

    }

    public class JSONTask extends AsyncTask <String,String,String>{

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                // The whole body is read into one string; readLine drops line breaks, so lines are
                // joined with no separator.
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();

                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String finalJSON = buffer.toString();

                // The reply must hold "Status", "Balance" and lowercase "discount". A missing key
                // throws JSONException, and Status keeps whatever was assigned before the throw.
                JSONObject parentObject = new JSONObject(finalJSON);
                Status = parentObject.getString("Status");

                Balance = parentObject.getString("Balance");
                Discount = parentObject.getString("discount");

                // onPostExecute ignores this return value and reads the Balance field instead.
                return Balance;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike, releasing the connection and the reader.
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
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // "ERROR".equals(Status) handles a null Status, which occurs when the request or parse
            // fails before Status is set; that case reaches the final else.
            if ("ERROR".equals(Status))
            {
                SharedPreferences pref = getSharedPreferences("EZAGA",0);
                SharedPreferences.Editor editor = pref.edit();
                // The cache is reset too, so a later fallback read shows zero rather than an older
                // balance.
                editor.putString("Balance","0.00");
                editor.commit();
                Balance = "0.00";
                TextView txtBalance = (TextView)findViewById(R.id.txtWitMTopUpBalance);
                txtBalance.setText("R 0.00");
            }
            else if ("SUCCESS".equals(Status))
            {
                TextView txtBalance = (TextView)findViewById(R.id.txtWitMTopUpBalance);
                txtBalance.setText("Balance: R " + Balance.toString());

                SharedPreferences pref = getSharedPreferences("EZAGA",0);
                //also store the balance in shared preferences
                SharedPreferences.Editor edit = pref.edit();
                // Stored under lowercase "username", a separate key from the "UserName" read in
                // onCreate.
                edit.putString("username", username);
                edit.putString("Balance", Balance);
                edit.commit();
            }
            else
            {
                //if any other error, or no answer, show the balance last stored
                SharedPreferences pref = getSharedPreferences("EZAGA",0);
                // Uses the last stored balance, or "0.00" if none was stored. For example, an
                // earlier success that stored "150.00" displays "Balance: R150.00".
                Balance = pref.getString("Balance","0.00");
                TextView txtBalance = (TextView)findViewById(R.id.txtWitMTopUpBalance);
                txtBalance.setText("Balance: R" + Balance.toString());
            }
        }
    }//END JSON
}
