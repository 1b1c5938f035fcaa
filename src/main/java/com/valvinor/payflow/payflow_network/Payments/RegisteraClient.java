/*
 * Collects a new client's name, ID, cell number and address, and posts them to a registration
 * endpoint. Two spinners share this activity as their selection listener, and their choices are
 * kept in the country and sType fields; username is read from the "EZAGA" preferences in onCreate.
 * Clicking the register button checks the required fields in order, then sendRicaData sends the
 * form through an HttpRequest. The reply arrives later in onReadyStateChange or onError. A reply
 * without an ERROR status stores the client's cell number and first name in preferences and opens
 * FicaID.
 */
package com.valvinor.payflow.payflow_network.Payments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.byteshaft.requests.FormData;
import com.byteshaft.requests.HttpRequest;
import com.valvinor.payflow.payflow_network.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteraClient extends AppCompatActivity
        implements AdapterView.OnItemSelectedListener,HttpRequest.OnErrorListener,
        HttpRequest.OnReadyStateChangeListener {

    /**
     * Target of the POST in sendRicaData; the reply is parsed as JSON with Status and Description
     * keys.
     */
    String RegisterURL = "https://app.example/app/register/register.php";

    Spinner sp;
    String cellnumber;
    String lastname;
    String firstname;
    String password;
    String Province;
    String email;
    String Confirmpassword;
    String IDnumber;
    String Status;

    EditText txtFirstName,txtLastName,txtemail,txtcellnumber,IDNumber,streetnumber,streetname,
            suburb,postalcode;

    Button btnRegister;
    String streetnames;
    String streetnumb;
    String suburbs;
    String postal;
    String country;
    String sType;
    String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registera_client);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // username is null when no "UserName" entry was saved; it is sent unchanged as the
        // "username" form field.
        SharedPreferences pref = getSharedPreferences("EZAGA",0);
        username = pref.getString("UserName",null);

        txtFirstName = (EditText)findViewById(R.id.name);
        txtLastName = (EditText)findViewById(R.id.lastname);
        txtemail = (EditText)findViewById(R.id.email);
        txtcellnumber = (EditText)findViewById(R.id.cellnumber);
        IDNumber = (EditText)findViewById(R.id.IDNumber);
        streetnumber = (EditText)findViewById(R.id.streetnumber);
        streetname = (EditText)findViewById(R.id.streetname);
        suburb = (EditText)findViewById(R.id.suburb);
        postalcode = (EditText)findViewById(R.id.postalcode);
        // Both defaults equal the first item of their spinner ("South African" maps to "South
        // Africa"), so the fields hold a value that matches the initial selection.
        country = "South Africa";
        sType = "Spaza Shop";

        Spinner spinnerID = (Spinner) findViewById(R.id.nationality);
        // Both spinners use this activity as their listener, and onItemSelected tells them apart
        // only by the item text.
        spinnerID.setOnItemSelectedListener(this);
        List<String> ID = new ArrayList<>();
        ID.add("South African");
        ID.add("Zimbabwe");
        ID.add("Lesotho");
        ID.add("Botswana");
        ID.add("Swaziland");
        ID.add("Namibia");
        ID.add("Mauritius");
        ID.add("Pakistan");
        ID.add("India");
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, ID);
        spinnerID.setAdapter(dataAdapter2);

        Spinner vType = (Spinner) findViewById(R.id.typen);
        vType.setOnItemSelectedListener(this);
        List<String> Types = new ArrayList<>();
        Types.add("Spaza Shop");
        Types.add("Retail Outlet");
        Types.add("Agent");
        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, Types);
        vType.setAdapter(dataAdapter3);

        btnRegister = (Button)findViewById(R.id.btnRegisters);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run top to bottom and stop at the first failure, so the user sees one
                // toast per click; email is never checked and may be sent empty.
                if (txtFirstName.getText().toString().isEmpty())
                {
                    Toast.makeText(RegisteraClient.this, "Please enter a First Name", Toast.LENGTH_LONG).show();
                }
                else if (txtLastName.getText().toString().isEmpty())
                {
                    Toast.makeText(RegisteraClient.this, "Please enter a Last Name", Toast.LENGTH_LONG).show();
                }
                else if (IDNumber.getText().toString().isEmpty())
                {
                    Toast.makeText(RegisteraClient.this, "Please enter a ID/Passport Number", Toast.LENGTH_LONG).show();
                }
                else if (streetnumber.getText().toString().isEmpty())
                {
                    Toast.makeText(RegisteraClient.this, "Please enter a Street Number", Toast.LENGTH_LONG).show();
                }
                else if (streetname.getText().toString().isEmpty())
                {
                    Toast.makeText(RegisteraClient.this, "Please enter a Street Name", Toast.LENGTH_LONG).show();
                }
                else if (suburb.getText().toString().isEmpty())
                {
                    Toast.makeText(RegisteraClient.this, "Please enter a Suburb", Toast.LENGTH_LONG).show();
                }
                else if (postalcode.getText().toString().isEmpty())
                {
                    Toast.makeText(RegisteraClient.this, "Please enter a Postal Code", Toast.LENGTH_LONG).show();
                }
                else if (txtcellnumber.getText().toString().isEmpty())
                {
                    Toast.makeText(RegisteraClient.this, "Please enter a Cell Number", Toast.LENGTH_LONG).show();
                }
                else if (txtcellnumber.getText().toString().length() < 10)
                {
                    Toast.makeText(RegisteraClient.this, "Please enter a Valid Cell Number", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // The values are copied into fields before sending; country, sType and
                    // username come from the spinner state and preferences, not from this form.
                    firstname = txtFirstName.getText().toString();
                    lastname = txtLastName.getText().toString();
                    cellnumber = txtcellnumber.getText().toString();
                    IDnumber = IDNumber.getText().toString();
                    email = txtemail.getText().toString();
                    streetnumb = streetnumber.getText().toString();
                    streetnames = streetname.getText().toString();
                    suburbs = suburb.getText().toString();
                    postal = postalcode.getText().toString();
                    sendRicaData(firstname,lastname,cellnumber,IDnumber,streetnumb,streetnames,suburbs,postal,country,username,sType,email);

                }
            }
        });
    }

    /**
     * Each value becomes a plain-text form part whose key the server reads; note that suburbs is
     * sent as "suburb". The call returns as soon as the request is sent, and the outcome reaches
     * this activity only through the two listener callbacks.
     */
    private void sendRicaData(String firstname, String lastname, String cellnumber, String IDnumber, String streetnumb, String streetnames, String suburbs, String postal,String country,String username,String stype,String email) {

        // field type 1: plain text
        FormData data = new FormData();
        data.append(1,"firstname", firstname);
        data.append(1,"lastname", lastname);
        data.append(1,"cellnumber", cellnumber);
        data.append(1,"IDnumber", IDnumber);
        data.append(1,"streetnumb", streetnumb);
        data.append(1,"suburb", suburbs);
        data.append(1,"email", email);
        data.append(1,"streetnames", streetnames);
        data.append(1,"postal", postal);
        data.append(1,"country", country);
        data.append(1,"username", username);
        data.append(1,"stype", stype);


        // The application context is used rather than the activity, so the request does not take
        // the activity's context.
        HttpRequest request = new HttpRequest(getApplicationContext());
        // Listeners are attached before open and send, so no state change or error is raised
        // without a handler.
        request.setOnReadyStateChangeListener(this);
        request.setOnErrorListener(this);
        request.open("POST", RegisterURL);
        request.send(data);
    }

    /**
     * Any transport failure gives the same generic toast; the form stays filled so the user can
     * press register again.
     */
    @Override
    public void onError(HttpRequest request, int readyState, short error, Exception exception) {
        Toast.makeText(this, "Error with your registration, please try again later", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onReadyStateChange(HttpRequest request, int readyState) {
        // Only the finished state (4) is handled, and within it only HTTP 200; other ready states
        // and status codes do nothing.
        switch (readyState) {


            // request finished
            case 4:
                switch (request.getStatus()) {

                    case HttpURLConnection.HTTP_OK:

                        Log.i("TAG", request.getResponseText());

                        try {
                            // A body that is not JSON, or that lacks "Status" or "Description",
                            // throws JSONException and falls to the catch below.
                            JSONObject jsonObject = new JSONObject(request.getResponseText());
                            String code = jsonObject.getString("Status");
                            String messagedetails = jsonObject.getString("Description");
                            // The server's Description is shown whatever the status, so on failure
                            // it is the only explanation the user gets.
                            Toast.makeText(this, messagedetails.toString(), Toast.LENGTH_LONG).show();

                            // Any Status other than exactly "ERROR" counts as success, e.g.
                            // "SUCCESS" or "OK"; the comparison is case-sensitive, so "error"
                            // would also pass.
                            if (!code.equals("ERROR")) {
                                Toast.makeText(this, "Registration Successfull please move to next page", Toast.LENGTH_LONG).show();

                                SharedPreferences pref = getSharedPreferences("EZAGA",0);

                                SharedPreferences.Editor editor = pref.edit();

                                // The cell number becomes the client's username for later screens.
                                // It is read from the text box when the reply arrives, not from
                                // the copy taken at submit time.
                                editor.putString("clientusername",txtcellnumber.getText().toString());
                                editor.putString("clientName",txtFirstName.getText().toString());
                                editor.commit();

                                // On success the user moves on to FicaID, and this activity stays
                                // on the back stack.
                                startActivity(new Intent(this,FicaID.class));

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(this, "Error with your registration, please try again later", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each if is checked on its own and at most one matches. Labels from the nationality
        // spinner set country, and labels from the type spinner set sType. For example, choosing
        // "Agent" sets sType to "Agent" and leaves country as it was, because no nationality label
        // matches.
        String item = parent.getItemAtPosition(position).toString();

        if (item.equals("South African"))
        {
            // The only label that differs from its stored value: the nationality "South African"
            // is stored as the country "South Africa".
            country = "South Africa" ;
        }
        if (item.equals("Zimbabwe"))
        {
            country ="Zimbabwe";
        }
        if(item.equals("Lesotho"))
        {
            country ="Lesotho";
        }
        if(item.equals("Botswana"))
        {
            country ="Botswana";
        }
        if(item.equals("Swaziland"))
        {
            country ="Swaziland";
        }
        if(item.equals("Namibia"))
        {
            country ="Namibia";
        }
        if(item.equals("Mauritius"))
        {
            country ="Mauritius";
        }
        if(item.equals("Pakistan"))
        {
            country ="Pakistan";
        }
        if(item.equals("India"))
        {
            country ="India";
        }

        if (item.equals("Spaza Shop"))
        {
            sType = "Spaza Shop";
        }
        if(item.equals("Retail Outlet"))
        {
            sType = "Retail Outlet";
        }
        if(item.equals("Agent"))
        {
            sType = "Agent";
        }

    }

    /**
     * When nothing is selected, country and sType keep their previous values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public class JSONTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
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
                JSONObject parentObject = new JSONObject(finalJSON);
                Status = parentObject.getString("Status");
                String messagedetails = parentObject.getString("Description");
                return messagedetails;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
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
            if (Status.equals("ERROR")) {
                Toast.makeText(RegisteraClient.this, "Error with Registration" + result.toString(), Toast.LENGTH_LONG).show();
            } else {

                SharedPreferences pref = getSharedPreferences("EZAGA",0);

                SharedPreferences.Editor editor = pref.edit();

                editor.putString("clientusername",txtcellnumber.getText().toString());
                editor.putString("clientName",txtFirstName.getText().toString());
                editor.commit();

                startActivity(new Intent(RegisteraClient.this,FicaID.class));
            }
        }
    }//END JSON

}
