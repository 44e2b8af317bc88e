// Stand-in for the app's backend: the catalogue loaded from the seed file and everything the calls change, in memory.
package stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubserver.Model.*;

final class State {
	static final long PAY_WINDOW = 45 * 60 * 1000L; // 未支付订单保留45分钟

	final Seed seed;
	final File dataDir;
	final long t0 = System.currentTimeMillis();
	final LocalDate day0 = LocalDate.now();
	final Random random = new Random();
	String imgBase;

	final Map<String, Show> shows = new LinkedHashMap<>();
	final Map<Integer, Venue> venues = new HashMap<>();
	final Map<String, Round> rounds = new HashMap<>();
	final Map<Round, Show> roundShow = new HashMap<>();
	final Map<String, Price> prices = new HashMap<>();
	final Map<Integer, Area> areas = new LinkedHashMap<>();
	final Map<Integer, Seat> seats = new LinkedHashMap<>();
	final Map<String, Integer> stock = new HashMap<>(); // 场次id:票价id -> 余票（不选座场次）

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> tokens = new HashMap<>();
	final Map<String, String> codes = new HashMap<>(); // 手机号/邮箱 -> 最近一次验证码
	final List<Contact> contacts = new ArrayList<>();
	final List<Address> addresses = new ArrayList<>();
	final List<String> collections = new ArrayList<>(); // userId:showId，按收藏先后
	final List<Question> questions = new ArrayList<>();
	final List<Msg> messages = new ArrayList<>();
	final List<Order> orders = new ArrayList<>();
	final Map<String, String> lastInvoice = new HashMap<>(); // userId -> 最近用过的发票抬头
	final Map<String, Integer> queues = new HashMap<>(); // showId -> 已发的排队号
	int nextId = 1000, nextTicket = 1;

	State(File dataDir) throws IOException {
		this.dataDir = dataDir;
		try (Reader in = Files.newBufferedReader(new File(dataDir, "seed.json").toPath(), StandardCharsets.UTF_8)) {
			seed = new Gson().fromJson(in, Seed.class);
		}
		for (Venue v : seed.venues) venues.put(v.id, v);
		for (Show s : seed.shows) {
			shows.put(s.id, s);
			for (Price p : s.prices) prices.put(p.id, p);
			for (Round r : s.rounds) {
				rounds.put(r.id, r);
				roundShow.put(r, s);
				for (int i = 0; i < s.areas.size(); i++) {
					AreaTpl t = s.areas.get(i);
					Area a = new Area();
					a.id = Integer.parseInt(r.id) * 10 + i + 1;
					a.name = t.name; a.priceId = t.priceId; a.rows = t.rows; a.cols = t.cols; a.round = r; a.show = s;
					areas.put(a.id, a);
					for (int x = 0; x < t.rows; x++)
						for (int y = 0; y < t.cols; y++) {
							Seat seat = new Seat();
							seat.id = a.id * 1000 + x * 50 + y; seat.row = x; seat.col = y; seat.area = a;
							seats.put(seat.id, seat);
						}
				}
				if (s.areas.isEmpty()) for (Price p : s.prices) stock.put(r.id + ":" + p.id, p.num);
			}
		}
		for (SeedQuestion q : seed.questions) {
			Question n = new Question();
			n.id = newId(); n.userId = ""; n.showId = q.showId; n.question = q.question; n.answer = q.answer;
			n.time = t0 + q.day * 86400000L; n.answerTime = n.time + 3600000L;
			questions.add(n);
		}
	}

	String newId() { return String.valueOf(++nextId); }

	String url(String file) { return file == null || file.isEmpty() ? "" : imgBase + file; }

	static String fmt(long ms, String pattern) { return new SimpleDateFormat(pattern).format(new Date(ms)); }

	static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

	static String plain(BigDecimal v) { return v.stripTrailingZeros().toPlainString(); }

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	String code6() { return String.valueOf(100000 + random.nextInt(900000)); }

	// ---------------- 演出、场次、库存 ----------------

