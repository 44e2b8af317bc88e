/*
 * Drives the show-finding screens end to end against the test server that JobTestBase seeds and
 * restarts: each test builds an activity with Robolectric, polls with waitFor until the
 * asynchronous list or state appears, then checks views, toasts and the next started intent.
 * Search tests share the "key_history_search" preference, read through history(), as a JSON array
 * of keywords with the newest first. The calendar test edits the seed with
 * restartServerWithShowsOn before opening the screen, so that one day has several shows. Rows of
 * NListView lists are read through ids(), which skips the adapter's header positions.
 */
package com.privirix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvotix.ui.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.privirix.JobTestBase;
import com.privirix.bean.ShowBean;
import com.privirix.net.MyWebSetting;
import com.privirix.ui.CalendarActivity;
import com.privirix.ui.CalendarMoreShowListActivity;
import com.privirix.ui.NearbyShowActivity;
import com.privirix.ui.SearchActivity;
import com.privirix.ui.ShowDetailActivity;
import com.privirix.ui.view.MyEditText;
import com.privirix.ui.view.NListView;
import com.privirix.ui.view.XCFlowLayout;

import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Search by keyword, hot word and history; the show calendar with a day's full list; shows
 * near the location fix. Every list row opens the show's details.
 */
public class FindShowsJobTest extends JobTestBase {

	/**
	 * The main search path: hot words load, a typed keyword lists results, each results row opens
	 * details, and every search adds to the history that later SearchActivity instances list,
	 * search by, delete and clear.
	 */
	@Test
	public void keywordSearchFindsShowsAndKeepsHistory() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		XCFlowLayout hot = (XCFlowLayout) search.findViewById(R.id.search_hot_flowlayout);
		// Hot words arrive asynchronously, so the test waits for all five chips before clicking
		// any of them; the first chip's text is what the hot-word search below expects at the
		// front of the history.
		waitFor("hot words", () -> hot.getChildCount() == 5);
		assertEquals("演唱会", ((TextView) hot.getChildAt(0)).getText().toString());
		// The history block is hidden while "key_history_search" holds nothing, which is the state
		// every test starts in.
		assertEquals(View.GONE, search.findViewById(R.id.search_history_layout).getVisibility());

