package com.privirix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.dorvotix.ui.R;
import com.dorvotix.ui.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.privirix.JobTestBase;
import com.privirix.app.AppApplication;
import com.privirix.bean.ContacterListBean;
import com.privirix.bean.ShowRoundBean;
import com.privirix.bean.ShowRoundSeatBean;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.ui.BuyNowActivity;
import com.privirix.ui.BuyNowQueryActivity;
import com.privirix.ui.MyOrderActivity;
import com.privirix.ui.OrderInfoActivity;
import com.privirix.ui.PayOverActivity;
import com.privirix.ui.SelectAreaActivity;
import com.privirix.ui.SelectQueryActivity;
import com.privirix.ui.SelectSeatActivity;
import com.privirix.ui.ShowDetailActivity;
import com.privirix.ui.TicketDetailActivity;
import com.privirix.ui.view.SeatView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying (without seats, with seats, pay, the result page) and grabbing a sold-out show's
 * tickets up to the queue number, driven from the show's detail page. The ticket holder is added
 * through the server's addIdCard.json, as ContactInfo would.
 */
public class BuyTicketsJobTest extends JobTestBase {

	/**
	 * The login number; the buy screen shows it as 138****0013, the first three and last four
	 * digits.
	 */
	private static final String MOBILE = "13800000013";
	private static final String HOLDER = "李明";

	/**
	 * Set before every test and set again by tests that restart the server, since orders are
	 * queried per user id.
	 */
	private String userId;

	@Before
	public void loginWithATicketHolder() throws Exception {
		userId = loginWithTicketHolder(MOBILE, HOLDER);
		// LoginActivity keeps the login number; the purchase screens use it as the notice mobile
		prefs().edit().putString("login_username", MOBILE).commit();
		installAlipayWallet();
	}

