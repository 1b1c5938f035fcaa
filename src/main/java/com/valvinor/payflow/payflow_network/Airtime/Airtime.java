/*
 * Shows four network buttons and opens BuyAirtime when one is tapped. Each listener puts a
 * different network name string into the Intent under the key "network", and that string is all
 * the next screen gets to tell which button was pressed.
 */
package com.valvinor.payflow.payflow_network.Airtime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.valvinor.payflow.payflow_network.R;

public class Airtime extends AppCompatActivity {
    /**
     * Assigned in onCreate after setContentView, because findViewById can only find these buttons
     * once the layout is inflated.
     */
    ImageButton btnMTN, btnVodacom, btnCellC, btnTelkom;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airtime);

        btnMTN = (ImageButton) findViewById(R.id.btnMTN);
        btnVodacom = (ImageButton) findViewById(R.id.btnVodacom);
        btnCellC = (ImageButton) findViewById(R.id.btnCellC);
        btnTelkom = (ImageButton) findViewById(R.id.btnTelkom);


        // Each click builds a new explicit Intent. The four listeners differ only in the value
        // stored under "network", so another network button would copy this pattern with its own
        // value.
        btnMTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Airtime.this, BuyAirtime.class);
                i.putExtra("network", "MTN");
                startActivity(i);

            }
        });


        btnVodacom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Airtime.this, BuyAirtime.class);
                i.putExtra("network", "Vodacom");
                startActivity(i);

            }
        });

        btnCellC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Airtime.this, BuyAirtime.class);
                i.putExtra("network", "CellC");
                startActivity(i);

            }
        });


        btnTelkom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Airtime.this, BuyAirtime.class);
                // This value is not the same as the button's id name, so the extra is not taken
                // from the view id. BuyAirtime receives exactly this text.
                i.putExtra("network", "TelkomMobile");
                startActivity(i);

            }
        });
    }
}
