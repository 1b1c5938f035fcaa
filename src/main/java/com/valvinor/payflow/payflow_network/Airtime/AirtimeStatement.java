/*
 * Loads the signed-in user's statement into a list. onCreate reads the stored user name and puts
 * it into a request URL. It then hands the URL and the ListView to a DownloaderStatement task and
 * starts that task at once.
 */
package com.valvinor.payflow.payflow_network.Airtime;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.valvinor.payflow.payflow_network.R;
import com.valvinor.payflow.payflow_network.mMySQL.DownloaderStatement;

import org.json.JSONArray;

public class AirtimeStatement extends AppCompatActivity {

    String username;
    private JSONArray result;
    private ProgressDialog dialog;
    ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airtime_statement);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        lv=(ListView)findViewById(R.id.listviewstatement);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //username
        SharedPreferences prefs = getSharedPreferences("EZAGA",MODE_PRIVATE);
        // Reads the same preference file and key as the other screens here. If no UserName was
        // saved, this is null.
        username  = prefs.getString("UserName", null);

        // The user name is the only part of this URL that changes between requests.
        String urls = "http://portal-one.example/app/statement//tester/hello/"+username+"/email/12345/test/";
        DownloaderStatement d = new DownloaderStatement(AirtimeStatement.this, urls, lv);
        // Started from onCreate, so each time the activity is created a new request is sent.
        d.execute();
    }
}
