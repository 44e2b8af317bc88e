/*
 * Base for the app tests run under AppTestRunner. Each test gets a fresh StubServer on a free
 * port, with MyWebSetting pointed at it. After each test the main looper is run until quiet,
 * banner threads are stopped, the server is closed and static state is reset. Helpers build
 * changed copies of the seed and restart the server on them. Others post forms straight to the
 * server to set up users and orders, or drive screens by idling the main looper, reading views and
 * following started activities.
 */
package com.privirix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.alipay.android.app.sdk.AliPay;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privirix.app.AppApplication;
import com.privirix.app.AppConstants;
import com.privirix.app.StaticDataUtil;
import com.privirix.net.MyWebSetting;
import com.privirix.ui.adapt.HomeListAdapter;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starts the backend stand-in on a free port for each test and points the app at it. */
@RunWith(AppTestRunner.class)
public abstract class JobTestBase {
    /** An 18-digit ID card number with a valid check digit. */
    protected static final String HOLDER_IDCARD = "11010519491231002X";

    /**
     * Reassigned by restartServerOn, so helpers read the host from here at call time.
     */
    protected StubServer server;

    @Before
    public void startServer() {
        // Port 0 lets the server pick a free port; the host is set before the test body, so every
        // request the app makes reaches this server.
        server = StubServer.start(0);
        MyWebSetting.getInstance().setHost(server.getHost());
    }

