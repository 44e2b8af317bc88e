// Stand-in for the app's backend: account calls (codes, register, logins, profile, contacts, addresses, collections, questions, messages).
package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import stubserver.Model.*;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Refused;

import static stubserver.StubServer.obj;

final class AccountApi {

	static void register(Map<String, Handler> r, State st) {
		r.put("checkUserName.json", q -> {
			if (st.userByName(q.s("username")) != null) throw new Refused(("1".equals(q.s("type")) ? "该邮箱" : "该手机号") + "已注册");
			return obj("username", q.s("username"));
		});
		r.put("getVerificationCode.json", q -> obj("code", newCode(st, q.s("mobile"))));
		r.put("getCodeByNoticeMobile.json", q -> obj("code", newCode(st, q.s("noticeMobile"))));
		r.put("qlVerificationCode.json", q -> {
			newCode(st, q.s("mobile")); // 快捷登录的验证码只发短信，由 quickLogin 在服务端核对
			return obj("mobile", q.s("mobile"));
		});
		r.put("forgetPassword.json", q -> {
			if (st.userByName(q.s("username")) == null) throw new Refused("用户不存在");
			return obj("code", newCode(st, q.s("username")));
		});
		r.put("register.json", q -> {
			String name = q.s("username");
			if (name.isEmpty()) throw new Refused("请输入手机号");
			if (st.userByName(name) != null) throw new Refused("该账号已注册");
			if (q.s("password").length() < 6) throw new Refused("密码至少6位");
			User u = st.newUser(name);
			if ("1".equals(q.s("type"))) u.email = name;
			else u.mobile = name;
			u.password = q.s("password");
			return obj("id", u.id, "username", u.username);
		});
		r.put("pnoneLogin.json", q -> {
			User u = st.userByName(q.s("username"));
			if (u == null) throw new Refused("用户不存在");
			if (!State.passwordOk(u, q.s("password"))) throw new Refused("密码错误");
			return st.userJson(u, st.login(u));
		});
		r.put("registerThird.json", q -> {
			String from = q.s("appFrom"), uid = q.s("uniqueId");
			if (uid.isEmpty() || from.isEmpty()) throw new Refused("第三方账号信息不全");
			User u = null;
			for (User x : st.users.values()) if (from.equals(x.appFrom) && uid.equals(x.uniqueId)) u = x;
			if (u == null) {
				u = st.newUser(from + "_" + uid);
				u.appFrom = from;
				u.uniqueId = uid;
			}
			if (!q.s("nickname").isEmpty()) u.nickname = q.s("nickname");
			if (!q.s("sex").isEmpty()) u.sex = q.s("sex");
			return st.userJson(u, st.login(u));
		});
		r.put("quickLogin.json", q -> {
			String mobile = q.s("mobile");
			if (mobile.isEmpty() || !q.s("verificationCode").equals(st.codes.get(mobile))) throw new Refused("验证码错误");
			User u = st.userByName(mobile);
			if (u == null) {
				u = st.newUser(mobile);
				u.mobile = mobile;
			}
			return st.userJson(u, st.login(u));
		});
		r.put("resetPassword.json", q -> {
			User u = st.userByName(q.s("username"));
			if (u == null) throw new Refused("用户不存在");
			if (q.s("newpassword").isEmpty()) throw new Refused("请输入新密码");
			u.password = q.s("newpassword");
			return obj("id", u.id);
		});
		r.put("updateInfo.json", q -> {
			User u = q.user("id");
			if (q.p.containsKey("sex")) u.sex = q.s("sex");
			if (q.p.containsKey("idcard")) u.idcard = q.s("idcard");
			if (q.p.containsKey("birthday")) u.birthday = q.s("birthday");
			if (q.p.containsKey("email")) u.email = q.s("email");
			if (q.p.containsKey("realname")) u.realname = q.s("realname");
			if (q.p.containsKey("mobile")) u.mobile = q.s("mobile");
			if (q.p.containsKey("nickname")) u.nickname = q.s("nickname");
			if (q.p.containsKey("school")) u.school = q.s("school");
			if (q.p.containsKey("studentCard")) u.studentCard = q.s("studentCard");
			return st.userJson(u, q.token);
		});

		// ---- 常用联系人（id 在 listUserIdCard/addIdCard 里是用户id，在修改/删除里是联系人id） ----
		r.put("listUserIdCard.json", q -> {
			User u = q.user("id");
			List<Object> list = new ArrayList<>();
			list.add(obj("id", u.id, "realname", u.realname, "idcard", u.idcard, "owenerFlag", "1", "mobile", u.mobile, "school", u.school,
					"studentCard", u.studentCard, "hasStudentTicket", u.studentCard.isEmpty() ? "0" : "1"));
			for (Contact c : st.contacts)
				if (c.userId.equals(u.id))
					list.add(obj("id", c.id, "realname", c.realname, "idcard", c.idcard, "owenerFlag", "0", "mobile", "", "school", c.school,
							"studentCard", c.studentCard, "hasStudentTicket", c.studentCard.isEmpty() ? "0" : "1"));
			Address a = defaultAddress(st, u);
			return obj("memberContactList", list, "invoiceMessage", obj("invoiceCompany", st.lastInvoice.getOrDefault(u.id, ""),
					"consignee", a == null ? "" : a.realname, "consigneeMobile", a == null ? "" : a.mobile, "consigneeAddress", a == null ? "" : full(st, a)));
		});
		r.put("addIdCard.json", q -> {
			User u = q.user("id");
			if (q.s("realname").isEmpty() || q.s("idcard").isEmpty()) throw new Refused("请填写姓名和证件号");
			boolean dup = q.s("idcard").equalsIgnoreCase(u.idcard);
			for (Contact c : st.contacts) dup |= c.userId.equals(u.id) && c.idcard.equalsIgnoreCase(q.s("idcard"));
			if (dup) throw new Refused("该证件号已添加");
			Contact c = new Contact();
			c.id = st.newId(); c.userId = u.id;
			fill(c, q);
			st.contacts.add(c);
			return obj("id", c.id);
		});
		r.put("updataOtherUserInfo.json", q -> {
			Contact c = contact(st, q.user(), q.s("id"));
			fill(c, q);
			return obj("id", c.id);
		});
		r.put("deleteIdCard.json", q -> {
			st.contacts.remove(contact(st, q.user(), q.s("id")));
			return obj("id", q.s("id"));
		});

		// ---- 收货地址（只凭 hm_token 认用户） ----
		r.put("myAddressList.json", q -> {
			User u = q.tokenUser();
			List<Object> list = new ArrayList<>();
			for (Address a : st.addresses) {
				if (!a.userId.equals(u.id)) continue;
				Region[] p = path(st, a.areaId);
				list.add(obj("id", a.id, "realname", a.realname, "mobile", a.mobile, "address", a.address, "fullAddress", full(st, a),
						"isDefault", a.isDefault ? "1" : "0", "provinceId", p[0].id, "provinceName", p[0].name, "cityId", p[1].id,
						"cityName", p[1].name, "countryId", p[2].id, "countryName", p[2].name));
			}
			return obj("myAddressList", list);
		});
		r.put("addMyAddress.json", q -> {
			User u = q.tokenUser();
			path(st, q.s("areaId"));
			if (q.s("realname").isEmpty() || q.s("mobile").isEmpty() || q.s("address").isEmpty()) throw new Refused("请填写收货人、电话和详细地址");
			Address a = q.s("id").isEmpty() ? null : address(st, u, q.s("id"));
			if (a == null) {
				a = new Address();
				a.id = st.newId(); a.userId = u.id;
				a.isDefault = defaultAddress(st, u) == null;
				st.addresses.add(a);
			}
			a.realname = q.s("realname"); a.mobile = q.s("mobile"); a.address = q.s("address"); a.areaId = q.s("areaId");
			if ("1".equals(q.s("isDefault"))) makeDefault(st, a);
			return obj("id", a.id);
		});
		r.put("deleteMyAddress.json", q -> {
			User u = q.tokenUser();
			Address a = address(st, u, q.s("id"));
			st.addresses.remove(a);
			if (a.isDefault)
				for (Address b : st.addresses)
					if (b.userId.equals(u.id)) { b.isDefault = true; break; }
			return obj("id", a.id);
		});
		r.put("setAddressDefault.json", q -> {
			makeDefault(st, address(st, q.tokenUser(), q.s("id")));
			return obj("id", q.s("id"));
		});

		// ---- 收藏 ----
		r.put("collectShow.json", q -> {
			String key = q.user().id + ":" + CatalogApi.show(st, q.s("showId")).id;
			if (!st.collections.contains(key)) st.collections.add(key);
			return obj("showId", q.s("showId"), "isCollected", "1");
		});
		r.put("cancelCollectShow.json", q -> {
			st.collections.remove(q.user().id + ":" + q.s("showId"));
			return obj("showId", q.s("showId"), "isCollected", "0");
		});
		r.put("queryCollection.json", q -> {
			String prefix = q.user().id + ":";
			List<Object> list = new ArrayList<>();
			for (String key : st.collections)
				if (key.startsWith(prefix)) list.add(0, st.showBean(st.shows.get(key.substring(prefix.length()))));
			return obj("storeList", list);
		});

		// ---- 购票答疑 ----
		r.put("addQuestion.json", q -> {
			User u = q.tokenUser();
			Show s = CatalogApi.show(st, q.s("showId"));
			if (q.s("question").isEmpty()) throw new Refused("请输入问题");
			Question a = new Question();
			a.id = st.newId(); a.userId = u.id; a.showId = s.id; a.question = q.s("question"); a.time = System.currentTimeMillis();
			st.questions.add(a);
			return obj("id", a.id);
		});
		r.put("getQuestionListByShow.json", q -> {
			int cur = q.i("currentPage", 0);
			List<Object> list = new ArrayList<>();
			for (Question a : State.page(CatalogApi.questions(st, q.s("showId")), cur, q.i("pageCount", 5))) list.add(CatalogApi.ask(a, null));
			return obj("currentPage", cur, "questionList", list);
		});
		r.put("getQuestionList.json", q -> {
			User u = q.tokenUser();
			List<Question> mine = new ArrayList<>();
			for (Question a : st.questions) if (a.userId.equals(u.id)) mine.add(0, a);
			int cur = q.i("currentPage", 0);
			List<Object> list = new ArrayList<>();
			for (Question a : State.page(mine, cur, q.i("pageCount", 5))) list.add(CatalogApi.ask(a, st.shows.get(a.showId).title));
			return obj("currentPage", cur, "showList", list);
		});

		// ---- 站内信 ----
		r.put("getMessageList.json", q -> {
			User u = q.user();
			List<Msg> mine = new ArrayList<>();
			for (Msg m : st.messages) if (m.userId.equals(u.id)) mine.add(0, m);
			int cur = q.i("currentPage", 0);
			List<Object> list = new ArrayList<>();
			for (Msg m : State.page(mine, cur, q.i("pageCount", 5))) list.add(obj("id", m.id, "time", State.fmt(m.time, "yyyy-MM-dd HH:mm"), "message", m.message));
			return obj("currentPage", cur, "messageList", list);
		});
		r.put("deleteMessage.json", q -> {
			User u = q.user();
			int n = 0;
			for (Iterator<Msg> it = st.messages.iterator(); it.hasNext();) {
				Msg m = it.next();
				if (m.userId.equals(u.id) && (q.s("id").isEmpty() || m.id.equals(q.s("id")))) { it.remove(); n++; }
			}
			if (n == 0 && !q.s("id").isEmpty()) throw new Refused("消息不存在");
			return obj("deleted", n);
		});
	}

