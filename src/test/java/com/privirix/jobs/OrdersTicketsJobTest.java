/*
 * Robolectric tests for the order and e-ticket screens: each test logs in a user with a ticket
 * holder, creates an order for show 102 directly on the test server, then opens the order list,
 * order details, ticket detail, home and ticket wallet screens and checks what they show against
 * the server's data. Orders move from unpaid to cancelled, expired or paid through the same
 * server, and the tests read ticket stock, order status and issued tickets back with post().
 * openDetails is the shared way in to an order: it waits until the details have loaded before a
 * test touches the screen.
 */
package com.privirix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alipay.android.app.sdk.AliPay;
import com.dorvotix.ui.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.privirix.JobTestBase;
import com.privirix.app.StaticDataUtil;
import com.privirix.bean.MyOrderListItemBean;
import com.privirix.ui.HomeActivity;
import com.privirix.ui.MyOrderActivity;
import com.privirix.ui.MyTicketPackageActivity;
import com.privirix.ui.OrderInfoActivity;
import com.privirix.ui.PayOverActivity;
import com.privirix.ui.TicketDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * My orders in their tabs and an order's details, paying or cancelling an unpaid
 * order from its details (and the expired one), and the e-tickets of a paid order with their QR
 * codes and the home badge. The orders are made through the server's own calls, with the
 * parameters BuyNowQueryActivity sends for show 102 (no seat choice).
 */
public class OrdersTicketsJobTest extends JobTestBase {

	/**
	 * Account phone number and holder name used for every order in this class.
	 */
	private static final String MOBILE = "13800000014";
	private static final String HOLDER = "李明";

	/**
	 * Set before each test; the no-pay-way test replaces it after restarting the server, because
	 * the new server has its own users.
	 */
	private String userId;

	/**
	 * Every test starts logged in with one ticket holder saved, which orderShow102 needs to place
	 * an order.
	 */
	@Before
	public void loginWithATicketHolder() throws Exception {
		userId = loginWithTicketHolder(MOBILE, HOLDER);
	}

