/*
 * Runs the app's start and home screen against the seeded test server: WelcomeActivity resolves as
 * the launcher, stores the category list and starts HomeActivity, which on a first start also
 * opens StudyAppActivity. openHome() goes through that path and consumes the guide intent, so most
 * tests begin with the home's first page of five recommended shows listed. Tests change server
 * data with seed() and restartServerOn(), pick cities by running SelectCityActivity and handing
 * its result back with receiveResult, and poll with waitFor for every asynchronous load. titles(),
 * unwrap() and footer() read ListView contents through any HeaderViewListAdapter, skipping
 * HomeListAdapter's two leading rows.
 */
package com.privirix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvotix.ui.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privirix.JobTestBase;
import com.privirix.app.WelcomeActivity;
import com.privirix.bean.CityListBean;
import com.privirix.bean.ShowBean;
import com.privirix.bean.TypeBean;
import com.privirix.ui.HomeActivity;
import com.privirix.ui.SelectCityActivity;
import com.privirix.ui.StudyAppActivity;
import com.privirix.ui.adapt.HomeListAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start through the welcome screen (and the guide on the first start),
 * the home feed, a category with its time and sort filters, choosing the city from the list or by
 * location, the optional and the forced upgrade, and a start without network.
 */
public class HomeJobTest extends JobTestBase {

	/**
	 * Titles of the two concerts whose relative order the filter, sort and city tests check.
	 */
	private static final String BEIJING_CONCERT = "星河巡回演唱会北京站";
	private static final String SHANGHAI_CONCERT = "夏夜狂欢演唱会上海站";

