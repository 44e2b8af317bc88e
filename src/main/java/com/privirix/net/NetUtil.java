/*
 * Sends POST requests through one shared pooled HTTP client and returns the response body as text
 * with carriage returns removed. One getData overload posts URL-encoded form fields with a
 * device-id user agent and the token in the hm_token header. The other builds a multipart body of
 * text fields and files, with the token in cc_token. Both map a non-200 status to
 * SERVER_NOT_REQUEST_ERROR and any other exception to REQUEST_ERROR, so callers only see
 * BaseException. getNetState checks connectivity on its own and is not called by getData.
 */
package com.privirix.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.privirix.base.BaseException;
import com.privirix.util.LogUtil;
import com.leo.libs.utils.UtilApp;
import com.leo.libs.utils.UtilPhone;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ContentBody;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetUtil {
	private static HttpClient mClient;

	public static String getData(Context context, String urlString,
								 List<NameValuePair> paramsList) throws BaseException {
		try {
			HttpPost httpPost = new HttpPost(urlString);
			httpPost.setHeader(
					"User-Agent",
					"android;" + MyWebSetting.getMobileIMEI(context) + ";"
							+ UtilApp.getAppVersionName(context));
			String token = MyWebSetting.getInstance().getToken();
			httpPost.setHeader("hm_token", token);
			if (paramsList != null)
				httpPost.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
			// The logged line mirrors a query string, e.g. params a=1 and b=2 give url?a=1&b=2&
			// with a trailing ampersand. It is only logged; the request still sends the fields in
			// the body.
			StringBuffer logLine = new StringBuffer(urlString+"?");
			if (paramsList != null) {
				for(NameValuePair p:paramsList){
					logLine.append(p.getName()+"="+p.getValue()+"&");
				}
			}
			LogUtil.log_v(logLine.toString());
			HttpResponse httpResponse = getHttpClient()
					.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				LogUtil.log_v(result);
				result = result.replaceAll("\r", "");
				return result;
			} else {
				// The body is read out so that the connection goes back to the pool.
				EntityUtils.consume(httpResponse.getEntity());
				throw new BaseException(
						BaseException.ExceptionCode.SERVER_NOT_REQUEST_ERROR);
			}
		} catch (BaseException e) {
			// Rethrown unchanged so the status error above is not rewrapped as REQUEST_ERROR by
			// the next catch.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(
					BaseException.ExceptionCode.REQUEST_ERROR);
		}

	}

	/**
	 * 以multipart方式POST数据并返回结果. Map的键为类型："String"时list中为字符串参数,
	 * 其他时list中的值为要上传的文件路径.
	 * 
	 * @param context
	 * @param url
	 * @param pairMap
	 * @return
	 */
	public static String getData(Context context, String url,
			Map<String, List<NameValuePair>> pairMap) throws BaseException {
		try {
			HttpPost httppost = new HttpPost(url);
			httppost.setHeader(
					"User-Agent",
					"android;"
							+ UtilPhone.getAndroidID(context));
			String token = MyWebSetting.getInstance().getToken();
			if (token != null) {
				// Every space in the token becomes a plus sign before it is sent, and a null token
				// is passed on as is.
				token = token.replaceAll(" ", "+");
			}
			httppost.setHeader("cc_token", token);
			final MultipartEntity reqEntity = new MultipartEntity();
			// The map key chooses how its list is read: "String" adds UTF-8 text parts, and any
			// other key treats each value as a file path. With an empty map, toArray still returns
			// a one-slot array holding null; a HashMap lookup of null yields no list, so nothing
			// is added.
			String[] mimeTypeList = pairMap.keySet().toArray(new String[1]);
			for (String mimeType : mimeTypeList) {
				List<NameValuePair> pairs = pairMap.get(mimeType);
				if (pairs != null) {
					if (mimeType.equals("String")) {
						for (int i = 0; i < pairs.size(); i++) {
							reqEntity.addPart(pairs.get(i).getName(),
									new StringBody(pairs.get(i).getValue(),
											Charset.forName("utf-8")));
						}

					} else {
						for (int i = 0; i < pairs.size(); i++) {
							// Example: key "image" with pic=/sdcard/a.jpg adds a file part named
							// pic. A missing file surfaces during execute and becomes
							// REQUEST_ERROR.
							File file = new File(pairs.get(i).getValue());
							ContentBody cbFile = new FileBody(file);
							reqEntity.addPart(pairs.get(i).getName(), cbFile);
						}
					}
				}
			}

			httppost.setEntity(reqEntity);

			HttpResponse httpResponse = getHttpClient()
					.execute(httppost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				// Unlike the form overload, this body is URL-decoded, so %xx sequences become
				// characters and each '+' becomes a space.
				result = URLDecoder.decode(result, "utf-8");
				result = result.replaceAll("\r", "");
				return result;
			} else {
				EntityUtils.consume(httpResponse.getEntity());
				throw new BaseException(
						BaseException.ExceptionCode.SERVER_NOT_REQUEST_ERROR);
			}
		} catch (BaseException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(
					BaseException.ExceptionCode.REQUEST_ERROR);
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one client. The thread-safe
	 * connection manager then lets all requests share it.
	 */
	private static synchronized HttpClient getHttpClient() {
		if (mClient == null) {
			// 进行连接的其他配置---超时等
			HttpParams params = new BasicHttpParams();
			// timeout 15 sec 连接管理器的参数设置
			ConnManagerParams.setTimeout(params, 15 * 1000);
			// Set the socket connect timeout to 15 sec 链接参数设置
			HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);
			// Set the default socket timeout to 15 sec 读取数据的超时时间设置
			HttpConnectionParams.setSoTimeout(params, 15 * 1000);
			SchemeRegistry schReg = new SchemeRegistry();
			// Standard ports for plain and TLS connections. A URL with any other scheme fails in
			// execute and ends as REQUEST_ERROR.
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			// 线程安全的连接管理器
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			mClient = new DefaultHttpClient(conMgr, params);
		}
		return mClient;
	}

	public static boolean getNetState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// No active network yields null, which counts as offline.
		if (networkInfo != null && networkInfo.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

}
