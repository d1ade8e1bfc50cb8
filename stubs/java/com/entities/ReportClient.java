/*
 * Stand-in for the usage report client library (com.entities.ReportClient), which no registry
 * serves: only the constructor the reader's start page calls. There is no report service to send
 * to, so creating a client sends nothing.
 */
package com.entities;

import android.content.Context;

public class ReportClient {
    public ReportClient(Context context, int channel) {
    }
}
