/*
 * Fetches API data on background threads and reports each outcome to an Android Handler as one
 * Message, using the request's DataLevel to choose between the server and the SQLite cache.
 * getData makes that choice. getDataFromServer builds the URL, posts the parameters through
 * NetUtil, unwraps the JSON envelope and writes the data to the cache through save2Sql.
 * getDataFromSqLite reads the data back under the same key that getSqlkey derives.
 * sendDataToServer posts multi-part maps and caches the reply under the bare action key.
 */
package com.privirix.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.privirix.app.AppConstants;
import com.privirix.base.BaseException;
import com.privirix.db.Cache;
import com.privirix.db.CacheDao;
import com.leo.libs.utils.UtilString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据制造提供工具
 * 
 * 
 */
public class DataUtil {

	private static final DataUtil instance = new DataUtil();

	private DataUtil() {
		// instance is still null while the static initialiser builds the first object, so only a
		// later construction, such as one made by reflection, finds it set and throws.
		if (instance != null) {
			throw new Error("实例化单例类出错-DataUtil");
		}
	}

	public static DataUtil getInstance() {
		return instance;
	}

	/**
	 * @param context
	 *            上下文
	 * @param handler
	 *            回调handler
	 * @param action
	 *            API
	 * @param requestParameters
	 *            参数<key,value>
	 * 
	 */
	public void getData(final Context context, final Handler handler, final RequestAction action,
			final Map<String, String> requestParameters) {
		getData(context, handler, action, requestParameters, false);
	}

	/**
	 * The work runs on a new thread and the result comes back through handler, so handler must
	 * belong to a thread that processes messages. Each call ends with one success or fail message
	 * unless an unchecked exception escapes. With confirm true the server is asked first whatever
	 * the level, and any server failure is reported without trying the cache.
	 */
	public void getData(final Context context, final Handler handler, final RequestAction action,
			final Map<String, String> requestParameters, final boolean confirm) {
		new Thread() {

			@Override
			public void run() {

				String resultData = null;
				DataLevel dataLevel = action.getLevel();
				if (confirm || dataLevel == DataLevel.DATA_LEVEL_SER) {
					try {
						resultData = getDataFromServer(context, action, requestParameters);
					} catch (BaseException e1) {
						e1.printStackTrace();
						if (confirm) {
							sendFailMessage(handler, action, e1);
							return;
						}

						if (e1.exceptionCode != BaseException.ExceptionCode.NET_STATE_ERROE) {
							// 错误不是网络错误
							sendFailMessage(handler, action, e1);
							return;
						}
						// A network error falls back to the cache: a hit is sent as the success,
						// and only a miss reports the network error.
						try {
							resultData = getDataFromSqLite(context, action, requestParameters);
						} catch (BaseException e2) {
							e2.printStackTrace();
							sendFailMessage(handler, action, e1);
							return;
						}
					}
				} else if (dataLevel == DataLevel.DATA_LEVEL_SQL) {
					try {
						resultData = getDataFromSqLite(context, action, requestParameters);
					} catch (BaseException e) {
						e.printStackTrace();
						try {
							resultData = getDataFromServer(context, action, requestParameters);
						} catch (BaseException e1) {
							e1.printStackTrace();
							// When both sources fail, the server or network error is reported, not
							// the cache miss.
							sendFailMessage(handler, action, e1);
							return;
						}
					}
				} else if (dataLevel == DataLevel.DATA_LEVEL_SPLIT) {
					try {
						resultData = getDataFromServer(context, action, requestParameters);
					} catch (BaseException e1) {
						e1.printStackTrace();
						sendFailMessage(handler, action, e1);
						return;
					}
				} else if (dataLevel == DataLevel.DATA_LEVEL_GET_ONLY_LOC) {
					// Reads only the row keyed by the action value and ignores the parameters. A
					// miss returns an empty string, which is not null and so is sent below as a
					// success with an empty body.
					resultData = getData4Loc(context, action);
				}
				// A null result is also reached when the level is null or matches no branch; it
				// sends a fail message whose obj is null.
				if (resultData != null) {
					sendSuccessMessage(handler, action, resultData);
				} else {
					sendFailMessage(handler, action, null);
				}
			}
		}.start();
	}

