/*
 * Builds Apache HttpClient instances for billing requests and answers simple questions about the
 * device's network and SIM. createHttpClient checks for an active network and sets connect and
 * socket timeouts. It adds an HTTP proxy when getProxyHost matches the network's extra info. For
 * an https address from SdkConfig.resolveTrustUrl, it registers an https scheme backed by a key
 * store from the app's data directory. createPaymentSession separately returns a PaymentConfig
 * with a fixed host and app id.
 */
package billing.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.payment.core.config.PaymentConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Network helper class for creating HTTPClient.
 * 
 */
public class NetworkHelper {
	private final static String TAG = NetworkHelper.class.getSimpleName();

	/**
	 * Timeouts in milliseconds, passed to the HTTP parameters in createHttpClient; 10000 is ten
	 * seconds.
	 */
	private static int socketTimeout = 10000;
	private static int connectTimeout = 10000;

    public static String cachedProxy = null;
    public static String cachedSim = null;
    public static String cachedKey = null;

    public static PaymentConfig createPaymentSession() {
        // Creates a new PaymentConfig on each call; the host and port match
        // SdkConfig.getServerHost and getServerPort.
        PaymentConfig session = new PaymentConfig();
        session.setHost("api.billing.example:8089");
        session.setAppId("YOUR_APP_ID");
        return session;
    }  

    public static String getProxyHost(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) {
            BillingLog.log(BillingLog.ERROR, NetworkHelper.TAG, "network not exists, pls check network");
            return null;
        }

        // The proxy is chosen by the prefix of the network's extra info; no match, or no extra
        // info, returns null and the client connects directly.
        String type = networkInfo.getExtraInfo();
        String proxy = null;
        if (type != null && type.startsWith("cmwap")) {
            proxy = "10.0.0.172";
        } else if (type != null && type.startsWith("cmmm")) {
            proxy = "192.168.11.5";
        }

        return proxy;
    }

	public static boolean isNetworkAvailable(Context context){
		ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// Any active network entry counts as available; its connection state is not checked.
		return networkInfo != null;
	}
	
	private static void registerTrustedScheme(HttpClient httpClient, Context context, String trustUrl) throws IOException, URISyntaxException,
            KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        BillingLog.log(BillingLog.DEBUG, TAG, "keystore.type=" + KeyStore.getDefaultType());
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        PackageManager manager = context.getPackageManager();
        String path = null;
        try {
            // If the package lookup fails, path stays null and the concatenation below yields
            // "null/files/keystore.bks", so opening the file throws FileNotFoundException to the
            // caller.
            path = manager.getApplicationInfo(context.getPackageName(), 0).dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        path += "/files/keystore.bks";
        File f = new File(path);
        InputStream ins = new FileInputStream(f);
        // The finally block closes the file even when loading the key store fails.
        try {
            trustStore.load(ins, "YOUR_KEYSTORE_PASSWORD".toCharArray());
        } finally {
            ins.close();
        }
        SSLSocketFactory sslFactory = new SSLSocketFactory(trustStore);
        sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        int port = new URI(trustUrl).getPort();
        if (port == -1) {
            port = new URI(trustUrl).toURL().getDefaultPort();
        }
        // Registering under the name https makes this factory handle every https connection the
        // client opens, on the port found above.
        Scheme sch = new Scheme("https", sslFactory, port);
        httpClient.getConnectionManager().getSchemeRegistry().register(sch);
	}

    /**
     * Create an instance of HttpClient.
     * 
     * @param context
     *            The android application context, used for getting
     *            ConnectivitManager and NET info.
     * @return A new HttpClient instance, or NULL if empty, or NULL network
     *         unavailable.
     */
    public static HttpClient createHttpClient(Context context) {
        HttpClient client = null;
        // checking if network is available
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) {
            BillingLog.log(BillingLog.ERROR, TAG, "network not exists, pls check network");
            return null;
        }
        HttpParams httpParams = new BasicHttpParams();
        httpParams.setParameter("http.connection.timeout", new Integer(connectTimeout));
        httpParams.setParameter("http.socket.timeout", new Integer(socketTimeout));

        String proxy = getProxyHost(context);
        if (proxy != null) {
            // Proxied requests go to port 80 of the chosen address over plain http.
            httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxy, 80, "http"));
        }

        client = new DefaultHttpClient(httpParams);

        String trustUrl = SdkConfig.resolveTrustUrl(context);
        // Only https addresses get the custom trust scheme; any failure there is logged and the
        // client is still returned with its default https handling.
        if (trustUrl.startsWith("https")) {
            try {
                registerTrustedScheme(client, context, trustUrl);
            } catch (Exception e) {
                BillingLog.errorWithException(TAG, "", e);
            }
        }

        if (client == null) {
            BillingLog.error(TAG, "client is null!!!");
        }
		return client;
	}
	
	public static boolean isChinaMobileSim(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = manager.getSimOperator();
		String iccId = manager.getSimSerialNumber();
        if (iccId != null && iccId.trim().length() > 0) {
			// Only the first six characters are compared; a non-blank serial shorter than six
			// characters throws StringIndexOutOfBoundsException.
			iccId = iccId.substring(0, 6);
		}

        // True when the operator code equals one of three fixed values or the serial prefix equals
        // a fixed value; null values fail these comparisons without throwing.
        if ("46000".equals(imsi) || "46002".equals(imsi) || "46007".equals(imsi) || "898600".equals(iccId)) {
			return true;
		}

		return false;
	}
}
