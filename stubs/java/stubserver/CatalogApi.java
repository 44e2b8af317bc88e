// Stand-in for the app's backend: the catalogue calls (lists, search, calendar, show detail, rounds, areas, seats, regions).
package stubserver;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Model.*;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Refused;

import static stubserver.StubServer.obj;

final class CatalogApi {
	private static final String[] WEEK = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	static void register(Map<String, Handler> r, State st) {
		r.put("getSortList.json", q -> {
			List<Object> list = new ArrayList<>();
			for (Category c : st.seed.categories) list.add(obj("id", c.id, "name", c.name, "imageSrc", st.url(c.image), "bgSrc", st.url(c.bg)));
			return obj("sortList", list);
		});
		r.put("notice.json", q -> obj("notice", st.seed.notice, "status", st.seed.notice.isEmpty() ? 0 : 1));
		r.put("getPosterList.json", q -> {
			List<Object> list = new ArrayList<>();
			for (Poster p : st.seed.posters)
				if (!"0".equals(st.shows.get(p.showId).status)) list.add(obj("id", p.showId, "poster", st.url(p.image), "title", p.title));
			return obj("posterList", list);
		});
		r.put("getRecommendList.json", q -> {
			List<Show> all = new ArrayList<>();
			for (Show s : st.shows.values())
				if (s.recommend == 1 && !"0".equals(s.status) && !st.upcoming(s).isEmpty() && st.inCity(s, q.s("cityName"))) all.add(s);
			int cur = q.i("currentPage", 0), size = q.i("pageCount", 5);
			return obj("currentPage", cur, "pageCount", size, "totalCount", all.size(), "recommendList", beans(st, State.page(all, cur, size)));
		});
		r.put("getShowSortList.json", q -> {
			int sort = q.i("sort", 0), duration = q.i("duration", 0), orderBy = q.i("orderBy", 0);
			List<Show> all = new ArrayList<>();
			for (Show s : st.shows.values())
				if ((sort <= 0 || s.category == sort) && st.inCity(s, q.s("cityName")) && inDuration(st, s, duration)) all.add(s);
			if (orderBy == 1) all.sort(Comparator.comparingInt((Show s) -> -s.sold));
			else if (orderBy == 2) all.sort(Comparator.comparingInt((Show s) -> -s.published));
			else all.sort(Comparator.comparingLong((Show s) -> st.start(st.upcoming(s).get(0))));
			int cur = q.i("currentPage", 0);
			return obj("currentPage", cur, "totalCount", all.size(), "showList", beans(st, State.page(all, cur, q.i("pageCount", 10))));
		});
		r.put("searchShowList.json", q -> {
			String key = q.s("searchTest");
			List<Show> all = new ArrayList<>();
			for (Show s : st.shows.values()) {
				Venue v = st.venue(s);
				String text = s.title + " " + v.name + " " + v.city + " " + category(st, s.category) + " " + s.oneWord;
				if (!key.isEmpty() && text.contains(key) && st.inCity(s, q.s("cityName")) && !st.upcoming(s).isEmpty()) all.add(s);
			}
			int cur = q.i("currentPage", 0);
			return obj("currentPage", cur, "totalCount", all.size(), "showList", beans(st, State.page(all, cur, q.i("pageCount", 10))));
		});
		r.put("getKeywordsList.json", q -> {
			List<Object> list = new ArrayList<>();
			for (String k : st.seed.keywords) list.add(obj("keywords", k));
			return obj("keywordsList", list);
		});
		r.put("getShowNearbyList.json", q -> {
			// 周边100公里内有未开演场次的演出，按距离由近到远
			double lon = parse(q.s("longitude")), lat = parse(q.s("latitude"));
			TreeMap<Double, List<Show>> byDistance = new TreeMap<>();
			for (Show s : st.shows.values()) {
				Venue v = st.venue(s);
				double d = km(lat, lon, v.latitude, v.longitude);
				if (d <= 100 && !"0".equals(s.status) && !st.upcoming(s).isEmpty()) byDistance.computeIfAbsent(d, k -> new ArrayList<>()).add(s);
			}
			List<Object> list = new ArrayList<>();
			for (Map.Entry<Double, List<Show>> e : byDistance.entrySet())
				for (Show s : e.getValue()) {
					Map<String, Object> m = st.showBean(s);
					m.put("distance", String.format(Locale.ROOT, "%.2f", e.getKey()));
					list.add(m);
				}
			return obj("showList", list);
		});
		r.put("getMonthShowList.json", q -> {
			Matcher m = Pattern.compile("(\\d{4})\\D*(\\d{1,2})").matcher(q.s("month"));
			if (!m.find()) throw new Refused("月份格式不对");
			YearMonth ym = YearMonth.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
			List<Object> days = new ArrayList<>();
			for (int d = 1; d <= ym.lengthOfMonth(); d++) {
				LocalDate day = ym.atDay(d);
				List<Object> list = new ArrayList<>();
				for (Show s : onDay(st, day, q.s("cityName"))) list.add(obj("id", s.id, "newThumb", st.url(s.thumb)));
				if (!list.isEmpty())
					days.add(obj("weekday", WEEK[day.getDayOfWeek().getValue() - 1], "day", String.format("%02d-%02d", ym.getMonthValue(), d), "showList", list));
			}
			return obj("showDayList", days);
		});
		r.put("getDayShowList.json", q -> {
			LocalDate day;
			try {
				day = LocalDate.parse(q.s("date"));
			} catch (RuntimeException e) {
				throw new Refused("日期格式不对");
			}
			return obj("showList", beans(st, onDay(st, day, q.s("cityName"))));
		});
		r.put("getNewCityList.json", q -> {
			List<Object> hot = new ArrayList<>();
			Map<String, List<Object>> groups = new TreeMap<>();
			for (City c : st.seed.cities) {
				if (c.hot == 1) hot.add(obj("id", c.id, "name", c.name));
				groups.computeIfAbsent(c.inital, k -> new ArrayList<>()).add(obj("id", c.id, "name", c.name));
			}
			List<Object> initial = new ArrayList<>();
			for (Map.Entry<String, List<Object>> e : groups.entrySet()) initial.add(obj("inital", e.getKey(), "cityList", e.getValue()));
			return obj("hotCityList", hot, "initialList", initial);
		});
		r.put("getShowDetail.json", q -> {
			Show s = show(st, q.s("showId"));
			Venue v = st.venue(s);
			List<Question> asked = questions(st, s.id);
			List<Object> qs = new ArrayList<>();
			for (Question a : State.page(asked, 0, 3)) qs.add(ask(a, null));
			List<String> images = new ArrayList<>();
			for (String i : s.images) images.add(st.url(i));
			BigDecimal low = st.lowest(s), high = st.highest(s);
			Map<String, Object> m = obj("id", s.id, "title", s.title, "thumb", st.url(s.thumb), "newThumb", st.url(s.thumb),
					"poster", st.url(s.poster), "newPoster", st.url(s.poster), "oneWord", s.oneWord, "showTime", st.showTime(s),
					"stadium", v.name, "city", v.city, "address", v.address, "hotline", s.hotline, "status", st.status(s),
					"price", low.compareTo(high) == 0 ? State.plain(low) : State.plain(low) + "-" + State.plain(high),
					"orgName", s.orgName, "orgWebsite", s.orgWebsite, "description", s.description,
					"descriptionImages", images, "newDescriptionImages", images,
					"latitude", String.valueOf(v.latitude), "longitude", String.valueOf(v.longitude),
					"isCollected", st.collections.contains(q.s("userId") + ":" + s.id) ? "1" : "0",
					"isOpen", s.isOpen, "chooseSeat", s.chooseSeat, "hasInvoice", s.hasInvoice, "invoiceAddress", s.invoiceAddress,
					"businessHours", s.businessHours, "hasStudentTicket", s.hasStudentTicket, "isRobTicket", s.isRobTicket,
					"robDesc", s.robDesc, "canRobTicket", st.canRob(s), "questionList", qs, "countQuestion", asked.size());
			if (s.robTicketStart != null) m.put("startRobTicket", State.fmt(st.t0 + s.robTicketStart * 3600000L, "yyyy-MM-dd HH:mm"));
			return m;
		});
		r.put("ifStartRobTicket.json", q -> obj("canRobTicket", st.canRob(show(st, q.s("showId")))));
		r.put("helpList.json", q -> st.seed.help);
		r.put("getpayArray.json", q -> {
			List<Object> list = new ArrayList<>();
			for (PayWay p : st.seed.payWays) list.add(obj("name", p.name, "types", p.types, "images", st.url(p.image), "remark", p.remark));
			return obj("payArray", list);
		});
		r.put("getProvinceList.json", q -> {
			List<Object> list = new ArrayList<>();
			for (Region p : st.seed.regions) list.add(obj("id", p.id, "name", p.name));
			return obj("provinceList", list);
		});
		r.put("getAreaList.json", q -> {
			Region p = find(st.seed.regions, q.s("provinceId"));
			List<Region> level = q.s("cityId").isEmpty() ? p.sub : find(p.sub, q.s("cityId")).sub;
			List<Object> list = new ArrayList<>();
			for (Region a : level) list.add(obj("id", a.id, "name", a.name, "express", a.express));
			return obj("areaList", list);
		});
		r.put("getExpressFeeByArea.json", q -> {
			Show s = show(st, q.s("showId"));
			Region d = find(find(find(st.seed.regions, q.s("provinceId")).sub, q.s("cityId")).sub, q.s("countryId"));
			return obj("expressFee", "2".equals(s.expressType) ? new BigDecimal(d.express) : BigDecimal.ZERO);
		});
		r.put("getShowOrderInfo.json", q -> {
			Show s = show(st, q.s("showId"));
			List<Object> dates = new ArrayList<>();
			for (Round d : s.rounds) {
				List<Object> ps = new ArrayList<>();
				for (Price p : s.prices)
					ps.add(obj("id", p.id, "name", p.name, "price", p.price, "num", st.left(d, p), "isPackage", p.isPackage,
							"packagePrice", p.packagePrice, "packageNum", p.packageNum, "isStudent", p.isStudent));
				dates.add(obj("id", d.id, "startDate", st.startDate(d), "isExpire", st.expired(d) ? "1" : "0", "pricelist", ps));
			}
			return obj("id", s.id, "title", s.title, "thumb", st.url(s.thumb), "newThumb", st.url(s.thumb), "stadium", st.venue(s).name,
					"address", st.venue(s).address, "buyNumLimit", s.buyNumLimit, "moreIdcards", s.moreIdcards, "idcardTickets", s.idcardTickets,
					"expressType", s.expressType, "ticketTypes", s.ticketTypes, "startDateList", dates);
		});
		r.put("getShowRound.json", q -> {
			List<Object> list = new ArrayList<>();
			for (Round d : show(st, q.s("id")).rounds)
				list.add(obj("showRoundId", d.id, "startDate", st.startDate(d), "buyNumLimit", String.valueOf(st.roundShow.get(d).buyNumLimit),
						"isExpire", st.expired(d) ? 1 : 0));
			return obj("showRoundList", list);
		});
		r.put("getShowRoundArea.json", q -> areaReply(st, st.rounds.get(q.s("id"))));
		r.put("getShowRoundAreaByOrderNo.json", q -> areaReply(st, st.rounds.get(q.order(q.tokenUser(), q.s("orderNo")).roundId)));
		r.put("getShowRoundSeat.json", q -> {
			// showRoundId 总是空的：座位图只凭全局唯一的 areaId 找；带 orderNo（抢票选座）时只有该单的票价可选
			Area a = st.areas.get(q.i("areaId", -1));
			if (a == null) throw new Refused("区域不存在");
			Order o = q.s("orderNo").isEmpty() ? null : st.orderByNo(q.s("orderNo"));
			List<Object> rows = new ArrayList<>();
			for (int x = 0; x < a.rows; x++) {
				List<Object> row = new ArrayList<>();
				for (int y = 0; y < a.cols; y++) {
					Seat s = st.seats.get(a.id * 1000 + x * 50 + y);
					Price p = st.prices.get(a.priceId);
					int status = o != null && s.status == 1 && !o.priceId.equals(p.id) ? 4 : s.status;
					row.add(obj("seatId", s.id, "rowX", x, "rowY", y, "seatName", seatName(s), "priceId", Integer.parseInt(p.id),
							"priceName", p.name, "price", p.price, "isPackage", p.isPackage, "packagePrice", p.packagePrice,
							"packageNum", p.packageNum, "status", status, "color", p.color, "areaId", a.id, "areaName", a.name));
				}
				rows.add(obj("rowX", x, "rowSeatList", row));
			}
			return obj("rowMax", a.rows, "colMax", a.cols, "seatList", rows);
		});
	}

