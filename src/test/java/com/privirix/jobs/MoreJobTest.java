/*
 * Robolectric tests that drive the "more" screens (message centre, help, about, share, cache
 * clearing, feedback) against the test server that JobTestBase provides, reading the server's
 * state back through post(). Each test builds its activities itself and uses waitFor to poll until
 * asynchronous loads have updated a view. The private helpers at the end turn a zero-based data
 * index into an adapter position by adding the list's header count, and they build fresh row views
 * from the adapter rather than reading the rows on screen.
 */
package com.privirix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dorvotix.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privirix.JobTestBase;
import com.privirix.app.AppApplication;
import com.privirix.app.AppConstants;
import com.privirix.bean.AskBean;
import com.privirix.net.MyWebSetting;
import com.privirix.ui.AboutHorseActivity;
import com.privirix.ui.HelpActivity;
import com.privirix.ui.HelpWebActivity;
import com.privirix.ui.MoreSetActivity;
import com.privirix.ui.MsgCenterActivity;
import com.privirix.ui.ShowDetailActivity;
import com.privirix.ui.StudyAppActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Site messages (list, look more, delete one or all), my questions in the
 * message centre, help with its answer page, about and rate, recommending
 * the app on WeChat, clearing the image cache, the feedback placeholder, and the push alias set at
 * start.
 */
public class MoreJobTest extends JobTestBase {

	/**
	 * Phone number used to register and log in; HOLDER is the ticket holder name saved with that
	 * account and used on orders.
	 */
	private static final String MOBILE = "13800000015";
	private static final String HOLDER = "王芳";

