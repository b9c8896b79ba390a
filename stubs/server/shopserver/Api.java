/*
 * Part of the stand-in for the shop server (see ShopServer.java): the JSON endpoints under
 * /index.php/rest/, each doing its work on the State and answering what the app's service class
 * for that path parses.
 */
package shopserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import shopserver.ShopServer.ApiError;
import shopserver.ShopServer.Req;
import shopserver.State.CartLine;
import shopserver.State.Category;
import shopserver.State.CouponDef;
import shopserver.State.Feedback;
import shopserver.State.GiftActivity;
import shopserver.State.GiftGoods;
import shopserver.State.Goods;
import shopserver.State.Order;
import shopserver.State.OrderLine;
import shopserver.State.Payment;
import shopserver.State.Rule;
import shopserver.State.User;
import shopserver.State.UserCoupon;

final class Api {

	private static final SecureRandom RANDOM = new SecureRandom();

	private Api() {
	}

	/** The whole reply body for a /index.php/rest/ request. */
	static String answer(State s, Req req) {
		Integer uid = s.sessions.get(req.sessionId);
		req.user = uid == null ? null : s.user(uid);
		String route = req.path.substring("/index.php/rest/".length());
		if (route.endsWith("/")) {
			route = route.substring(0, route.length() - 1);
		}
		if (route.equals("cantin/pay/notify")) {
			return payNotify(s, req);
		}
		int code = 0;
		String msg = "操作成功";
		Object data;
		try {
			data = route(s, req, route);
		} catch (ApiError e) {
			code = e.code;
			msg = e.getMessage();
			data = Json.obj();
		}
		return Json.write(Json.obj("err_code", code, "err_msg", msg, "data", data));
	}

	private static Map<String, Object> route(State s, Req req, String route) {
		switch (route) {
		case "cantin/user/login":
			return login(s, req);
		case "cantin/user/regist":
			return "send_verify_code".equals(req.str2("act")) ? sendVerifyCode(s, req) : register(s, req);
		case "cantin/user/get_user_info":
			return Json.obj("user", userJson(need(req), req.sessionId));
		case "cantin/user/update":
			return updateUser(s, req);
		case "cantin/user/change_password":
			return changePassword(s, req);
		case "app/get_last_version":
			return version(s, req);
		case "app/get_new_notice":
			return notice(s);
		case "app/get_advert":
			return adverts(s, req);
		case "app/feedback":
			return feedback(s, req);
		case "activity/get_activity_list":
			return events(s, req);
		case "activity/get_gift_activity":
			return giftActivity(s, need(req));
		case "goods/search":
			return search(s, req);
		case "goods/special_offer_goods":
			return specialOffers(s, req);
		case "goods/get_often_goods":
			return oftenGoods(s, req);
		case "goods/update_goods_browse":
			return browseGoods(s, req);
		case "goods/get_category":
			return categories(s, req);
		case "goods/get_search_history":
			return searchHistory(s, req);
		case "goods/clear_search_history":
			return clearHistory(s, req);
		case "cantin/shopping_car/goods":
			return cartGoods(s, req);
		case "cantin/shopping_car/count":
			return Json.obj("count", s.cartOf(need(req).id).size());
		case "cantin/shopping_car/add_goods":
			return addToCart(s, req);
		case "cantin/shopping_car/update_goods":
			return updateCart(s, req);
		case "cantin/shopping_car/delete_goods":
			return deleteFromCart(s, req);
		case "cantin/order/to_shopping_car":
			return orderToCart(s, req);
		case "cantin/order/get_distribution_time":
			return distributionTimes(s);
		case "cantin/order/submit":
			return submit(s, req);
		case "cantin/order/browse":
			return browseOrders(s, req);
		case "cantin/order/get_wait_pay_orders":
			return waitPay(s, req);
		case "cantin/order/get_sales_order":
			return salesOrder(s, req);
		case "cantin/order/cancel":
			return cancel(s, req);
		case "cantin/order/confirm_recv":
			return confirmReceipt(s, req);
		case "cantin/order/pay_info_callback":
			return payInfo(s, req);
		case "cantin/order/pay_callback":
			return payCallback(s, req);
		case "cantin/order/order_batch_pay":
			return batchPay(s, req);
		case "cantin/order/get_feedback":
			return orderFeedback(s, req);
		case "cantin/order/save_feedback":
			return saveOrderFeedback(s, req);
		case "cantin/coupon/get_coupon_list":
			return coupons(s, req, false);
		case "cantin/coupon/get_usable_coupon_list":
			return coupons(s, req, true);
		default:
			throw new ApiError(404, "接口不存在: " + route);
		}
	}

	// ---- helpers ----

	private static User need(Req req) {
		if (req.user == null) {
			throw new ApiError(4, "请先登录");
		}
		return req.user;
	}

	private static ApiError fail(String message) {
		return new ApiError(1, message);
	}

