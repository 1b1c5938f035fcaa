/*
 * Lists each sale as date, network, cell number and "R " plus amount, joined by two spaces, e.g.
 * "…  Vodacom  0831112222  R 25.50"; a missing field drops the list.
 */
package com.valvinor.payflow.payflow_network.mMySQL;

import android.content.Context;
import android.widget.ListView;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloaderStatement extends Downloader {

    public DownloaderStatement(Context c, String urls, ListView lv) {
        super(c, urls, lv);
    }

    @Override
    protected String row(JSONObject jo) throws JSONException {
        return jo.getString("Date") + "  " + jo.getString("Network") + "  " + jo.getString("CellNumber") + "  R " + jo.getString("Amount");
    }
}
