/*
 * Shows the user's batch list. onCreate reads the stored user name, builds a request URL
 * containing it, and starts a DownloaderBatch task with this activity, the URL and the ListView.
 */
package com.valvinor.payflow.payflow_network.Kits;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.valvinor.payflow.payflow_network.R;
import com.valvinor.payflow.payflow_network.mMySQL.DownloaderBatch;

import org.json.JSONArray;

public class BatchList extends AppCompatActivity {

    String username;
    private JSONArray result;
    private ProgressDialog dialog;
    ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        lv=(ListView)findViewById(R.id.listviewbatch);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran first.
        // Called earlier, it would return null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //username
        SharedPreferences prefs = getSharedPreferences("EZAGA",MODE_PRIVATE);
        // Null when no UserName was saved in this preference file.
        username  = prefs.getString("UserName", null);

        // The user name is the only part of this URL that changes between requests.
        String urls = "http://portal-two.example/app/viewbatchlist//tester/hello/"+username+"/email/12345/test/";
        DownloaderBatch d = new DownloaderBatch(BatchList.this, urls, lv);
        // Runs each time onCreate runs, so recreating the activity fetches the list again.
        d.execute();



    }
}