	static String seatName(Seat s) { return s.area.name + (s.row + 1) + "排" + (s.col + 1) + "座"; }

	static Show show(State st, String id) {
		Show s = st.shows.get(id);
		if (s == null) throw new Refused("演出不存在");
		return s;
	}

	static List<Object> beans(State st, List<Show> shows) {
		List<Object> list = new ArrayList<>();
		for (Show s : shows) list.add(st.showBean(s));
		return list;
	}

	static String category(State st, int id) {
		for (Category c : st.seed.categories) if (c.id == id) return c.name;
		return "";
	}

	static List<Question> questions(State st, String showId) {
		List<Question> list = new ArrayList<>();
		for (Question a : st.questions) if (a.showId.equals(showId)) list.add(0, a);
		return list;
	}

	static Map<String, Object> ask(Question a, String showName) {
		Map<String, Object> m = obj("question", a.question, "questionTime", State.fmt(a.time, "yyyy-MM-dd HH:mm"), "answer", a.answer,
				"answerTime", a.answer.isEmpty() ? "" : State.fmt(a.answerTime, "yyyy-MM-dd HH:mm"));
		if (showName != null) m.put("showName", showName);
		return m;
	}

	static Region find(List<Region> list, String id) {
		for (Region r : list) if (r.id.equals(id)) return r;
		throw new Refused("地区不存在");
	}