	/**
	 * Two tickets at 180 each give the 360 total shown in the list row and in the details.
	 */
	@Test
	public void unpaidOrderShowsInTheUnpaidTabAndItsDetails() throws Exception {
		JSONObject order = orderShow102(userId, HOLDER, MOBILE, 2);
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView lv = (ListView) orders.findViewById(R.id.my_order_list);
		waitFor("unpaid order listed", () -> rows(lv) == 1);
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("话剧《茶馆》", text(row, R.id.item_my_order_show_title_tv));
		assertEquals("待支付", text(row, R.id.item_my_order_status_tv));
		assertEquals(order.getString("orderNo"), text(row, R.id.item_my_order_orderno_tv));
		assertEquals("2张", text(row, R.id.item_my_order_ticket_num_tv));
		assertEquals("￥360", text(row, R.id.item_my_order_amount_tv));
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_my_order_paying_layout).getVisibility());
		// An unpaid row shows the payment area with the time allowed for paying, 45 minutes.
		assertEquals("45分钟", text(row, R.id.item_my_order_overtime_tv));

		// Clicking the row at its adapter position (after the header) opens the details screen.
		lv.performItemClick(row, lv.getHeaderViewsCount(), 0);
		OrderInfoActivity info = next(orders, OrderInfoActivity.class);
		ListView payWays = (ListView) info.findViewById(R.id.order_info_pay_lv);
		// The details are ready once both pay ways are in their list.
		waitFor("order details with its pay ways", () -> payWays.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, info.findViewById(R.id.order_info_no_pay_layout).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.order_info_payed_layout).getVisibility());
		assertEquals(View.VISIBLE, payWays.getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.order_info_pay_type_tv).getVisibility());
		// The countdown starts from 45 minutes, so any value from 40:00 to 44:59 passes, leaving a
		// few minutes for the test to run; the shown text is the failure message.
		assertTrue(text(info, R.id.order_info_count_down_time_tv), text(info, R.id.order_info_count_down_time_tv).matches("4[0-4]:[0-5]\\d"));
		assertEquals(order.getString("orderNo"), text(info, R.id.order_info_order_no_tv));
		assertEquals("话剧《茶馆》", text(info, R.id.order_info_show_title_tv));
		assertTrue(text(info, R.id.order_info_show_sission_tv).endsWith("19:30"));
		assertEquals("普通票 ¥180 × 2", text(info, R.id.order_info_order_ticket_num_tv));
		// The holder line starts with the name, two spaces and the id card number HOLDER_IDCARD.
		assertTrue(text(info, R.id.order_info_order_person_tv).startsWith(HOLDER + "  " + HOLDER_IDCARD));
		assertEquals("电子票", text(info, R.id.order_info_ticket_type_tv));
		assertEquals(View.GONE, info.findViewById(R.id.order_info_wl_layout).getVisibility());
		assertEquals("￥360", text(info, R.id.order_info_order_amount_price_tv));
		// With no discount (￥0) the amount payable equals the ticket amount.
		assertEquals("￥0", text(info, R.id.order_info_order_sub_price_tv));
		assertEquals("￥360", text(info, R.id.order_info_order_order_price_tv));
		// 下单时选的支付宝预先选中
		View alipay = payWays.getAdapter().getView(0, null, payWays);
		assertEquals("支付宝", text(alipay, R.id.item_pay_way_list_name));
		assertEquals(R.drawable.order_query_radio_btn_select,
				shadowOf(((ImageView) alipay.findViewById(R.id.item_pay_way_list_is_select)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * Stock for the price used here starts at 50, drops by the 2 ordered tickets to 48 and returns
	 * to 50 after cancelling.
	 */
	@Test
	public void cancellingMovesTheOrderToInvalidAndFreesItsTickets() throws Exception {
		assertEquals(50, ticketsLeft());
		JSONObject order = orderShow102(userId, HOLDER, MOBILE, 2);
		assertEquals(48, ticketsLeft());
		OrderInfoActivity info = openDetails(order);

		info.findViewById(R.id.order_info_no_pay_cancel_order_btn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要取消该订单吗？", text(confirm.findViewById(R.id.show_2_btn_dialog_msg_tv)));
		confirm.findViewById(R.id.dialog_rightbutton).performClick();
		// The details screen finishes itself once the cancel succeeds.
		waitFor("order cancelled", info::isFinishing);
		assertTrue(ShadowToast.showedToast("订单已取消"));
		assertEquals(50, ticketsLeft());

		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView lv = (ListView) orders.findViewById(R.id.my_order_list);
		// The unpaid tab loads first and, being empty, shows the no-data toast; waiting for it
		// makes sure that load is done before the tab is switched.
		waitFor("unpaid tab loaded", () -> ShadowToast.showedToast("暂无数据"));
		assertEquals(0, rows(lv));
		orders.findViewById(R.id.my_order_table_invalid_btn).performClick();
		waitFor("cancelled order listed", () -> rows(lv) == 1);
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals(order.getString("orderNo"), text(row, R.id.item_my_order_orderno_tv));
		assertEquals("已取消", text(row, R.id.item_my_order_status_tv));
		// A cancelled order has no payment area.
		assertEquals(View.GONE, row.findViewById(R.id.item_my_order_paying_layout).getVisibility());
	}

	@Test
	public void expiredOrderCanNeitherBePaidNorCancelledAndShowsAsExpired() throws Exception {
		JSONObject order = orderShow102(userId, HOLDER, MOBILE, 2);
		OrderInfoActivity info = openDetails(order);
		// The order expires on the server after its details have loaded, so the screen still
		// offers the pay and cancel buttons.
		server.expireOrder(order.getString("orderNo"));

		info.findViewById(R.id.order_info_no_pay_to_pay_btn).performClick();
		waitFor("pay refused", () -> ShadowToast.showedToast("该订单暂时无法支付"));
		info.findViewById(R.id.order_info_no_pay_cancel_order_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rightbutton).performClick();
		waitFor("cancel refused", () -> ShadowToast.showedToast("只有未支付的订单可以取消"));
		// Both refusals leave the details screen open.
		assertFalse(info.isFinishing());

		// Opening the details again shows the expired state, with the chosen pay way as plain text
		// instead of the pay list.
		OrderInfoActivity again = openDetails(order);
		assertEquals(View.VISIBLE, again.findViewById(R.id.order_info_invalided_layout).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.order_info_no_pay_layout).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.order_info_pay_lv).getVisibility());
		assertEquals("支付宝", text(again, R.id.order_info_pay_type_tv));

		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView lv = (ListView) orders.findViewById(R.id.my_order_list);
		waitFor("unpaid tab loaded", () -> ShadowToast.showedToast("暂无数据"));
		orders.findViewById(R.id.my_order_table_invalid_btn).performClick();
		// The wait also checks the status "2", which this row shows as 已失效, so an earlier load of
		// the tab cannot satisfy it.
		waitFor("expired order listed", () -> rows(lv) == 1
				&& "2".equals(((MyOrderListItemBean) lv.getAdapter().getItem(lv.getHeaderViewsCount())).getStatus()));
		assertEquals("已失效", text(lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv), R.id.item_my_order_status_tv));
	}

	@Test
	public void paidOrderShowsItsETicketsWithQrCodesAndTheHomeBadge() throws Exception {
		JSONObject order = orderShow102(userId, HOLDER, MOBILE, 2);
		OrderInfoActivity info = openDetails(order);
		// Makes the payment app available to the app under test, so the pay button can go through
		// it.
		installAlipayWallet();
		ListView payWays = (ListView) info.findViewById(R.id.order_info_pay_lv);
		waitFor("pay ways", () -> payWays.getAdapter().getCount() == 2);

		// 支付宝替身默认回答未付款：提示支付失败，订单仍待支付
		info.findViewById(R.id.order_info_no_pay_to_pay_btn).performClick();
		waitFor("payment failed", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("支付失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, new JSONObject(post("getUserOrderDetail.json", "id", order.getString("orderId"), "userId", userId)).getInt("status"));

		// From now on the payment answers "paid" and notifies the server at this URL, which marks
		// the order paid and issues its tickets.
		AliPay.answerPaidForTests(server.getHost() + "alipayNotify.json");
		info.findViewById(R.id.order_info_no_pay_to_pay_btn).performClick();
		waitFor("paid", () -> shadowOf(info).peekNextStartedActivity() != null);
		Intent paid = shadowOf(info).getNextStartedActivity();
		assertEquals(PayOverActivity.class.getName(), paid.getComponent().getClassName());
		// The default true makes sure the extra is really set to false.
		assertFalse(paid.getBooleanExtra("isGrab", true));
		JSONArray tickets = new JSONObject(post("getUserAllTicket.json", "userId", userId, "orderNo", order.getString("orderNo")))
				.getJSONArray("allTickets");
		// One e-ticket is issued for each ticket ordered.
		assertEquals(2, tickets.length());

		// 付款后订单详情显示已支付，可查看电子票二维码（按订单号向服务器取票）
		OrderInfoActivity paidInfo = openDetails(order);
		assertEquals(View.VISIBLE, paidInfo.findViewById(R.id.order_info_payed_layout).getVisibility());
		assertEquals(View.GONE, paidInfo.findViewById(R.id.order_info_no_pay_layout).getVisibility());
		assertEquals("支付宝", text(paidInfo, R.id.order_info_pay_type_tv));
		assertEquals(View.VISIBLE, paidInfo.findViewById(R.id.order_info_look_qrcode_btn).getVisibility());
		paidInfo.findViewById(R.id.order_info_look_qrcode_btn).performClick();
		TicketDetailActivity detail = next(paidInfo, TicketDetailActivity.class);
		// The page counter "1/2" shows both tickets were fetched by order number.
		waitFor("tickets loaded", () -> "1/2".equals(text(detail, R.id.ticket_detail_page_tv)));
		assertEquals("话剧《茶馆》", text(detail, R.id.base_title_titletextView));
		View ticket = detail.findViewById(R.id.ticket_detail_gallery);
		// The QR image is made in the background, so the test waits until the row exists and its
		// ImageView holds a drawable.
		waitFor("first ticket's QR code", () -> ticket.findViewById(R.id.item_ticket_detail_gallery_qrcode_iv) != null
				&& ((ImageView) ticket.findViewById(R.id.item_ticket_detail_gallery_qrcode_iv)).getDrawable() != null);
		String ticketNo = tickets.getJSONObject(0).getString("ticket_no");
		assertEquals(ticketNo, text(ticket, R.id.item_ticket_detail_gallery_ticket_no_tv));
		assertEquals(HOLDER, text(ticket, R.id.item_ticket_detail_gallery_name_tv));
		// The holder's id card number is shown with its middle digits masked.
		assertEquals("1101**********002X", text(ticket, R.id.item_ticket_detail_gallery_idcard_tv));
		assertEquals(order.getString("orderNo"), text(ticket, R.id.item_ticket_detail_gallery_order_no_tv));
		assertEquals("普通票 ￥180", text(ticket, R.id.item_ticket_detail_price_name_tv));
		ImageView qr = (ImageView) ticket.findViewById(R.id.item_ticket_detail_gallery_qrcode_iv);
		// The QR code decodes to the ticket number itself.
		assertEquals(ticketNo, decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
		// 行被重用给第二张票时，第一张票迟到的二维码不写进这一行
		AdapterView<?> gallery = (AdapterView<?>) ticket;
		// The executor override holds back the QR tasks in the order they are queued: index 0 is
		// ticket 0, index 1 is ticket 1.
		List<Runnable> qrTasks = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(qrTasks::add);
		View row = gallery.getAdapter().getView(0, null, gallery);
		// The same row is rebound to the second ticket before either QR task runs, which is what
		// list recycling does.
		gallery.getAdapter().getView(1, row, gallery);
		// Passing null returns AsyncTask to its normal executor for the rest of the test.
		ShadowPausedAsyncTask.overrideExecutor(null);
		ImageView rowQr = (ImageView) row.findViewById(R.id.item_ticket_detail_gallery_qrcode_iv);
		Drawable before = rowQr.getDrawable();
		// Running ticket 0's task and draining the main looper must leave the row's drawable
		// untouched, since the row now belongs to ticket 1.
		qrTasks.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(before, rowQr.getDrawable());
		qrTasks.get(1).run();
		shadowOf(Looper.getMainLooper()).idle();
		// Only ticket 1's task may set the row's image.
		assertEquals(tickets.getJSONObject(1).getString("ticket_no"), decode(((BitmapDrawable) rowQr.getDrawable()).getBitmap()));

		// 首页角标：未使用的票数
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor("unused ticket badge", () -> "2".equals(text(home, R.id.base_title_unused_num_tv)));
		assertEquals(View.VISIBLE, home.findViewById(R.id.base_title_unused_num_tv).getVisibility());

		// 票夹：未使用里一张票卡，点开把这两张票交给电子票页
		MyTicketPackageActivity wallet = Robolectric.buildActivity(MyTicketPackageActivity.class).setup().get();
		ListView lv = (ListView) wallet.findViewById(R.id.my_ticket_package_list);
		// Both tickets of the order are grouped into one card in the unused list.
		waitFor("ticket card listed", () -> lv.getAdapter().getCount() == 1);
		View card = lv.getAdapter().getView(0, null, lv);
		assertEquals("话剧《茶馆》", text(card, R.id.item_my_ticket_package_nouse_show_title_tv));
		assertEquals("2 张", text(card, R.id.item_my_ticket_package_nouse_ticket_count_tv));
		assertEquals("查看二维码", text(card, R.id.item_my_ticket_package_nouse_see_qrcode_btn));
		assertEquals(View.GONE, card.findViewById(R.id.item_my_ticket_package_nouse_status_iv).getVisibility());
		// Clicking the card passes the tickets to the e-ticket screen through the static
		// StaticDataUtil.showTiketsDetailList, not the intent; only the title travels as an extra.
		lv.performItemClick(card, 0, 0);
		Intent open = shadowOf(wallet).getNextStartedActivity();
		assertEquals(TicketDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("话剧《茶馆》", open.getStringExtra("title"));
		assertEquals(2, StaticDataUtil.showTiketsDetailList.size());
		assertEquals(ticketNo, StaticDataUtil.showTiketsDetailList.get(0).getTicket_no());
	}

	/**
	 * The server is stopped before the details are opened, so no details arrive and any toast
	 * marks the failed request.
	 */
	@Test
	public void anOrderWhoseDetailsDidNotArriveOpensNoShow() throws Exception {
		JSONObject order = orderShow102(userId, HOLDER, MOBILE, 2);
		server.stop();
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				OrderInfoActivity.class).putExtra("intent_order_id", order.getString("orderId"))).setup().get();
		waitFor("details request failed", () -> ShadowToast.getLatestToast() != null);
		info.findViewById(R.id.order_info_img_iv).performClick();
		info.findViewById(R.id.order_info_show_info_layout).performClick();
		// With no details loaded, clicking the show image or the show info area starts no screen.
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void withNoPayWayOfferedPayingAnOrderIsRefused() throws Exception {
		// A server seeded without any pay way; the login must be repeated because the user existed
		// only on the old server.
		restartServerOn(seedWithoutPayWays());
		userId = loginWithTicketHolder(MOBILE, HOLDER);
		JSONObject order = orderShow102(userId, HOLDER, MOBILE, 2);
		OrderInfoActivity info = openDetails(order);
		info.findViewById(R.id.order_info_no_pay_to_pay_btn).performClick();
		waitFor("pay refused", () -> ShadowToast.showedToast("该订单暂时无法支付"));
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	/** 订单详情，如同从我的订单点开（已加载完） */
	private OrderInfoActivity openDetails(JSONObject order) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class)
				.putExtra("intent_order_id", order.getString("orderId"));
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, intent).setup().get();
		waitFor("order details", () -> order.optString("orderNo").equals(text(info, R.id.order_info_order_no_tv)));
		return info;
	}

	/** 演出102最近一场普通票的余票 */
	private int ticketsLeft() throws Exception {
		JSONArray rounds = new JSONObject(post("getShowOrderInfo.json", "showId", "102")).getJSONArray("startDateList");
		for (int i = 0; i < rounds.length(); i++) {
			if ("2004".equals(rounds.getJSONObject(i).getString("id"))) {
				JSONArray prices = rounds.getJSONObject(i).getJSONArray("pricelist");
				for (int j = 0; j < prices.length(); j++) {
					if ("312".equals(prices.getJSONObject(j).getString("id"))) {
						return prices.getJSONObject(j).getInt("num");
					}
				}
			}
		}
		throw new AssertionError("no price 312 in round 2004");
	}

	/**
	 * Copies the bitmap's pixels row by row (stride = width) into an int array and decodes them
	 * with ZXing's QR reader; if no code is found the reader throws and the test fails.
	 */
	private static String decode(Bitmap bitmap) throws Exception {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
	}
}
