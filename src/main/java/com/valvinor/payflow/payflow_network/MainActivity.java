/*
 * Start screen. The user name field is prefilled from the "EZAGA" preferences. Each of the seven
 * buttons works only once a name is typed: it saves the name there under "UserName" and opens its
 * screen, which can read it back, as BuyAirtime does.
 */
package com.valvinor.payflow.payflow_network;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valvinor.payflow.payflow_network.Airtime.Airtime;
import com.valvinor.payflow.payflow_network.Airtime.AirtimeStatement;
import com.valvinor.payflow.payflow_network.Airtime.BuyElectricity;
import com.valvinor.payflow.payflow_network.Kits.AllocateSims;
import com.valvinor.payflow.payflow_network.Kits.BatchList;
import com.valvinor.payflow.payflow_network.Payments.RegisteraClient;
import com.valvinor.payflow.payflow_network.Payments.WithdrawMoney;

public class MainActivity extends AppCompatActivity {

    EditText txtUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        txtUserName = (EditText) findViewById(R.id.txtUserName);
        // The default "" keeps the field empty on first run instead of showing null.
        txtUserName.setText(getSharedPreferences("EZAGA", MODE_PRIVATE).getString("UserName", ""));

        open(R.id.btnAirtime, Airtime.class);
        open(R.id.btnAirtimeStatement, AirtimeStatement.class);
        open(R.id.btnBuyElectricity, BuyElectricity.class);
        open(R.id.btnAllocateSims, AllocateSims.class);
        open(R.id.btnBatchList, BatchList.class);
        open(R.id.btnRegisteraClient, RegisteraClient.class);
        open(R.id.btnWithdrawMoney, WithdrawMoney.class);
    }

    //the button opens the screen for the user name typed
    private void open(int button, final Class<?> screen) {
        // screen is final so the anonymous listener can capture it; each button gets its own
        // listener.
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = txtUserName.getText().toString();
                // Only an empty name is refused; a name of spaces alone passes and is saved.
                if (username.isEmpty()) {
                    Toast.makeText(MainActivity.this, "Please enter your User Name", Toast.LENGTH_LONG).show();
                } else {
                    SharedPreferences.Editor editor = getSharedPreferences("EZAGA", MODE_PRIVATE).edit();
                    editor.putString("UserName", username);
                    // commit() writes the file before returning, so the name is on disk before the
                    // next screen starts; its boolean result is ignored.
                    editor.commit();
                    startActivity(new Intent(MainActivity.this, screen));
                }
            }
        });
    }
}