	@Test
	public void buyingWithoutSeatsEndsAsAnUnpaidOrderInMyOrders() throws Exception {
		BuyNowActivity buyNow = buyNow("102");
		assertEquals("话剧《茶馆》", text(buyNow, R.id.base_title_titletextView));
		assertEquals("138****0013", text(buyNow, R.id.buy_now_notice_mobile_tv));
		// 过期的第一场不可选，自动选中第二场和它第一个有票的票价（学生票）
		assertEquals("80元", text(buyNow, R.id.buy_now_amount_tv));
		click(buyNow, R.id.buy_now_select_price_gridview, 1);
		buyNow.findViewById(R.id.buy_now_num_up_btn).performClick();
		assertEquals("2", text(buyNow, R.id.buy_now_num_tv));
		// Price 1 with the count raised to 2 gives 360, so that price is 180 a ticket.
		assertEquals("360元", text(buyNow, R.id.buy_now_amount_tv));

		buyNow.findViewById(R.id.buy_now_next_btn).performClick();
		BuyNowQueryActivity query = orderScreen(buyNow);
		assertEquals("2张", text(query, R.id.buy_now_query_ticket_num_tv));
		assertEquals("普通票", text(query, R.id.buy_now_query_price_type_tv));
		assertEquals("请至少选择1位观演人", text(query, R.id.buy_now_query_contacter_min_tv));
		assertEquals("360元", text(query, R.id.buy_now_query_order_price_tv));
		// Position 1 is the added holder; position 0 is the user and the last cell is the add
		// button.
		click(query, R.id.buy_now_query_select_contacter_gridview, 1);
		query.findViewById(R.id.buy_now_query_submit_btn).performClick();

		// 支付宝替身回答未付款：提示支付失败，转到我的订单
		waitFor("payment failed", () -> ShadowToast.showedToast("支付失败"));
		assertTrue(query.isFinishing());
		MyOrderActivity orders = next(query, MyOrderActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.my_order_list);
		// The adapter also counts header and footer views, so they are subtracted to count order
		// rows alone.
		waitFor("unpaid order listed", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		// Builds the first order row past the headers so its texts can be read.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("待支付", text(row, R.id.item_my_order_status_tv));
		assertEquals("2张", text(row, R.id.item_my_order_ticket_num_tv));
		JSONObject detail = onlyOrder("1");
		assertEquals(0, detail.getInt("status"));
		// Entry 1 of the buyer list carries the holder's ID number.
		assertEquals(HOLDER_IDCARD, detail.getJSONArray("buyPersonList").getJSONObject(1).getString("idcard"));
		assertEquals(MOBILE, detail.getString("noticeMobile"));
		assertEquals("", prefs().getString("key_order_json", null));
	}

	@Test
	public void buyingWithSeatsLocksTheChosenSeats() throws Exception {
		SelectSeatActivity seats = seatMap("101", 20012);
		// Seats 0 and 1 of row 0 on a map 10 seats wide; 1,360 for two means 680 each.
		tapSeat(seats, 10, 0, 0);
		tapSeat(seats, 10, 0, 1);
		assertEquals("1,360元 已选2张", text(seats, R.id.select_seat_total_price_tv));
		// 座位图画得出来：空座是票价的颜色，选中的是它的深色
		Bitmap map = drawSeatMap(seats);
		// At 240 wide and 10 columns each box is 24 pixels: x = 24 × 2 + 9 = 57 falls inside the
		// unselected third seat of row 0, and x = 9 inside the selected first seat.
		assertEquals(0xff2d97fa, map.getPixel(24 * 2 + 9, 9));
		assertEquals(0xff185389, map.getPixel(9, 9));
		seats.findViewById(R.id.select_seat_next_btn).performClick();

		SelectQueryActivity query = next(seats, SelectQueryActivity.class);
		ListView persons = (ListView) query.findViewById(R.id.buy_now_query_select_contacter_lv);
		ListView payWays = (ListView) query.findViewById(R.id.buy_tickets_pay_lv);
		// Two rows, one per seat, plus two pay ways; the holder check on row 1 makes the wait last
		// until the holders are filled in, not just until the rows exist.
		waitFor("seats with their holders and the pay ways", () -> persons.getAdapter().getCount() == 2 && payWays.getAdapter().getCount() == 2
				&& HOLDER.equals(text(persons.getAdapter().getView(1, null, persons), R.id.item_select_query_seat_person)));
		View seat = persons.getAdapter().getView(0, null, persons);
		assertEquals("B区1排1座", text(seat, R.id.item_select_query_seat_name));
		assertEquals(HOLDER, text(seat, R.id.item_select_query_seat_person));
		assertEquals("1,360元", text(query, R.id.select_query_order_price_tv));
		query.findViewById(R.id.select_query_submit_btn).performClick();
		// As in the seatless case, the unpaid answer finishes the screen and opens My Orders.
		waitFor("payment failed", query::isFinishing);
		next(query, MyOrderActivity.class);

		JSONObject detail = onlyOrder("1");
		assertEquals("B区1排1座", detail.getJSONArray("buyPersonList").getJSONObject(0).getString("seat"));
		// 座位被这张未付款的订单锁住，别人再点是“已被锁定”
		SelectSeatActivity again = seatMap("101", 20012);
		// The same seat on a fresh map is refused, and the total stays at zero.
		tapSeat(again, 10, 0, 0);
		assertTrue(ShadowToast.showedToast("该座位已被锁定"));
		assertEquals("0元 已选0张", text(again, R.id.select_seat_total_price_tv));
	}

	@Test
	public void aPaidOrderReachesPayOverWithItsTickets() throws Exception {
		WXAPIFactory.answerPaidForTests(server.getHost() + "wxpayNotify.json");
		// Points before the purchase, so the check below can show 360 are added once: 100 before
		// must become 460, not 820.
		int points = Integer.parseInt(AppApplication.getLoginResultBean(RuntimeEnvironment.getApplication()).getPoint());
		BuyNowActivity buyNow = buyNow("102");
		click(buyNow, R.id.buy_now_select_price_gridview, 1);
		buyNow.findViewById(R.id.buy_now_num_up_btn).performClick();
		buyNow.findViewById(R.id.buy_now_next_btn).performClick();
		BuyNowQueryActivity query = orderScreen(buyNow);
		click(query, R.id.buy_now_query_select_contacter_gridview, 1);
		// Pay way 1 is WeChat; the Alipay tests keep the default at position 0.
		click(query, R.id.buy_tickets_pay_lv, 1);
		query.findViewById(R.id.buy_now_query_submit_btn).performClick();

		PayOverActivity payOver = payOver(weChatPaid());
		TextView look = (TextView) payOver.findViewById(R.id.pay_over_do_btn);
		// Type 2 lists paid orders, and exactly one must exist.
		JSONObject detail = onlyOrder("2");
		assertEquals(View.VISIBLE, look.getVisibility());
		assertEquals("话剧《茶馆》", text(payOver, R.id.pay_over_show_title_tv));
		assertEquals(detail.getString("order_no"), text(payOver, R.id.pay_over_order_no_tv));
		assertEquals("360.0元", text(payOver, R.id.pay_over_order_amount_tv));
		assertEquals("获得360积分", text(payOver, R.id.pay_over_score_tv));
		assertEquals("查看电子票", look.getText().toString());
		look.performClick();
		Intent tickets = shadowOf(payOver).getNextStartedActivity();
		assertEquals(TicketDetailActivity.class.getName(), tickets.getComponent().getClassName());
		assertEquals(detail.getString("order_no"), tickets.getStringExtra("_order_no"));
		JSONArray all = new JSONObject(post("getUserAllTicket.json", "userId", userId, "orderNo", detail.getString("order_no")))
				.getJSONArray("allTickets");
		assertEquals(2, all.length());
		// 积分只加一次，结果页重建（如旋转屏幕）也不再加
		payOver.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.valueOf(points + 360), AppApplication.getLoginResultBean(RuntimeEnvironment.getApplication()).getPoint());
	}

