/*
 * Filters log messages against a static threshold and writes those that pass to android.util.Log,
 * also handing each one to LabelChangeListener.record. loadLogLevel sets the threshold from a
 * config file on external storage. The debug, warn, error and errorWithException helpers all go
 * through the two log overloads. As an InvocationHandler, an instance logs each listener call by
 * method name, adds a status-code line for four callback names, and then forwards the call to its
 * delegate.
 */
package billing.sdk;

import android.os.Environment;
import android.util.Log;

import app.billing.ErrorReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Log wrapper utility for error log and internal flow, it uses
 * android.util.Log behind the scene.
 */
public class BillingLog implements InvocationHandler {
	private final static String TAG = BillingLog.class.getSimpleName();

    /**
     * Reads the log level from the configuration file on external storage.
     */
    public static void loadLogLevel() {
        // The file holds a single number; if there is no file, the level falls back to WARN.
        String dirPath = Environment.getExternalStorageDirectory() + "/InAppBillingLibrary/IAPConfig";
        File file = new File(dirPath);
        String config = "";
        if (file.exists()) {
            try {
                InputStream is = new FileInputStream(file);
                if (is != null) {

                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader br = new BufferedReader(isr);
                    String line = "";
                    // readLine drops line terminators and the lines are joined with nothing
                    // between them, so "2\n" parses as 2, while a file with lines "1" and "2"
                    // becomes "12" and falls to the default WARN.
                    while ((line = br.readLine()) != null) {
                        config = config + line;
                    }
                    is.close();
                }
            } catch (FileNotFoundException e) {
                // A read failure leaves the level at WARN and skips the parsing below.
                logLevel = WARN;
                return;
            } catch (IOException e) {
                logLevel = WARN;
                return;
            }
            int val = WARN;
            try {
                // Integer parsing does not trim, so surrounding spaces or an empty file throw
                // NumberFormatException and give WARN.
                val = (new Integer(config)).intValue();
            } catch (NumberFormatException e) {
                val = WARN;
            }
            switch (val) {
                case 0:
                    logLevel = DEBUG;
                    break;
                case 1:
                    logLevel = WARN;
                    break;
                case 2:
                    logLevel = ERROR;
                    break;
                default:
                    logLevel = WARN;
            }
        } else {
            logLevel = WARN;
        }
    }


	/**
	 * Log level for DEBUG.
	 */
	public static final int DEBUG = 0;

	/**
	 * Log level for WARN;
	 */
	public static final int WARN = 1;
    /**
     * Log level for ERROR.
     */
    public static final int ERROR = 2;
	/**
	 * Threshold for log, starting at WARN; loadLogLevel only ever stores DEBUG, WARN or ERROR.
	 */
	private static int logLevel = 1;

	public static void log(int level, String tag, String msg) {
		// Only levels at or above the threshold are written: with the threshold at WARN, DEBUG (0)
		// is dropped while WARN and ERROR pass. Levels above ERROR reach the default branch and go
		// to Log.i.
		if (level >= logLevel)
		{
			switch (level) {
			case DEBUG:
				Log.d(tag, msg);
				LabelChangeListener.record(tag, msg);
				break;
			case WARN:
				Log.w(tag, msg);
				LabelChangeListener.record(tag, msg);
				break;
			case ERROR:
				Log.e(tag, msg);
				LabelChangeListener.record(tag, msg);
				break;
			default:
				Log.i(tag, msg);
				LabelChangeListener.record(tag, msg);
				break;
			}
		}

	}

    /**
     * Filters and routes like the three-argument log, but the exception is attached only to ERROR
     * output; at other levels it is ignored.
     */
    public static void log(int level, String tag, String msg, Exception e) {
        if (level >= logLevel) {
            switch (level) {
                case DEBUG:
                    Log.d(tag, msg);
                    LabelChangeListener.record(tag, msg);
                    break;
                case WARN:
                    Log.w(tag, msg);
                    LabelChangeListener.record(tag, msg);
                    break;
                case ERROR:
                    Log.e(tag, msg, e);
                    LabelChangeListener.record(tag, msg);
                    break;
                default:
                    Log.i(tag, msg);
                    LabelChangeListener.record(tag, msg);
                    break;
            }
        }

    }

	/**
	 * For DEBUG purpose main flow, important failure for non-error in pay
	 * process.
	 * 
	 * @param msg
	 */
	public static void debug(String tag, String msg) {
		log(DEBUG, tag, msg);
	}

    /**
     * For ERROR purpose handler for exceptional cases for error branch.
     * <p>
     * <p/>
     * We print out the stack trace for dynamic exception causex.
     *
     * @param msg
     */
    public static void errorWithException(String tag, String msg, Exception ex) {
        log(ERROR, tag, msg, ex);
    }
    
	/**
	 * For WARN purpose.
	 * 
	 * @param msg
	 */
	public static void warn(String tag, String msg) {
		log(WARN, tag, msg);
	}

	/**
	 * For ERROR purpose handler for exceptional cases for error branch.
	 * 
	 * @param msg
	 */
	public static void error(String tag, String msg) {
		log(ERROR, tag, msg);
	}

	/*
	 * A dynamic proxy for BillingListener, thus for logging purpose.
	 * 
	 * @see
	 * java.lang.reflect.InvocationHandler#invoke(java.lang.Object,
	 * java.lang.reflect.Method, java.lang.Object[])
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
		// Every call first logs the bare method name at ERROR level, so it shows whatever the
		// threshold is.
		String methodName = method.getName();
		String desc = methodName;
		BillingLog.log(ERROR, "PurchaseListener", desc);
        if (methodName.compareTo("onQueryFinish") == 0) {
            // args[0] must be an Integer status code; any other type throws ClassCastException
            // before the call reaches the delegate.
            desc = "query statuscode = " + args[0] + " (" + ErrorReporter.getMessage(((Integer) args[0]).intValue()) + ")";
            BillingLog.error("PurchaseListener", desc);
        } else if (methodName.compareTo("onInitFinish") == 0) {
            desc = "Init statuscode = " + args[0] + " (" + ErrorReporter.getMessage(((Integer) args[0]).intValue()) + ")";
            BillingLog.error("PurchaseListener", desc);
        } else if (methodName.compareTo("onUnsubscribeFinish") == 0) {
            desc = "Unsubscribe statuscode = " + args[0] + " ("
                    + ErrorReporter.getMessage(((Integer) args[0]).intValue()) + ")";
            BillingLog.error("PurchaseListener", desc);
		} else if (methodName.compareTo("onBillingFinish") == 0) {
            desc = "Billing statuscode = " + args[0] + " ("
                    + ErrorReporter.getMessage(((Integer) args[0]).intValue()) + ")";
            BillingLog.error("PurchaseListener", desc);
		}
		//delegate the purchase listener
		return method.invoke(delegate, args);
	}

	/**
	 * Object that invoke forwards each call to by reflection; an exception it throws arrives
	 * wrapped in InvocationTargetException.
	 */
	private Object delegate;

}
