/*
 * Looks up an order id by passing one shared QueryResponse first to a local license store and then
 * to an auth client, and reports and returns the resulting code.
 */
package app.query;

import app.billing.ErrorReporter;
import app.billing.ServiceException;
import app.auth2.AuthClient;
import app.auth2.LicenseDbStore;
import app.auth2.LicenseSource;
import billing.sdk.BillingLog;
import app.xmlmsg.QueryResponse;

import java.util.ArrayList;

public class OrderQuery {
    private static final String TAG = OrderQuery.class.getSimpleName();

    public static int queryOrderId() {
        final ArrayList<LicenseSource> srcs = new ArrayList<LicenseSource>();
        srcs.add(new LicenseDbStore());
        srcs.add(new AuthClient());

        QueryResponse resp = new QueryResponse();
        int retCode = 0;

        // Every source is tried even after an earlier one succeeds, and retCode is overwritten on
        // each pass, so only the last source's outcome is logged, reported and returned.
        for(LicenseSource src : srcs) {
            try {
                src.findOrderId(resp);
                retCode = ErrorReporter.getCode();
            } catch (ServiceException e) {
                BillingLog.error(TAG, "load query failure: "+ e.errorCode);
                retCode = e.errorCode;
            }

        }

        BillingLog.debug(TAG, "queryOrderId retCode =" + retCode);
        ErrorReporter.report(retCode);

        return retCode;
    }
}