	@Test
	public void expressChosenBeforeTheFeeArrivesCountsTheFee() throws Exception {
		// A saved address lets express delivery be chosen; show 106 offers two prices.
		post("addMyAddress.json", "realname", HOLDER, "mobile", MOBILE, "address", "长安街1号", "areaId", "110101");
		ShowDetailActivity detail = showDetail("106", "正在售票");
		detail.findViewById(R.id.show_detail_buy_now_btn).performClick();
		BuyNowActivity buyNow = next(detail, BuyNowActivity.class);
		waitFor("prices", () -> adapterCount(buyNow, R.id.buy_now_select_price_gridview) == 2);
		buyNow.findViewById(R.id.buy_now_next_btn).performClick();
		// 地址和运费还没回来就选了快递配送
		ActivityController<BuyNowQueryActivity> controller = Robolectric.buildActivity(BuyNowQueryActivity.class,
				shadowOf(buyNow).getNextStartedActivity()).create();
		BuyNowQueryActivity query = controller.get();
		query.findViewById(R.id.buy_now_query_dispatching_type2).performClick();
		// Only create had run when express was clicked; start, resume and visible follow now, so
		// the address and fee replies arrive after the choice.
		controller.start().resume().visible();
		// 310 is 300 for the ticket plus the 10 fee, which shows the late fee was added into the
		// total.
		waitFor("the fee in the total", () -> "310元".equals(text(query, R.id.buy_now_query_order_price_tv)));
		assertEquals("10元", text(query, R.id.buy_now_query_express_price_tv));
	}

	@Test
	public void grabbingASoldOutShowGetsAQueueNumber() throws Exception {
		// Alipay now answers paid and reports to the server's notify address.
		AliPay.answerPaidForTests(server.getHost() + "alipayNotify.json");
		ShowDetailActivity detail = showDetail("104", "暂时缺货");
		detail.findViewById(R.id.show_detail_buy_now_btn).performClick();
		// The grab screen opens only after a reply, so the test waits for the started intent
		// before taking it.
		waitFor("grab open", () -> shadowOf(detail).peekNextStartedActivity() != null);
		BuyNowActivity buyNow = next(detail, BuyNowActivity.class);
		waitFor("prices", () -> adapterCount(buyNow, R.id.buy_now_select_price_gridview) == 2);
		// The default price and count for the sold-out show total 1,080.
		assertEquals("1,080元", text(buyNow, R.id.buy_now_amount_tv));
		buyNow.findViewById(R.id.buy_now_next_btn).performClick();
		BuyNowQueryActivity query = orderScreen(buyNow);
		click(query, R.id.buy_now_query_select_contacter_gridview, 1);
		query.findViewById(R.id.buy_now_query_submit_btn).performClick();

		waitFor("booking paid", () -> shadowOf(query).peekNextStartedActivity() != null);
		Intent paid = shadowOf(query).getNextStartedActivity();
		assertEquals(PayOverActivity.class.getName(), paid.getComponent().getClassName());
		// isGrab makes the result page show a queue number.
		assertTrue(paid.getBooleanExtra("isGrab", false));
		PayOverActivity payOver = Robolectric.buildActivity(PayOverActivity.class, paid).setup().get();
		TextView number = (TextView) payOver.findViewById(R.id.pay_over_num_tv);
		waitFor("queue number", () -> number.getText().length() > 0);
		assertEquals("您的排队号为1号，请耐心等待", number.getText().toString());
		assertEquals(View.VISIBLE, number.getVisibility());
		assertEquals("查看订单", text(payOver, R.id.pay_over_do_btn));
		// The order is listed under type 1 with the grab flag and queue number 1.
		JSONObject order = onlyOrder("1");
		assertEquals("1", order.getString("isRobTicket"));
		assertEquals("1", order.getString("number"));
	}