    /**
     * Lets the requests still under way finish against the live server first, so that no reply
     * reaches a later test; then checks for the toast BaseActivity's handler shows when a screen
     * failed to read a reply.
     */
    @After
    public void settleAndStopServer() throws Exception {
        try {
            // Stops once the looper has been idle on 15 checks in a row, about 300ms at 20ms
            // apart, or after 3 seconds; any busy check resets the count.
            long end = System.currentTimeMillis() + 3000;
            int quiet = 0;
            while (quiet < 15 && System.currentTimeMillis() < end) {
                quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The server is stopped and static state reset in finally, so both happen even when
            // the toast assertion fails.
            stopBannerThreads();
            assertFalse("a screen failed to parse a reply", ShadowToast.showedToast("数据解析错误"));
        } finally {
            server.stop();
            resetStaticState();
        }
    }

    /** The stand-ins' test answers and the app's static hand-overs go back to their defaults. */
    private static void resetStaticState() {
        AliPay.answerUnpaidForTests();
        WXAPIFactory.answerUnpaidForTests();
        WXAPIFactory.getSentSharesForTests().clear();
        ShareSDK.answerUserForTests(null, null);
        JPushInterface.setAliasAndTags(RuntimeEnvironment.getApplication(), null, null, null);
        StaticDataUtil.runningActivities.clear();
        StaticDataUtil.showTiketsDetailList = null;
    }

    /**
     * A home list's banner turns on a thread of its own that only the home screen's destroy stops;
     * those of the home screens a test leaves open are stopped here so they do not reach into the
     * next test.
     */
    private static void stopBannerThreads() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The prefix matches every nested or anonymous class of HomeListAdapter, such as
            // HomeListAdapter$1.
            if (!thread.getClass().getName().startsWith(HomeListAdapter.class.getName() + "$")) {
                continue;
            }
            // this$0 holds the adapter that encloses the thread. The flag is set before the
            // interrupt, join waits up to 5 seconds, and then the adapter handler's pending
            // messages are dropped so none run in the next test.
            Object adapter = field(thread, "this$0").get(thread);
            field(adapter, "stopChangeAd").setBoolean(adapter, true);
            thread.interrupt();
            thread.join(5000);
            ((Handler) field(adapter, "myHandler").get(adapter)).removeCallbacksAndMessages(null);
        }
    }

    /**
     * Looks only at fields declared on the object's own class, not inherited ones.
     */
    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A copy of the stand-in's seed (stubs/data/seed.json) to change and hand to restartServerOn. */
    protected static JsonObject seed() throws Exception {
        // The relative path resolves against the test run's working directory; each call reads the
        // file anew, so callers can change the result freely.
        return JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/data/seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A copy of the seed with one number of one show changed. */
    protected static JsonObject seedWithShow(String showId, String key, int value) throws Exception {
        JsonObject seed = seed();
        for (JsonElement show : seed.getAsJsonArray("shows")) {
            // Every show with a matching id gets the key set, added or replaced; an id that
            // matches no show leaves the seed unchanged.
            if (showId.equals(show.getAsJsonObject().get("id").getAsString())) {
                show.getAsJsonObject().addProperty(key, value);
            }
        }
        return seed;
    }

    /** A copy of the seed in which no pay way is offered (each one's types is 0). */
    protected static JsonObject seedWithoutPayWays() throws Exception {
        JsonObject seed = seed();
        for (JsonElement way : seed.getAsJsonArray("payWays")) {
            way.getAsJsonObject().addProperty("types", "0");
        }
        return seed;
    }

    /** Restarts the backend stand-in on the given seed and points the app at it. */
    protected void restartServerOn(JsonObject seed) throws Exception {
        // The stubs.data property points at this folder only while start runs and is then put back
        // or cleared, so later starts read their usual data.
        File dir = Files.createTempDirectory("seed").toFile();
        dir.deleteOnExit();
        File seedFile = new File(dir, "seed.json");
        Files.write(seedFile.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        seedFile.deleteOnExit();
        // The new server also uses port 0, so its port can differ, which is why the host is set
        // again below.
        server.stop();
        String before = System.getProperty("stubs.data");
        System.setProperty("stubs.data", dir.getPath());
        try {
            server = StubServer.start(0);
        } finally {
            if (before == null) {
                System.clearProperty("stubs.data");
            } else {
                System.setProperty("stubs.data", before);
            }
        }
        MyWebSetting.getInstance().setHost(server.getHost());
    }

    /** The app's preferences file (AppConstants.SP_NAME). */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.SP_NAME, Context.MODE_PRIVATE);
    }

    /** Data rows of a list, its header and footer rows left out; -1 before it has an adapter. */
    protected static int rows(ListView list) {
        // A ListView with headers or footers wraps its adapter, and the wrapper's count includes
        // them: 2 data rows with one header and one footer give 4 − 1 − 1 = 2.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    protected static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    protected static String text(View view) {
        // An id missing from the layout fails the test with an assertion; a view that is not a
        // TextView throws ClassCastException.
        assertNotNull(view);
        return ((TextView) view).getText().toString();
    }

    /** Runs the main looper until the condition holds; the app's requests answer on their own threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20ms for up to 15 seconds and idles the main looper before each check, so
        // replies posted back from request threads are handled first.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The activity the given one started last, created and resumed as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        // setup() runs create, start, postCreate, resume and visible in order.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Registers the user on the backend stand-in and stores its login reply as LoginActivity does. */
    protected JSONObject loginAs(String mobile, String password) throws Exception {
        post("register.json", "username", mobile, "password", password, "type", "0");
        String data = post("pnoneLogin.json", "username", mobile, "password", password, "type", "0");
        // The raw data string is stored as the login result, and the same string is parsed for the
        // returned object.
        AppApplication.setLoginResultBean(RuntimeEnvironment.getApplication(), data);
        return new JSONObject(data);
    }

    /** Logs in as loginAs does and adds a ticket holder (HOLDER_IDCARD) as ContactInfo would; the user's id. */
    protected String loginWithTicketHolder(String mobile, String holder) throws Exception {
        String userId = loginAs(mobile, "abc123").getString("id");
        post("addIdCard.json", "id", userId, "realname", holder, "idcard", HOLDER_IDCARD);
        return userId;
    }

    /**
     * An unpaid order of count ordinary tickets (180 each, on-site pick-up, Alipay) for show 102's
     * second round, with the parameters BuyNowQueryActivity sends.
     */
    protected JSONObject orderShow102(String userId, String holder, String mobile, int count) throws Exception {
        // ticketsAmount is 180 times count with ".0": count 3 gives "540.0". The count goes in
        // both icTicketsNumber and count.
        return new JSONObject(post("addNewOrder.json", "showId", "102", "userId", userId, "idCardIds", HOLDER_IDCARD,
                "idCardNames", holder, "icTicketsNumber", "" + count, "count", "" + count, "priceId", "312",
                "startDateId", "2004", "paymentMethod", "支付宝", "expressType", "", "consignee", "",
                "consigneeMobile", "", "consigneeAddress", "", "expressFee", "0", "shoppingCar", "", "chooseSeatType", "0",
                "invoiceType", "0", "ticketType", "1", "ticketsAmount", (180 * count) + ".0", "discountPrice", "0.0",
                "noticeMobile", mobile));
    }

    /** The Alipay wallet that MobileSecurePayHelper looks for, installed on the host. */
    protected static void installAlipayWallet() {
        // Only the package name is set, which is enough for the package manager shadow to list it
        // as installed.
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallet);
    }

    /** Posts a form to the backend stand-in and returns the reply's data; fails on a refusal. */
    protected String post(String endpoint, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments alternate key and value. Values are URL-encoded as UTF-8 while keys are sent
        // as given, and an odd number of arguments throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.getHost() + endpoint).openConnection();
        c.setDoOutput(true);
        // Sends whatever token MyWebSetting holds at call time.
        c.setRequestProperty("hm_token", MyWebSetting.getInstance().getToken());
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws IOException for an HTTP error status, so only replies with a
        // success status reach the code check.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        JSONObject reply = new JSONObject(body.toString("UTF-8"));
        // Only code 1 counts as accepted; anything else fails the test with the reply's message.
        if (reply.getInt("code") != 1) {
            fail(endpoint + " refused: " + reply.optString("message"));
        }
        return reply.getString("data");
    }
}