	/**
	 * Follows the first start: categories stored, the guide shown without a title bar and closed
	 * from its last page, then the home with its notice, first page, "more" page and banner dots.
	 */
	@Test
	public void startStoresCategoriesAndHomeListsRecommendedShows() throws Exception {
		WelcomeActivity welcome = launch();
		// peekNextStartedActivity leaves the intent in place so that next() can consume it below.
		waitFor("home opened", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertTrue(welcome.isFinishing());
		// The welcome screen stores the category list as JSON under "sortlist_json"; six entries
		// are expected, 演唱会 first.
		JSONArray sorts = new JSONArray(prefs().getString("sortlist_json", ""));
		assertEquals(6, sorts.length());
		assertEquals("演唱会", sorts.getJSONObject(0).getString("name"));

		HomeActivity home = next(welcome, HomeActivity.class);
		// 首次启动：先看使用引导，引导不带标题栏，最后一页的按钮回到首页
		ShadowActivity.IntentForResult guide = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(StudyAppActivity.class.getName(), guide.intent.getComponent().getClassName());
		assertEquals("is_first_instal_yes", guide.intent.getStringExtra("is_first_instal"));
		// The first-install flag is already false once the guide has been requested, so later
		// homes skip the guide.
		assertFalse(prefs().getBoolean("is_first_instal", true));
		StudyAppActivity study = Robolectric.buildActivity(StudyAppActivity.class, guide.intent).setup().get();
		assertEquals(View.GONE, study.findViewById(R.id.base_title).getVisibility());
		ViewPager pager = (ViewPager) study.findViewById(R.id.studyapp_view_viewpager);
		waitFor("guide pages", () -> pager.getAdapter() != null);
		assertEquals(4, pager.getAdapter().getCount());
		// Jumping straight to the last of the four pages makes its open-app button reachable; the
		// looper idle lets the page change settle.
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		study.findViewById(R.id.study_img_view_openapp_ibutton).performClick();
		assertTrue(study.isFinishing());

		// 首页：默认城市、公告、推荐列表第一页 5 条，点“查看更多”再来 2 条
		ListView list = (ListView) home.findViewById(R.id.home_nlist_showlv);
		waitFor("first page", () -> titles(list).size() == 5);
		assertEquals(Arrays.asList(BEIJING_CONCERT, "话剧《茶馆》", SHANGHAI_CONCERT, "话剧《雷雨》", "城市篮球邀请赛"), titles(list));
		// With no city chosen, both the drawer label and the city button show 全国.
		assertEquals("全国", text(home, R.id.home_menu_location_tv));
		assertEquals("全国", text(home, R.id.home_city));
		waitFor("notice", () -> home.findViewById(R.id.home_notice_layout).getVisibility() == View.VISIBLE);
		assertEquals("演出票一经售出不退不换，请核对场次后再付款。", text(home, R.id.home_notice_tv));
		// Clicking the footer loads the next page; after the last two shows arrive, the footer is
		// hidden because no more pages exist.
		footer(list).performClick();
		waitFor("second page", () -> titles(list).size() == 7);
		assertEquals(Arrays.asList("亲子童话剧《小王子》", "芭蕾舞剧《天鹅湖》"), titles(list).subList(5, 7));
		assertEquals(View.GONE, footer(list).getVisibility());
		// Three dots, one for each banner entry the home loaded.
		waitFor("banner dots", () -> ((ViewGroup) home.findViewById(R.id.home_ad_points_radiogroup)).getChildCount() == 3);

		// 公告可关掉
		home.findViewById(R.id.home_notice_close_btn).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.home_notice_layout).getVisibility());
	}

	/**
	 * Picks a category from the title's drop-down, narrows it by time and then by sort, and checks
	 * that changing category resets both filters.
	 */
	@Test
	public void categoryWithTimeAndSortFilterListsOnlyMatchingShows() throws Exception {
		HomeActivity home = openHome().get();
		TextView title = (TextView) home.findViewById(R.id.base_title_titletextView);
		assertEquals("热点推荐", title.getText().toString());
		title.performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_down_menu_layout).getVisibility());
		GridView grid = (GridView) home.findViewById(R.id.home_down_menu_gv);
		// Eight entries: 热点推荐 and 全部演出 in front of the six stored categories, so 演唱会 is at 2.
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals("全部演出", ((TypeBean) grid.getAdapter().getItem(1)).getName());
		assertEquals("演唱会", ((TypeBean) grid.getAdapter().getItem(2)).getName());
		grid.performItemClick(null, 2, 2);
		assertEquals(View.GONE, home.findViewById(R.id.home_down_menu_layout).getVisibility());
		assertEquals("演唱会", title.getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.no_home_show_list_layout).getVisibility());
		// The category list replaces the recommended list, so one layout is hidden and the other
		// shown.
		assertEquals(View.VISIBLE, home.findViewById(R.id.no_type_show_list_layout).getVisibility());

		ListView shows = (ListView) home.findViewById(R.id.home_nlist_type_showlv);
		List<String> allConcerts = Arrays.asList(BEIJING_CONCERT, SHANGHAI_CONCERT, "山城摇滚之夜成都站", "南方之星演唱会");
		waitFor("concerts", () -> titles(shows).equals(allConcerts));

		// 时间：一个月内（第 0 行只是当前选择的回显）
		ListView timeList = (ListView) home.findViewById(R.id.home_type_time_lv);
		// The time list stays INVISIBLE (not GONE) until its button is pressed.
		assertEquals(View.INVISIBLE, timeList.getVisibility());
		home.findViewById(R.id.home_type_time_btn).performClick();
		assertEquals(View.VISIBLE, timeList.getVisibility());
		// Item 6 is "一个月内"; item 0 repeats the current choice, so the real choices start at 1.
		assertEquals("一个月内", timeList.getAdapter().getItem(6));
		timeList.performItemClick(null, 6, 6);
		assertEquals(View.INVISIBLE, timeList.getVisibility());
		assertEquals("一个月内", text(home, R.id.home_type_time_btn));
		// Only the Beijing and Shanghai concerts fall within a month, in the server's default
		// order.
		waitFor("concerts within a month", () -> titles(shows).equals(Arrays.asList(BEIJING_CONCERT, SHANGHAI_CONCERT)));

		// 排序：热销榜
		ListView sortList = (ListView) home.findViewById(R.id.home_type_sort_lv);
		home.findViewById(R.id.home_type_sort_btn).performClick();
		assertEquals(View.VISIBLE, sortList.getVisibility());
		// Unlike the time list, the sort list starts directly with its choices, 默认排序 at 0, so item
		// 2 is 热销榜.
		assertEquals("默认排序", sortList.getAdapter().getItem(0));
		sortList.performItemClick(null, 2, 2);
		assertEquals("热销榜", text(home, R.id.home_type_sort_btn));
		// The best-seller order puts the Shanghai concert ahead of the Beijing one.
		waitFor("best sellers first", () -> titles(shows).equals(Arrays.asList(SHANGHAI_CONCERT, BEIJING_CONCERT)));

		// 换一个分类：时间和排序回到默认，全部演出都列出来
		title.performClick();
		// Picking 全部演出 resets both buttons and lists every show, ten on the first page and twelve
		// after "more".
		grid.performItemClick(null, 1, 1);
		assertEquals("全部时间", text(home, R.id.home_type_time_btn));
		assertEquals("默认排序", text(home, R.id.home_type_sort_btn));
		waitFor("all shows, first page", () -> titles(shows).size() == 10);
		footer(shows).performClick();
		waitFor("all 12 shows", () -> titles(shows).size() == 12);

		// 回到热点推荐
		title.performClick();
		// Item 0, 热点推荐, swaps the recommended list back in.
		grid.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.no_home_show_list_layout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.no_type_show_list_layout).getVisibility());
	}

	/**
	 * Picks 上海 from the city list, hands the OK result back to the home and checks that the home
	 * lists only Shanghai's shows, then picks 天津, which has none.
	 */
	@Test
	public void cityChosenFromTheListReloadsHome() throws Exception {
		HomeActivity home = openHome().get();
		home.findViewById(R.id.home_city).performClick();
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		// The home starts the picker for a result with its SELECT_CITY request code.
		assertEquals(HomeActivity.SELECT_CITY, request.requestCode);
		ActivityController<SelectCityActivity> picker = Robolectric.buildActivity(SelectCityActivity.class, request.intent).setup();
		SelectCityActivity select = picker.get();
		assertEquals("选择城市", text(select, R.id.base_title_titletextView));
		ListView cities = (ListView) select.findViewById(R.id.select_city_listview);
		waitFor("city list", () -> unwrap(cities).getCount() > 0);
		// 自动定位、热门城市（全国在前）、按字母分组
		assertEquals("自动定位", city(cities, 0).getName());
		// Item 1 carries id -2.
		assertEquals(-2, city(cities, 1).getId());
		assertEquals("热门城市", city(cities, 2).getName());
		assertEquals("全国", city(cities, 3).getName());
		int shanghai = indexOf(cities, "上海");
		// The ListView position is the wrapped adapter index plus one, the offset of the one
		// header row before the city items.
		cities.performItemClick(null, shanghai + 1, shanghai + 1);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// The picker is torn down before the home gets its result.
		picker.pause().stop().destroy();

		// The result's data is null, so what the home reloads cannot come from the result intent;
		// the test checks below that the choice is stored under "xml_city".
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
		ListView list = (ListView) home.findViewById(R.id.home_nlist_showlv);
		waitFor("Shanghai shows", () -> titles(list).equals(Arrays.asList(SHANGHAI_CONCERT, "话剧《雷雨》")));
		assertEquals("上海", text(home, R.id.home_menu_location_tv));
		// The city button updates asynchronously, after the drawer label.
		waitFor("city button", () -> "上海".equals(text(home, R.id.home_city)));
		assertTrue(prefs().getString("xml_city", "").contains("上海"));

		// 没有推荐演出的城市：空列表和“暂无数据”
		home.findViewById(R.id.home_city).performClick();
		// A new request is taken from the home; the previous one has already been consumed.
		request = shadowOf(home).getNextStartedActivityForResult();
		ActivityController<SelectCityActivity> again = Robolectric.buildActivity(SelectCityActivity.class, request.intent).setup();
		ListView moreCities = (ListView) again.get().findViewById(R.id.select_city_listview);
		waitFor("city list again", () -> unwrap(moreCities).getCount() > 0);
		int tianjin = indexOf(moreCities, "天津");
		moreCities.performItemClick(null, tianjin + 1, tianjin + 1);
		again.pause().stop().destroy();
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
		// A city without recommended shows ends in the "暂无数据" toast and an empty list.
		waitFor("no shows in Tianjin", () -> ShadowToast.showedToast("暂无数据"));
		assertTrue(titles(list).isEmpty());
	}

	/** The host's geocoder knows no places; this one puts every fix in Guangzhou. */
	@Implements(Geocoder.class)
	public static class GuangzhouGeocoder {
		/**
		 * Reports a geocoder as present, so the app goes on to call getFromLocation.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		/**
		 * Ignores the coordinates and the limit and always returns one address whose locality is
		 * "广州市".
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.SIMPLIFIED_CHINESE);
			address.setLocality("广州市");
			return Collections.singletonList(address);
		}
	}

	/**
	 * With a Guangzhou fix and the geocoder shadow, the picker's location row shows 广州 and
	 * choosing it reloads the home with Guangzhou's one show.
	 */
	@Test
	@Config(shadows = GuangzhouGeocoder.class)
	public void locatedCityChosenFromTheDrawerReloadsHome() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.13);
		fix.setLongitude(113.26);
		fix.setTime(System.currentTimeMillis());
		Application app = RuntimeEnvironment.getApplication();
		// The fix is installed before the home is built, so the location lookups find it.
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		HomeActivity home = openHome().get();
		home.findViewById(R.id.home_menu_location_tv).performClick();
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(HomeActivity.SELECT_CITY, request.requestCode);
		ActivityController<SelectCityActivity> picker = Robolectric.buildActivity(SelectCityActivity.class, request.intent).setup();
		SelectCityActivity select = picker.get();
		ListView cities = (ListView) select.findViewById(R.id.select_city_listview);
		// The location row's view exists only once the list has been laid out, so it is polled
		// for.
		waitFor("location row", () -> select.findViewById(R.id.item_select_city_location_tv) != null);
		// 下一次定位（每 5 秒一次）把城市名去掉“市”填进定位行
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The located name is expected without the trailing 市 that the geocoder returns.
		waitFor("located city", () -> "广州".equals(text(select, R.id.item_select_city_location_tv)));
		// Position 2 is wrapped item 1, the row with id -2 that holds the located city.
		cities.performItemClick(null, 2, 2);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		picker.pause().stop().destroy();

		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
		ListView list = (ListView) home.findViewById(R.id.home_nlist_showlv);
		waitFor("Guangzhou shows", () -> titles(list).equals(Collections.singletonList("城市篮球邀请赛")));
		assertEquals("广州", text(home, R.id.home_menu_location_tv));
	}

	/**
	 * Checks that the upgrade dialog follows the seed's upgrade data: optional while upgradeForce
	 * is 0, with both buttons and a home that stops asking after "以后再说"; forced at 1, with only
	 * the update button, not closed by back, and asking again on every resume.
	 */
	@Test
	public void upgradePromptIsOptionalOrForcedAsTheStandInsDataSays() throws Exception {
		// 种子的 newestVersion 2.0.0 比应用的 1.0 新，upgradeForce 0：可以以后再说
		ActivityController<HomeActivity> controller = openHome();
		HomeActivity home = controller.get();
		waitFor("upgrade dialog", () -> upgradeDialog() != null);
		Dialog optional = upgradeDialog();
		assertEquals("发现新版本：2.0.0", text(optional, R.id.show_2_btn_dialog_title_tv));
		// The optional dialog hides the single-button row and uses the two-button row.
		assertEquals(View.GONE, optional.findViewById(R.id.dialog_1_button).getVisibility());
		assertEquals("以后再说", text(optional, R.id.dialog_leftbutton));
		assertEquals("立即更新", text(optional, R.id.dialog_rightbutton));
		optional.findViewById(R.id.dialog_rightbutton).performClick();
		// "立即更新" opens the app's store page.
		assertStorePage(home);
		// 回到首页又提示，以后再说之后这个首页不再检查
		controller.pause().resume();
		// The resume must produce a new dialog instance, not the one already shown.
		waitFor("upgrade dialog again", () -> upgradeDialog() != null && upgradeDialog() != optional);
		upgradeDialog().findViewById(R.id.dialog_leftbutton).performClick();
		// After 以后再说 no upgrade dialog is showing.
		assertNull(upgradeDialog());

		// upgradeForce 1：新开的首页只有立即更新，返回键关不掉，回到首页又要求更新
		JsonObject seed = seed();
		seed.addProperty("upgradeForce", 1);
		restartServerOn(seed);
		// The first home, which chose 以后再说, resumes without checking again.
		controller.pause().resume();
		ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor("forced upgrade dialog", () -> upgradeDialog() != null);
		Dialog forced = upgradeDialog();
		// The forced dialog hides the two-button row and keeps only the single update button.
		assertEquals(View.GONE, forced.findViewById(R.id.dialog_2_btn_layout).getVisibility());
		TextView update = (TextView) forced.findViewById(R.id.dialog_1_button);
		assertEquals("立即更新", update.getText().toString());
		forced.onBackPressed();
		assertTrue("back must not close a forced upgrade", forced.isShowing());
		update.performClick();
		assertStorePage(again.get());
		// Three dialogs in all: two optional ones on the first home and one forced one on the new
		// home, none from the first home's later resume.
		assertEquals("only the new home checked again", 3, upgradeDialogsShown());
		// Every resume of the forced home checks again and shows a new dialog.
		again.pause().resume();
		waitFor("forced upgrade dialog again", () -> upgradeDialog() != null && upgradeDialog() != forced);
	}

	@Test
	public void withoutNetworkWelcomeStillOpensHome() throws Exception {
		// A null active network makes the app see itself as offline.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		WelcomeActivity welcome = launch();
		waitFor("home opened", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertTrue(welcome.isFinishing());
		// No category list could be fetched, so "sortlist_json" stays at its "" default.
		assertEquals("", prefs().getString("sortlist_json", ""));
		HomeActivity home = next(welcome, HomeActivity.class);
		// Drains every intent the welcome screen started to make sure HomeActivity was started
		// only once.
		for (Intent started; (started = shadowOf(welcome).getNextStartedActivity()) != null;) {
			assertFalse("home opened twice", HomeActivity.class.getName().equals(started.getComponent().getClassName()));
		}
		// 没有分类表时下拉框只有热点推荐和全部演出
		assertEquals(2, ((GridView) home.findViewById(R.id.home_down_menu_gv)).getAdapter().getCount());
		// The no-network toast appears once the home's list request fails, and the list stays
		// empty.
		waitFor("no-network notice", () -> ShadowToast.showedToast("当前网络不可用，请检查网络是否连接"));
		assertTrue(titles((ListView) home.findViewById(R.id.home_nlist_showlv)).isEmpty());
	}

	/**
	 * Nulls hasStudentTicket on every seeded show and expects the student icon hidden on both the
	 * home list and the category list.
	 */
	@Test
	public void showsWithoutTheStudentFlagAreListedWithoutItsIcon() throws Exception {
		JsonObject seed = seed();
		for (JsonElement show : seed.getAsJsonArray("shows")) {
			show.getAsJsonObject().add("hasStudentTicket", JsonNull.INSTANCE);
		}
		restartServerOn(seed);
		HomeActivity home = openHome().get();
		ListView list = (ListView) home.findViewById(R.id.home_nlist_showlv);
		// Wrapped position 2 is the first show of the home list, after the two rows that titles()
		// skips.
		assertEquals(View.GONE, unwrap(list).getView(2, null, list).findViewById(R.id.item_show_list_student).getVisibility());
		ListView concerts = concerts(home);
		assertEquals(View.GONE, unwrap(concerts).getView(0, null, concerts).findViewById(R.id.item_show_list_student).getVisibility());
	}

	/**
	 * Checks that a row reused for another show while its first image is still loading keeps the
	 * second show's image and does not switch to the failure image when the first load ends.
	 */
	@Test
	public void aRowReusedWhileItsImageLoadsKeepsItsNewImage() throws Exception {
		ListView concerts = concerts(openHome().get());
		ListAdapter adapter = unwrap(concerts);
		// Clearing the image loader's memory cache makes the first show's image load slowly, while
		// the second, loaded next, stays in memory.
		ImageLoader.getInstance().clearMemoryCache();
		View second = adapter.getView(1, null, concerts);
		// Waiting for the second show's image to be visible puts it in the memory cache.
		waitFor("second show's image", () -> second.findViewById(R.id.item_show_list_img).getVisibility() == View.VISIBLE);
		// 第一场的图还在加载时，这一行换给第二场（图在内存里，当场显示）；第一场的加载随后作废
		View row = adapter.getView(0, null, concerts);
		// Reusing the row for position 1 while position 0's image is loading.
		adapter.getView(1, row, concerts);
		// About a second of real time, with the main looper idled each round, lets the first
		// show's load finish and post its result to the row.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_show_list_img).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.item_show_list_fail_img).getVisibility());
	}

	/**
	 * Opens two homes at once, moves each banner by a different step, then checks that each home's
	 * checked dot follows its own gallery and that the rotation threads end after both are
	 * destroyed.
	 */
	@Test
	public void eachHomeBannerKeepsItsOwnDotsAndStopsRotatingWhenClosed() throws Exception {
		List<ActivityController<HomeActivity>> homes = Arrays.asList(openHome(), Robolectric.buildActivity(HomeActivity.class).setup());
		for (int i = 0; i < homes.size(); i++) {
			HomeActivity home = homes.get(i).get();
			ListView list = (ListView) home.findViewById(R.id.home_nlist_showlv);
			// Waits for both the dots and the first page, so the banner is filled before its
			// selection is read.
			waitFor("banner dots", () -> ((ViewGroup) home.findViewById(R.id.home_ad_points_radiogroup)).getChildCount() == 3
					&& titles(list).size() == 5);
			Gallery banner = (Gallery) home.findViewById(R.id.home_ad_gallery);
			// Dot radio buttons are looked up by id 100 plus the banner position modulo 3, so the
			// ids are 100, 101 and 102.
			assertTrue(((RadioButton) home.findViewById(100 + banner.getSelectedItemPosition() % 3)).isChecked());
			// The first home moves one step and the second two, so a shared dot state would show
			// on the wrong screen.
			banner.setSelection(banner.getSelectedItemPosition() + 1 + i);
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < homes.size(); i++) {
			// The rotation may have moved on since; the dot still follows this screen's own banner.
			Gallery banner = (Gallery) homes.get(i).get().findViewById(R.id.home_ad_gallery);
			// Positions are read again because the rotation may have moved on; the checked id must
			// match this screen's gallery.
			assertEquals(100 + banner.getSelectedItemPosition() % 3, ((RadioGroup) homes.get(i).get().findViewById(R.id.home_ad_points_radiogroup)).getCheckedRadioButtonId());
			homes.get(i).pause().stop().destroy();
		}
		// The banner threads are HomeListAdapter's nested classes, found by a name starting with
		// its name plus "$"; none may outlive the destroyed homes.
		waitFor("banner threads ended", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(HomeListAdapter.class.getName() + "$")));
	}

	// ---- helpers ----

	private static WelcomeActivity launch() {
		// Builds the launcher intent the package manager resolves for the app and asserts that it
		// targets WelcomeActivity, then runs that screen through setup.
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
	}

	/** Starts the app to its home screen (the guide it opens is left aside) with the first page listed. */
	private ActivityController<HomeActivity> openHome() {
		// The home intent is taken from the welcome screen so that the home starts with the extras
		// the welcome screen set.
		WelcomeActivity welcome = launch();
		waitFor("home opened", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		HomeActivity home = controller.get();
		// The guide intent is consumed so later getNextStartedActivity calls see only what the
		// test itself triggers; it is not null only while the first-install flag is still set, as
		// on every test's first start.
		Intent guide = shadowOf(home).getNextStartedActivity();
		assertNotNull(guide);
		ListView list = (ListView) home.findViewById(R.id.home_nlist_showlv);
		waitFor("home list", () -> titles(list).size() == 5);
		return controller;
	}

	/** Opens the category 演唱会 from the title's drop-down and waits for its four shows. */
	private static ListView concerts(HomeActivity home) {
		// Opening the title's drop-down and picking grid item 2 selects 演唱会.
		home.findViewById(R.id.base_title_titletextView).performClick();
		((GridView) home.findViewById(R.id.home_down_menu_gv)).performItemClick(null, 2, 2);
		ListView shows = (ListView) home.findViewById(R.id.home_nlist_type_showlv);
		waitFor("concerts", () -> titles(shows).size() == 4);
		return shows;
	}

	/**
	 * Returns the adapter behind any header/footer wrapper, so indices count only the list's own
	 * items.
	 */
	private static ListAdapter unwrap(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Titles of the shows a list holds (the home list's banner and option rows left out). */
	private static List<String> titles(ListView list) {
		// Starting at 2 for HomeListAdapter means an empty home list gives an empty title list
		// rather than the banner rows.
		ListAdapter adapter = unwrap(list);
		List<String> titles = new ArrayList<>();
		for (int i = adapter instanceof HomeListAdapter ? 2 : 0; i < adapter.getCount(); i++) {
			titles.add(((ShowBean) adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	/** The list's "more" footer, as the user taps it. */
	private static View footer(ListView list) {
		// The footer is the wrapper's last position, so this throws a ClassCastException if the
		// list has no header or footer wrapper.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	/**
	 * index is in wrapped-adapter terms, without the ListView header offset.
	 */
	private static CityListBean.City city(ListView cities, int index) {
		return (CityListBean.City) unwrap(cities).getItem(index);
	}

	/**
	 * Scans the wrapped city items for an exact name and fails the test if none matches; the first
	 * match wins.
	 */
	private static int indexOf(ListView cities, String name) {
		for (int i = 0; i < unwrap(cities).getCount(); i++) {
			if (name.equals(city(cities, i).getName())) {
				return i;
			}
		}
		throw new AssertionError("no city " + name);
	}

	/**
	 * Consumes the next started intent and expects an ACTION_VIEW on the market URI for the app's
	 * own package.
	 */
	private static void assertStorePage(HomeActivity home) {
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
	}

	/** Upgrade dialogs shown so far in the test. */
	private static long upgradeDialogsShown() {
		// Counts shown dialogs that contain dialog_1_button; both the optional and the forced
		// dialog have it, so both kinds are counted.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.dialog_1_button) != null).count();
	}

	/** The showing upgrade dialog (optional or forced, the layout with the single update button), or null. */
	private static Dialog upgradeDialog() {
		// Only the latest dialog is examined, so an upgrade dialog under a newer one reads as
		// null.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_1_button) != null ? dialog : null;
	}

	/**
	 * Reads a TextView's text from a dialog, for the dialog checks above.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