	@Test
	public void aGrabOrderChoosesItsSeatWhenSeatChoiceOpens() throws Exception {
		// 选座已开放
		JSONObject booked = paidGrabOrder();
		OrderInfoActivity info = orderInfo(booked);
		View grab = info.findViewById(R.id.order_info_to_grab_btn);
		// Waits for both the grab section to show and its button to be enabled before clicking it.
		waitFor("grab order details", () -> info.findViewById(R.id.order_info_garb_layout).getVisibility() == View.VISIBLE && grab.isEnabled());
		grab.performClick();
		waitFor("seat choice open", () -> shadowOf(info).peekNextStartedActivity() != null);
		SelectAreaActivity area = next(info, SelectAreaActivity.class);
		// 抢票选座的场次就是订单的场次
		JSONObject order = new JSONObject(post("getUserOrderDetail.json", "id", booked.getString("orderId"), "userId", userId));
		// The round on the area page matches the order's show_round from the server.
		assertEquals(order.getString("show_round"), text(area, R.id.select_area_round_tv));
		SelectSeatActivity seats = openArea(area, 20071);
		// For a grab order the seat page's button reads submit, and it refuses while seats are
		// still missing.
		assertEquals("提交", text(seats, R.id.select_seat_next_btn));
		seats.findViewById(R.id.select_seat_next_btn).performClick();
		assertTrue(ShadowToast.showedToast("您还需要选择1个座位"));
		// Row 1, column 2 of a map 6 wide is the seat the server names 2排3座: row and column count
		// from 0 here and from 1 in the name.
		tapSeat(seats, 6, 1, 2);
		seats.findViewById(R.id.select_seat_next_btn).performClick();

		waitFor("seat taken", () -> shadowOf(seats).peekNextStartedActivity() != null);
		assertTrue(ShadowToast.showedToast("选座成功"));
		PayOverActivity payOver = payOver(shadowOf(seats).getNextStartedActivity());
		assertEquals(booked.getString("orderNo"), text(payOver, R.id.pay_over_order_no_tv));
		assertEquals(View.VISIBLE, payOver.findViewById(R.id.pay_over_do_btn).getVisibility());
		JSONObject ticket = new JSONObject(post("getUserAllTicket.json", "userId", userId, "orderNo", booked.getString("orderNo")))
				.getJSONArray("allTickets").getJSONObject(0);
		assertEquals("内场2排3座", ticket.getString("seat"));
	}

	@Test
	public void theSeatChoiceButtonOpensWhenItsCountdownEnds() throws Exception {
		// 选座一小时后开始
		restartServerOn(seedWithShow("104", "robSeatStart", 1));
		// Logs in again against the restarted server and takes the user id it gives.
		userId = loginWithTicketHolder(MOBILE, HOLDER);
		OrderInfoActivity info = orderInfo(paidGrabOrder());
		View grab = info.findViewById(R.id.order_info_to_grab_btn);
		waitFor("countdown", () -> text(info, R.id.order_info_grab_wait_tv).startsWith("距选座开始"));
		assertFalse(grab.isEnabled());
		// idleFor moves the looper clock on by an hour, running the countdown's delayed updates
		// until it ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		assertEquals("已成团", text(info, R.id.order_info_grab_wait_tv));
		assertTrue(grab.isEnabled());
	}

	@Test
	public void anOwnRecordWithABadIdIsNoTicketHolder() throws Exception {
		// Gives the user's own record an ID number that fails the check.
		post("updateInfo.json", "id", userId, "realname", "王芳", "idcard", "110105194912310021");
		BuyNowActivity buyNow = buyNow("102");
		buyNow.findViewById(R.id.buy_now_next_btn).performClick();
		BuyNowQueryActivity query = orderScreen(buyNow);
		AdapterView<?> holders = (AdapterView<?>) query.findViewById(R.id.buy_now_query_select_contacter_gridview);
		// The own cell at position 0 shows the incomplete mark.
		assertEquals("本人\n（未完善）", text(holders.getAdapter().getView(0, null, holders), R.id.item_my_gridview_tv));

		// With no holder picked, submit is refused and the server holds no order for the user.
		query.findViewById(R.id.buy_now_query_submit_btn).performClick();
		assertTrue(ShadowToast.showedToast("请至少选择1位观演人"));
		assertEquals(0, new JSONObject(post("getUserOrdersListNew.json", "userId", userId, "type", "1", "currentPage", "0", "pageCount", "10"))
				.getInt("totalCount"));
	}

	@Test
	public void moreTicketsThanOneIdMayHoldNeedMoreHolders() throws Exception {
		BuyNowActivity buyNow = buyNow("102");
		click(buyNow, R.id.buy_now_select_price_gridview, 1);
		buyNow.findViewById(R.id.buy_now_num_up_btn).performClick();
		// Price 1 and two raises: three tickets. With two tickets per ID that needs two holders, 3
		// / 2 rounded up.
		buyNow.findViewById(R.id.buy_now_num_up_btn).performClick();
		buyNow.findViewById(R.id.buy_now_next_btn).performClick();
		BuyNowQueryActivity query = orderScreen(buyNow);
		assertEquals("请至少选择2位观演人", text(query, R.id.buy_now_query_contacter_min_tv));
		// One holder picked is one short, so submit is refused and nothing is ordered.
		click(query, R.id.buy_now_query_select_contacter_gridview, 1);

		query.findViewById(R.id.buy_now_query_submit_btn).performClick();
		assertTrue(ShadowToast.showedToast("请至少选择2位观演人"));
		assertFalse(query.isFinishing());
		assertEquals(0, new JSONObject(post("getUserOrdersListNew.json", "userId", userId, "type", "1", "currentPage", "0", "pageCount", "10"))
				.getInt("totalCount"));
	}