	/** 时间筛选（R.array.info_type_time 的下标）：0全部 1今天 2明天 3本周末 4一周内 5一个月内 */
	static boolean inDuration(State st, Show s, int duration) {
		if (st.upcoming(s).isEmpty()) return false;
		LocalDate today = LocalDate.now();
		for (Round r : st.upcoming(s)) {
			LocalDate d = st.day0.plusDays(r.day);
			boolean ok;
			switch (duration) {
			case 1: ok = d.equals(today); break;
			case 2: ok = d.equals(today.plusDays(1)); break;
			case 3:
				LocalDate sat = today.getDayOfWeek() == DayOfWeek.SUNDAY ? today.minusDays(1) : today.plusDays(DayOfWeek.SATURDAY.getValue() - today.getDayOfWeek().getValue());
				ok = d.equals(sat) || d.equals(sat.plusDays(1));
				break;
			case 4: ok = d.isBefore(today.plusDays(7)); break;
			case 5: ok = d.isBefore(today.plusDays(30)); break;
			default: ok = true;
			}
			if (ok) return true;
		}
		return false;
	}

	static List<Show> onDay(State st, LocalDate day, String city) {
		Set<Show> set = new LinkedHashSet<>();
		for (Show s : st.shows.values())
			for (Round r : s.rounds)
				if (st.day0.plusDays(r.day).equals(day) && !"0".equals(s.status) && st.inCity(s, city)) set.add(s);
		return new ArrayList<>(set);
	}

