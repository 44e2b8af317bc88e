/*
 * Drives ShowDetailActivity under Robolectric against the test backend that JobTestBase provides,
 * and follows each screen the detail page opens: the description page, the venue map, the image
 * gallery, the buy and seat pages, login, my collection, the question list and the WeChat share
 * dialog. Almost every test starts with open, which builds the activity for a show id and then
 * waits until the title has text. That is the sign that the detail request has answered. Some
 * state outlives a single screen: the login stored in AppApplication, the MyWebSetting host (one
 * test changes it and puts it back), ShadowToast and the shares recorded by WXAPIFactory. Logging
 * in must happen before a screen is opened or resumed for that screen to show the user's collected
 * state.
 */
package com.privirix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.dorvotix.ui.R;
import com.google.gson.JsonObject;
import com.privirix.JobTestBase;
import com.privirix.app.AppApplication;
import com.privirix.app.LocalData;
import com.privirix.net.MyWebSetting;
import com.privirix.ui.BuyNowActivity;
import com.privirix.ui.ImageGalleryActivity;
import com.privirix.ui.LoginActivity;
import com.privirix.ui.MapActivity;
import com.privirix.ui.MyCollectionActivity;
import com.privirix.ui.SelectAreaActivity;
import com.privirix.ui.ShowAskListActivity;
import com.privirix.ui.ShowDetailActivity;
import com.privirix.ui.ShowDetailWebActivity;
import com.privirix.ui.view.NListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * A show's details with its side screens (description, map, big images), collecting and
 * my collection, questions about a show, and sharing the show on WeChat.
 */
public class ShowDetailJobTest extends JobTestBase {
	/** ShowDetailActivity's message for its description height check. */
	private static final int CHECK_HEIGHT = 0x01;