		type(search, "话剧");
		// Once the input holds text, the action button reads "搜索"; with an empty input it reads
		// "取消" (see the next test).
		assertEquals("搜索", text(search, R.id.search_do_btn));
		search.findViewById(R.id.search_do_btn).performClick();
		NListView lv = (NListView) search.findViewById(R.id.search_show_lv);
		waitFor("results", () -> rows(lv) == 3);
		assertEquals(Arrays.asList("102", "105", "107"), ids(lv));
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_show_layout).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.search_info_layout).getVisibility());
		// The count label shows the number of data rows (3), not the adapter's count, which also
		// includes the header and footer.
		assertEquals("3", text(search, R.id.nearby_show_num_tv));
		// Adapter position 1 is the first data row (id 102) because position 0 is the pull header.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("话剧《茶馆》", text(row, R.id.item_show_list_title));
		assertEquals("北京 · 国家大剧院", text(row, R.id.item_show_list_stadium));
		assertEquals("售票中", text(row, R.id.item_show_list_status));
		// The student icon shows for this row because the seed's show has the student flag;
		// HomeJobTest nulls that flag and expects the icon hidden.
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_show_list_student).getVisibility());

		// 结果行打开演出详情（列表头占 position 0）
		lv.performItemClick(row, 2, 0);
		// Position 2 is the second data row, so the started intent must carry id 105, not the id
		// of the view passed in.
		assertShowOpened(search, "105");

		// 热门词也直接搜索，并排到历史最前
		hot.getChildAt(0).performClick();
		// The hot word 演唱会 replaces the list with its own results: four rows including show 101,
		// which the 话剧 results never held.
		waitFor("hot word results", () -> rows(lv) == 4 && ids(lv).contains("101"));
		// Two searches give two entries with the most recent first; the hot-word search is
		// recorded just like a typed one.
		assertEquals("[\"演唱会\",\"话剧\"]", history());

		// 再进搜索页：历史列出，点一条就按它搜索，它排到最前
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// A fresh activity reads the history back from preferences, so this checks persistence
		// rather than in-memory state.
		ListView historyLv = (ListView) again.findViewById(R.id.search_history_lv);
		assertEquals(View.VISIBLE, again.findViewById(R.id.search_history_layout).getVisibility());
		assertEquals(2, historyLv.getAdapter().getCount());
		// Row 1 of the history list is 话剧; searching it moves it ahead of 演唱会 instead of adding a
		// duplicate entry.
		historyLv.performItemClick(null, 1, 1);
		NListView lv2 = (NListView) again.findViewById(R.id.search_show_lv);
		waitFor("history search results", () -> rows(lv2) == 3);
		assertEquals("[\"话剧\",\"演唱会\"]", history());

		// 删除一条，再清空
		SearchActivity third = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView historyLv3 = (ListView) third.findViewById(R.id.search_history_lv);
		// The history row view is built straight from the adapter, so its delete button can be
		// clicked without laying out the list.
		View historyRow = historyLv3.getAdapter().getView(1, null, historyLv3);
		assertEquals("演唱会", text(historyRow, R.id.item_search_history_text_tv));
		historyRow.findViewById(R.id.item_search_history_delete_iv).performClick();
		// Deleting writes through to the preference at once, and the adapter count drops to match.
		assertEquals("[\"话剧\"]", history());
		assertEquals(1, historyLv3.getAdapter().getCount());
		third.findViewById(R.id.search_delete_all_history_btn).performClick();
		// Clearing all leaves an empty JSON array, not a missing key, and hides the history block.
		assertEquals("[]", history());
		assertEquals(View.GONE, third.findViewById(R.id.search_history_layout).getVisibility());
	}

	/**
	 * Checks that a keyword of only spaces neither searches nor records history, and that the same
	 * button closes the screen when the input is empty.
	 */
	@Test
	public void emptyKeywordSearchesNothingAndTheButtonCancels() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		XCFlowLayout hot = (XCFlowLayout) search.findViewById(R.id.search_hot_flowlayout);
		waitFor("hot words", () -> hot.getChildCount() == 5);
		// Before anything is typed, the button offers to cancel.
		assertEquals("取消", text(search, R.id.search_do_btn));

		// 只有空格：按钮是“搜索”，但不搜也不记历史
		type(search, "   ");
		search.findViewById(R.id.search_do_btn).performClick();
		// Idling the main looper lets any search work that might have been posted run, so the GONE
		// and empty-history checks are not just too early.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, search.findViewById(R.id.search_show_layout).getVisibility());
		// The preference was never written, so history() returns its "" default rather than "[]".
		assertEquals("", history());
		// With only spaces the button still reads "搜索", so clicking it must not finish the
		// activity.
		assertFalse(search.isFinishing());

		// 清空后按钮变回“取消”，点它关闭页面
		type(search, "");
		assertEquals("取消", text(search, R.id.search_do_btn));
		search.findViewById(R.id.search_do_btn).performClick();
		assertTrue(search.isFinishing());
	}

	/**
	 * A keyword the seed has no show for: the list stays empty, the count bar is hidden, and the
	 * top layer shows the no-results picture, while the keyword is still kept in the history.
	 */
	@Test
	public void searchWithoutResultsShowsTheEmptyState() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		type(search, "不存在的演出");
		search.findViewById(R.id.search_do_btn).performClick();
		// The "暂无数据" toast is the signal that the empty response has been handled; only then are
		// the views checked.
		waitFor("empty result", () -> ShadowToast.showedToast("暂无数据"));
		NListView lv = (NListView) search.findViewById(R.id.search_show_lv);
		assertEquals(0, rows(lv));
		assertEquals(View.GONE, search.findViewById(R.id.no_seach_show_num_layout).getVisibility());
		ImageView layer = (ImageView) search.findViewById(R.id.search_lv_top_layer);
		assertEquals(View.VISIBLE, layer.getVisibility());
		// Checks which drawable resource the overlay was created from, which tells the no-results
		// picture from the no-network one in the next test.
		assertEquals(R.drawable.default_no_search_data, shadowOf(layer.getDrawable()).getCreatedFromResId());
		assertEquals("[\"不存在的演出\"]", history());
	}

	/**
	 * With the host pointed at an unreachable port, a search shows the no-network picture and
	 * toast rather than the empty-result state, and a pull-to-refresh fails and stops its spinner.
	 */
	@Test
	public void searchWithoutNetworkShowsTheNoNetworkState() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		XCFlowLayout hot = (XCFlowLayout) search.findViewById(R.id.search_hot_flowlayout);
		// The hot words are loaded before the host is changed, so only the search request meets
		// the failed connection.
		waitFor("hot words", () -> hot.getChildCount() == 5);
		// 没有服务在听的端口：请求连不上
		MyWebSetting.getInstance().setHost("http://127.0.0.1:1/api/");
		type(search, "话剧");
		search.findViewById(R.id.search_do_btn).performClick();
		ImageView layer = (ImageView) search.findViewById(R.id.search_lv_top_layer);
		waitFor("no-network state", () -> layer.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.default_no_net, shadowOf(layer.getDrawable()).getCreatedFromResId());
		assertEquals("当前网络不稳定，稍后再试试吧", ShadowToast.getTextOfLatestToast());
		// The failure path must not also report an empty result.
		assertFalse(ShadowToast.showedToast("暂无数据"));

		// 下拉刷新也连不上：刷新头停下
		NListView lv = (NListView) search.findViewById(R.id.search_show_lv);
		// The refresh spinner lives in the list's pull header, so it is found through the list
		// view.
		View spinner = lv.findViewById(R.id.xlistview_header_progressbar);
		// The toast count is captured before the pull so that waitFor can detect the refresh's own
		// failure toast.
		int toasts = ShadowToast.shownToastCount();
		long t = SystemClock.uptimeMillis();
		// A synthetic pull: down at y 0, move to y 800, up at y 800, all sharing one down and
		// event time, is far enough to trigger a refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 800 }, { MotionEvent.ACTION_UP, 800 } }) {
			lv.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
		// The spinner is visible right after release, before the failed request comes back.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitFor("refresh failure", () -> ShadowToast.shownToastCount() > toasts);
		// After the failure toast, the spinner is INVISIBLE (not GONE), the header's idle state.
		assertEquals(View.INVISIBLE, spinner.getVisibility());
	}

	/**
	 * Puts three shows on one day of next month, switches the calendar to that month, checks the
	 * day's row, opens a poster and then the day's full list.
	 */
	@Test
	public void calendarListsAMonthAndOpensADaysFullList() throws Exception {
		// 种子数据里每天最多一场演出；给下个月2号加三场，让这一天有“更多”
		LocalDate busy = LocalDate.now().withDayOfMonth(1).plusMonths(1).plusDays(1);
		// The shows must be seeded before the calendar opens, because the calendar fetches its
		// month on start.
		restartServerWithShowsOn(busy, "102", "106", "110");
		// month is "yyyy-MM" as offered in the month picker; day is "MM-dd" as shown on a calendar
		// row.
		String month = String.format("%d-%02d", busy.getYear(), busy.getMonthValue());
		String day = String.format("%02d-%02d", busy.getMonthValue(), busy.getDayOfMonth());

		// Robolectric's clock starts in 1970; the month list is built from the device's clock
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		// An empty city_name is passed in the intent the calendar is started with.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class).putExtra("city_name", "");
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, open).setup().get();
		ListView days = (ListView) calendar.findViewById(R.id.calendar_listview);
		waitFor("this month's days", () -> days.getAdapter().getCount() > 0);

		// 换月：打开月份列表，点目标月份
		TextView monthBtn = (TextView) calendar.findViewById(R.id.base_title_tv_right_ibutton);
		monthBtn.performClick();
		ListView months = (ListView) calendar.findViewById(R.id.calendar_date_listview);
		assertEquals(View.VISIBLE, months.getVisibility());
		// The picker offers six months, and the target month is always next month, so it is
		// expected among them.
		assertEquals(6, months.getAdapter().getCount());
		int index = -1;
		// The loop keeps the last matching index; index stays -1 if no entry equals month, which
		// the next assertion reports.
		for (int i = 0; i < months.getAdapter().getCount(); i++) {
			if (month.equals(months.getAdapter().getItem(i))) {
				index = i;
			}
		}
		assertTrue("month " + month + " offered", index >= 0);
		// Choosing a month closes the picker, writes the month onto the title button and reloads
		// the day list.
		months.performItemClick(null, index, index);
		assertEquals(View.GONE, months.getVisibility());
		assertEquals(month, monthBtn.getText().toString());
		// The busy day's row appears only after the new month's data arrives, so the test polls
		// dayRow until it finds it.
		waitFor("the busy day listed", () -> dayRow(days, day) >= 0);

		View row = days.getAdapter().getView(dayRow(days, day), null, days);
		assertEquals(day, text(row, R.id.item_calendar_showlist_monthday));
		// The row is expected to show two posters, hide the third slot and show "更多" for this busy
		// day.
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_calendar_showlist_poster1_imageview).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_calendar_showlist_poster2_imageview).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.item_calendar_showlist_poster3_imageview).getVisibility());
		View more = row.findViewById(R.id.item_calendar_showlist_more_ibutton);
		assertEquals(View.VISIBLE, more.getVisibility());

		// 海报打开详情
		row.findViewById(R.id.item_calendar_showlist_poster1_imageview).performClick();
		// Only the presence of a show id is checked, since which of the day's shows gets poster 1
		// is not fixed here.
		assertNotNull(shadowOf(calendar).getNextStartedActivity().getStringExtra("key_show_id"));

		// “更多”打开当天的全部演出
		more.performClick();
		// next() takes the activity that the "more" button started and builds it.
		CalendarMoreShowListActivity dayList = next(calendar, CalendarMoreShowListActivity.class);
		// The title shows the day as "MM月dd日", zero-padded, e.g. "03月02日" for the 2nd of the third
		// month.
		assertEquals(String.format("%02d月%02d日", busy.getMonthValue(), busy.getDayOfMonth()),
				text(dayList, R.id.base_title_titletextView));
		ListView shows = (ListView) dayList.findViewById(R.id.calendar_more_show_list);
		// The adapter is set only when the day's data arrives, so null is tolerated while polling;
		// at least three shows are expected because the seed may add its own show on that day.
		waitFor("the day's shows", () -> shows.getAdapter() != null && shows.getAdapter().getCount() >= 3);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < shows.getAdapter().getCount(); i++) {
			ids.add(((ShowBean) shows.getAdapter().getItem(i)).getId());
		}
		// containsAll ignores order and any extra seed show on the same day.
		assertTrue(ids.toString(), ids.containsAll(Arrays.asList("102", "106", "110")));
		shows.performItemClick(null, 0, 0);
		// Clicking position 0 must open the show that the adapter holds at 0; this list has no
		// header offset.
		assertShowOpened(dayList, ids.get(0));
	}

	/**
	 * Sets a GPS last-known fix and expects the nearby screen to list four shows sorted by
	 * distance, with a distance label on each row.
	 */
	@Test
	public void locationFixListsNearShowsNearestFirst() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.40);
		fix.setLatitude(39.91);
		fix.setTime(System.currentTimeMillis());
		// The fix is installed in the shadow LocationManager before the activity is built, so the
		// screen finds it during setup.
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		ActivityController<NearbyShowActivity> controller = Robolectric.buildActivity(NearbyShowActivity.class).setup();
		NearbyShowActivity nearby = controller.get();
		assertEquals("附近演出", text(nearby, R.id.base_title_titletextView));
		NListView lv = (NListView) nearby.findViewById(R.id.nearby_show_listview);
		waitFor("near shows", () -> rows(lv) == 4);
		// Nearest first: 102 is at 2km and 101, the fourth data row, at 5km.
		assertEquals(Arrays.asList("102", "103", "110", "101"), ids(lv));
		assertEquals("4", text(nearby, R.id.nearby_show_num_tv));
		assertEquals(View.GONE, nearby.findViewById(R.id.nearby_show_lv_top_layer).getVisibility());
		View first = lv.getAdapter().getView(1, null, lv);
		assertEquals("话剧《茶馆》", text(first, R.id.item_show_list_title));
		// Unlike search results, nearby rows show only the stadium without the city prefix.
		assertEquals("国家大剧院", text(first, R.id.item_show_list_stadium));
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_show_list_nearby_or_distance).getVisibility());
		assertEquals("2km", text(first, R.id.item_show_list_nearby_or_distance));
		// Position 4 is the fourth data row because of the pull header at 0.
		assertEquals("5km", text(lv.getAdapter().getView(4, null, lv), R.id.item_show_list_nearby_or_distance));

		lv.performItemClick(first, 1, 0);
		assertShowOpened(nearby, "102");
		// Destroying the activity ends any location work it started, so it cannot run into the
		// next test.
		controller.pause().stop().destroy();
	}

	// ---- helpers ----

	/** Restarts the stand-in on a copy of the seed in which the given shows also play on that day. */
	private void restartServerWithShowsOn(LocalDate day, String... showIds) throws Exception {
		// seed() gives a fresh JsonObject, so the edits here only affect the server restarted
		// below.
		JsonObject seed = seed();
		// offset is the number of days from today to day; with today the 15th of a 31-day month,
		// the 2nd of the next month gives 18.
		long offset = ChronoUnit.DAYS.between(LocalDate.now(), day);
		// Added round ids count up from here: three shows get 2901, 2902 and 2903.
		int roundId = 2900;
		for (JsonElement e : seed.getAsJsonArray("shows")) {
			JsonObject show = e.getAsJsonObject();
			// Only shows whose id is listed get an extra 19:30 round on that day; an id that is
			// not in the seed is skipped without error.
			if (Arrays.asList(showIds).contains(show.get("id").getAsString())) {
				JsonObject round = new JsonObject();
				round.addProperty("id", String.valueOf(++roundId));
				round.addProperty("day", offset);
				round.addProperty("time", "19:30");
				show.getAsJsonArray("rounds").add(round);
			}
		}
		restartServerOn(seed);
	}

	/**
	 * Returns the adapter position of the row whose month-day label equals day, or -1; each row is
	 * built fresh with a null convertView so no recycled view is read.
	 */
	private static int dayRow(ListView days, String day) {
		ListAdapter adapter = days.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, days);
			if (day.equals(text(row, R.id.item_calendar_showlist_monthday))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Setting the text on the input is what flips the action button between "搜索" and "取消".
	 */
	private static void type(SearchActivity search, String text) {
		((MyEditText) search.findViewById(R.id.search_input_et)).setText(text);
	}

	/**
	 * Returns the stored history JSON, or "" when nothing has been stored yet.
	 */
	private static String history() {
		return prefs()
				.getString("key_history_search", "");
	}

	/** Show ids of an NListView's data rows (its adapter counts the pull header and the load-more footer). */
	private static List<String> ids(NListView lv) {
		// Data row i is at adapter position i plus the header count, e.g. with one header row 0 is
		// read from position 1; rows(lv) is the number of data rows.
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows(lv); i++) {
			ids.add(((ShowBean) lv.getAdapter().getItem(i + lv.getHeaderViewsCount())).getId());
		}
		return ids;
	}

	/**
	 * Takes the next started intent from the shadow, so each call consumes one started activity;
	 * checks it targets ShowDetailActivity with the given "key_show_id".
	 */
	private static void assertShowOpened(Activity from, String showId) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen opened", intent);
		assertEquals(ShowDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(showId, intent.getStringExtra("key_show_id"));
	}
}
