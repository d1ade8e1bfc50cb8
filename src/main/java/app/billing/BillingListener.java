/*
 * Callback contract reporting billing init, purchase and query outcomes as result codes plus extra
 * data.
 */
package app.billing;

import java.util.HashMap;

public interface BillingListener {

    void onBeforeApply();

    void onAfterApply();

    void onBillingFinish(int code, HashMap extraInfo);

    void onInitFinish(int code);

    void onQueryFinish(int code, HashMap extraInfo);
}
