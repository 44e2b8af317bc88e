// Stand-in for the app's backend: orders, the two pay notify paths, grab queue and seat picking, tickets.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Model.*;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Refused;
import stubserver.StubServer.Req;

import static stubserver.StubServer.obj;

final class OrderApi {

	static void register(Map<String, Handler> r, State st) {
		r.put("addNewOrder.json", q -> addOrder(st, q, false));
		r.put("addBookingOrder.json", q -> addOrder(st, q, true));
		r.put("ifOrderCanPay.json", q -> {
			Order o = payable(st, q.order(q.user(), q.s("orderNo")));
			return obj("orderNo", o.orderNo, "countdown", String.valueOf(st.countdown(o)));
		});
		r.put("getAppPayParam.json", q -> {
			Order o = payable(st, q.order(q.tokenUser(), q.s("orderNo")));
			if (o.prepayId == null) o.prepayId = "wx" + State.fmt(System.currentTimeMillis(), "yyyyMMddHHmmss") + State.md5(o.orderNo + st.random.nextLong()).substring(0, 12);
			Map<String, String> wx = st.seed.wxpay;
			String nonce = State.md5(String.valueOf(st.random.nextLong())).substring(0, 16), time = String.valueOf(System.currentTimeMillis() / 1000);
			String sign = State.md5("appid=" + wx.get("appid") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + wx.get("partnerid")
					+ "&prepayid=" + o.prepayId + "&timestamp=" + time + "&key=" + wx.get("key")).toUpperCase();
			return obj("appid", wx.get("appid"), "partnerid", wx.get("partnerid"), "prepayid", o.prepayId, "packages", "Sign=WXPay",
					"nonceStr", nonce, "timestamp", time, "sign", sign);
		});
		// 支付替身在“付款”后调用的两个通知地址
		r.put("alipayNotify.json", q -> {
			Order o = st.orderByNo(q.s("out_trade_no"));
			if (o == null) throw new Refused("订单不存在");
			if (!q.s("trade_status").equals("TRADE_SUCCESS") && !q.s("trade_status").equals("TRADE_FINISHED")) throw new Refused("交易未成功");
			if (!q.s("total_fee").isEmpty() && new BigDecimal(q.s("total_fee")).compareTo(o.total.add(o.expressFee)) != 0) throw new Refused("金额不符");
			st.pay(o);
			return obj("orderNo", o.orderNo, "status", o.status);
		});
		r.put("wxpayNotify.json", q -> {
			Order o = null;
			for (Order x : st.orders) if (q.s("prepay_id").equals(x.prepayId)) o = x;
			if (o == null) throw new Refused("预支付单不存在");
			if (!"SUCCESS".equals(q.s("result_code"))) throw new Refused("交易未成功");
			st.pay(o);
			return obj("orderNo", o.orderNo, "status", o.status);
		});
		r.put("cancelOrder.json", q -> {
			Order o = byId(st, q);
			if (o.status != 0) throw new Refused("只有未支付的订单可以取消");
			o.status = 3;
			st.release(o);
			st.message(o.userId, "订单 " + o.orderNo + " 已取消。");
			return obj("id", o.id, "status", o.status);
		});
		r.put("getUserOrderDetail.json", q -> detail(st, byId(st, q)));
		r.put("getUserOrdersListNew.json", q -> {
			User u = q.user();
			String type = q.s("type");
			List<Order> mine = new ArrayList<>();
			for (Order o : st.orders) {
				boolean grabbing = grabbing(o);
				if (o.userId.equals(u.id) && (type.equals("1") ? o.status == 0 || grabbing : type.equals("2") ? o.status == 1 && !grabbing : o.status >= 2))
					mine.add(0, o);
			}
			int cur = q.i("currentPage", 0);
			List<Object> list = new ArrayList<>();
			for (Order o : State.page(mine, cur, q.i("pageCount", 10))) {
				Show s = st.shows.get(o.showId);
				list.add(obj("id", o.id, "order_no", o.orderNo, "order_time", State.fmt(o.created, "yyyy-MM-dd HH:mm:ss"), "title", s.title,
						"thumb", st.url(s.thumb), "show_id", s.id, "num", String.valueOf(o.buyers.size()), "amount", o.total.add(o.expressFee),
						"expressFee", o.expressFee, "status", String.valueOf(o.status), "isRobTicket", o.grab ? "1" : "0", "ifRob", o.robbed ? "1" : "0",
						"showStatus", st.status(s), "robDesc", s.robDesc, "robSeatStart", o.grab ? State.fmt(st.robSeatStart(s), "yyyy-MM-dd HH:mm") : ""));
			}
			return obj("currentPage", cur, "totalCount", mine.size(), "orderList", list);
		});

		// ---- 抢票单：排队号、选座 ----
		r.put("numForGetTickets.json", q -> obj("number", paidGrab(q.order(q.user(), q.s("orderNo"))).number));
		r.put("ifStartRobSeat.json", q -> {
			Order o = paidGrab(q.order(q.user(), q.s("orderNo")));
			Show s = st.shows.get(o.showId);
			long now = System.currentTimeMillis();
			return obj("canRobSeat", o.robbed || now > st.robSeatEnd(s) ? "2" : now < st.robSeatStart(s) ? "0" : "1");
		});
		r.put("robSeatByOrder.json", q -> {
			Order o = paidGrab(q.order(q.user(), q.s("orderNo")));
			Show s = st.shows.get(o.showId);
			long now = System.currentTimeMillis();
			if (o.robbed) throw new Refused("该订单已选过座位");
			if (now < st.robSeatStart(s)) throw new Refused("选座还没开始");
			if (now > st.robSeatEnd(s)) throw new Refused("选座已经结束");
			Map<Buyer, Seat> pick = new LinkedHashMap<>();
			for (JsonElement e : cart(q)) {
				JsonObject c = e.getAsJsonObject();
				Seat seat = st.seats.get(Integer.parseInt(c.get("seatId").getAsString()));
				if (seat == null || seat.area.round != st.rounds.get(o.roundId) || !seat.area.priceId.equals(o.priceId)) throw new Refused("座位不属于本订单的场次和票价");
				if (seat.status != 1 || pick.containsValue(seat)) throw new Refused(CatalogApi.seatName(seat) + "已被占用，请重新选择");
				Buyer b = null;
				for (Buyer x : o.buyers) if (x.ticketNo.equals(c.get("ticketNo").getAsString()) && !pick.containsKey(x)) b = x;
				if (b == null) throw new Refused("票号不属于本订单");
				pick.put(b, seat);
			}
			if (pick.size() != o.buyers.size()) throw new Refused("请选择" + o.buyers.size() + "个座位");
			for (Map.Entry<Buyer, Seat> e : pick.entrySet()) {
				e.getValue().status = 2;
				e.getKey().seatRef = e.getValue();
				e.getKey().seat = CatalogApi.seatName(e.getValue());
			}
			o.robbed = true;
			Round round = st.rounds.get(o.roundId);
			st.message(o.userId, "订单 " + o.orderNo + " 选座成功，可在票夹中查看。");
			return obj("orderNo", o.orderNo, "orderTime", State.fmt(o.created, "yyyy-MM-dd HH:mm:ss"), "show_id", s.id, "title", s.title,
					"show_round", st.startDate(round), "startDateId", round.id, "stadium", st.venue(s).name, "paidAmount", State.money(o.total));
		});

		// ---- 票夹 ----
		r.put("getUserTicketNew.json", q -> {
			List<Object> groups = groups(st, q.user(), !"2".equals(q.s("type")));
			return obj("myTickets", obj("unexpiredNum", unused(st, q.user()), "total", groups.size(), "item", groups));
		});
		r.put("getMyUnusedTicketNum.json", q -> obj("unUsedTicketNum", unused(st, q.user())));
		r.put("getUserAllTicket.json", q -> {
			Order o = q.order(q.user(), q.s("orderNo"));
			if (o.status != 1) throw new Refused("订单未支付，还没有出票");
			List<Object> list = new ArrayList<>();
			for (Buyer b : o.buyers) list.add(ticket(st, o, b));
			return obj("allTickets", list);
		});
	}