	private void sendFailMessage(Handler handler, RequestAction action, BaseException e) {
		Message message = new Message();
		// The fail message's obj is left null when no exception is given, so the handler must
		// accept a null obj on GET_DATA_FAIL.
		if (e != null) {
			message.obj = e;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("action", action);
		message.setData(bundle);
		// The handler tells failure from success by what, GET_DATA_FAIL here and GET_DATA_SUCCESS
		// in sendSuccessMessage. The action travels in the bundle under "action".
		message.what = AppConstants.GET_DATA_FAIL;
		handler.sendMessage(message);
	}

	private void sendSuccessMessage(Handler handler, RequestAction action, String resultData) {
		Message message = new Message();
		// On success, obj carries the data field of the reply as a string, not the whole JSON
		// envelope.
		message.obj = resultData;
		Bundle bundle = new Bundle();
		bundle.putSerializable("action", action);
		message.setData(bundle);
		message.what = AppConstants.GET_DATA_SUCCESS;
		handler.sendMessage(message);
	}

	/**
	 * 获取文件格式的数据
	 * 
	 * @throws BaseException
	 */
	private String getDataFromServer(Context context, RequestAction action,
			Map<String, String> requestParameters) throws BaseException {

		// The network check runs before anything else, so a null action with no network gives
		// NET_STATE_ERROE, not "Null Action".
		if (!NetUtil.getNetState(context))
			throw new BaseException(BaseException.ExceptionCode.NET_STATE_ERROE);
		// 1.拼url
		String url = null;
		if (action != null && !UtilString.isEmpty(action.value)
				&& action.value.trim().startsWith("http://")) {
			url = action.value;
		} else {
			if (action == null) {
				throw new BaseException("Null Action");
			}
			url = MyWebSetting.getInstance().getHost() + action.getValue();
		}
		// 2.填参数
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (requestParameters != null) {
			// Parameters are added in the map's own iteration order.
			for (String key : requestParameters.keySet()) {
				nameValuePairs.add(new BasicNameValuePair(key, requestParameters.get(key)));
			}
		}

		// 3.发送请求和接受返回数据
		String result = null;
		try {
			result = NetUtil.getData(context, url, nameValuePairs);
		} catch (BaseException e1) {
			e1.printStackTrace();
			throw e1;
		}

		// 4.解析数据和返回

		try {
			JSONObject resultJsonObject = new JSONObject(result);
			// The reply must be a JSON object with code 1 and a data field. Any other code throws
			// its message text, and a missing field ends up as PARSE_JSON_ERROR through the catch
			// below.
			if (resultJsonObject.getInt("code") != 1) {
				String message = resultJsonObject.getString("message");
				throw new BaseException(message);
			}
			String data = resultJsonObject.getString("data");
			// Each successful fetch overwrites the cache before returning, and later cache reads
			// and network fallbacks see that value.
			save2Sql(context, action, requestParameters, data);
			return data;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BaseException(BaseException.ExceptionCode.PARSE_JSON_ERROR);
		}
	}

	/**
	 * @param context
	 * @param action
	 * @param requestParameters
	 * @param data
	 */
	public void save2Sql(Context context, RequestAction action, Map<String, String> requestParameters, String data) {

		String sqlKey = getSqlkey(action, requestParameters);

		// For split levels, each top-level field of data becomes its own row, keyed by the action
		// value, an underscore and the field name; the key from getSqlkey is not written. Example:
		// value "a.json" with data {"x":"p","y":"q"} gives rows "a.json_x" = "p" and "a.json_y" =
		// "q". If data is not a JSON object, nothing is stored.
		if (action.level == DataLevel.DATA_LEVEL_SPLIT) {
			try {
				JSONObject dataJson = new JSONObject(data);
				Iterator<String> keyIterator = dataJson.keys();
				while (keyIterator.hasNext()) {
					String thisKey = keyIterator.next();
					sqlKey = action.value + "_" + thisKey;
					CacheDao.add(context, new Cache(sqlKey, dataJson.getString(thisKey),
							action.getLevel()));
				}
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			CacheDao.add(context, new Cache(sqlKey, data, action.getLevel()));
		}
	}

	private void save2SqlUpResultData(Context context, RequestAction action,
			Map<String, Map<String, String>> upRrequestParameters, String data) {
		// The parameters passed on are null, so the cache key is the action value alone.
		save2Sql(context, action, null, data);
	}

	public void sendDataToServer(final Context context, final Handler handler,
			final RequestAction action, final Map<String, Map<String, String>> upRrequestParameters) {
		new Thread() {

			@Override
			public void run() {
				if (NetUtil.getNetState(context)) {
					// 1.拼URL
					String url = null;
					// Unlike getDataFromServer there is no null check here, so action and its
					// value must be non-null.
					if (action.value.trim().startsWith("http://")) {
						url = action.value;
					} else {
						url = MyWebSetting.getInstance().getHost() + action.getValue();
					}

					// 2.设置上传的内容
					Map<String, List<NameValuePair>> upData = new HashMap<String, List<NameValuePair>>();
					Set<String> set = upRrequestParameters.keySet();
					for (String mime : set) {
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						Map<String, String> pairsMap = upRrequestParameters.get(mime);
						Set<String> tempSet = pairsMap.keySet();
						for (String key : tempSet) {
							nameValuePairs.add(new BasicNameValuePair(key, pairsMap.get(key)));
						}
						upData.put(mime, nameValuePairs);
					}

					// 3.发送请求和接受返回数据
					String result = null;
					try {
						result = NetUtil.getData(context, url, upData);
					} catch (BaseException e1) {
						e1.printStackTrace();
						sendFailMessage(handler, action, e1);
						return;
					}

					// 4.解析数据、存数据库和返回

					try {
						JSONObject resultJsonObject = new JSONObject(result);

						int state = resultJsonObject.getInt("code");
						// data is read before code is checked, so a reply without data is reported
						// as PARSE_JSON_ERROR even when code is not 1.
						String data = resultJsonObject.getString("data");
						if (state == 1) {
							// Success is posted before the reply is cached, so the handler may run
							// before the cache row exists.
							sendSuccessMessage(handler, action, data);
							save2SqlUpResultData(context, action, upRrequestParameters, data);
						} else {
							// Any code other than 1 is reported as REQUEST_NULL_VALUE_ERROR; the
							// server's message text is not passed on.
							sendFailMessage(handler, action, new BaseException(
									BaseException.ExceptionCode.REQUEST_NULL_VALUE_ERROR));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						sendFailMessage(handler, action, new BaseException(
								BaseException.ExceptionCode.PARSE_JSON_ERROR));
					}
				} else {
					sendFailMessage(handler, action, new BaseException(
							BaseException.ExceptionCode.NET_STATE_ERROE));
				}

			}

		}.start();
	}

	/**
	 * 取得sql数据
	 * 
	 * @param context
	 * @param action
	 * @param requestParameters
	 * @return
	 * @throws BaseException
	 */
	public String getDataFromSqLite(Context context, RequestAction action,
			Map<String, String> requestParameters) throws BaseException {
		String sqlKey = getSqlkey(action, requestParameters);
		return getData4Sql(context, sqlKey);
	}

	/**
	 * 取得sql-key
	 * 
	 * @param action
	 * @param requestParameters
	 * @return
	 */
	private String getSqlkey(RequestAction action, Map<String, String> requestParameters) {
		// A null action or value gives a null key, which the cache lookups and writes then receive
		// as is.
		if (action == null || action.getValue() == null) {
			return null;
		}
		// 如果参数为空 直接用接口作为键值
		StringBuffer sqlKey = new StringBuffer(action.getValue());
		if (requestParameters != null) {
			// 拼成sql-key：接口名 + 按key排序后的参数键值
			String[] keys = requestParameters.keySet().toArray(
					new String[requestParameters.size()]);
			// Sorting makes the key independent of the map's iteration order, so equal maps always
			// give the same key.
			Arrays.sort(keys);
			for (String key : keys) {
				sqlKey.append(key).append(requestParameters.get(key));
			}
		}
		return sqlKey.toString();
	}

	/**
	 * 取得 sql 数据
	 * 
	 * @param context
	 * @param sqlKey
	 * @return
	 * @throws BaseException
	 */
	private String getData4Sql(Context context, String sqlKey) throws BaseException {
		// A miss throws SQLITE_VALUE_NULL. A row that exists but holds a null value returns null
		// instead.
		Cache cache = CacheDao.getCache(context, sqlKey);
		if (cache == null) {
			throw new BaseException(BaseException.ExceptionCode.SQLITE_VALUE_NULL);
		} else {
			return cache.getValue();
		}
	}

	/**
	 * 仅从缓存读取，以接口名作为键值
	 * 
	 * @param context
	 * @param action
	 * @return
	 */
	public String getData4Loc(Context context, RequestAction action) {
		// The empty string is kept on a miss, so callers get "" rather than null or an exception.
		String resultData = "";
		try {
			resultData = getData4Sql(context, action.value);
		} catch (BaseException e) {
			e.printStackTrace();
		}
		return resultData;
	}

	/**
	 * 仅从缓存读取，需要指定参数
	 * 
	 * @param context
	 * @param action
	 * @param requestParameters
	 * @return
	 */
	public String getData4Loc(Context context, RequestAction action,
			Map<String, String> requestParameters) {

		String resultData = "";
		try {
			// Builds the same key save2Sql writes for non-split levels, so this finds rows stored
			// for the same action and parameters.
			String sqlKey = getSqlkey(action, requestParameters);
			resultData = getData4Sql(context, sqlKey);
		} catch (BaseException e) {
			e.printStackTrace();
		}
		return resultData;
	}
}
