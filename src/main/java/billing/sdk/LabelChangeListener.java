package billing.sdk;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * BillingLog's sink: appends each logged line to IAPLog beside the IAPConfig file, when that
 * folder exists on external storage.
 */
class LabelChangeListener {
    static synchronized void record(String tag, String msg) {
        File dir = new File(Environment.getExternalStorageDirectory(), "InAppBillingLibrary");
        if (!dir.isDirectory()) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(dir, "IAPLog"), true)) {
            writer.write(tag + ": " + msg + "\n");
        } catch (IOException e) {
            // The log is best effort.
        }
    }
}