	static Order byId(State st, Req q) {
		User u = q.user();
		Order o = st.orderById(q.s("id"));
		if (o == null || !o.userId.equals(u.id)) throw new Refused("订单不存在");
		return o;
	}

	static Order payable(State st, Order o) {
		if (o.status == 1) throw new Refused("订单已支付");
		if (o.status == 2) throw new Refused("订单已超过支付时间，已失效");
		if (o.status == 3) throw new Refused("订单已取消");
		return o;
	}

	static Order paidGrab(Order o) {
		if (!o.grab) throw new Refused("该订单不是抢票订单");
		if (o.status != 1) throw new Refused("订单还没有支付");
		return o;
	}

	static boolean grabbing(Order o) { return o.grab && o.status == 1 && !o.robbed; }

	static Iterable<JsonElement> cart(Req q) {
		try {
			return JsonParser.parseString(q.s("shoppingCar")).getAsJsonObject().getAsJsonArray("cartList");
		} catch (RuntimeException e) {
			throw new Refused("请选择座位");
		}
	}

	/** 下单：选座单带 shoppingCar；不选座单带 priceId 与购票人；抢票单（booking）不占座，付款后再选座 */
	static Object addOrder(State st, Req q, boolean booking) {
		User u = q.user();
		Show s = CatalogApi.show(st, q.s("showId"));
		Round round = st.rounds.get(q.s("startDateId"));
		if (round == null || st.roundShow.get(round) != s) throw new Refused("场次不存在");
		if ("0".equals(s.status)) throw new Refused("演出已取消");
		if (st.expired(round)) throw new Refused("该场次已过期");
		if (booking && !"1".equals(s.isRobTicket)) throw new Refused("该演出不是抢票演出");
		if (booking && !"1".equals(st.canRob(s))) throw new Refused("0".equals(st.canRob(s)) ? "抢票还没开始" : "抢票已经结束");
		if (!booking && "3".equals(s.status)) throw new Refused("暂时缺票" + ("1".equals(s.isRobTicket) ? "，请参加抢票" : ""));
		if (q.s("paymentMethod").isEmpty()) throw new Refused("请选择支付方式");
		Order o = new Order();
		o.grab = booking;
		Map<String, Integer> perCard = new HashMap<>();
		if (!q.s("shoppingCar").isEmpty()) {
			for (JsonElement e : cart(q)) {
				JsonObject c = e.getAsJsonObject();
				Seat seat = st.seats.get(Integer.parseInt(c.get("seatId").getAsString()));
				if (seat == null || seat.area.round != round) throw new Refused("座位不属于该场次");
				for (Buyer x : o.buyers) if (x.seatRef == seat) seat = null;
				if (seat == null || seat.status != 1) throw new Refused("座位已被占用，请重新选择");
				Buyer b = new Buyer();
				b.realname = c.get("idcardName").getAsString(); b.idcard = c.get("idcard").getAsString(); b.priceId = seat.area.priceId;
				b.seatRef = seat; b.seat = CatalogApi.seatName(seat);
				o.buyers.add(b);
			}
		} else {
			Price p = st.prices.get(q.s("priceId"));
			if (p == null || !s.prices.contains(p)) throw new Refused("请选择票价");
			o.priceId = p.id;
			String[] cards = q.s("idCardIds").split(","), names = q.s("idCardNames").split(","), nums = q.s("icTicketsNumber").split(",");
			if (q.s("idCardIds").isEmpty() || cards.length != names.length || cards.length != nums.length) throw new Refused("请选择购票人");
			for (int i = 0; i < cards.length; i++)
				for (int n = Integer.parseInt(nums[i].trim()); n > 0; n--) {
					Buyer b = new Buyer();
					b.realname = names[i]; b.idcard = cards[i]; b.priceId = p.id;
					o.buyers.add(b);
				}
			if (o.buyers.size() != q.i("count", -1)) throw new Refused("购票人的票数与购票数量不符");
			if (st.left(round, p) < o.buyers.size()) throw new Refused("余票不足，仅剩" + st.left(round, p) + "张");
		}
		for (Buyer b : o.buyers) perCard.merge(b.idcard, 1, Integer::sum);
		String problem = o.buyers.isEmpty() ? "请选择票数" : o.buyers.size() > s.buyNumLimit ? "每单最多购买" + s.buyNumLimit + "张" : null;
		for (int n : perCard.values()) if (n > s.idcardTickets) problem = "每个证件最多购买" + s.idcardTickets + "张";
		int ticketType = q.i("ticketType", 1), invoiceType = q.i("invoiceType", 0);
		if (!s.ticketTypes.contains(String.valueOf(ticketType))) problem = "该演出不支持这种取票方式";
		if (invoiceType == 1 && (!"1".equals(s.hasInvoice) || q.s("invoiceCompany").isEmpty())) problem = "该演出不能开发票或没有发票抬头";
		Address a = q.s("addressId").isEmpty() ? null : AccountApi.address(st, u, q.s("addressId"));
		if (a == null && (ticketType == 2 || invoiceType == 1)) problem = "请选择收货地址";
		if (problem != null) throw new Refused(problem);
		for (Buyer b : o.buyers) if (b.seatRef != null) b.seatRef.status = 3;
		if (!booking && o.priceId.length() > 0) {
			// 不选座购买：选座演出由服务端按顺序分配空座，否则扣库存
			if (st.seated(s)) {
				int i = 0;
				for (Seat seat : st.seats.values())
					if (i < o.buyers.size() && seat.area.round == round && seat.area.priceId.equals(o.priceId) && seat.status == 1) {
						seat.status = 3;
						o.buyers.get(i).seatRef = seat;
						o.buyers.get(i++).seat = CatalogApi.seatName(seat);
					}
			} else st.stock.merge(round.id + ":" + o.priceId, -o.buyers.size(), Integer::sum);
		}
		Map<String, Integer> perPrice = new LinkedHashMap<>();
		for (Buyer b : o.buyers) perPrice.merge(b.priceId, 1, Integer::sum);
		o.original = BigDecimal.ZERO;
		o.total = BigDecimal.ZERO;
		for (Map.Entry<String, Integer> e : perPrice.entrySet()) {
			Price p = st.prices.get(e.getKey());
			o.original = o.original.add(p.price.multiply(BigDecimal.valueOf(e.getValue())));
			o.total = o.total.add(State.amount(p, e.getValue()));
		}
		o.discount = o.original.subtract(o.total);
		// 运费：客户端报了运费且演出收运费时，按收货地址所在区县计
		o.expressFee = a != null && "2".equals(s.expressType) && CatalogApi.parse(q.s("expressFee")) > 0
				? new BigDecimal(AccountApi.path(st, a.areaId)[2].express) : BigDecimal.ZERO;
		o.id = st.newId();
		o.created = System.currentTimeMillis();
		o.orderNo = "HM" + State.fmt(o.created, "yyyyMMddHHmmss") + o.id;
		o.userId = u.id; o.showId = s.id; o.roundId = round.id;
		o.ticketType = ticketType; o.invoiceType = invoiceType; o.invoiceCompany = q.s("invoiceCompany");
		o.paymentMethod = q.s("paymentMethod"); o.expressType = q.s("expressType"); o.noticeMobile = q.s("noticeMobile");
		if (a != null) { o.consignee = a.realname; o.consigneeMobile = a.mobile; o.consigneeAddress = AccountApi.full(st, a); }
		if (invoiceType == 1) st.lastInvoice.put(u.id, o.invoiceCompany);
		st.orders.add(o);
		return obj("orderNo", o.orderNo, "orderId", o.id, "orderTime", State.fmt(o.created, "yyyy-MM-dd HH:mm:ss"));
	}

