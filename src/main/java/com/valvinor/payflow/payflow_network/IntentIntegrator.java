package com.valvinor.payflow.payflow_network;

import android.app.Activity;
import android.content.Intent;

//starts a barcode scan with zxing-android-embedded and reads its result
public class IntentIntegrator {

    /**
     * The zxing-android-embedded class, named in full because this class has the same simple name.
     */
    private final com.google.zxing.integration.android.IntentIntegrator integrator;

    public IntentIntegrator(Activity activity) {
        integrator = new com.google.zxing.integration.android.IntentIntegrator(activity);
    }

    public void initiateScan() {
        integrator.initiateScan();
    }

    //null when the result is not a scan's
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        com.google.zxing.integration.android.IntentResult result =
                com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // The library gives null for another request's result, so every activity result can be
        // passed through here.
        return result == null ? null : new IntentResult(result.getContents());
    }
}