	@Test
	public void changingTheCountAfterComingBackPlacesANewOrder() throws Exception {
		BuyNowActivity buyNow = buyNow("102");
		click(buyNow, R.id.buy_now_select_price_gridview, 1);
		buyNow.findViewById(R.id.buy_now_next_btn).performClick();
		BuyNowQueryActivity query = orderScreen(buyNow);
		click(query, R.id.buy_now_query_select_contacter_gridview, 1);
		click(query, R.id.buy_tickets_pay_lv, 1);
		query.findViewById(R.id.buy_now_query_submit_btn).performClick();
		// 订单已下，微信打开后用户没有付款就回到了购票页，微信的回答没有送回
		waitFor("WeChat opened", query::isFinishing);
		// Takes the first order's WeChat answer off the queue, so weChatPaid below waits for the
		// answer to the second order and not this one.
		weChatAnswer();

		WXAPIFactory.answerPaidForTests(server.getHost() + "wxpayNotify.json");
		// Back on the buy screen, which is still open, the count goes from 1 to 2 at 180 each.
		buyNow.findViewById(R.id.buy_now_num_up_btn).performClick();
		assertEquals("360元", text(buyNow, R.id.buy_now_amount_tv));
		buyNow.findViewById(R.id.buy_now_next_btn).performClick();
		BuyNowQueryActivity again = orderScreen(buyNow);
		assertEquals("2张", text(again, R.id.buy_now_query_ticket_num_tv));
		click(again, R.id.buy_now_query_select_contacter_gridview, 1);
		click(again, R.id.buy_tickets_pay_lv, 1);
		again.findViewById(R.id.buy_now_query_submit_btn).performClick();
		payOver(weChatPaid());

		// 付的是新下的两张的订单，先前一张的订单仍待支付
		assertEquals(2, onlyOrder("2").getInt("count"));
		assertEquals(1, onlyOrder("1").getInt("count"));
	}

	@Test
	public void loggedOutTheSmsLoginUsesTheTypedNumber() throws Exception {
		// An empty record logs out, so the buy screen shows its SMS login fields.
		AppApplication.setLoginResultBean(RuntimeEnvironment.getApplication(), "");
		String typed = "13900000013";
		BuyNowActivity buyNow = buyNow("102");
		assertEquals(View.VISIBLE, buyNow.findViewById(R.id.buy_now_login_layout).getVisibility());
		((EditText) buyNow.findViewById(R.id.buy_now_login_mobile_et)).setText(typed);
		buyNow.findViewById(R.id.buy_now_login_getcode_btn).performClick();
		waitFor("code sent to the typed number", () -> server.lastCode(typed) != null);
		((EditText) buyNow.findViewById(R.id.buy_now_login_code_et)).setText(server.lastCode(typed));

		// Next logs in with the code first and then opens the order screen.
		buyNow.findViewById(R.id.buy_now_next_btn).performClick();
		waitFor("logged in and on to the order", () -> shadowOf(buyNow).peekNextStartedActivity() != null);
		assertTrue(ShadowToast.showedToast("登录成功"));
		Intent order = shadowOf(buyNow).getNextStartedActivity();
		assertEquals(BuyNowQueryActivity.class.getName(), order.getComponent().getClassName());
		// The order bean in the intent carries the typed number as notice mobile.
		assertEquals(typed, new JSONObject(order.getStringExtra("orderBean")).getString("noticeMobile"));
		assertEquals(typed, AppApplication.getLoginResultBean(buyNow).getMobile());
	}

	@Test
	public void seatMapRoundsAndHoldersReadAsTheScreensReadThemCanBeSerialized() throws Exception {
		// 座位图、场次、观演人和发票信息，像各页面一样用 Gson 读成 bean，再像 Intent 附加数据那样序列化
		Gson gson = new Gson();
		// Java serialization throws if any nested bean is not Serializable, so each round trip
		// checks the whole tree; the reads afterwards show the copies still hold their data.
		ShowRoundSeatBean seats = roundTrip(gson.fromJson(post("getShowRoundSeat.json", "showRoundId", "", "areaId", "20012"), ShowRoundSeatBean.class));
		assertEquals("B区1排1座", seats.getSeatList().get(0).getRowSeatList().get(0).getSeatName());
		ShowRoundBean rounds = roundTrip(gson.fromJson(post("getShowRound.json", "id", "101"), ShowRoundBean.class));
		assertEquals("2001", rounds.getShowRoundList().get(0).getShowRoundId());
		ContacterListBean holders = roundTrip(gson.fromJson(post("listUserIdCard.json", "id", userId), ContacterListBean.class));
		assertEquals(HOLDER, holders.getMemberContactList().get(1).getRealname());
		// An empty invoice company comes back as an empty string.
		assertEquals("", holders.getInvoiceMessage().getInvoiceCompany());
	}

