/*
 * Runs DataUtil against a local HttpServer that always answers code 0 with a message, and records
 * the client port of every request. The handler copies each message it receives into messages. The
 * tests start each call, run the main looper until the expected number of messages has arrived,
 * and then run it a while longer so that an extra message would be seen. Before a call, the
 * response cache is filled through save2Sql, or the network is cut through the shadow
 * ConnectivityManager. The final test checks that back-to-back getData and sendDataToServer calls
 * reuse one connection.
 */
package com.privirix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.privirix.AppTestRunner;
import com.privirix.app.AppConstants;
import com.privirix.base.BaseException;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * How getData chooses between the server and the response cache (CacheDao on SQLite) for a
 * server-first action.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class DataUtilTest {

	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The looper recycles a Message once handleMessage returns, which would clear its
			// fields. A copy keeps what, obj and data readable for the assertions.
			Message copy = new Message();
			copy.copyFrom(msg);
			messages.add(copy);
		}
	};
	private Context context;
	private HttpServer server;
	/**
	 * The action uses DATA_LEVEL_SER, which is the server-first level whose choice between the
	 * server and the cache these tests check.
	 */
	private final RequestAction action = new RequestAction("getOrder.json", DataLevel.DATA_LEVEL_SER);
	private final Map<String, String> params = new HashMap<String, String>();
	/** The client ports the requests came from, one per connection the app opened. */
	private final Set<Integer> clientPorts = ConcurrentHashMap.newKeySet();

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		params.put("orderId", "9001");
		// Port 0 lets the system choose a free port. The real port is read back when the host is
		// set.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Every TCP connection has its own client port, so the number of distinct ports is the
			// number of connections the app opened.
			clientPorts.add(exchange.getRemoteAddress().getPort());
			// The body has code 0 and a message. The first test shows that getData reports this as
			// a server error carrying that message.
			byte[] body = "{\"code\":0,\"message\":\"订单不存在\"}".getBytes("UTF-8");
			// NetUtil reads the body in the charset the reply names
			exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			// A fixed length tells the client where the body ends, so the connection can stay open
			// for the next request.
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		MyWebSetting.getInstance().setHost("http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void serverErrorIsReportedWithoutFallingBackToTheCache() {
		// The cached body differs from anything the server sends, so a fallback to the cache would
		// show up as a success carrying it.
		DataUtil.getInstance().save2Sql(context, action, params, "{\"cached\":1}");

		DataUtil.getInstance().getData(context, handler, action, params);

		awaitMessages(1);
		// Waiting longer after the first message shows that no second one, such as a cached
		// success, follows the error.
		settle();
		assertEquals(1, messages.size());
		assertEquals(AppConstants.GET_DATA_FAIL, messages.get(0).what);
		BaseException e = (BaseException) messages.get(0).obj;
		assertEquals("订单不存在", e.getMessage());
		// A null exceptionCode marks an error the server reported, as opposed to the
		// NET_STATE_ERROE code of a network failure.
		assertNull(e.exceptionCode);
	}

	@Test
	public void withoutNetworkTheCachedReplyIsServedAlone() {
		DataUtil.getInstance().save2Sql(context, action, params, "{\"cached\":1}");
		// The network is cut after the cache is filled, so only the cache can answer.
		noNetwork();

		DataUtil.getInstance().getData(context, handler, action, params);

		awaitMessages(1);
		settle();
		assertEquals(1, messages.size());
		assertEquals(AppConstants.GET_DATA_SUCCESS, messages.get(0).what);
		assertEquals("{\"cached\":1}", messages.get(0).obj);
		// The reply is tagged with the request's action in its data, so a handler can tell which
		// request it belongs to.
		assertEquals(action.getValue(),
				((RequestAction) messages.get(0).getData().getSerializable("action")).getValue());
	}

	@Test
	public void networkErrorWithoutCachedReplyReportsOnlyTheNetworkError() {
		noNetwork();

		DataUtil.getInstance().getData(context, handler, action, params);

		awaitMessages(1);
		settle();
		assertEquals(1, messages.size());
		assertNetworkError(messages.get(0));
	}

	@Test
	public void requestsAndUploadsOneAfterAnotherShareOneConnection() {
		Map<String, Map<String, String>> upload = new HashMap<String, Map<String, String>>();
		upload.put("String", params);
		// Odd turns call getData and even turns call sendDataToServer. Waiting for each reply
		// before the next call keeps the requests one after another, so one kept-open connection
		// can serve all four.
		for (int i = 1; i <= 4; i++) {
			if (i % 2 == 1) {
				DataUtil.getInstance().getData(context, handler, action, params);
			} else {
				DataUtil.getInstance().sendDataToServer(context, handler, action, upload);
			}
			awaitMessages(i);
		}
		assertEquals(4, messages.size());
		assertEquals("connections opened", 1, clientPorts.size());
	}

	private void assertNetworkError(Message msg) {
		assertEquals(AppConstants.GET_DATA_FAIL, msg.what);
		BaseException e = (BaseException) msg.obj;
		assertEquals(BaseException.ExceptionCode.NET_STATE_ERROE, e.exceptionCode);
		// the text the user reads comes from the error table
		assertEquals(MyWebSetting.getInstance().getErrorMap().get("net_state_error"), e.getMessage());
		// the screens that test the xUtils type see it too
		assertTrue(msg.obj instanceof com.lidroid.xutils.exception.BaseException);
	}

	private void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the app sees having no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private void awaitMessages(int count) {
		// The deadline is 10 s. The assertion after the loop reports how many messages did arrive
		// if the count was never reached.
		long end = System.currentTimeMillis() + 10000;
		while (messages.size() < count && System.currentTimeMillis() < end) {
			idleFor(20);
		}
		assertTrue("expected " + count + " messages, got " + messages.size(), messages.size() >= count);
	}

	/** Gives a late extra message time to arrive. */
	private void settle() {
		// Fifteen rounds of about 20 ms each give roughly 300 ms for a late message to turn up.
		for (int i = 0; i < 15; i++) {
			idleFor(20);
		}
	}

	private static void idleFor(long millis) {
		// The looper is run both before and after the sleep. This handles messages posted earlier
		// and those posted by background threads while the test slept.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