	long start(Round r) {
		return day0.plusDays(r.day).atTime(LocalTime.parse(r.time)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	String startDate(Round r) { return fmt(start(r), "yyyy-MM-dd HH:mm"); }

	boolean expired(Round r) { return start(r) < System.currentTimeMillis(); }

	List<Round> upcoming(Show s) {
		List<Round> list = new ArrayList<>();
		for (Round r : s.rounds) if (!expired(r)) list.add(r);
		return list;
	}

	Venue venue(Show s) { return venues.get(s.venue); }

	boolean seated(Show s) { return !s.areas.isEmpty(); }

	/** 某场次某票价的余票：选座场次数空闲座位，否则看库存 */
	int left(Round r, Price p) {
		if (!seated(roundShow.get(r))) return stock.getOrDefault(r.id + ":" + p.id, 0);
		int n = 0;
		for (Seat s : seats.values()) if (s.area.round == r && s.area.priceId.equals(p.id) && s.status == 1) n++;
		return n;
	}

	/** 种子里在售的演出若所有未开演场次都没票了，就是售罄 */
	String status(Show s) {
		if (!"1".equals(s.status)) return s.status;
		for (Round r : upcoming(s)) for (Price p : s.prices) if (left(r, p) > 0) return "1";
		return "2";
	}

	/** 抢票阶段：0未开始 1进行中 2已结束 */
	String canRob(Show s) {
		if (s.robTicketStart == null) return "0";
		long now = System.currentTimeMillis();
		return now < t0 + s.robTicketStart * 3600000L ? "0" : now > t0 + s.robTicketEnd * 3600000L ? "2" : "1";
	}

	long robSeatStart(Show s) { return t0 + (s.robSeatStart == null ? 0 : s.robSeatStart) * 3600000L; }

	long robSeatEnd(Show s) { return t0 + (s.robSeatEnd == null ? 0 : s.robSeatEnd) * 3600000L; }

	BigDecimal lowest(Show s) {
		BigDecimal min = null;
		for (Price p : s.prices) if (min == null || p.price.compareTo(min) < 0) min = p.price;
		return min == null ? BigDecimal.ZERO : min;
	}

	BigDecimal highest(Show s) {
		BigDecimal max = BigDecimal.ZERO;
		for (Price p : s.prices) if (p.price.compareTo(max) > 0) max = p.price;
		return max;
	}

	String showTime(Show s) {
		List<Round> list = upcoming(s).isEmpty() ? s.rounds : upcoming(s);
		if (list.isEmpty()) return "";
		String first = fmt(start(list.get(0)), "yyyy.MM.dd"), last = fmt(start(list.get(list.size() - 1)), "yyyy.MM.dd");
		return list.size() == 1 ? startDate(list.get(0)) : first.equals(last) ? first : first + "-" + last;
	}

	/** 列表里的一条演出（ShowBean） */
	Map<String, Object> showBean(Show s) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", s.id);
		m.put("title", s.title);
		m.put("thumb", url(s.thumb));
		m.put("newThumb", url(s.thumb));
		m.put("city", venue(s).city);
		m.put("stadium", venue(s).name);
		m.put("showTime", showTime(s));
		m.put("lowestPrice", plain(lowest(s)));
		m.put("status", status(s));
		m.put("isOpen", s.isOpen);
		m.put("chooseSeat", s.chooseSeat);
		m.put("isRobTicket", s.isRobTicket);
		m.put("robDesc", s.robDesc);
		m.put("isNearby", s.isNearby);
		m.put("hasStudentTicket", s.hasStudentTicket);
		return m;
	}

	/** 城市名为空或“全国”时不过滤；“北京市”与“北京”视为同一城市 */
	boolean inCity(Show s, String city) {
		if (city == null || city.isEmpty() || city.equals("全国")) return true;
		String c = venue(s).city;
		return city.equals(c) || city.equals(c + "市");
	}

	/** 票价按套票计：满packageNum张按套票价，余下按单价 */
	static BigDecimal amount(Price p, int n) {
		if ("1".equals(p.isPackage) && p.packageNum > 0 && n >= p.packageNum)
			return p.packagePrice.multiply(BigDecimal.valueOf(n / p.packageNum)).add(p.price.multiply(BigDecimal.valueOf(n % p.packageNum)));
		return p.price.multiply(BigDecimal.valueOf(n));
	}

	static <T> List<T> page(List<T> all, int current, int size) {
		int from = Math.max(0, current) * Math.max(1, size);
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	// ---------------- 用户 ----------------

	User userByName(String name) {
		if (name == null || name.isEmpty()) return null;
		for (User u : users.values()) if (name.equals(u.username) || name.equals(u.mobile) || name.equals(u.email)) return u;
		return null;
	}

	/**
	 * 密码按收到的原样保存（注册、修改密码送明文，找回密码送MD5小写十六进制）。
	 * 登录送明文：与保存值相同，或其MD5与保存值相同（不分大小写）即通过。
	 */
	static boolean passwordOk(User u, String plain) {
		return !u.password.isEmpty() && (u.password.equals(plain) || u.password.equalsIgnoreCase(md5(plain)));
	}

	User newUser(String username) {
		User u = new User();
		u.id = newId();
		u.username = username;
		u.nickname = username;
		users.put(u.id, u);
		message(u.id, "欢迎注册，您的账号 " + username + " 已开通。");
		return u;
	}

	String login(User u) {
		String token = md5(u.id + ":" + System.nanoTime() + ":" + random.nextLong());
		tokens.put(token, u.id);
		return token;
	}

	Map<String, Object> userJson(User u, String token) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", u.id);
		m.put("hm_token", token == null ? "" : token);
		for (String[] kv : new String[][] { { "username", u.username }, { "nickname", u.nickname }, { "realname", u.realname },
				{ "idcard", u.idcard }, { "mobile", u.mobile }, { "email", u.email }, { "sex", u.sex }, { "birthday", u.birthday },
				{ "school", u.school }, { "studentCard", u.studentCard }, { "appFrom", u.appFrom } })
			m.put(kv[0], kv[1]);
		m.put("point", String.valueOf(u.point));
		return m;
	}

	void message(String userId, String text) {
		Msg m = new Msg();
		m.id = newId(); m.userId = userId; m.message = text; m.time = System.currentTimeMillis();
		messages.add(m);
	}

	// ---------------- 订单 ----------------

	Order orderById(String id) {
		for (Order o : orders) if (o.id.equals(id)) return o;
		return null;
	}

	Order orderByNo(String no) {
		for (Order o : orders) if (o.orderNo.equals(no)) return o;
		return null;
	}

	long countdown(Order o) { return Math.max(0, (o.created + PAY_WINDOW - System.currentTimeMillis()) / 1000); }

	/** 每次请求前：超过支付时限的未付订单作废并放回库存 */
	void sweep() {
		for (Order o : orders)
			if (o.status == 0 && System.currentTimeMillis() >= o.created + PAY_WINDOW) {
				o.status = 2;
				release(o);
				message(o.userId, "订单 " + o.orderNo + " 超过" + PAY_WINDOW / 60000 + "分钟未支付，已失效。");
			}
	}

	/** 放回订单占用的座位或票数 */
	void release(Order o) {
		boolean anySeat = false;
		for (Buyer b : o.buyers)
			if (b.seatRef != null) {
				if (b.seatRef.status == 3) b.seatRef.status = 1;
				b.seatRef = null; // 座位名留在订单里备查
				anySeat = true;
			}
		if (!anySeat && !o.grab) for (Buyer b : o.buyers) stock.merge(o.roundId + ":" + b.priceId, 1, Integer::sum);
	}

	/** 支付通知到达：标为已付、出票、抢票单发排队号、加积分、写站内信 */
	void pay(Order o) {
		if (o.status == 1) return;
		if (o.status != 0) throw new StubServer.Refused("订单" + (o.status == 2 ? "已失效" : "已取消") + "，不能支付");
		o.status = 1;
		for (Buyer b : o.buyers) {
			b.ticketNo = "TK" + fmt(System.currentTimeMillis(), "yyMMdd") + String.format("%06d", nextTicket++);
			if (b.seatRef != null) b.seatRef.status = 2;
		}
		if (o.grab) o.number = String.valueOf(queues.merge(o.showId, 1, Integer::sum));
		User u = users.get(o.userId);
		u.point += o.total.add(o.expressFee).setScale(0, RoundingMode.CEILING).intValue();
		shows.get(o.showId).sold += o.buyers.size();
		message(o.userId, "订单 " + o.orderNo + " 已支付成功，共" + o.buyers.size() + "张票"
				+ (o.grab ? "，排队号 " + o.number + "，请在选座时间内选座。" : "，可在票夹中查看。"));
	}
}