	@Test
	public void withNoPayWayOfferedTheOrderScreensRefuseToSubmit() throws Exception {
		restartServerOn(seedWithoutPayWays());
		userId = loginWithTicketHolder(MOBILE, HOLDER);
		BuyNowActivity buyNow = buyNow("102");
		buyNow.findViewById(R.id.buy_now_next_btn).performClick();
		// Uses next and waits only on the holders, because orderScreen would wait for two pay ways
		// that never come.
		BuyNowQueryActivity query = next(buyNow, BuyNowQueryActivity.class);
		waitFor("holders", () -> adapterCount(query, R.id.buy_now_query_select_contacter_gridview) == 3);
		click(query, R.id.buy_now_query_select_contacter_gridview, 1);
		query.findViewById(R.id.buy_now_query_submit_btn).performClick();
		assertTrue(ShadowToast.showedToast("该订单暂时无法支付"));

		// The seat flow on the same server refuses the same way and stays open.
		SelectSeatActivity seats = seatMap("101", 20012);
		tapSeat(seats, 10, 0, 0);
		seats.findViewById(R.id.select_seat_next_btn).performClick();
		SelectQueryActivity seatQuery = next(seats, SelectQueryActivity.class);
		ListView persons = (ListView) seatQuery.findViewById(R.id.buy_now_query_select_contacter_lv);
		waitFor("the seat with its holder", () -> persons.getAdapter().getCount() == 1
				&& HOLDER.equals(text(persons.getAdapter().getView(0, null, persons), R.id.item_select_query_seat_person)));
		seatQuery.findViewById(R.id.select_query_submit_btn).performClick();
		assertEquals("该订单暂时无法支付", ShadowToast.getTextOfLatestToast());
		assertFalse(seatQuery.isFinishing());
	}

	@Test
	public void aRoundChosenAgainKeepsTheOneIdCardLimit() throws Exception {
		// With this seed the first round of show 101 allows two per ID, as the toast below shows.
		restartServerOn(seedWithShow("101", "moreIdcards", 0));
		userId = loginWithTicketHolder(MOBILE, HOLDER);
		ShowDetailActivity detail = showDetail("101", "正在售票");
		detail.findViewById(R.id.show_detail_select_seat_btn).performClick();
		SelectAreaActivity area = next(detail, SelectAreaActivity.class);
		WebView map = (WebView) area.findViewById(R.id.select_area_webview);
		waitFor("ID limit and area map", () -> ShadowToast.showedToast("本场次每个身份证限购2张") && shadowOf(map).getLastLoadDataWithBaseURL() != null);
		// 再选一次场次（仍是第一场）
		area.findViewById(R.id.select_area_round_tv).performClick();
		PopupWindow rounds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Confirming the round wheel without turning it picks the first round again.
		rounds.getContentView().findViewById(R.id.win_single_wheel_complete_button).performClick();
		SelectSeatActivity seats = openArea(area, 20012);
		tapSeat(seats, 10, 0, 0);
		tapSeat(seats, 10, 0, 1);
		// The third tap is refused, because the two-per-ID limit still holds after the round is
		// picked again; the total stays at 1,360 for two.
		tapSeat(seats, 10, 0, 2);
		assertEquals("1,360元 已选2张", text(seats, R.id.select_seat_total_price_tv));
	}

	@Test
	public void aReusedAreaPriceCellShowsNoOtherPricesPackage() throws Exception {
		ShowDetailActivity detail = showDetail("101", "正在售票");
		detail.findViewById(R.id.show_detail_select_seat_btn).performClick();
		SelectAreaActivity area = next(detail, SelectAreaActivity.class);
		waitFor("area prices", () -> adapterCount(area, R.id.select_area_price_gv) == 3);
		AdapterView<?> prices = (AdapterView<?>) area.findViewById(R.id.select_area_price_gv);
		// A cell built for price 0 shows a package line ending in ×2).
		View cell = prices.getAdapter().getView(0, null, prices);
		assertTrue(text(cell, R.id.item_select_area_package_price_tv).endsWith("×2)"));
		// Reuses that cell for price 1, as a scrolling grid does, and the package line the earlier
		// price left must be cleared.
		prices.getAdapter().getView(1, cell, prices);
		assertEquals("680元", text(cell, R.id.item_select_area_price_tv));
		assertEquals("", text(cell, R.id.item_select_area_package_price_tv));
	}

	@Test
	public void aPinchInSeveralMovesZoomsTheSeatMapByItsWholeRatioOnce() throws Exception {
		// An unconstrained measure gives 240, 10 columns of 24.
		SeatView view = (SeatView) ((LinearLayout) seatMap("101", 20012).findViewById(R.id.seatviewcont)).getChildAt(0);
		view.measure(0, 0);
		assertEquals(240, view.getMeasuredWidth());
		// 两指从相距 100 分五步拉到 175：格子放大 1 + (1.75 - 1) / 3 = 1.25 倍，24 变 30
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// apart takes 100, 115, 130, 145, 160 and 175: the first event puts the second finger down
		// and the other five move it.
		for (int apart = 100; apart <= 175; apart += 15) {
			// ACTION_POINTER_DOWN with pointer index 1 in the index bits, so the event is the
			// second finger going down.
			pinch(view, apart == 100 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE, apart);
		}
		// forceLayout makes the next measure compute again instead of reusing the 240 from before.
		view.forceLayout();
		view.measure(0, 0);
		// 300 = 10 × 30: the zoom was applied once for the whole pinch, not once per move.
		assertEquals(300, view.getMeasuredWidth());
	}

