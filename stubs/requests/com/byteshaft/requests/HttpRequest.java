/*
 * Stand-in for HttpRequest of the com.byteshaft.requests library, which no registry serves:
 * sends a request on a background thread and tells its listeners on the main thread,
 * onReadyStateChange(request, 4) when the answer is in, onError(...) when the request fails.
 * Only what the app calls is here.
 */
package com.byteshaft.requests;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {

    public interface OnReadyStateChangeListener {
        void onReadyStateChange(HttpRequest request, int readyState);
    }

    public interface OnErrorListener {
        void onError(HttpRequest request, int readyState, short error, Exception exception);
    }

    private final Handler handler;
    private OnReadyStateChangeListener onReadyStateChangeListener;
    private OnErrorListener onErrorListener;
    private String method;
    private String url;
    private int status;
    private String responseText;

    public HttpRequest(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void setOnReadyStateChangeListener(OnReadyStateChangeListener listener) {
        onReadyStateChangeListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void open(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public void send(final FormData data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + FormData.BOUNDARY);
                    OutputStream out = connection.getOutputStream();
                    out.write(data.toBytes());
                    out.close();
                    status = connection.getResponseCode();
                    responseText = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onReadyStateChangeListener.onReadyStateChange(HttpRequest.this, 4);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onErrorListener.onError(HttpRequest.this, 1, (short) 0, e);
                        }
                    });
                }
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            text.write(buffer, 0, n);
        }
        return text.toString("UTF-8");
    }

    public int getStatus() {
        return status;
    }

    public String getResponseText() {
        return responseText;
    }
}
