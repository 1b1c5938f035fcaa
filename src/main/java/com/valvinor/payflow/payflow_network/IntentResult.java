/*
 * Immutable holder of a scan's text, built within this package as
 * IntentIntegrator.parseActivityResult does.
 */
package com.valvinor.payflow.payflow_network;

//the text a scan gave
public class IntentResult {

    private final String contents;

    IntentResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