	// ---------------------------------------------------------------------------------------------

	/** A two-finger event on the view, the fingers the given distance apart on one line. */
	private static void pinch(View view, int action, float apart) {
		// Pointer ids 0 and 1; pointer 0 sits at (10, 10) and pointer 1 apart pixels to its right
		// at the same height, so their distance is exactly apart.
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		at[0].x = at[0].y = at[1].y = 10;
		at[1].x = 10 + apart;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * The detail page's status text shows that its data has loaded, and the waits later in each
	 * flow start from that.
	 */
	private ShowDetailActivity showDetail(String showId, String status) {
		ShowDetailActivity detail = Robolectric.buildActivity(ShowDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShowDetailActivity.class).putExtra("key_show_id", showId)).setup().get();
		waitFor("show detail", () -> status.equals(text(detail, R.id.show_detail_show_status_tv)));
		return detail;
	}

	/** Detail page → "buy now" → the buy screen with its dates and prices loaded. */
	private BuyNowActivity buyNow(String showId) {
		ShowDetailActivity detail = showDetail(showId, "正在售票");
		detail.findViewById(R.id.show_detail_buy_now_btn).performClick();
		BuyNowActivity buyNow = next(detail, BuyNowActivity.class);
		// Three prices and three dates for show 102 mean both lists have loaded.
		waitFor("dates and prices", () -> adapterCount(buyNow, R.id.buy_now_select_price_gridview) == 3
				&& adapterCount(buyNow, R.id.buy_now_select_date_gridview) == 3);
		return buyNow;
	}

	/** The order screen the buy screen opened, with its holders (self, the holder, "+") and pay ways. */
	private BuyNowQueryActivity orderScreen(BuyNowActivity buyNow) {
		BuyNowQueryActivity query = next(buyNow, BuyNowQueryActivity.class);
		// Three holder cells and two pay ways, both filled from server replies, hence the wait.
		waitFor("holders and pay ways", () -> adapterCount(query, R.id.buy_now_query_select_contacter_gridview) == 3
				&& adapterCount(query, R.id.buy_tickets_pay_lv) == 2);
		return query;
	}

	/** Detail page → "choose seats" → the area map of the first round → tap an area → its seat map. */
	private SelectSeatActivity seatMap(String showId, int areaId) throws Exception {
		ShowDetailActivity detail = showDetail(showId, "正在售票");
		detail.findViewById(R.id.show_detail_select_seat_btn).performClick();
		SelectAreaActivity area = next(detail, SelectAreaActivity.class);
		// The area page must show its per-ID limit before an area is opened.
		waitFor("ID limits", () -> ShadowToast.showedToast("每个身份证限购2张，可添加多位观演人"));
		return openArea(area, areaId);
	}

	/** Taps an area on the area map, as its page does: window.demo.openSeatPage(areaId). */
	private static SelectSeatActivity openArea(SelectAreaActivity area, int areaId) throws Exception {
		WebView map = (WebView) area.findViewById(R.id.select_area_webview);
		waitFor("area map", () -> shadowOf(map).getLastLoadDataWithBaseURL() != null);
		// The area page's HTML must contain the call for this area, so the tap replays a link the
		// page really has.
		assertTrue(shadowOf(map).getLastLoadDataWithBaseURL().data.contains("window.demo.openSeatPage(" + areaId + ")"));
		Object demo = shadowOf(map).getJavascriptInterface("demo");
		// The interface object's class may not be public, so the method is made accessible before
		// it is called through reflection.
		Method open = demo.getClass().getMethod("openSeatPage", int.class);
		open.setAccessible(true);
		open.invoke(demo, areaId);
		waitFor("seat page opened", () -> shadowOf(area).peekNextStartedActivity() != null);
		SelectSeatActivity seats = next(area, SelectSeatActivity.class);
		LinearLayout holder = (LinearLayout) seats.findViewById(R.id.seatviewcont);
		// The SeatView is added to the holder only once the seat data arrives.
		waitFor("seat map", () -> holder.getChildCount() == 1);
		return seats;
	}