	@Test
	public void detailShowsTheShowAndOpensItsSideScreens() throws Exception {
		// Show 101 is the seeded show with two answered questions, a venue with coordinates, a
		// poster and a seat map. The other tests rely on those same facts.
		ShowDetailActivity detail = open("101");
		assertEquals("十年金曲一次唱完", text(detail, R.id.show_detail_show_intro_tv));
		assertEquals("工人体育馆", text(detail, R.id.show_detail_show_location_tv));
		assertEquals("480-1280", text(detail, R.id.show_detail_show_price_tv));
		assertEquals("正在售票", text(detail, R.id.show_detail_show_status_tv));
		assertEquals("主办方：星河文化", text(detail, R.id.show_detail_sponsor_tv));
		assertEquals("北京市朝阳区工人体育场北路", text(detail, R.id.show_detail_address_tv));
		assertEquals("010-65010000", text(detail, R.id.show_detail_hm_mobile_tv));
		// 两条已回答的提问，不到三条时没有“查看全部”
		assertEquals(View.VISIBLE, detail.findViewById(R.id.show_detail_ask_layout2).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.show_detail_ask_layout3).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.show_detail_look_all_ask_btn).getVisibility());
		// The first question row holds the first answered question, so its text is checked through
		// the row layout rather than by a top-level id.
		assertEquals("几点开始入场？", text(detail.findViewById(R.id.show_detail_ask_layout1), R.id.item_ask_answer_list_ask_tv));
		assertEquals(View.GONE, detail.findViewById(R.id.show_detail_show_grab_layout).getVisibility());

		// 演出介绍全文
		detail.findViewById(R.id.show_detail_look_detail_layout).performClick();
		// The click only queues an intent. next gives back the screen that intent started, typed
		// as the class given, so its extras and title can be read.
		ShowDetailWebActivity web = next(detail, ShowDetailWebActivity.class);
		assertTrue(web.getIntent().getStringExtra("detail").contains("两场连演"));
		assertEquals("演出介绍", text(web, R.id.base_title_titletextView));

		// 场馆地图：标记落在场馆坐标上，地图移到那里
		detail.findViewById(R.id.show_detail_map_layout).performClick();
		MapActivity map = next(detail, MapActivity.class);
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// The map exposes the overlays it was given through a test hook. Exactly one is expected,
		// and it must be the venue marker.
		List<OverlayOptions> overlays = mapView.getMap().getOverlaysForTests();
		assertEquals(1, overlays.size());
		MarkerOptions marker = (MarkerOptions) overlays.get(0);
		assertNotNull(marker.getIcon());
		// With a tolerance of 1e-9 the seeded coordinates must come through unrounded. A float
		// conversion or a swapped latitude and longitude would fail here.
		assertEquals(39.9335, marker.getPosition().latitude, 1e-9);
		assertEquals(116.4473, marker.getPosition().longitude, 1e-9);
		// The camera target has the same latitude as the marker, which shows that the map was
		// moved to the venue and not just marked.
		assertEquals(39.9335, mapView.getMap().getTargetForTests().latitude, 1e-9);

		// 点海报看大图，并保存到本机
		detail.findViewById(R.id.show_detail_img).performClick();
		ImageGalleryActivity gallery = next(detail, ImageGalleryActivity.class);
		assertEquals("查看大图", text(gallery, R.id.base_title_titletextView));
		gallery.findViewById(R.id.base_title_right_ibutton).performClick();
		// The first toast appears as soon as the button is clicked. The second comes only after
		// the save finishes, so it has to be waited for.
		assertTrue(ShadowToast.showedToast("正在保存图片…"));
		waitFor("image saved", () -> ShadowToast.showedToast("图片已保存"));
		File saved = new File(LocalData.DOWNLOADED_IMAGE, "posters101.png");
		// Checking for a non-zero length rules out an empty file left behind by a save that
		// failed.
		assertTrue(saved.isFile() && saved.length() > 0);
	}

	@Test
	public void theShowsStatusDecidesTheButtons() throws Exception {
		// 可以选座：立即购买与选座购买都在，选座进入选区
		ShowDetailActivity seats = open("101");
		assertEquals(View.VISIBLE, seats.findViewById(R.id.show_detail_select_seat_btn).getVisibility());
		seats.findViewById(R.id.show_detail_select_seat_btn).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so each check below
		// reads the intent of its own click.
		Intent area = shadowOf(seats).getNextStartedActivity();
		assertEquals(SelectAreaActivity.class.getName(), area.getComponent().getClassName());
		assertEquals("101", area.getStringExtra("key_show_id"));
		// The default is true, so the check passes only if isGrab was put into the intent and set
		// to false.
		assertFalse(area.getBooleanExtra("isGrab", true));

		// 不选座：只有立即购买
		ShowDetailActivity buy = open("102");
		assertEquals(View.GONE, buy.findViewById(R.id.show_detail_select_seat_btn).getVisibility());
		assertEquals("立即购买", text(buy, R.id.show_detail_buy_now_btn));
		buy.findViewById(R.id.show_detail_buy_now_btn).performClick();
		Intent buyNow = shadowOf(buy).getNextStartedActivity();
		assertEquals(BuyNowActivity.class.getName(), buyNow.getComponent().getClassName());
		assertEquals("102", buyNow.getStringExtra("key_show_id"));
		// orderBean is carried as a JSON string, and its show_id has to agree with key_show_id.
		assertEquals("102", new JSONObject(buyNow.getStringExtra("orderBean")).getString("show_id"));

		// 售罄：按钮灰且点不动
		ShowDetailActivity soldOut = open("103");
		assertEquals("已售罄", text(soldOut, R.id.show_detail_show_status_tv));
		assertEquals("已售罄", text(soldOut, R.id.show_detail_buy_now_btn));
		// The button is checked for being unclickable, not only for its label, so a tap cannot
		// start a purchase.
		assertFalse(soldOut.findViewById(R.id.show_detail_buy_now_btn).isClickable());

		// 抢票进行中：提示抢票说明，先问服务器能否抢，再进购买
		ShowDetailActivity grab = open("104");
		assertEquals("暂时缺货", text(grab, R.id.show_detail_show_status_tv));
		assertEquals(View.VISIBLE, grab.findViewById(R.id.show_detail_show_grab_layout).getVisibility());
		assertEquals("现场票已售完，付款排队，按排队号分批选座", text(grab, R.id.show_detail_show_grab_notice_tv));
		assertEquals(View.GONE, grab.findViewById(R.id.show_detail_select_seat_btn).getVisibility());
		grab.findViewById(R.id.show_detail_buy_now_btn).performClick();
		// The buy-now click on a grab show first waits for the server's answer, so the page opens
		// later. peek leaves the intent in the queue for the get on the next line.
		waitFor("grab check", () -> shadowOf(grab).peekNextStartedActivity() != null);
		assertEquals(BuyNowActivity.class.getName(), shadowOf(grab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void collectingListsTheShowAndUncollectingRemovesIt() throws Exception {
		// The user logs in before the detail opens, so the page loads this user's collect state
		// and the icon starts out uncollected.
		loginAs("13900001010", "abc12345");
		ShowDetailActivity detail = open("101");
		ImageButton collect = (ImageButton) detail.findViewById(R.id.base_title_right_seconde_ibutton);
		// getCreatedFromResId tells which drawable the button is showing, and that is the only
		// visible sign of whether the show is collected.
		assertEquals(R.drawable.title_collect, shadowOf(collect.getDrawable()).getCreatedFromResId());
		collect.performClick();
		waitFor("collected", () -> ShadowToast.showedToast("收藏成功"));
		assertEquals(R.drawable.title_collect_select, shadowOf(collect.getDrawable()).getCreatedFromResId());

		// The controller is kept so that its pause and resume can later make the collection screen
		// reload.
		ActivityController<MyCollectionActivity> controller = Robolectric.buildActivity(MyCollectionActivity.class).setup();
		MyCollectionActivity collection = controller.get();
		NListView lv = (NListView) collection.findViewById(R.id.mycollection_lv);
		waitFor("my collection", () -> rows(lv) == 1);
		// The adapter is asked for the row at 1 because 0 is the header. The built row is then
		// used both for its title and for the click.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("星河巡回演唱会北京站", text(row, R.id.item_show_list_title));

		// 从收藏打开详情（列表头占 position 0），已收藏的再点一下取消
		lv.performItemClick(row, 1, 0);
		ShowDetailActivity again = next(collection, ShowDetailActivity.class);
		// The detail page opened from the collection loads on its own. Matching its title with the
		// row proves it is the same show.
		waitFor("detail again", () -> "星河巡回演唱会北京站".equals(text(again, R.id.show_detail_show_title_tv)));
		ImageButton collect2 = (ImageButton) again.findViewById(R.id.base_title_right_seconde_ibutton);
		assertEquals(R.drawable.title_collect_select, shadowOf(collect2.getDrawable()).getCreatedFromResId());
		collect2.performClick();
		waitFor("uncollected", () -> ShadowToast.showedToast("已取消收藏"));
		assertEquals(R.drawable.title_collect, shadowOf(collect2.getDrawable()).getCreatedFromResId());

		// 回到我的收藏：重新加载后空了
		controller.pause().resume();
		waitFor("empty collection", () -> ShadowToast.showedToast("暂无数据"));
		assertEquals(0, rows(lv));
	}

	@Test
	public void aFailedCollectShowsTheServersMessage() throws Exception {
		// 本机的登录记录里是服务器不认识的用户
		AppApplication.setLoginResultBean(RuntimeEnvironment.getApplication(),
				"{\"id\":\"9999\",\"hm_token\":\"none\",\"username\":\"13900009999\"}");
		// The stored login names a user the server does not know, so the collect request goes out
		// and the server refuses it.
		ShowDetailActivity detail = open("101");
		detail.findViewById(R.id.base_title_right_seconde_ibutton).performClick();
		waitFor("refusal", () -> ShadowToast.showedToast("请先登录"));
		ImageButton collect = (ImageButton) detail.findViewById(R.id.base_title_right_seconde_ibutton);
		// After the refusal the icon still shows uncollected, so the state changes only on a
		// successful reply.
		assertEquals(R.drawable.title_collect, shadowOf(collect.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void askingAQuestionAndReadingTheShowsQuestions() throws Exception {
		// 四条已回答：详情页显示三条和“查看全部4条”，全部列表里是四条
		ShowDetailActivity show102 = open("102");
		TextView lookAll = (TextView) show102.findViewById(R.id.show_detail_look_all_ask_btn);
		assertEquals(View.VISIBLE, lookAll.getVisibility());
		assertEquals("查看全部4条答疑", lookAll.getText().toString());
		lookAll.performClick();
		// peek, not get, leaves the intent in the queue, where next below still finds it.
		Intent listIntent = shadowOf(show102).peekNextStartedActivity();
		assertEquals("102", listIntent.getStringExtra("showId"));

		// The login comes after the click but before the list screen is created, so that screen
		// starts with a user logged in.
		loginAs("13900001011", "abc12345");
		ShowAskListActivity asks = next(show102, ShowAskListActivity.class);
		assertEquals("话剧《茶馆》", text(asks, R.id.base_title_titletextView));
		NListView lv = (NListView) asks.findViewById(R.id.show_ask_lv);
		waitFor("question list", () -> rows(lv) == 4);
		// Row 1 is the first question, because position 0 is the list's header.
		View first = lv.getAdapter().getView(1, null, lv);
		assertEquals("可以现场取纸质票吗？", text(first, R.id.item_ask_answer_list_ask_tv));
		assertFalse(text(first, R.id.item_ask_answer_list_answer_tv).isEmpty());
		// 加载更多连不上：已有的四条还在
		MyWebSetting.getInstance().setHost("http://127.0.0.1:1/api/");
		asks.onLoadMore();
		waitFor("load-more failure", () -> ShadowToast.showedToast("当前网络不稳定，稍后再试试吧"));
		assertEquals(4, rows(lv));
		// 回到列表时也连不上：四条还在
		int toasts = ShadowToast.shownToastCount();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(asks);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(asks);
		waitFor("resume failure", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals(4, rows(lv));
		// The real host is restored so that the question submitted later in this test reaches the
		// backend.
		MyWebSetting.getInstance().setHost(server.getHost());

		// 登录后提问：面板打开，空问题被拒，写了问题就提交
		ShowDetailActivity detail = open("101");
		detail.findViewById(R.id.show_detail_do_ask_btn).performClick();
		View panel = detail.findViewById(R.id.show_detail_to_ask_layout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		detail.findViewById(R.id.show_detail_submit_ask_btn).performClick();
		// Submitting closes the panel even when the question is empty, and the refusal comes as a
		// toast.
		assertEquals(View.GONE, panel.getVisibility());
		waitFor("empty question refused", () -> ShadowToast.showedToast("请输入问题"));

		detail.findViewById(R.id.show_detail_do_ask_btn).performClick();
		((EditText) detail.findViewById(R.id.show_detail_ask_et)).setText("  有停车场吗？ ");
		detail.findViewById(R.id.show_detail_submit_ask_btn).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		// A freshly opened page loads the questions again. The new question is expected in the
		// first row.
		ShowDetailActivity again = open("101");
		waitFor("asked question shown", () -> "有停车场吗？".equals(text(again.findViewById(R.id.show_detail_ask_layout1), R.id.item_ask_answer_list_ask_tv)));
	}

	@Test
	public void shareSendsTheShowsLinkToWeChat() throws Exception {
		ShowDetailActivity detail = open("101");
		detail.findViewById(R.id.base_title_right_ibutton).performClick();
		// The share button opens a dialog, and getLatestDialog returns the one just shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView friend = (TextView) dialog.findViewById(R.id.popwin_double_btn_button2_bt);
		assertEquals("分享给微信好友", friend.getText().toString());
		friend.performClick();
		// Choosing a target closes the dialog.
		assertFalse(dialog.isShowing());

		// The same list is read again after the second share, so it reflects sends made after this
		// call.
		List<SendMessageToWX.Req> sent = WXAPIFactory.getSentSharesForTests();
		assertEquals(1, sent.size());
		SendMessageToWX.Req req = sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("演出票务 | 星河巡回演唱会北京站", req.message.title);
		String url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
		// The & after 101 makes the check match id 101 exactly, and not something like 1010. The
		// URL is passed as the message so a failure shows it.
		assertTrue(url, url.contains("id=101&"));
		// A non-empty thumbData means the poster was turned into a preview image for the share.
		assertTrue(req.message.thumbData.length > 0);

		detail.findViewById(R.id.base_title_right_ibutton).performClick();
		TextView moments = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popwin_double_btn_button1_bt);
		assertEquals("分享到朋友圈", moments.getText().toString());
		moments.performClick();
		assertEquals(2, sent.size());
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
		// Both scenes share the same link, so only the scene differs between the two choices.
		assertEquals(url, ((WXWebpageObject) sent.get(1).message.mediaObject).webpageUrl);
	}

	@Test
	public void loggedOutAskAndCollectGoToLogin() throws Exception {
		// 收藏：打开登录页并等它带回结果
		ShowDetailActivity collectFirst = open("101");
		collectFirst.findViewById(R.id.base_title_right_seconde_ibutton).performClick();
		// Collecting while logged out opens login for a result, so the collect can resume once
		// login succeeds.
		ShadowActivity.IntentForResult forResult = shadowOf(collectFirst).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), forResult.intent.getComponent().getClassName());
		// The request code is the id of the collect button, and that is how the result is matched
		// to the collect action.
		assertEquals(R.id.base_title_right_seconde_ibutton, forResult.requestCode);
		// The default is true, so the check passes only if key_is_finish_all was put into the
		// intent and set to false.
		assertFalse(forResult.intent.getBooleanExtra("key_is_finish_all", true));
		// 登录页按了返回，再点提问去登录
		collectFirst.findViewById(R.id.show_detail_do_ask_btn).performClick();
		// The request code of the ask login is kept so that its result can be returned later,
		// separately from the collect login.
		ShadowActivity.IntentForResult askLogin = shadowOf(collectFirst).getNextStartedActivityForResult();

		// 提问：打开登录页，提问面板不开
		ActivityController<ShowDetailActivity> controller = Robolectric
				.buildActivity(ShowDetailActivity.class, new Intent().putExtra("key_show_id", "102")).setup();
		ShowDetailActivity askFirst = controller.get();
		waitForTitle(askFirst);
		askFirst.findViewById(R.id.show_detail_do_ask_btn).performClick();
		Intent login = shadowOf(askFirst).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// When logged out, asking only opens login. The question panel stays closed.
		assertEquals(View.GONE, askFirst.findViewById(R.id.show_detail_to_ask_layout).getVisibility());

		// 登录（这个用户早先收藏过102）后回到提问的页面：按新登录重新加载，显示已收藏，可以取消
		loginAs("13900001012", "abc12345");
		// The collection of 102 is made directly on the backend for the new user, so the reloaded
		// page must show 102 as collected without any tap.
		post("collectShow.json", "showId", "102", "userId", userId());
		// 为提问登录成功：什么都不收藏
		shadowOf(collectFirst).callOnActivityResult(askLogin.requestCode, Activity.RESULT_OK, null);
		// The resume reloads the page with the new login, and that is what brings in the collected
		// state.
		controller.pause().resume();
		ImageButton collect = (ImageButton) askFirst.findViewById(R.id.base_title_right_seconde_ibutton);
		waitFor("collect state", () -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.title_collect_select);
		collect.performClick();
		waitFor("uncollected", () -> ShadowToast.showedToast("已取消收藏"));
		// Uncollecting 102 leaves the list empty, which also shows that the ask-login result did
		// not collect 101.
		assertEquals("[]", collectedIds());

		// 登录页带回结果：接着收藏
		shadowOf(collectFirst).callOnActivityResult(forResult.requestCode, Activity.RESULT_OK, null);
		waitFor("collected after login", () -> ShadowToast.showedToast("收藏成功"));
		// The list holds exactly 101, so the waiting collect used the show of the page that
		// started it.
		assertEquals("[\"101\"]", collectedIds());
	}

	@Test
	public void aShowThatFailedToLoadAnswersTapsOnItsImage() throws Exception {
		// Show 999 is not in the seed, so the load fails. open cannot be used here, because the
		// title never gets text.
		ShowDetailActivity detail = Robolectric
				.buildActivity(ShowDetailActivity.class, new Intent().putExtra("key_show_id", "999")).setup().get();
		waitFor("refusal", () -> ShadowToast.showedToast("演出不存在"));
		detail.findViewById(R.id.show_detail_img).performClick();
		// The toast is read at once, with no wait, so the tap handler shows it on the spot.
		assertEquals("数据异常，请下拉刷新", ShadowToast.getTextOfLatestToast());
		// No gallery is started when there is no detail data to take an image from.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void theDescriptionsHeightIsPolledOnlyWhileThereIsOneToWaitFor() throws Exception {
		// 这里的 WebView 总没有高度：有介绍就一直等，页面关了才停
		ActivityController<ShowDetailActivity> controller = Robolectric
				.buildActivity(ShowDetailActivity.class, new Intent().putExtra("key_show_id", "101")).setup();
		waitForTitle(controller.get());
		// On this test WebView the description never reports a height, so a pending CHECK_HEIGHT
		// message means the page is still polling.
		assertTrue(controller.get().myHandler.hasMessages(CHECK_HEIGHT));
		controller.pause().stop().destroy();
		// Destroying the activity must remove the pending message. Otherwise the handler would
		// keep polling a page that is gone.
		assertFalse(controller.get().myHandler.hasMessages(CHECK_HEIGHT));

		// 介绍是空的：不等
		JsonObject seed = seed();
		// The description of the first seeded show is blanked, and the backend restarts with that
		// data. The page opened next must then have no height check queued.
		seed.getAsJsonArray("shows").get(0).getAsJsonObject().addProperty("description", "");
		restartServerOn(seed);
		assertFalse(open("101").myHandler.hasMessages(CHECK_HEIGHT));
	}

	/**
	 * setup takes the activity through create, start and resume, and key_show_id tells it which
	 * show to load.
	 */
	private ShowDetailActivity open(String showId) {
		ShowDetailActivity detail = Robolectric
				.buildActivity(ShowDetailActivity.class, new Intent().putExtra("key_show_id", showId)).setup().get();
		waitForTitle(detail);
		return detail;
	}

	/**
	 * The title is filled only after the detail reply has been applied, so a non-empty title marks
	 * the end of loading.
	 */
	private static void waitForTitle(ShowDetailActivity detail) {
		waitFor("show detail", () -> !text(detail, R.id.show_detail_show_title_tv).isEmpty());
	}

	/** The ids of the shows the logged-in user has collected, as the backend lists them. */
	private String collectedIds() throws Exception {
		// The backend is asked directly, so the check reads the stored state and not what a screen
		// shows.
		JSONArray list = new JSONObject(post("queryCollection.json", "userId", userId())).getJSONArray("storeList");
		JSONArray ids = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			ids.put(list.getJSONObject(i).getString("id"));
		}
		// The ids are kept in the backend's order and returned as compact JSON, such as ["101"] or
		// [], so one string comparison checks both order and count.
		return ids.toString();
	}

	private static String userId() {
		// Reads the id of the current login. It is only called after loginAs has run.
		return AppApplication.getLoginResultBean(RuntimeEnvironment.getApplication()).getId();
	}
}
