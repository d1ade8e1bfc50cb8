package app.billing;

import android.content.Context;

import billing.sdk.NetworkHelper;

/**
 * Checks that a request can reach the billing server: 0 when a network is up, else 110.
 */
class NetworkChecker {
    static int checkNetwork(Context context) {
        return NetworkHelper.isNetworkAvailable(context) ? 0 : 110;
    }
}