	/** Taps the seat at row/col (0-based) of a seat map cols wide, as a finger down and up on it. */
	private static void tapSeat(SelectSeatActivity seats, int cols, int row, int col) {
		SeatView view = (SeatView) ((LinearLayout) seats.findViewById(R.id.seatviewcont)).getChildAt(0);
		view.measure(0, 0);
		// For a map 240 wide and 10 columns the box is 24; row 0, column 1 is then tapped at (36,
		// 12), the box's centre.
		int box = view.getMeasuredWidth() / cols;
		float x = box * col + box / 2f, y = box * row + box / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs work the tap posted before the caller checks totals or toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The seat map as the screen draws it. */
	private static Bitmap drawSeatMap(SelectSeatActivity seats) {
		SeatView view = (SeatView) ((LinearLayout) seats.findViewById(R.id.seatviewcont)).getChildAt(0);
		view.measure(0, 0);
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** WeChat answers the payment: its pay entry screen confirms and opens the result page. */
	private Intent weChatPaid() {
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, weChatAnswer()).setup().get();
		// The entry screen shows a dialog, and confirming it starts the result page.
		assertEquals("支付成功", text(ShadowDialog.getLatestDialog().findViewById(R.id.show_dialog_msg_tv)));
		ShadowDialog.getLatestDialog().findViewById(R.id.show_dialog_confirm_btn).performClick();
		Intent result = shadowOf(entry).getNextStartedActivity();
		assertEquals(PayOverActivity.class.getName(), result.getComponent().getClassName());
		return result;
	}

	/** WeChat's answer to the payment, on its way to the app's pay entry screen. */
	private static Intent weChatAnswer() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// WeChat's answer is started from the application, not from an activity, so the
		// application's queue is watched until its next intent is for the entry screen.
		waitFor("WeChat answered", () -> app.peekNextStartedActivity() != null
				&& WXPayEntryActivity.class.getName().equals(app.peekNextStartedActivity().getComponent().getClassName()));
		return app.getNextStartedActivity();
	}

	/** A paid grab order of one 内场 ticket for show 104, with its queue number, as the grab screens place it. */
	private JSONObject paidGrabOrder() throws Exception {
		// The booking fields are those the grab screens send; the order number in the reply
		// identifies the booking in the paid notice.
		JSONObject booked = new JSONObject(post("addBookingOrder.json", "showId", "104", "userId", userId, "idCardIds", HOLDER_IDCARD,
				"idCardNames", HOLDER, "icTicketsNumber", "1", "count", "1", "priceId", "331", "startDateId", "2007",
				"paymentMethod", "支付宝", "ticketType", "1", "invoiceType", "0", "noticeMobile", MOBILE));
		// A successful notice for the booking marks it paid, the way Alipay's notify would.
		post("alipayNotify.json", "out_trade_no", booked.getString("orderNo"), "trade_status", "TRADE_SUCCESS", "total_fee", "1080");
		return booked;
	}

	private static OrderInfoActivity orderInfo(JSONObject booked) throws Exception {
		return Robolectric.buildActivity(OrderInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class).putExtra("intent_order_id", booked.getString("orderId")))
				.setup().get();
	}

	/** The result page, once it has reloaded the order from the server. */
	private static PayOverActivity payOver(Intent intent) {
		// Only create runs here: the handler must be replaced before start, or the first replies
		// would reach the page's own handler.
		ActivityController<PayOverActivity> controller = Robolectric.buildActivity(PayOverActivity.class, intent).create();
		PayOverActivity payOver = controller.get();
		// CopyOnWriteArrayList lets the wait read the list while the handler appends to it.
		List<String> answered = new CopyOnWriteArrayList<String>();
		// The wrapping handler runs the page's own handling first, then records which request each
		// answer belongs to.
		payOver.myHandler = payOver.new MyHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Object action = msg.getData().getSerializable("action");
				if (action instanceof RequestAction) {
					answered.add(((RequestAction) action).getValue());
				}
			}
		};
		controller.start().resume().visible();
		// The page reloads the order detail when it starts, and that answer is the sign it is
		// ready to read.
		waitFor("order reloaded", () -> answered.contains(Hdata.GET_USER_ORDER_DETAIL));
		return payOver;
	}

	/** The only order of the given list type (1 unpaid, 2 paid), with its details. */
	private JSONObject onlyOrder(String type) throws Exception {
		JSONObject list = new JSONObject(post("getUserOrdersListNew.json", "userId", userId, "type", type, "currentPage", "0", "pageCount", "10"));
		// Exactly one order of the type must exist; its id then fetches the details.
		assertEquals(1, list.getInt("totalCount"));
		String id = list.getJSONArray("orderList").getJSONObject(0).getString("id");
		return new JSONObject(post("getUserOrderDetail.json", "id", id, "userId", userId));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Serializable> T roundTrip(T bean) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(bean);
		}
		// Reads the bytes back into a new object; the cast is unchecked because readObject returns
		// Object.
		return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	/** Taps item position of the grid or list, as a finger would. */
	private static void click(Activity activity, int id, int position) {
		AdapterView<?> view = (AdapterView<?>) activity.findViewById(id);
		assertNotNull(view.getAdapter());
		// Builds a fresh item view for the position, not the one on screen, and passes the
		// position as the id too.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	private static int adapterCount(Activity activity, int id) {
		AdapterView<?> view = (AdapterView<?>) activity.findViewById(id);
		// -1 while no adapter is set, so waits on a count keep polling instead of failing.
		return view.getAdapter() == null ? -1 : view.getAdapter().getCount();
	}
}