	/**
	 * Two messages are needed: the newest one (the cancellation) must come first, above the
	 * welcome message written when the account was created.
	 */
	@Test
	public void messagesAreListedAndDeletingOneRemovesIt() throws Exception {
		// 注册时服务器写一条欢迎消息；再下一单并取消，得到第二条
		String userId = loginWithTicketHolder(MOBILE, HOLDER);
		// The last argument is the ticket count (here one ticket); the returned object carries the
		// orderId and orderNo used below.
		JSONObject order = orderShow102(userId, HOLDER, MOBILE, 1);
		// Cancelling makes the server add the second message, whose text quotes the order number.
		post("cancelOrder.json", "id", order.getString("orderId"), "userId", userId);

		MsgCenterActivity center = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
		assertEquals("消息中心", text(center, R.id.base_title_tv_titletextView));
		TextView deleteAll = (TextView) center.findViewById(R.id.base_title_tv_right_ibutton);
		assertEquals("全部删除", deleteAll.getText().toString());
		ListView lv = (ListView) center.findViewById(R.id.msg_center_list);
		// The list loads asynchronously, so the test polls until both rows are there before it
		// reads them.
		waitFor("two messages", () -> rows(lv) == 2);
		View newest = row(lv, 0);
		assertEquals("消息内容：订单 " + order.getString("orderNo") + " 已取消。", text(newest, R.id.item_my_msg_context_tv));
		// The title line of a message row holds its time as year-month-day hour:minute, for
		// example 2024-01-31 09:05.
		assertTrue(text(newest, R.id.item_my_msg_title_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(text(row(lv, 1), R.id.item_my_msg_context_tv).startsWith("消息内容：欢迎注册"));

		// 查看更多：展开全文，再点收起
		TextView content = (TextView) newest.findViewById(R.id.item_my_msg_context_tv);
		// Expanding lifts the line limit to Integer.MAX_VALUE and relabels the button; a second
		// click brings back the three-line limit.
		newest.findViewById(R.id.no_item_my_msg_look_more_layout).performClick();
		assertEquals("收起", text(newest, R.id.item_my_msg_look_more_btn));
		assertEquals(Integer.MAX_VALUE, content.getMaxLines());
		newest.findViewById(R.id.no_item_my_msg_look_more_layout).performClick();
		assertEquals("查看更多", text(newest, R.id.item_my_msg_look_more_btn));
		assertEquals(3, content.getMaxLines());
		// 展开着的行滚动后被另一条消息重用：那一条是收起的
		newest.findViewById(R.id.no_item_my_msg_look_more_layout).performClick();
		// Passing the expanded row as convertView for the next position mimics list recycling; the
		// rebound row must come back collapsed with three lines, not keep the first message's
		// state.
		lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, newest, lv);
		assertEquals("查看更多", text(newest, R.id.item_my_msg_look_more_btn));
		assertEquals(3, content.getMaxLines());

		// 长按最新一条，选“删除”：只删掉这一条
		assertTrue(longPress(lv, 0));
		assertTrue(shadowOf(center).clickMenuItem(R.id.msg_cencer_delete));
		// Both the toast and the reload of the list must happen before the remaining row is
		// checked.
		waitFor("one deleted", () -> ShadowToast.showedToast("删除成功") && rows(lv) == 1);
		assertTrue(text(row(lv, 0), R.id.item_my_msg_context_tv).startsWith("消息内容：欢迎注册"));
		// The server's own list confirms the delete reached it, not just the adapter.
		assertEquals(1, serverMessages(userId).length());
		// 再从菜单点“删除”，没有长按哪一条：什么也不删
		assertTrue(shadowOf(center).clickMenuItem(R.id.msg_cencer_delete));
		// rows(lv) is already 1, so waitFor would return at once; the pause gives any request sent
		// by this second delete time to complete before the counts are checked.
		Thread.sleep(500);
		waitFor("the other message kept", () -> rows(lv) == 1);
		assertEquals(1, serverMessages(userId).length());

		// 全部删除
		deleteAll.performClick();
		waitFor("all deleted", () -> rows(lv) == 0);
		assertEquals(0, serverMessages(userId).length());
	}

	/**
	 * The question is sent from a show's page and must then appear under the "my questions" tab of
	 * the message centre.
	 */
	@Test
	public void aQuestionAskedOnAShowsPageIsListedUnderMyQuestions() throws Exception {
		loginAs(MOBILE, "abc123");
		ShowDetailActivity detail = Robolectric
				.buildActivity(ShowDetailActivity.class, new Intent().putExtra("key_show_id", "101")).setup().get();
		waitFor("show detail", () -> !text(detail, R.id.show_detail_show_title_tv).isEmpty());
		// The first button reveals the input box; the submit button sends its text.
		detail.findViewById(R.id.show_detail_do_ask_btn).performClick();
		((EditText) detail.findViewById(R.id.show_detail_ask_et)).setText("有停车场吗？");
		detail.findViewById(R.id.show_detail_submit_ask_btn).performClick();
		waitFor("question stored", () -> myQuestions().contains("有停车场吗？"));

		MsgCenterActivity center = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
		ListView lv = (ListView) center.findViewById(R.id.msg_center_list);
		// The message tab opens first and shows the welcome message from registration.
		waitFor("welcome message", () -> rows(lv) == 1);
		center.findViewById(R.id.msg_center_ask_btn).performClick();
		// The delete-all button in the title bar is hidden while the question tab is shown.
		assertEquals(View.GONE, center.findViewById(R.id.base_title_tv_right_ibutton).getVisibility());
		// Both tabs have one row here, so the wait also checks the item type to know the question
		// list has replaced the messages.
		waitFor("my question", () -> rows(lv) == 1 && lv.getAdapter().getItem(lv.getHeaderViewsCount()) instanceof AskBean);
		View mine = row(lv, 0);
		assertEquals("星河巡回演唱会北京站", text(mine, R.id.item_my_ask_list_title_tv));
		assertEquals("有停车场吗？", text(mine, R.id.item_ask_answer_list_ask_tv));
		// The answer area stays hidden because the question has no answer yet.
		assertEquals(View.GONE, mine.findViewById(R.id.item_ask_answer_list_answer_layout).getVisibility());

		// 问题一行不能当消息删除：长按不处理（不再崩溃）
		assertFalse(longPress(lv, 0));
	}

	@Test
	public void helpListsTheStandInsEntriesAndOpensOne() throws Exception {
		MoreSetActivity more = Robolectric.buildActivity(MoreSetActivity.class).setup().get();
		more.findViewById(R.id.more_set_help_btn).performClick();
		HelpActivity help = next(more, HelpActivity.class);
		assertEquals("帮助", text(help, R.id.base_title_tv_titletextView));
		ListView lv = (ListView) help.findViewById(R.id.help_list);
		// Six adapter items: positions 0 and 3 are section titles, and the items between and after
		// them are questions.
		waitFor("help entries", () -> lv.getAdapter().getCount() == 6);
		assertEquals("购票", text(lv.getAdapter().getView(0, null, lv), R.id.item_help_list_title));
		View entry = lv.getAdapter().getView(1, null, lv);
		assertEquals("怎样购票？", text(entry, R.id.item_ask_list_ask));
		// 列表里的 TextView 与答案页的 WebView 显示同一段纯文本
		String answerText = "选择演出与场次，选好票价或座位，填写购票人后提交订单，在45分钟内完成支付。";
		assertEquals(answerText, text(entry, R.id.item_ask_list_answer));
		assertEquals("取票", text(lv.getAdapter().getView(3, null, lv), R.id.item_help_list_title));

		entry.performClick();
		HelpWebActivity web = next(help, HelpWebActivity.class);
		assertEquals("怎样购票？", text(web, R.id.base_title_tv_titletextView));
		WebView answer = (WebView) web.findViewById(R.id.help_answer_webview);
		// The answer page loads the same plain text into its WebView that the list row shows in a
		// TextView.
		assertEquals(answerText, shadowOf(answer).getLastLoadDataWithBaseURL().data);

		// 标题右边“新手引导”打开使用引导（不带参数，引导页显示标题栏）
		TextView teacher = (TextView) help.findViewById(R.id.base_title_tv_right_ibutton);
		assertEquals("新手引导", teacher.getText().toString());
		teacher.performClick();
		Intent guide = shadowOf(help).getNextStartedActivity();
		assertEquals(StudyAppActivity.class.getName(), guide.getComponent().getClassName());
		// No extras are passed, which is how the guide screen is told to show its title bar.
		assertNull(guide.getExtras());
	}

	@Test
	public void aboutOpensTheStorePageToRate() throws Exception {
		MoreSetActivity more = Robolectric.buildActivity(MoreSetActivity.class).setup().get();
		more.findViewById(R.id.more_set_about_btn).performClick();
		AboutHorseActivity about = next(more, AboutHorseActivity.class);
		assertEquals("关于我们", text(about, R.id.base_title_titletextView));
		about.findViewById(R.id.about_horse_to_score_btn).performClick();
		// The rate button first asks for confirmation; the right button confirms.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("喜欢我们就去给个好评吧！", text(dialog.findViewById(R.id.show_2_btn_dialog_msg_tv)));
		dialog.findViewById(R.id.dialog_rightbutton).performClick();
		assertFalse(dialog.isShowing());
		Intent store = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store is opened through a market: URI built from the app's own package name.
		assertEquals("market://details?id=" + about.getPackageName(), store.getDataString());
	}

	@Test
	public void recommendingTheAppSendsItsLinkToWeChat() throws Exception {
		MoreSetActivity more = Robolectric.buildActivity(MoreSetActivity.class).setup().get();
		more.findViewById(R.id.more_set_share_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView friend = (TextView) dialog.findViewById(R.id.popwin_double_btn_button2_bt);
		assertEquals("分享给微信好友", friend.getText().toString());
		friend.performClick();

		// WXAPIFactory keeps a live list of every send request, so the same list grows to two
		// after the second share.
		List<SendMessageToWX.Req> sent = WXAPIFactory.getSentSharesForTests();
		assertEquals(1, sent.size());
		SendMessageToWX.Req req = sent.get(0);
		// The friend button sends to a chat session; button1 below sends to the timeline.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("我在用演出票务", req.message.title);
		assertEquals("推荐一个购票应用给你", req.message.description);
		assertEquals("http://www.example.com/app/download", ((WXWebpageObject) req.message.mediaObject).webpageUrl);

		more.findViewById(R.id.more_set_share_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.popwin_double_btn_button1_bt).performClick();
		assertEquals(2, sent.size());
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
	}

	/**
	 * A poster is put into both image caches by hand, so the test needs no network image loading.
	 */
	@Test
	public void clearingTheCacheEmptiesTheImageCacheAndKeepsTheLogin() throws Exception {
		String userId = loginAs(MOBILE, "abc123").getString("id");
		MoreSetActivity more = Robolectric.buildActivity(MoreSetActivity.class).setup().get();
		// 一张已缓存的海报：磁盘缓存里的文件和内存里的图
		ImageLoader loader = ImageLoader.getInstance();
		// The disc cache maps the URL to a file path; the parent folder is created before the
		// bytes are written.
		File poster = loader.getDiscCache().get("http://www.example.com/poster/101.jpg");
		poster.getParentFile().mkdirs();
		Files.write(poster.toPath(), new byte[] { 1, 2, 3 });
		loader.getMemoryCache().put("http://www.example.com/poster/101.jpg", Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565));
		// Canonical paths are compared so that relative or linked forms of IMAGE_DIR still count
		// as the same folder.
		assertEquals(new File(AppConstants.IMAGE_DIR).getCanonicalFile(), poster.getParentFile().getCanonicalFile());

		more.findViewById(R.id.more_set_clear_btn).performClick();
		assertTrue(ShadowToast.showedToast("缓存已清除"));
		assertFalse(poster.exists());
		// The whole image folder must be empty, not just this one file.
		assertEquals(0, new File(AppConstants.IMAGE_DIR).list().length);
		assertTrue(loader.getMemoryCache().keys().isEmpty());

		// Clearing the cache must not log the user out: the saved login remains and the message
		// centre still loads the welcome message.
		Application app = RuntimeEnvironment.getApplication();
		assertNotNull(AppApplication.getLoginResultBean(app));
		assertEquals(userId, AppApplication.getLoginResultBean(app).getId());
		MsgCenterActivity center = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
		ListView lv = (ListView) center.findViewById(R.id.msg_center_list);
		waitFor("still logged in: welcome message", () -> rows(lv) == 1);
	}

	/**
	 * The feedback button shows a toast and starts no other screen.
	 */
	@Test
	public void feedbackOnlyShowsAToast() throws Exception {
		MoreSetActivity more = Robolectric.buildActivity(MoreSetActivity.class).setup().get();
		more.findViewById(R.id.more_set_idea_btn).performClick();
		assertEquals("点击了意见反馈", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	/**
	 * The push alias is set when the application starts, so nothing is clicked here; the alias is
	 * the device id and the only tag is "Android".
	 */
	@Test
	public void pushAliasRegisteredAtStartIsTheDeviceId() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(MyWebSetting.getMobileIMEI(app), JPushInterface.getAliasForTests());
		assertEquals(Collections.singleton("Android"), JPushInterface.getTagsForTests());
	}

	/** Long-presses the list row at index i (after the pull header), as the user's finger does. */
	private static boolean longPress(ListView lv, int i) {
		int position = lv.getHeaderViewsCount() + i;
		View row = lv.getAdapter().getView(position, null, lv);
		AdapterView.OnItemLongClickListener listener = lv.getOnItemLongClickListener();
		return listener.onItemLongClick(lv, row, position, lv.getAdapter().getItemId(position));
	}

	/**
	 * Reads the first page of at most 20 messages from the server, more than enough for the two
	 * messages these tests create.
	 */
	private JSONArray serverMessages(String userId) throws Exception {
		return new JSONObject(post("getMessageList.json", "userId", userId, "pageCount", "20", "currentPage", "0"))
				.getJSONArray("messageList");
	}

	/**
	 * Returns the raw response body, which is checked with contains; any failure of the request is
	 * rethrown as an unchecked IllegalStateException.
	 */
	private String myQuestions() {
		try {
			return post("getQuestionList.json", "pageCount", "5", "currentPage", "0");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns a new view for the data row i, offset past the header views, not the view attached
	 * on screen.
	 */
	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}
}