	static Map<String, Object> areaReply(State st, Round round) {
		Show s = round == null ? null : st.roundShow.get(round);
		if (s == null || !st.seated(s)) throw new Refused("该场次不能选座");
		StringBuilder html = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head>"
				+ "<body style=\"margin:0;text-align:center;font-size:14px\"><div style=\"margin:8px;padding:10px;background:#666;color:#fff\">舞台</div>");
		Map<String, Price> used = new LinkedHashMap<>();
		for (Area a : st.areas.values()) {
			if (a.round != round) continue;
			Price p = st.prices.get(a.priceId);
			used.put(p.id, p);
			int free = 0;
			for (Seat seat : st.seats.values()) if (seat.area == a && seat.status == 1) free++;
			html.append("<div onclick=\"openSeatPage(").append(a.id).append(")\" style=\"margin:8px;padding:16px;color:#fff;background:")
					.append(p.color).append("\">").append(a.name).append(" ¥").append(State.plain(p.price)).append(" 余").append(free).append("</div>");
		}
		html.append("</body></html>");
		List<Object> legend = new ArrayList<>();
		for (Price p : used.values())
			legend.add(obj("color", p.color, "price", State.plain(p.price), "isPackage", p.isPackage,
					"packagePrice", "1".equals(p.isPackage) ? State.plain(p.packagePrice) : "", "packageNum", "1".equals(p.isPackage) ? String.valueOf(p.packageNum) : ""));
		return obj("areaHtml", html.toString(), "priceList", legend);
	}

	static double parse(String v) {
		try { return Double.parseDouble(v); } catch (NumberFormatException e) { return 0; }
	}

	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
