// Part of the pay stand-ins (Alipay, WeChat): posts a payment notification to the shop's notify
// url, as the pay services' servers tell the shop's backend.
package payservice;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.util.Log;

public final class PayNotify {

	private static final String TAG = "PayNotify";

	private PayNotify() {
	}

	/**
	 * POSTs the url-encoded form keysAndValues (a null value is sent empty); a failure is logged,
	 * as the payment itself went through.
	 */
	public static void post(String url, String... keysAndValues) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			// Only the given pairs go out, with no signature, while WeChat Pay and Alipay sign
			// their notifications.
			for (int i = 0; i < keysAndValues.length; i += 2) {
				String value = keysAndValues[i + 1];
				form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
						.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			// The notification is sent once and a failed answer is not retried, as those services
			// would retry it.
			if (code != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "pay notify to " + url + " answered " + code);
			}
		} catch (IOException e) {
			Log.w(TAG, "pay notify to " + url + " failed", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
