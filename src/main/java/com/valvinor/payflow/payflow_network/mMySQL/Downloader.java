/*
 * Base for list screens. execute() shows a progress dialog, doInBackground fetches the URL through
 * the static download, and onPostExecute dismisses the dialog. It then parses the reply as a JSON
 * array and turns each object into a row through the subclass's row(). download is also called on
 * its own, as BuyAirtime does. The task has to be started on the main thread, since its pre and
 * post steps touch the dialog and the list.
 */
package com.valvinor.payflow.payflow_network.mMySQL;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//fetches a JSON array in the background and lists one row per object
public abstract class Downloader extends AsyncTask<Void, Void, String> {

    Context c;
    String urls;
    ListView lv;
    ProgressDialog pd;

    public Downloader(Context c, String urls, ListView lv) {
        this.c = c;
        this.urls = urls;
        this.lv = lv;
    }

    //the text of one row
    protected abstract String row(JSONObject jo) throws JSONException;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new ProgressDialog(c);
        pd.setMessage("Retrieving... Please wait");
        pd.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        return download(urls);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        pd.dismiss();
        try {
            // A failed download (null) is parsed as "", which throws JSONException. The user then
            // gets the retry toast, and the list keeps whatever adapter it had.
            JSONArray ja = new JSONArray(result == null ? "" : result);
            ArrayList<String> rows = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                // If row() fails on any one object, the whole list is dropped, not just that row.
                rows.add(row(ja.getJSONObject(i)));
            }
            lv.setAdapter(new ArrayAdapter<>(c, android.R.layout.simple_list_item_1, rows));
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(c, "Unable to retrieve, please retry", Toast.LENGTH_LONG).show();
        }
    }

    //the answer of a GET on the url, null when it fails
    public static String download(String urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls).openConnection();
            // getInputStream throws IOException on an HTTP error status such as 404, so such
            // replies also return null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a reply spread over several lines is joined into
                // one; JSON parses the same either way.
                buffer.append(line);
            }
            reader.close();
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
