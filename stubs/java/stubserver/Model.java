// Stand-in for the app's backend: the seed file's shapes and the records it keeps in memory.
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Model {

	/** stubs/data/seed.json as read by Gson. Days are offsets from the day the server starts, hours from its start time. */
	static class Seed {
		List<City> cities;
		List<Category> categories;
		List<String> keywords;
		String notice;
		String newestVersion;
		String upgradeInfo;
		int upgradeForce; // 1：比 newestVersion 旧的版本必须更新
		List<Poster> posters;
		List<Venue> venues;
		List<Show> shows;
		List<PayWay> payWays;
		List<HelpGroup> help;
		List<Region> regions;
		List<SeedQuestion> questions;
		Map<String, String> wxpay;
	}

	static class City { int id; String name; String inital; int hot; }

	static class Category { int id; String name; String image; String bg; }

	static class Poster { String showId; String image; String title; }

	static class Venue { int id; String name; String city; String address; double latitude; double longitude; }

	static class PayWay { String name; String types; String image; String remark; }

	static class HelpGroup { String name; List<Map<String, String>> helps; }

	/** 省/市/区三级，区带快递费 */
	static class Region { String id; String name; String express = ""; List<Region> sub = new ArrayList<>(); }

	static class SeedQuestion { String showId; String question; String answer; int day; }

	static class Price {
		String id;
		String name;
		BigDecimal price;
		String color;
		String isPackage = "0";
		BigDecimal packagePrice = BigDecimal.ZERO;
		int packageNum;
		String isStudent = "0";
		int num; // 不选座场次每场的票数
	}

	/** 选座演出每个场次按此模板生成区域，区域id = 场次id*10+序号 */
	static class AreaTpl { String name; String priceId; int rows; int cols; }

	static class Round { String id; int day; String time; }

	static class Show {
		String id, title, status, chooseSeat = "0", isOpen = "1", isRobTicket = "0", robDesc = "";
		String hasStudentTicket = "0", isNearby = "0", hasInvoice = "0", invoiceAddress = "", businessHours = "";
		String expressType = "1", ticketTypes = "1", oneWord = "", hotline = "", orgName = "", orgWebsite = "";
		String description = "", thumb, poster;
		int category, venue, buyNumLimit = 6, moreIdcards = 1, idcardTickets = 1, recommend, published, sold;
		Integer robTicketStart, robTicketEnd, robSeatStart, robSeatEnd;
		List<String> images = new ArrayList<>();
		List<Price> prices = new ArrayList<>();
		List<AreaTpl> areas = new ArrayList<>();
		List<Round> rounds = new ArrayList<>();
	}

	/** 一个场次里的区域（由模板生成） */
	static class Area { int id; String name; String priceId; int rows; int cols; Round round; Show show; }

	static class Seat { int id; int row; int col; Area area; int status = 1; } // 1空闲 3锁定 2已售

	static class User {
		String id, username, password = "", nickname = "", realname = "", idcard = "", mobile = "", email = "";
		String sex = "", birthday = "", school = "", studentCard = "", appFrom, uniqueId;
		int point;
	}

	static class Contact { String id, userId, realname, idcard, school = "", studentCard = ""; }

	static class Address { String id, userId, realname, mobile, address, areaId; boolean isDefault; }

	static class Question { String id, userId, showId, question, answer = ""; long time, answerTime; }

	static class Msg { String id, userId, message; long time; }

	/** 订单里的一张票 */
	static class Buyer { String realname, idcard, priceId, seat = "", ticketNo = ""; Seat seatRef; }

	static class Order {
		String id, orderNo, userId, showId, roundId, priceId = "", paymentMethod = "", expressType = "";
		String invoiceCompany = "", consignee = "", consigneeMobile = "", consigneeAddress = "", noticeMobile = "";
		String prepayId, number = "";
		int status, ticketType, invoiceType;
		boolean grab, robbed;
		long created;
		BigDecimal original, discount, total, expressFee;
		List<Buyer> buyers = new ArrayList<>();
	}
}