	static Map<String, Object> detail(State st, Order o) {
		Show s = st.shows.get(o.showId);
		Round round = st.rounds.get(o.roundId);
		boolean grouped = o.grab && o.status == 1 && !o.number.isEmpty();
		long countdown = o.status == 0 ? st.countdown(o) : grouped ? Math.max(0, (st.robSeatStart(s) - System.currentTimeMillis()) / 1000) : 0;
		Map<String, Integer> perPrice = new LinkedHashMap<>();
		for (Buyer b : o.buyers) perPrice.merge(b.priceId, 1, Integer::sum);
		List<String> priceNames = new ArrayList<>();
		for (Map.Entry<String, Integer> e : perPrice.entrySet()) {
			Price p = st.prices.get(e.getKey());
			priceNames.add(p.name + " ¥" + State.plain(p.price) + " × " + e.getValue());
		}
		List<Object> persons = new ArrayList<>();
		for (Buyer b : o.buyers) persons.add(obj("realname", b.realname, "idcard", b.idcard, "seat", b.seat, "ticketNo", b.ticketNo, "owenerFlag", "0"));
		return obj("id", o.id, "order_no", o.orderNo, "orderTime", State.fmt(o.created, "yyyy-MM-dd HH:mm:ss"), "status", o.status,
				"countdown", String.valueOf(countdown), "isRobTicket", o.grab ? "1" : "0", "ifRob", o.robbed ? "1" : "0", "showStatus", st.status(s),
				"isGrouped", grouped ? "1" : "0", "number", o.number, "robSeatStart", o.grab ? State.fmt(st.robSeatStart(s), "yyyy-MM-dd HH:mm") : "",
				"robSeatEnd", o.grab ? State.fmt(st.robSeatEnd(s), "yyyy-MM-dd HH:mm") : "", "robDesc", s.robDesc,
				"thumb", st.url(s.thumb), "newThumb", st.url(s.thumb), "title", s.title, "statidum", st.venue(s).name, "city", st.venue(s).city,
				"show_round", st.startDate(round), "showTime", st.startDate(round), "startDateId", round.id, "show_id", s.id,
				"count", o.buyers.size(), "show_price_name", priceNames, "buyPersonList", persons, "ticketType", o.ticketType,
				"ticketsAmount", o.original, "discountPrice", o.discount, "totalPrice", o.total, "amount", o.total.add(o.expressFee),
				"expressFee", o.expressFee, "expressType", o.expressType, "invoiceType", o.invoiceType, "invoiceCompany", o.invoiceCompany,
				"paymentMethod", o.paymentMethod, "noticeMobile", o.noticeMobile,
				"logisticsCompany", "", "logisticsNo", "", // 替身不发货，纸质票的物流信息一直为空
				"consignee", o.consignee, "consigneeMobile", o.consigneeMobile, "consigneeAddress", o.consigneeAddress,
				"chooseSeat", s.chooseSeat, "isOpen", s.isOpen, "hasInvoice", s.hasInvoice, "invoiceAddress", s.invoiceAddress,
				"businessHours", s.businessHours, "idcardTickets", s.idcardTickets);
	}

