/*
 * Sets up the electricity purchase screen, makes its toolbar the action bar, and keeps the stored
 * user name in a field. onCreate does nothing more.
 */
package com.valvinor.payflow.payflow_network.Airtime;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.valvinor.payflow.payflow_network.R;

public class BuyElectricity extends AppCompatActivity {

    String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_electricity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences prefs = getSharedPreferences("EZAGA",MODE_PRIVATE);
        // Null when no UserName has been stored in this preference file.
        username  = prefs.getString("UserName", null);

        
    }
}