	private static <T> List<T> page(List<T> list, int pageNo, int pageSize) {
		if (pageSize <= 0) {
			pageSize = 20;
		}
		if (pageNo < 0) {
			pageNo = 0;
		}
		long from = (long) pageNo * pageSize;
		if (from >= list.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(list.subList((int) from, (int) Math.min(list.size(), from + pageSize)));
	}

	private static String url(String path) {
		return path.startsWith("http") ? path : ShopServer.BASE + path;
	}

	private static String randomId(int length) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private static List<Integer> idList(String text) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String p : text.split(",")) {
			if (!p.trim().isEmpty()) {
				try {
					ids.add(Integer.parseInt(p.trim()));
				} catch (NumberFormatException e) {
					throw fail("参数错误: " + text);
				}
			}
		}
		return ids;
	}

	/** "goodsId:qty,goodsId:qty" into an ordered map. */
	private static Map<Integer, Integer> pairs(String text) {
		Map<Integer, Integer> m = new LinkedHashMap<Integer, Integer>();
		for (String p : text.split(",")) {
			String t = p.trim();
			if (t.isEmpty()) {
				continue;
			}
			String[] kv = t.split(":");
			try {
				m.put(Integer.parseInt(kv[0].trim()), kv.length > 1 ? Integer.parseInt(kv[1].trim()) : 0);
			} catch (NumberFormatException e) {
				throw fail("参数错误: " + text);
			}
		}
		return m;
	}

	private static String saveUpload(State s, String kind, ShopServer.Req req, String part) {
		Multipart.FilePart f = req.files.get(part);
		if (f == null || f.data.length == 0) {
			return null;
		}
		String name = f.fileName == null ? "file" : f.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		String path = "/uploads/" + kind + "/" + s.nextId("upload") + "_" + name;
		State.Upload up = new State.Upload();
		up.contentType = f.contentType == null || f.contentType.isEmpty() ? "application/octet-stream" : f.contentType;
		up.data = f.data;
		s.uploads.put(path, up);
		return url(path);
	}

	// ---- users ----

	private static Map<String, Object> userJson(User u, String sessionId) {
		Map<String, Object> m = Json.obj("id", "" + u.id, "user_name", u.userName, "mobile", u.mobile,
				"contact_name", u.contactName, "contact_phone", u.contactPhone, "cust_name", u.custName,
				"address", u.address, "district", u.district, "is_verify", u.isVerify, "locate_x", u.lng,
				"locate_y", u.lat, "sales_name", u.salesName, "cust_photo", u.photoUrl);
		if (sessionId != null && !sessionId.isEmpty()) {
			m.put("PHPSESSID", sessionId);
		}
		return m;
	}

	private static Map<String, Object> login(State s, Req req) {
		String name = req.str2("user_name");
		String password = req.str("password");
		if (name.isEmpty() || password.isEmpty()) {
			throw fail("请输入用户名和密码");
		}
		User u = s.userByName(name);
		if (u == null || !u.password.equals(password)) {
			throw fail("用户名或密码错误");
		}
		String sid = randomId(26);
		s.sessions.put(sid, u.id);
		return Json.obj("user", userJson(u, sid));
	}

	private static boolean mobileOk(String mobile) {
		return mobile.matches("1\\d{10}");
	}

	private static Map<String, Object> sendVerifyCode(State s, Req req) {
		String name = req.str2("user_name");
		String mobile = req.str2("mobile");
		if (name.isEmpty()) {
			throw fail("请输入用户名");
		}
		if (s.userByName(name) != null) {
			throw fail("该用户名已被注册");
		}
		if (!mobileOk(mobile)) {
			throw fail("请输入正确的手机号码");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		s.verifyCodes.put(mobile, code);
		return Json.obj("user", Json.obj("user_name", name, "mobile", mobile), "verify_code", code);
	}

	private static Map<String, Object> register(State s, Req req) {
		String name = req.str2("user_name");
		String password = req.str("password");
		String mobile = req.str2("mobile");
		if (name.isEmpty() || password.isEmpty()) {
			throw fail("请输入用户名和密码");
		}
		if (s.userByName(name) != null) {
			throw fail("该用户名已被注册");
		}
		if (!mobileOk(mobile)) {
			throw fail("请输入正确的手机号码");
		}
		String code = s.verifyCodes.get(mobile);
		if (code == null || !code.equals(req.str2("verify_code"))) {
			throw fail("验证码错误");
		}
		if (req.str2("cust_name").isEmpty() || req.str2("contact_name").isEmpty() || req.str2("address").isEmpty()) {
			throw fail("请填写完整的客户资料");
		}
		s.verifyCodes.remove(mobile);
		User u = new User();
		u.id = s.nextId("user");
		u.userName = name;
		u.password = password;
		u.mobile = mobile;
		u.contactName = req.str2("contact_name");
		u.contactPhone = req.str2("contact_phone");
		u.custName = req.str2("cust_name");
		u.address = req.str2("address");
		u.district = req.str2("district");
		u.salesName = req.str2("sales_name");
		u.lng = req.str("locate_x");
		u.lat = req.str("locate_y");
		u.isVerify = "0";
		String photo = saveUpload(s, "cust_photo", req, "cust_photo");
		u.photoUrl = photo == null ? "" : photo;
		s.users.add(u);
		return Json.obj("user", userJson(u, null));
	}

	private static Map<String, Object> updateUser(State s, Req req) {
		User u = need(req);
		String id = req.str("user_id");
		if (!id.isEmpty() && !id.equals("" + u.id)) {
			throw fail("只能修改自己的资料");
		}
		String contactName = req.str2("contact_name");
		String contactPhone = req.str2("contact_phone");
		String custName = req.str2("cust_name");
		String address = req.str2("address");
		if (contactName.isEmpty() || (contactPhone.isEmpty() && req.str2("mobile").isEmpty()) || custName.isEmpty()
				|| address.isEmpty()) {
			throw fail("请填写完整的资料");
		}
		String mobile = req.str2("mobile");
		if (!mobile.isEmpty()) {
			if (!mobileOk(mobile)) {
				throw fail("请输入正确的手机号码");
			}
		}
		u.mobile = mobile;
		u.contactName = contactName;
		u.contactPhone = contactPhone;
		u.custName = custName;
		u.address = address;
		if (!req.str2("district").isEmpty()) {
			u.district = req.str2("district");
		}
		if (!req.str("locate_x").isEmpty()) {
			u.lng = req.str("locate_x");
		}
		if (!req.str("locate_y").isEmpty()) {
			u.lat = req.str("locate_y");
		}
		return Json.obj("user", userJson(u, req.sessionId));
	}

	private static Map<String, Object> changePassword(State s, Req req) {
		User u = need(req);
		String id = req.str("user_id");
		if (!id.isEmpty() && !id.equals("" + u.id)) {
			throw fail("只能修改自己的密码");
		}
		if (!u.password.equals(req.str("old_password"))) {
			throw fail("原密码错误");
		}
		String np = req.str("new_password");
		if (np.isEmpty()) {
			throw fail("新密码不能为空");
		}
		u.password = np;
		return Json.obj();
	}

	// ---- app ----

	private static Map<String, Object> version(State s, Req req) {
		String platform = req.str("platform").isEmpty() ? "android" : req.str("platform");
		String appId = req.str("app_id");
		State.Version latest = null;
		for (State.Version v : s.versions) {
			if (v.platform.equals(platform) && (appId.isEmpty() || v.appId.equals(appId))) {
				if (latest == null || v.updateTime > latest.updateTime) {
					latest = v;
				}
			}
		}
		if (latest == null) {
			return Json.obj();
		}
		return Json.obj("app", Json.obj("app_id", latest.appId, "app_name", latest.appName, "update_memo", latest.memo,
				"update_time", State.date(latest.updateTime, "yyyy-MM-dd HH:mm"), "version", latest.version,
				"platform", latest.platform, "app_url", latest.url, "forcibly", latest.forcibly ? "1" : "0"));
	}

	private static Map<String, Object> notice(State s) {
		long now = State.now();
		State.Notice latest = null;
		for (State.Notice n : s.notices) {
			if (n.start <= now && now <= n.stop && (latest == null || n.start > latest.start)) {
				latest = n;
			}
		}
		if (latest == null) {
			return Json.obj();
		}
		return Json.obj("notice", Json.obj("id", latest.id, "createTime", latest.created, "createUid", latest.createUid,
				"content", latest.content, "startTime", latest.start, "stopTime", latest.stop, "userName",
				latest.userName, "isExec", true, "staus", "1"));
	}

	private static Map<String, Object> adverts(State s, Req req) {
		List<State.Advert> list = new ArrayList<State.Advert>(s.adverts);
		list.sort(Comparator.comparingInt(a -> a.sort));
		List<Object> out = new ArrayList<Object>();
		for (State.Advert a : page(list, req.num("page_no", 0), 10)) {
			out.add(Json.obj("id", "" + a.id, "title", a.title, "src", url(a.image), "action", a.action,
					"action_data", a.actionData, "sort", "" + a.sort, "is_show", "1", "creat_time", "" + a.created,
					"creat_uid", "1", "user_name", "admin", "creat_time_txt", State.date(a.created, "yyyy-MM-dd"),
					"link_src", url(a.image), "link", a.link));
		}
		return Json.obj("advert", out, "count", list.size());
	}

	private static Map<String, Object> feedback(State s, Req req) {
		String type = req.str("type");
		String content = req.str("content");
		if (!type.matches("[1-4]")) {
			throw fail("请选择反馈类型");
		}
		if (content.isEmpty()) {
			throw fail("反馈内容不能为空");
		}
		Feedback f = new Feedback();
		f.id = s.nextId("feedback");
		f.userId = req.user == null ? 0 : req.user.id;
		f.type = type;
		f.content = content;
		f.status = "1";
		f.created = State.now();
		s.feedbacks.add(f);
		return Json.obj("id", "" + f.id);
	}

	// ---- events and gifts ----

	private static Map<String, Object> events(State s, Req req) {
		List<State.Event> list = new ArrayList<State.Event>(s.events);
		list.sort((a, b) -> Long.compare(b.start, a.start));
		long now = State.now();
		List<Object> out = new ArrayList<Object>();
		for (State.Event e : page(list, req.num("page_no", 0), 10)) {
			int status = now < e.start ? 0 : now < e.stop ? 1 : 2;
			String txt = status == 0 ? "即将开始" : status == 1 ? "正在进行" : "已结束";
			out.add(Json.obj("id", "" + e.id, "name", e.name, "start_time", State.date(e.start, "yyyy-MM-dd"),
					"stop_time", State.date(e.stop, "yyyy-MM-dd"), "status_txt", txt, "status", "" + status, "link",
					e.link, "link_src", url(e.image)));
		}
		return Json.obj("activity_list", out, "count", list.size());
	}

	private static Map<String, Object> giftGoodsJson(State s, int goodsId, int qty, boolean select) {
		Goods g = s.goods(goodsId);
		Map<String, Object> p = productJson(s, g);
		p.put("qty", qty);
		p.put("select", select ? "1" : "0");
		return p;
	}

	private static Map<String, Object> ruleJson(State s, GiftActivity a, Rule r, boolean disabled, List<Object> goodsList) {
		return Json.obj("id", "" + r.id, "name", r.name, "activity_name", a.name, "disabled", disabled ? "1" : "0",
				"need_price", State.money(r.needPrice), "select_type", r.selectType, "goods_list", goodsList);
	}

	private static Map<String, Object> giftActivity(State s, User u) {
		GiftActivity a = s.activeGiftActivity();
		if (a == null || s.cartQty(u.id).isEmpty()) {
			return Json.obj();
		}
		double total = s.cartTotal(u.id);
		List<Object> rules = new ArrayList<Object>();
		for (Rule r : a.rules) {
			List<Object> goodsList = new ArrayList<Object>();
			for (GiftGoods gg : r.gifts) {
				goodsList.add(giftGoodsJson(s, gg.goodsId, gg.qty, gg.select));
			}
			rules.add(ruleJson(s, a, r, total < r.needPrice, goodsList));
		}
		return Json.obj("activity", Json.obj("id", "" + a.id, "name", a.name, "link", a.link, "rules", rules),
				"cart_total", total);
	}

	// ---- goods ----

	static Map<String, Object> productJson(State s, Goods g) {
		boolean special = s.specialActive(g);
		return Json.obj("id", g.id, "goods_id", g.id, "goods_name", g.name, "price", State.money(g.price),
				"market_price", State.money(g.marketPrice), "unit_name", g.unit, "image_path",
				url("/images/goods/" + g.id + ".png"), "small_image_path", url("/images/goods/" + g.id + "_s.png"),
				"on_sales", g.onSales ? "1" : "0", "type_id", "" + g.typeId, "goods_describe", g.describe,
				"sales_volume", g.sales, "browse", g.browse, "is_special_offer", special ? "1" : "0",
				"special_offer_price", special ? State.money(g.specialPrice) : "", "special_offer_start",
				"" + (g.special ? g.specialStart : 0), "special_offer_end", "" + (g.special ? g.specialEnd : 0),
				"special_limit", special ? g.specialLimit : 0, "special_count", special ? g.specialRemaining() : 0,
				"qty", 0, "select", "0");
	}

	private static void sortGoods(State s, List<Goods> list, String orderBy) {
		if ("sales_volume".equals(orderBy)) {
			list.sort((a, b) -> b.sales != a.sales ? Integer.compare(b.sales, a.sales) : Integer.compare(a.id, b.id));
		} else if ("price".equals(orderBy)) {
			list.sort((a, b) -> {
				int c = Double.compare(s.effectivePrice(a), s.effectivePrice(b));
				return c != 0 ? c : Integer.compare(a.id, b.id);
			});
		} else if ("".equals(orderBy) || "default".equals(orderBy)) {
			list.sort(Comparator.comparingInt(g -> g.id));
		}
	}

	private static Map<String, Object> goodsPage(State s, List<Goods> list, Req req) {
		List<Object> out = new ArrayList<Object>();
		for (Goods g : page(list, req.num("page_no", 0), req.num("page_size", 20))) {
			out.add(productJson(s, g));
		}
		return Json.obj("goods", out, "count", list.size());
	}

	private static int typeFilter(Req req, String key) {
		return req.num(key, 0);
	}

	private static Map<String, Object> search(State s, Req req) {
		String name = req.str2("goods_name");
		int type = typeFilter(req, "type_id");
		List<Goods> list = new ArrayList<Goods>();
		for (Goods g : s.goods) {
			if (!g.onSales) {
				continue;
			}
			if (type != 0 && !s.inCategory(g.typeId, type)) {
				continue;
			}
			if (!name.isEmpty() && !g.name.toLowerCase().contains(name.toLowerCase())) {
				continue;
			}
			list.add(g);
		}
		sortGoods(s, list, req.str("order_by"));
		if (!name.isEmpty() && req.user != null) {
			State.History h = null;
			for (State.History x : s.history) {
				if (x.userId == req.user.id && x.keyword.equals(name)) {
					h = x;
				}
			}
			if (h == null) {
				h = new State.History();
				h.id = s.nextId("history");
				h.userId = req.user.id;
				h.keyword = name;
				s.history.add(h);
			}
			h.time = State.now();
		}
		return goodsPage(s, list, req);
	}

	private static Map<String, Object> specialOffers(State s, Req req) {
		int type = typeFilter(req, "index_type_id");
		List<Goods> list = new ArrayList<Goods>();
		for (Goods g : s.goods) {
			if (g.onSales && s.specialActive(g) && (type == 0 || s.inCategory(g.typeId, type))) {
				list.add(g);
			}
		}
		sortGoods(s, list, req.str("order_by"));
		// page_no is the number of goods the client already holds (an offset: 0, 20, 40...)
		int from = Math.min(list.size(), Math.max(0, req.num("page_no", 0)));
		List<Object> out = new ArrayList<Object>();
		for (Goods g : list.subList(from, Math.min(list.size(), from + req.num("page_size", 20)))) {
			out.add(productJson(s, g));
		}
		return Json.obj("goods", out, "count", list.size());
	}

	private static Map<String, Object> oftenGoods(State s, Req req) {
		User u = need(req);
		int type = typeFilter(req, "index_type_id");
		Map<Integer, Integer> bought = new LinkedHashMap<Integer, Integer>();
		for (Order o : s.ordersOf(u.id)) {
			for (OrderLine l : o.lines) {
				if (!l.gift) {
					bought.merge(l.goodsId, l.qty, Integer::sum);
				}
			}
		}
		List<Goods> list = new ArrayList<Goods>();
		for (int id : bought.keySet()) {
			Goods g = s.goods(id);
			if (g != null && g.onSales && (type == 0 || s.inCategory(g.typeId, type))) {
				list.add(g);
			}
		}
		String orderBy = req.str("order_by");
		if (orderBy.isEmpty()) {
			list.sort((a, b) -> Integer.compare(bought.get(b.id), bought.get(a.id)));
		} else {
			sortGoods(s, list, orderBy);
		}
		return goodsPage(s, list, req);
	}

	private static Map<String, Object> browseGoods(State s, Req req) {
		Goods g = s.goods(req.num("id", -1));
		if (g == null) {
			throw fail("商品不存在");
		}
		g.browse++;
		return Json.obj("browse", g.browse);
	}

	private static Map<String, Object> categories(State s, Req req) {
		int parent = req.num("parent_id", 0);
		List<Object> out = new ArrayList<Object>();
		for (Category c : s.categories) {
			if (c.pid != parent) {
				continue;
			}
			boolean hasChild = false;
			for (Category x : s.categories) {
				if (x.pid == c.id) {
					hasChild = true;
				}
			}
			out.add(Json.obj("id", c.id, "pid", c.pid, "type_name", c.name, "image_path", url(c.image), "has_child",
					hasChild ? 1 : 0));
		}
		return Json.obj("category", out);
	}

	private static Map<String, Object> searchHistory(State s, Req req) {
		User u = need(req);
		List<State.History> list = new ArrayList<State.History>();
		for (State.History h : s.history) {
			if (h.userId == u.id) {
				list.add(h);
			}
		}
		list.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Integer.compare(b.id, a.id));
		List<Object> out = new ArrayList<Object>();
		for (State.History h : page(list, req.num("page_no", 0), req.num("page_size", 20))) {
			out.add(Json.obj("id", h.id, "keyword", h.keyword, "time", h.time));
		}
		return Json.obj("history", out, "count", list.size());
	}

	private static Map<String, Object> clearHistory(State s, Req req) {
		User u = need(req);
		s.history.removeIf(h -> h.userId == u.id);
		return Json.obj();
	}

	// ---- cart ----

	private static Map<String, Object> cartSums(State s, User u) {
		return Json.obj("count", s.cartOf(u.id).size(), "total", s.cartTotal(u.id));
	}

	private static Map<String, Object> cartGoods(State s, Req req) {
		User u = need(req);
		List<Object> out = new ArrayList<Object>();
		for (CartLine c : page(s.cartOf(u.id), req.num("page_no", 0), req.num("page_size", 20))) {
			Goods g = s.goods(c.goodsId);
			Map<String, Object> p = productJson(s, g);
			p.put("id", c.id);
			p.put("qty", c.qty);
			p.put("line_total", State.round2(s.effectivePrice(g) * c.qty));
			out.add(p);
		}
		Map<String, Object> data = cartSums(s, u);
		data.put("goods", out);
		return data;
	}

	private static Map<String, Object> addToCart(State s, Req req) {
		User u = need(req);
		Goods g = s.goods(req.num("goods_id", -1));
		if (g == null) {
			throw fail("商品不存在");
		}
		if (!g.onSales) {
			throw fail("该商品已下架");
		}
		int qty = req.num("qty", 0);
		if (qty <= 0) {
			throw fail("请输入数量");
		}
		CartLine line = s.cartLine(u.id, g.id);
		int newQty = (line == null ? 0 : line.qty) + qty;
		String refusal = s.checkSpecial(u.id, g, newQty);
		if (refusal != null) {
			throw fail(refusal);
		}
		if (line == null) {
			line = new CartLine();
			line.id = s.nextId("cart");
			line.userId = u.id;
			line.goodsId = g.id;
			s.cart.add(line);
		}
		line.qty = newQty;
		return cartSums(s, u);
	}

	private static Map<String, Object> updateCart(State s, Req req) {
		User u = need(req);
		Map<Integer, Integer> update = pairs(req.str("update"));
		for (Map.Entry<Integer, Integer> e : update.entrySet()) {
			Goods g = s.goods(e.getKey());
			if (g == null) {
				throw fail("商品不存在");
			}
			int qty = Math.max(0, e.getValue());
			CartLine line = s.cartLine(u.id, g.id);
			if (line == null || qty > line.qty) {
				String refusal = s.checkSpecial(u.id, g, qty);
				if (refusal != null) {
					throw fail(refusal);
				}
			}
		}
		for (Map.Entry<Integer, Integer> e : update.entrySet()) {
			int qty = Math.max(0, e.getValue());
			CartLine line = s.cartLine(u.id, e.getKey());
			if (line == null) {
				if (qty == 0) {
					continue;
				}
				line = new CartLine();
				line.id = s.nextId("cart");
				line.userId = u.id;
				line.goodsId = e.getKey();
				s.cart.add(line);
			}
			line.qty = qty;
		}
		return cartSums(s, u);
	}

	private static Map<String, Object> deleteFromCart(State s, Req req) {
		User u = need(req);
		int id = req.num("id", -1);
		boolean removed = s.cart.removeIf(c -> c.id == id && c.userId == u.id);
		if (!removed) {
			throw fail("购物车中没有该商品");
		}
		return cartSums(s, u);
	}

	// ---- orders ----

	private static Order ownOrder(State s, User u, int id) {
		Order o = s.order(id);
		if (o == null || o.userId != u.id) {
			throw fail("订单不存在");
		}
		return o;
	}

	private static Map<String, Object> orderToCart(State s, Req req) {
		User u = need(req);
		Order o = ownOrder(s, u, req.num("sales_order_id", -1));
		if ("1".equals(req.str("empty"))) {
			s.cart.removeIf(c -> c.userId == u.id);
		}
		for (OrderLine l : o.lines) {
			Goods g = s.goods(l.goodsId);
			if (l.gift || g == null || !g.onSales || s.cartLine(u.id, g.id) != null) {
				continue;
			}
			// the app tells the user every quantity of the new cart starts at 0
			CartLine c = new CartLine();
			c.id = s.nextId("cart");
			c.userId = u.id;
			c.goodsId = g.id;
			c.qty = 0;
			s.cart.add(c);
		}
		return cartSums(s, u);
	}

	private static Map<String, Object> distributionTimes(State s) {
		List<Object> out = new ArrayList<Object>();
		for (State.DeliveryTime d : s.deliveryTimes) {
			out.add(Json.obj("id", d.id, "arrive_time", d.text));
		}
		return Json.obj("distribution_time", out);
	}

	private static Map<String, Object> submit(State s, Req req) {
		User u = need(req);
		List<Integer> goodsIds = idList(req.str("goods_ids"));
		if (goodsIds.isEmpty()) {
			throw fail("请选择要结算的商品");
		}
		State.DeliveryTime slot = null;
		for (State.DeliveryTime d : s.deliveryTimes) {
			if (d.id == req.num("distribution_time_id", -1)) {
				slot = d;
			}
		}
		if (slot == null) {
			throw fail("请选择送货时间");
		}
		List<String> remarks = Json.parseStringArray(req.params.get("remarks"));
		Map<Integer, Integer> qty = new LinkedHashMap<Integer, Integer>();
		for (int id : goodsIds) {
			CartLine c = s.cartLine(u.id, id);
			Goods g = s.goods(id);
			if (c == null || c.qty <= 0 || g == null) {
				throw fail("购物车中没有该商品或数量为0，请刷新购物车");
			}
			if (!g.onSales) {
				throw fail("商品<" + g.name + ">已下架，请从购物车中删除");
			}
			String refusal = s.checkSpecial(u.id, g, c.qty);
			if (refusal != null) {
				throw fail(refusal);
			}
			qty.put(id, c.qty);
		}
		double total = 0;
		for (Map.Entry<Integer, Integer> e : qty.entrySet()) {
			total += s.effectivePrice(s.goods(e.getKey())) * e.getValue();
		}
		total = State.round2(total);

		// gifts of the running gift activity
		Map<Integer, Integer> gifts = pairs(req.str("gifts"));
		gifts.values().removeIf(q -> q <= 0);
		GiftActivity activity = null;
		Rule rule = null;
		if (!gifts.isEmpty()) {
			activity = s.activeGiftActivity();
			if (activity == null || !req.str("activity_id").equals("" + activity.id)) {
				throw fail("满赠活动已结束");
			}
			for (Rule r : activity.rules) {
				if (req.str("rule_id").equals("" + r.id)) {
					rule = r;
				}
			}
			if (rule == null) {
				throw fail("请选择满赠规则");
			}
			if (total < rule.needPrice) {
				throw fail("订单金额未满" + State.money(rule.needPrice) + "元，不能领取该赠品");
			}
			if ("radio".equals(rule.selectType) && gifts.size() > 1) {
				throw fail("该满赠规则只能选择一种赠品");
			}
			for (Map.Entry<Integer, Integer> e : gifts.entrySet()) {
				GiftGoods allowed = null;
				for (GiftGoods gg : rule.gifts) {
					if (gg.goodsId == e.getKey()) {
						allowed = gg;
					}
				}
				if (allowed == null || e.getValue() > allowed.qty) {
					throw fail("赠品选择有误");
				}
			}
		}

		// coupon
		UserCoupon coupon = null;
		double discount = 0;
		String couponId = req.str("coupon_id");
		if (!couponId.isEmpty() && !"null".equals(couponId) && !"0".equals(couponId)) {
			try {
				coupon = s.userCoupon(Integer.parseInt(couponId));
			} catch (NumberFormatException e) {
				coupon = null;
			}
			if (coupon == null || coupon.userId != u.id) {
				throw fail("优惠券不存在");
			}
			if (coupon.status != 0) {
				throw fail("该优惠券已使用");
			}
			if (!s.couponInDate(coupon)) {
				throw fail("该优惠券不在有效期内");
			}
			CouponDef d = s.couponDef(coupon.couponId);
			if (d.exclude.contains("full_gift") && !gifts.isEmpty()) {
				throw fail("该优惠券不能与满赠活动同时使用");
			}
			if (s.couponBase(d, qty) < d.minPrice) {
				throw fail("订单中可用券商品未满" + State.money(d.minPrice) + "元，不能使用该优惠券");
			}
			discount = Math.min(d.price, total);
		}

		long now = State.now();
		Order o = new Order();
		o.id = s.nextId("order");
		o.userId = u.id;
		o.no = "SO" + State.date(now, "yyyyMMdd") + String.format("%04d", o.id);
		o.status = State.WAIT_PAY;
		o.created = now;
		o.modified = now;
		o.distributionTimeId = slot.id;
		o.arriveTime = slot.text;
		o.buyerMemo = req.str("buyer_memo");
		o.defaultMerge = req.num("default_merge", 0);
		o.discount = discount;
		int i = 0;
		for (Map.Entry<Integer, Integer> e : qty.entrySet()) {
			Goods g = s.goods(e.getKey());
			OrderLine l = new OrderLine();
			l.id = s.nextId("line");
			l.orderId = o.id;
			l.goodsId = g.id;
			l.qty = e.getValue();
			l.receiveQty = l.qty;
			l.price = s.effectivePrice(g);
			l.remark = i < remarks.size() ? remarks.get(i) : "";
			o.lines.add(l);
			if (s.specialActive(g)) {
				g.specialSold += l.qty;
			}
			g.sales += l.qty;
			i++;
		}
		for (Map.Entry<Integer, Integer> e : gifts.entrySet()) {
			OrderLine l = new OrderLine();
			l.id = s.nextId("line");
			l.orderId = o.id;
			l.goodsId = e.getKey();
			l.qty = e.getValue();
			l.receiveQty = l.qty;
			l.price = 0;
			l.gift = true;
			o.lines.add(l);
		}
		if (rule != null) {
			o.activityId = "" + activity.id;
			o.ruleId = "" + rule.id;
		}
		if (coupon != null) {
			coupon.status = 1;
			coupon.orderId = o.id;
			o.userCouponId = coupon.id;
		}
		s.orders.add(o);
		s.cart.removeIf(c -> c.userId == u.id && qty.containsKey(c.goodsId));
		return Json.obj("sales_order_id", "" + o.id, "sales_order_no", o.no, "order_total", o.orderTotal(),
				"discount", o.discount, "pay", o.owed());
	}

	private static boolean matchesFilter(Order o, String filter) {
		switch (filter) {
		case "":
			return true;
		case "wait_pay":
			// what is still due, except orders to be paid on delivery that have not arrived yet
			return !State.CLOSED.equals(o.status) && o.owed() > 0 && (State.WAIT_PAY.equals(o.status)
					|| State.RECEIVED.equals(o.status) || !"arrived".equals(o.payment));
		case "wait_send":
			return State.WAIT_CHECK.equals(o.status) || State.WAIT_SEND.equals(o.status);
		case "wait_recv":
			return State.SENT.equals(o.status);
		default:
			return o.status.equalsIgnoreCase(filter);
		}
	}

	private static List<Order> ordersMatching(State s, User u, String filter) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : s.ordersOf(u.id)) {
			if (matchesFilter(o, filter)) {
				list.add(o);
			}
		}
		list.sort((a, b) -> a.created != b.created ? Long.compare(b.created, a.created) : Integer.compare(b.id, a.id));
		return list;
	}

	private static Map<String, Object> orderJson(State s, Order o) {
		User u = s.user(o.userId);
		return Json.obj("id", "" + o.id, "sales_order_no", o.no, "cust_name", u.custName, "status", o.status,
				"created", "" + o.created, "arrive_time", o.arriveTime, "plan_arrive_time", o.arriveTime,
				"order_total", State.money(o.orderTotal()), "receive_total", State.money(o.receiveTotal()),
				"pay_total", State.money(o.payTotal), "discount", State.money(o.discount), "goods_count",
				"" + o.goodsLines(), "order_goods_count", "" + o.goodsLines(), "gift_goods_count", "" + o.giftLines(),
				"buyer_memo", o.buyerMemo, "payment", o.payment);
	}

	private static Map<String, Object> browseOrders(State s, Req req) {
		User u = need(req);
		List<Order> list = ordersMatching(s, u, req.str("status"));
		List<Object> out = new ArrayList<Object>();
		for (Order o : page(list, req.num("page_no", 0), req.num("page_size", 20))) {
			out.add(orderJson(s, o));
		}
		return Json.obj("sales_order", out, "count", list.size());
	}

	private static Map<String, Object> waitPay(State s, Req req) {
		User u = need(req);
		double money = 0;
		List<Order> list = ordersMatching(s, u, "wait_pay");
		for (Order o : list) {
			money += o.owed();
		}
		return Json.obj("order_count", list.size(), "order_money", State.round2(money));
	}

	private static Map<String, Object> salesOrder(State s, Req req) {
		User u = need(req);
		Order o = s.orderByNo(req.str("sales_order_no"));
		if (o == null || o.userId != u.id) {
			throw fail("订单不存在");
		}
		List<Object> details = new ArrayList<Object>();
		for (OrderLine l : o.lines) {
			Goods g = s.goods(l.goodsId);
			details.add(Json.obj("id", l.id, "sales_order_id", o.id, "goods_id", g.id, "goods_name", g.name,
					"goods_type_id", g.typeId, "unit_id", 1, "price", State.money(l.price), "order_qty", l.qty,
					"order_total", State.money(l.price * l.qty), "receive_qty", l.receiveQty, "receive_total",
					State.money(l.price * l.receiveQty), "cancel_by", l.cancelled ? "" + o.userId : "", "cancel_time",
					l.cancelled ? "" + l.cancelTime : "", "is_cancel", l.cancelled ? "1" : "0", "unit_name", g.unit,
					"small_image_path", url("/images/goods/" + g.id + "_s.png"), "remark", l.remark, "is_gift",
					l.gift ? "1" : "0"));
		}
		User owner = s.user(o.userId);
		Map<String, Object> head = Json.obj("id", o.id, "sales_order_no", o.no, "created", o.created, "status",
				o.status, "arrive_time", o.arriveTime, "buyer_memo", o.buyerMemo, "cust_name", owner.custName,
				"receiver_name", owner.contactName, "receiver_mobile", owner.contactPhone, "receiver_address",
				owner.address, "modi_time", "" + o.modified, "service_tel", s.config.getOrDefault("service_tel", ""),
				"driver_tel", s.config.getOrDefault("driver_tel", ""), "receive_total", o.receiveTotal(),
				"order_total", o.orderTotal(), "discount", o.discount, "goods_count", o.goodsLines(), "pay_total",
				o.payTotal, "payment", o.payment);
		return Json.obj("order_detail", details, "sales_order", head);
	}

	private static boolean cancellable(Order o) {
		return State.WAIT_PAY.equals(o.status) || State.WAIT_CHECK.equals(o.status);
	}

	private static Map<String, Object> cancel(State s, Req req) {
		User u = need(req);
		Order o = ownOrder(s, u, req.num("id", -1));
		if (!cancellable(o)) {
			throw fail(State.CLOSED.equals(o.status) ? "订单已取消" : "订单已审核，不能取消");
		}
		boolean hasGift = o.giftLines() > 0;
		if (!"cancel".equals(req.str("act"))) {
			String text = hasGift ? "该订单含有满赠赠品，取消订单后赠品将一并退回，确定要取消订单吗？" : "确定要取消该订单吗？";
			if (o.payTotal > 0) {
				text += "已支付的" + State.money(o.payTotal) + "元将原路退回。";
			}
			Map<String, Object> data = Json.obj("text", text);
			if (hasGift) {
				data.put("activity", orderGiftJson(s, o));
			}
			return data;
		}
		long now = State.now();
		for (OrderLine l : o.lines) {
			Goods g = s.goods(l.goodsId);
			if (!l.gift && g != null) {
				g.sales = Math.max(0, g.sales - l.qty);
				if (g.special && o.created >= g.specialStart) {
					g.specialSold = Math.max(0, g.specialSold - l.qty);
				}
			}
			l.cancelled = true;
			l.cancelTime = now;
		}
		if (hasGift) {
			o.returnedGifts = req.str("gifts");
		}
		if (o.userCouponId != 0) {
			UserCoupon c = s.userCoupon(o.userCouponId);
			if (c != null) {
				c.status = 0;
				c.orderId = 0;
			}
		}
		o.status = State.CLOSED;
		o.modified = now;
		return Json.obj("status", o.status);
	}

	/** The gift activity part an order got: its rule, with the gifts the order holds. */
	private static Map<String, Object> orderGiftJson(State s, Order o) {
		GiftActivity a = null;
		Rule r = null;
		try {
			a = s.giftActivity(Integer.parseInt(o.activityId));
			for (Rule x : a.rules) {
				if (o.ruleId.equals("" + x.id)) {
					r = x;
				}
			}
		} catch (RuntimeException e) {
			a = null;
		}
		List<Object> goodsList = new ArrayList<Object>();
		for (OrderLine l : o.lines) {
			if (l.gift) {
				goodsList.add(giftGoodsJson(s, l.goodsId, l.qty, true));
			}
		}
		Map<String, Object> rule;
		if (a != null && r != null) {
			rule = ruleJson(s, a, r, false, goodsList);
		} else {
			rule = Json.obj("id", o.ruleId, "name", "满赠赠品", "activity_name", "", "disabled", "0", "need_price",
					"0.00", "select_type", "checkbox", "goods_list", goodsList);
		}
		List<Object> rules = new ArrayList<Object>();
		rules.add(rule);
		return Json.obj("id", o.activityId, "name", a == null ? "" : a.name, "link", a == null ? "" : a.link, "rules",
				rules);
	}

	private static Map<String, Object> confirmReceipt(State s, Req req) {
		User u = need(req);
		Order o = ownOrder(s, u, req.num("id", -1));
		if (!State.SENT.equals(o.status)) {
			throw fail("订单未发货，不能确认收货");
		}
		o.status = o.owed() > 0 ? State.RECEIVED : State.TRADE_SUCCESS;
		o.modified = State.now();
		return Json.obj("status", o.status);
	}

	// ---- payment ----

	/** The orders to pay: id is an order id (or a comma list of them), or with type "1" a batch id. */
	private static List<Order> payOrders(State s, User u, String ids, String type) {
		List<Integer> orderIds = idList(ids);
		if ("1".equals(type) && orderIds.size() == 1) {
			Payment batch = s.payment(orderIds.get(0));
			if (batch == null) {
				throw fail("支付批次不存在");
			}
			orderIds = batch.orderIds;
		}
		List<Order> list = new ArrayList<Order>();
		for (int id : orderIds) {
			Order o = ownOrder(s, u, id);
			if (State.CLOSED.equals(o.status)) {
				throw fail("订单已取消");
			}
			list.add(o);
		}
		if (list.isEmpty()) {
			throw fail("请选择要支付的订单");
		}
		return list;
	}

	private static double owed(List<Order> orders) {
		double t = 0;
		for (Order o : orders) {
			t += o.owed();
		}
		return State.round2(t);
	}

	/** The open payment for exactly these orders, begun now if there is none. */
	private static Payment openPayment(State s, List<Order> orders) {
		Set<Integer> ids = new HashSet<Integer>();
		for (Order o : orders) {
			ids.add(o.id);
		}
		for (Payment p : s.payments) {
			if (!p.done && new HashSet<Integer>(p.orderIds).equals(ids)) {
				p.amount = owed(orders);
				return p;
			}
		}
		Payment p = new Payment();
		p.id = s.nextId("payment");
		if (orders.size() == 1) {
			p.tradeNo = orders.get(0).no;
			int n = 1;
			while (s.payment(p.tradeNo) != null) {
				p.tradeNo = orders.get(0).no + "-" + (++n);
			}
		} else {
			p.tradeNo = "PB" + State.date(State.now(), "yyyyMMddHHmmss") + String.format("%03d", s.nextId("batch"));
		}
		for (Order o : orders) {
			p.orderIds.add(o.id);
		}
		p.amount = owed(orders);
		p.created = State.now();
		s.payments.add(p);
		return p;
	}

	private static Map<String, Object> payInfo(State s, Req req) {
		User u = need(req);
		List<Order> orders = payOrders(s, u, req.str("id"), req.str("type"));
		double receive = 0;
		double discount = 0;
		for (Order o : orders) {
			receive += o.receiveTotal();
			discount += o.discount;
		}
		String no = orders.size() == 1 ? orders.get(0).no : openPayment(s, orders).tradeNo;
		return Json.obj("price", owed(orders), "receive_total", State.round2(receive), "discount",
				State.round2(discount), "coupon_price", State.round2(discount), "order_no", no, "type",
				req.str("type"));
	}

	private static Map<String, Object> payCallback(State s, Req req) {
		User u = need(req);
		List<Order> orders = payOrders(s, u, req.str("id"), req.str("type"));
		if (owed(orders) <= 0) {
			throw fail("订单已支付，无需重复支付");
		}
		Payment p = openPayment(s, orders);
		p.payment = req.str("payment");
		if ("arrived".equals(p.payment)) {
			// cash on delivery: no online payment, the orders go on to be checked, nothing is paid
			for (Order o : orders) {
				o.payment = p.payment;
				if (State.WAIT_PAY.equals(o.status)) {
					o.status = State.WAIT_CHECK;
					o.modified = State.now();
				}
			}
		}
		return Json.obj("price", State.money(p.amount), "order_no", p.tradeNo, "notify_url", ShopServer.NOTIFY_URL);
	}

	private static Map<String, Object> batchPay(State s, Req req) {
		User u = need(req);
		List<Order> orders = payOrders(s, u, req.str("order_id"), "0");
		if (owed(orders) <= 0) {
			throw fail("所选订单已支付");
		}
		Payment p = openPayment(s, orders);
		return Json.obj("result", Json.obj("order_id", "" + p.id, "order_total", State.money(p.amount),
				"order_no", p.tradeNo));
	}

	/** The payment provider's notification: settles the payment, the orders count as paid. */
	private static String payNotify(State s, Req req) {
		String tradeNo = req.str("out_trade_no");
		String status = req.str("trade_status");
		Payment p = s.payment(tradeNo);
		if (p == null) {
			Order o = s.orderByNo(tradeNo);
			if (o == null) {
				return "fail";
			}
			List<Order> one = new ArrayList<Order>();
			one.add(o);
			p = openPayment(s, one);
		}
		if (!"TRADE_SUCCESS".equals(status) && !"TRADE_FINISHED".equals(status)) {
			return "fail";
		}
		if (p.done) {
			return "success";
		}
		if (!req.str("payment").isEmpty()) {
			p.payment = req.str("payment");
		}
		long now = State.now();
		for (int id : p.orderIds) {
			Order o = s.order(id);
			if (o == null || State.CLOSED.equals(o.status)) {
				continue;
			}
			o.payTotal = State.round2(o.payTotal + o.owed());
			o.payment = p.payment;
			o.modified = now;
			if (State.WAIT_PAY.equals(o.status)) {
				o.status = State.WAIT_CHECK;
			} else if (State.RECEIVED.equals(o.status)) {
				o.status = State.TRADE_SUCCESS;
			}
		}
		p.done = true;
		return "success";
	}

	// ---- coupons ----

	private static Map<String, Object> couponJson(State s, UserCoupon c, boolean disabled) {
		CouponDef d = s.couponDef(c.couponId);
		List<Object> types = new ArrayList<Object>();
		for (int t : d.typeIds) {
			Category cat = s.category(t);
			if (cat != null) {
				types.add(Json.obj("id", "" + cat.id, "pid", "" + cat.pid, "type_name", cat.name, "image_file_name",
						cat.id + ".png", "order_no", "" + cat.id, "code", "T" + cat.id, "is_show", "1"));
			}
		}
		return Json.obj("id", "" + c.id, "coupon_id", "" + d.id, "coupon_name", d.name, "coupon_price",
				State.money(d.price), "min_price", State.money(d.minPrice), "goods_range_txt", d.rangeTxt,
				"valid_start", c.validStart, "valid_stop", c.validStop, "valid_status", s.couponInDate(c) ? "1" : "0",
				"exclude", d.exclude, "disabled", disabled ? "1" : "0", "goods_range", d.goodsRange, "goods_type_list",
				types, "status", "" + (c.status == 1 ? 1 : s.couponExpired(c) ? -1 : 0));
	}

	private static Map<String, Object> coupons(State s, Req req, boolean usable) {
		User u = need(req);
		String status = usable ? "0" : req.str("status");
		int count0 = 0, count1 = 0, countExpired = 0;
		List<UserCoupon> list = new ArrayList<UserCoupon>();
		for (UserCoupon c : s.coupons) {
			if (c.userId != u.id) {
				continue;
			}
			String st = c.status == 1 ? "1" : s.couponExpired(c) ? "-1" : "0";
			if (st.equals("1")) {
				count1++;
			} else if (st.equals("-1")) {
				countExpired++;
			} else {
				count0++;
			}
			if (st.equals(status.isEmpty() ? "0" : status)) {
				list.add(c);
			}
		}
		list.sort((a, b) -> Long.compare(a.validStop, b.validStop));
		Map<Integer, Integer> cart = s.cartQty(u.id);
		List<Object> out = new ArrayList<Object>();
		for (UserCoupon c : page(list, req.num("page_no", 0), req.num("page_size", 20))) {
			boolean disabled;
			if (usable) {
				CouponDef d = s.couponDef(c.couponId);
				disabled = !s.couponInDate(c) || s.couponBase(d, cart) < d.minPrice;
			} else {
				disabled = !(c.status == 0 && s.couponInDate(c));
			}
			out.add(couponJson(s, c, disabled));
		}
		return Json.obj("coupon", out, "count", list.size(), "count0", count0, "count1", count1, "count_1",
				countExpired);
	}

	// ---- order feedback ----

	private static Map<String, Object> feedbackJson(State s, Feedback f) {
		List<Object> images = new ArrayList<Object>();
		for (State.Photo p : f.photos) {
			images.add(Json.obj("id", "" + p.id, "as_id", "" + f.id, "title", "", "link_src", p.url, "created",
					State.date(p.created, "yyyy-MM-dd HH:mm"), "is_del", "0", "link", p.url));
		}
		List<Object> items = new ArrayList<Object>();
		for (State.FeedbackItem it : f.items) {
			items.add(Json.obj("id", "" + it.id, "status", it.status, "full_name", it.fullName, "next_sys_full_name",
					it.nextName, "created", State.date(it.created, "yyyy-MM-dd HH:mm"), "content", it.content));
		}
		return Json.obj("id", "" + f.id, "user_id", "" + f.userId, "sys_user_id", "", "order_id", "" + f.orderId,
				"type", f.type, "created", State.date(f.created, "yyyy-MM-dd HH:mm"), "content", f.content,
				"result_content", f.resultContent, "status", f.status, "follow_up", "", "images", images, "items",
				items);
	}

	private static Map<String, Object> orderFeedback(State s, Req req) {
		User u = need(req);
		Order o = ownOrder(s, u, req.num("sales_order_id", -1));
		Feedback f = s.feedbackOfOrder(o.id);
		return f == null ? Json.obj() : Json.obj("feedback", feedbackJson(s, f));
	}

	private static Map<String, Object> saveOrderFeedback(State s, Req req) {
		User u = need(req);
		Order o = ownOrder(s, u, req.num("sales_order_id", -1));
		String content = req.str("content");
		if (content.isEmpty() || "null".equals(content)) {
			throw fail("请输入反馈内容");
		}
		Feedback f = s.feedbackOfOrder(o.id);
		String fid = req.str("feedback_id");
		if (f != null && !fid.isEmpty() && !"null".equals(fid) && !fid.equals("" + f.id)) {
			throw fail("反馈不存在");
		}
		if (f != null && ("3".equals(f.status) || "4".equals(f.status))) {
			throw fail("该反馈已处理完毕，不能再修改");
		}
		long now = State.now();
		if (f == null) {
			f = new Feedback();
			f.id = s.nextId("feedback");
			f.userId = u.id;
			f.orderId = o.id;
			f.type = "order";
			f.status = "1";
			f.created = now;
			s.feedbacks.add(f);
		}
		Set<Integer> del = new HashSet<Integer>(idList(req.str("del_photo_ids")));
		f.photos.removeIf(p -> del.contains(p.id));
		for (String part : new ArrayList<String>(req.files.keySet())) {
			if (!part.startsWith("photo")) {
				continue;
			}
			if (f.photos.size() >= 3) {
				throw fail("最多只能上传3张图片");
			}
			String url = saveUpload(s, "feedback", req, part);
			if (url != null) {
				State.Photo p = new State.Photo();
				p.id = s.nextId("photo");
				p.url = url;
				p.created = now;
				f.photos.add(p);
			}
		}
		boolean isNew = f.items.isEmpty();
		f.content = content;
		State.FeedbackItem it = new State.FeedbackItem();
		it.id = s.nextId("fbitem");
		it.status = f.status;
		it.fullName = u.contactName;
		it.content = isNew ? "提交反馈" : "修改反馈";
		it.created = now;
		f.items.add(it);
		return Json.obj("feedback", feedbackJson(s, f));
	}
}