	static Map<String, Object> ticket(State st, Order o, Buyer b) {
		Show s = st.shows.get(o.showId);
		Round round = st.rounds.get(o.roundId);
		Price p = st.prices.get(b.priceId);
		return obj("ticket_no", b.ticketNo, "ticket_status", st.expired(round) ? "3" : "0", "title", s.title, "ticket_city", st.venue(s).city,
				"name", st.venue(s).name, "realname", b.realname, "idcard", b.idcard, "show_round", st.startDate(round), "seat", b.seat,
				"orderNo", o.orderNo, "show_price_name", p.name, "amount", State.plain(p.price),
				"ticket_entrance", b.seatRef == null ? "" : b.seatRef.area.name, "mobile", o.noticeMobile,
				"isRobTicket", o.grab ? "1" : "0", "ifRob", o.robbed ? "1" : "0");
	}

	/** 票夹：每张已付订单一组；未开演的在“未使用”，已开演的在“历史”（逾期） */
	static List<Object> groups(State st, User u, boolean unused) {
		List<Object> list = new ArrayList<>();
		for (int i = st.orders.size() - 1; i >= 0; i--) {
			Order o = st.orders.get(i);
			Round round = st.rounds.get(o.roundId);
			if (!o.userId.equals(u.id) || o.status != 1 || st.expired(round) == unused) continue;
			Show s = st.shows.get(o.showId);
			List<Object> tickets = new ArrayList<>();
			for (Buyer b : o.buyers) tickets.add(ticket(st, o, b));
			list.add(obj("title", s.title, "city", st.venue(s).city, "name", st.venue(s).name, "thumb", st.url(s.thumb),
					"show_round", st.startDate(round), "show_at", st.startDate(round), "total", o.buyers.size(), "order_status", unused ? "1" : "3",
					"ticketType", String.valueOf(o.ticketType), "isRobTicket", o.grab ? "1" : "0", "ifRob", o.robbed ? "1" : "0", "tickets", tickets));
		}
		return list;
	}

	/** 未使用的票：已付、未开演，且不是还没选座的抢票单 */
	static int unused(State st, User u) {
		int n = 0;
		for (Order o : st.orders)
			if (o.userId.equals(u.id) && o.status == 1 && !grabbing(o) && !st.expired(st.rounds.get(o.roundId))) n += o.buyers.size();
		return n;
	}
}
