/*
 * Base AQuery callback that sends HTTP 200 and 304 responses to the subclass's onSuccess and any
 * other status to an error path that logs and may toast. onRequestDone runs after either outcome.
 */
package com.evrotia.app.data;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.evrotia.app.news.R;

import org.acra.ACRA;
import org.apache.http.HttpStatus;

/**
 * Show "network unavailable" if it is not success or not modify
 */
public abstract class NetworkCallback<K> extends com.androidquery.callback.AjaxCallback<K> {

    // To prevent many "network unavailable" messages
    private static int lastErrorCode = -1;

    private final Context context;

    public NetworkCallback(Context context) {
        this.context = context;
    }

    /**
     * Toasts only when the status code differs from the last one toasted across all instances: two
     * 500s in a row give one toast, and a following 404 gives another. Success never resets it,
     * and the error is logged every time.
     */
    protected void showErrorStatus(com.androidquery.callback.AjaxStatus status, String url) {
        if (lastErrorCode != status.getCode()) {
            lastErrorCode = status.getCode();
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
        Log.e(getClass().getName(), url + ":" + status.getMessage());
    }

    /**
     * Called after every response has been handled.
     */
    protected void onRequestDone(String url) {}

    @Override
    public void callback(String url, K response, com.androidquery.callback.AjaxStatus status) {
        switch (status.getCode()) {
            case HttpStatus.SC_OK:
            case HttpStatus.SC_NOT_MODIFIED:
                // Exceptions from onSuccess are reported through ACRA and swallowed, so
                // onRequestDone still runs.
                try {
                    onSuccess(url, response);
                } catch (Exception e) {
                    ACRA.getErrorReporter().handleException(e);
                }
                break;
            default:
                showErrorStatus(status, url);
                break;
        }
        onRequestDone(url);
    }

    protected abstract void onSuccess(String url, K response) throws Exception;

}
