/*
 * Stand-in for FormData of the com.byteshaft.requests library, which no registry serves:
 * the fields of a multipart/form-data body. Only what the app calls is here.
 */
package com.byteshaft.requests;

import java.nio.charset.Charset;

public class FormData {

    static final String BOUNDARY = "PayflowFormDataBoundary";

    private final StringBuilder body = new StringBuilder();

    // type 1 is a plain text field, the only kind the app sends
    public void append(int type, String name, String value) {
        body.append("--").append(BOUNDARY).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n")
                .append(value).append("\r\n");
    }

    byte[] toBytes() {
        return (body + "--" + BOUNDARY + "--\r\n").getBytes(Charset.forName("UTF-8"));
    }
}
