/*
 * Shows the client just registered. After making the toolbar the action bar, it fills the name and
 * cell-number labels from the "EZAGA" preference keys "clientName" and "clientusername".
 */
package com.valvinor.payflow.payflow_network.Payments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.valvinor.payflow.payflow_network.R;

public class FicaID extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fica_id);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This relies on the toolbar set just above being what getSupportActionBar() returns.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //the client just registered
        SharedPreferences pref = getSharedPreferences("EZAGA", 0);
        ((TextView) findViewById(R.id.txtClientName)).setText(pref.getString("clientName", null));
        ((TextView) findViewById(R.id.txtClientCellNumber)).setText(pref.getString("clientusername", null));
    }
}