	/** 生成6位验证码并记下（测试经 StubServer.lastCode 读取） */
	static String newCode(State st, String to) {
		if (to.isEmpty()) throw new Refused("请输入手机号或邮箱");
		String code = st.code6();
		st.codes.put(to, code);
		return code;
	}

	static void fill(Contact c, StubServer.Req q) {
		c.realname = q.s("realname"); c.idcard = q.s("idcard"); c.school = q.s("school"); c.studentCard = q.s("studentCard");
	}

	static Contact contact(State st, User u, String id) {
		for (Contact c : st.contacts) if (c.id.equals(id) && c.userId.equals(u.id)) return c;
		throw new Refused("联系人不存在");
	}

	static Address address(State st, User u, String id) {
		for (Address a : st.addresses) if (a.id.equals(id) && a.userId.equals(u.id)) return a;
		throw new Refused("地址不存在");
	}

	static Address defaultAddress(State st, User u) {
		for (Address a : st.addresses) if (a.userId.equals(u.id) && a.isDefault) return a;
		return null;
	}

	static void makeDefault(State st, Address a) {
		for (Address b : st.addresses) if (b.userId.equals(a.userId)) b.isDefault = b == a;
	}

	/** 区县id -> [省, 市, 区] */
	static Region[] path(State st, String areaId) {
		for (Region p : st.seed.regions)
			for (Region c : p.sub)
				for (Region d : c.sub)
					if (d.id.equals(areaId)) return new Region[] { p, c, d };
		throw new Refused("请选择所在地区");
	}

	static String full(State st, Address a) {
		Region[] p = path(st, a.areaId);
		return p[0].name + p[1].name + p[2].name + a.address;
	}
}
