/*
 * Lets an agent buy airtime on the network picked on the previous screen. A click checks both
 * fields, then builds a GET URL from the saved user name, the network, the number and the amount.
 * JSONTask fetches that URL off the main thread and toasts the reply's "Description". The user
 * name comes from the "EZAGA" preferences that MainActivity writes, and the network from the
 * intent's "network" extra.
 */
package com.valvinor.payflow.payflow_network.Airtime;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvinor.payflow.payflow_network.R;
import com.valvinor.payflow.payflow_network.mMySQL.Downloader;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyAirtime extends AppCompatActivity {

    String username, network;
    EditText txtCellNumber, txtAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_airtime);

        SharedPreferences prefs = getSharedPreferences("EZAGA", MODE_PRIVATE);
        username = prefs.getString("UserName", null);
        network = getIntent().getStringExtra("network");

        ((TextView) findViewById(R.id.txtNetwork)).setText(network);
        txtCellNumber = (EditText) findViewById(R.id.txtCellNumber);
        txtAmount = (EditText) findViewById(R.id.txtAmount);
        Button btnBuy = (Button) findViewById(R.id.btnBuy);

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellnumber = txtCellNumber.getText().toString();
                String amount = txtAmount.getText().toString();
                // Only empty fields are refused here; any other text, such as "abc" as an amount,
                // is sent as typed.
                if (cellnumber.isEmpty()) {
                    Toast.makeText(BuyAirtime.this, "Please enter a Cell Number", Toast.LENGTH_LONG).show();
                } else if (amount.isEmpty()) {
                    Toast.makeText(BuyAirtime.this, "Please enter an Amount", Toast.LENGTH_LONG).show();
                } else {
                    // Uri.encode escapes "/" and spaces, so each value stays a single path
                    // segment; an amount of "25.50" goes through unchanged.
                    String urls = "http://portal-one.example/app/buyairtime//" + Uri.encode(username) + "/" + Uri.encode(network) + "/" + Uri.encode(cellnumber) + "/" + Uri.encode(amount) + "/12345/test/";
                    new JSONTask().execute(urls);
                }
            }
        });
    }

    /**
     * This is an inner class so onPostExecute can toast on this activity. A failed download, a
     * reply that is not JSON, or one with no "Description" each yield null, and the user then sees
     * "Please Retry".
     */
    public class JSONTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String finalJSON = Downloader.download(params[0]);
            try {
                return finalJSON == null ? null : new JSONObject(finalJSON).getString("Description");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Toast.makeText(BuyAirtime.this, result == null ? "Please Retry" : result, Toast.LENGTH_LONG).show();
        }
    }
}
