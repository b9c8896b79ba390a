/*
 * Part of the stand-in for the shop server (see ShopServer.java): everything the server holds,
 * loaded from seed.txt beside this file, and the shop rules worked out from it (prices on special
 * offer, cart totals, what an order still owes, which coupons and gift rules apply).
 * Collections and fields are public so tests can read (and set) what the server holds.
 */
package shopserver;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {

	public static final String SEED_PATH = "stubs/server/shopserver/seed.txt";

	/** Order statuses, as the app's order screens test them. */
	public static final String WAIT_PAY = "WAIT_PAY";
	public static final String WAIT_CHECK = "WAIT_CHECK";
	public static final String WAIT_SEND = "WAIT_SEND";
	public static final String SENT = "SENT";
	public static final String RECEIVED = "RECEIVED";
	public static final String TRADE_SUCCESS = "TRADE_SUCCESS";
	public static final String CLOSED = "CLOSED";

	public static class User {
		public int id;
		public String userName, password, mobile, contactName, contactPhone, custName, address, district;
		public String lng, lat, isVerify, salesName;
		public String photoUrl = "";
	}

	public static class Category {
		public int id, pid;
		public String name, image;
	}

	public static class Goods {
		public int id, typeId, sales, browse;
		public String name, unit, describe;
		public double price, marketPrice;
		public boolean onSales = true;
		public boolean special;
		public double specialPrice;
		public long specialStart, specialEnd;
		/** per user, 0 = no limit */
		public int specialLimit;
		public int specialStock, specialSold;

		public int specialRemaining() {
			return Math.max(0, specialStock - specialSold);
		}
	}

	public static class CartLine {
		public int id, userId, goodsId, qty;
	}

	public static class OrderLine {
		public int id, orderId, goodsId, qty, receiveQty;
		public double price;
		public boolean gift, cancelled;
		public String remark = "";
		public long cancelTime;
	}

	public static class Order {
		public int id, userId, distributionTimeId, userCouponId;
		public String no, status, buyerMemo = "", arriveTime = "", payment = "";
		public long created, modified;
		public double discount, payTotal;
		public String activityId = "", ruleId = "", returnedGifts = "";
		public int defaultMerge;
		public List<OrderLine> lines = new ArrayList<OrderLine>();

		public double orderTotal() {
			double t = 0;
			for (OrderLine l : lines) {
				if (!l.gift) {
					t += l.price * l.qty;
				}
			}
			return round2(t);
		}

		public double receiveTotal() {
			double t = 0;
			for (OrderLine l : lines) {
				if (!l.gift) {
					t += l.price * l.receiveQty;
				}
			}
			return round2(t);
		}

		/** What is still to pay: received total less coupon discount less what was paid. */
		public double owed() {
			return Math.max(0, round2(receiveTotal() - discount - payTotal));
		}

		public int goodsLines() {
			int n = 0;
			for (OrderLine l : lines) {
				if (!l.gift) {
					n++;
				}
			}
			return n;
		}

		public int giftLines() {
			return lines.size() - goodsLines();
		}
	}

	public static class CouponDef {
		public int id;
		public String name, goodsRange, exclude, rangeTxt;
		public double price, minPrice;
		public List<Integer> typeIds = new ArrayList<Integer>();
	}

	public static class UserCoupon {
		public int id, userId, couponId, orderId;
		/** 0 unused, 1 used */
		public int status;
		public long validStart, validStop;
	}

	public static class Event {
		public int id;
		public String name, link, image;
		public long start, stop;
	}

	public static class GiftGoods {
		public int goodsId, qty;
		public boolean select;
	}

	public static class Rule {
		public int id, activityId;
		public String name, selectType;
		public double needPrice;
		public List<GiftGoods> gifts = new ArrayList<GiftGoods>();
	}

	public static class GiftActivity {
		public int id;
		public String name, link;
		public long start, stop;
		public List<Rule> rules = new ArrayList<Rule>();
	}

	public static class Advert {
		public int id, sort;
		public String title, image, action, actionData, link;
		public long created;
	}

	public static class Notice {
		public int id, createUid;
		public String content, userName;
		public long created, start, stop;
	}

	public static class Version {
		public String appId, appName, version, platform, memo, url;
		public boolean forcibly;
		public long updateTime;
	}

	public static class DeliveryTime {
		public int id;
		public String text;
	}

	public static class History {
		public int id, userId;
		public String keyword;
		public long time;
	}

	public static class Photo {
		public int id;
		public String url;
		public long created;
	}

	public static class FeedbackItem {
		public int id;
		public String status, fullName, nextName = "", content;
		public long created;
	}

	public static class Feedback {
		public int id, userId, orderId;
		public String type, content, status, resultContent = "";
		public long created;
		public List<Photo> photos = new ArrayList<Photo>();
		public List<FeedbackItem> items = new ArrayList<FeedbackItem>();
	}

	/** A payment begun by pay_callback / order_batch_pay, settled by the provider's notification. */
	public static class Payment {
		/** the batch id order_batch_pay hands out (used again as id with type "1") */
		public int id;
		public String tradeNo, payment = "";
		public List<Integer> orderIds = new ArrayList<Integer>();
		public double amount;
		public boolean done;
		public long created;
	}

	public static class Upload {
		public String contentType;
		public byte[] data;
	}

	public final List<User> users = new ArrayList<User>();
	/** PHPSESSID -> user id */
	public final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** mobile -> verify code last sent */
	public final Map<String, String> verifyCodes = new HashMap<String, String>();
	public final List<Category> categories = new ArrayList<Category>();
	public final List<Goods> goods = new ArrayList<Goods>();
	public final List<CartLine> cart = new ArrayList<CartLine>();
	public final List<Order> orders = new ArrayList<Order>();
	public final List<CouponDef> couponDefs = new ArrayList<CouponDef>();
	public final List<UserCoupon> coupons = new ArrayList<UserCoupon>();
	public final List<Event> events = new ArrayList<Event>();
	public final List<GiftActivity> giftActivities = new ArrayList<GiftActivity>();
	public final List<Advert> adverts = new ArrayList<Advert>();
	public final List<Notice> notices = new ArrayList<Notice>();
	public final List<Version> versions = new ArrayList<Version>();
	public final List<DeliveryTime> deliveryTimes = new ArrayList<DeliveryTime>();
	public final List<History> history = new ArrayList<History>();
	public final List<Feedback> feedbacks = new ArrayList<Feedback>();
	public final List<Payment> payments = new ArrayList<Payment>();
	/** URL path -> uploaded file (register photos, feedback photos) */
	public final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
	public final Map<String, String> config = new HashMap<String, String>();
	private final Map<String, Integer> lastIds = new HashMap<String, Integer>();

	// ---- lookups ----

	public User user(int id) {
		for (User u : users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	public User userByName(String name) {
		for (User u : users) {
			if (u.userName.equals(name)) {
				return u;
			}
		}
		return null;
	}

	public Category category(int id) {
		for (Category c : categories) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	public Goods goods(int id) {
		for (Goods g : goods) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	public Order order(int id) {
		for (Order o : orders) {
			if (o.id == id) {
				return o;
			}
		}
		return null;
	}

	public Order orderByNo(String no) {
		for (Order o : orders) {
			if (o.no.equals(no)) {
				return o;
			}
		}
		return null;
	}

	public List<CartLine> cartOf(int userId) {
		List<CartLine> list = new ArrayList<CartLine>();
		for (CartLine c : cart) {
			if (c.userId == userId) {
				list.add(c);
			}
		}
		return list;
	}

	/** The number of the user's cart lines: what shopping_car/count answers. */
	public int cartCount(User u) {
		return u == null ? 0 : cartOf(u.id).size();
	}

	public CartLine cartLine(int userId, int goodsId) {
		for (CartLine c : cart) {
			if (c.userId == userId && c.goodsId == goodsId) {
				return c;
			}
		}
		return null;
	}

	public List<Order> ordersOf(int userId) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : orders) {
			if (o.userId == userId) {
				list.add(o);
			}
		}
		return list;
	}

	public CouponDef couponDef(int id) {
		for (CouponDef d : couponDefs) {
			if (d.id == id) {
				return d;
			}
		}
		return null;
	}

	public UserCoupon userCoupon(int id) {
		for (UserCoupon c : coupons) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	public Event event(int id) {
		for (Event e : events) {
			if (e.id == id) {
				return e;
			}
		}
		return null;
	}

	public GiftActivity giftActivity(int id) {
		for (GiftActivity a : giftActivities) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	/** The gift activity running now, or null. */
	public GiftActivity activeGiftActivity() {
		long now = now();
		for (GiftActivity a : giftActivities) {
			if (a.start <= now && now < a.stop) {
				return a;
			}
		}
		return null;
	}

	public Feedback feedbackOfOrder(int orderId) {
		for (Feedback f : feedbacks) {
			if (f.orderId == orderId && orderId != 0) {
				return f;
			}
		}
		return null;
	}

	public Payment payment(int id) {
		for (Payment p : payments) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	public Payment payment(String tradeNo) {
		for (Payment p : payments) {
			if (p.tradeNo.equals(tradeNo)) {
				return p;
			}
		}
		return null;
	}

	public synchronized int nextId(String kind) {
		int id = lastIds.getOrDefault(kind, 0) + 1;
		lastIds.put(kind, id);
		return id;
	}

	private void seen(String kind, int id) {
		if (id > lastIds.getOrDefault(kind, 0)) {
			lastIds.put(kind, id);
		}
	}

	// ---- shop rules ----

	/**
	 * Epoch seconds of the wall clock (through java.time, so a test runner that fakes
	 * System.currentTimeMillis() in the classes it loads still sees the time the app compares with).
	 */
	public static long now() {
		return Instant.now().getEpochSecond();
	}

	public static double round2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	public static String money(double d) {
		return String.format("%.2f", round2(d));
	}

	public static String date(long seconds, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	public boolean specialActive(Goods g) {
		long now = now();
		return g.special && g.specialStart <= now && now < g.specialEnd;
	}

	public double effectivePrice(Goods g) {
		return specialActive(g) ? g.specialPrice : g.price;
	}

	/** Whether goods of type typeId lies in category catId (itself or a child of it). */
	public boolean inCategory(int typeId, int catId) {
		if (typeId == catId) {
			return true;
		}
		Category c = category(typeId);
		return c != null && c.pid == catId && c.pid != 0;
	}

	/** Sum of the cart lines with a quantity, at the prices that apply now. */
	public double cartTotal(int userId) {
		double t = 0;
		for (CartLine c : cartOf(userId)) {
			Goods g = goods(c.goodsId);
			if (g != null && c.qty > 0) {
				t += effectivePrice(g) * c.qty;
			}
		}
		return round2(t);
	}

	/** How much of goods g the user bought during its current special offer (orders not closed). */
	public int specialBought(int userId, Goods g) {
		int n = 0;
		for (Order o : ordersOf(userId)) {
			if (CLOSED.equals(o.status) || o.created < g.specialStart) {
				continue;
			}
			for (OrderLine l : o.lines) {
				if (!l.gift && l.goodsId == g.id) {
					n += l.qty;
				}
			}
		}
		return n;
	}

	/** null when the user may hold qty of special goods g in the cart, else the refusal text. */
	public String checkSpecial(int userId, Goods g, int qty) {
		if (!specialActive(g) || qty <= 0) {
			return null;
		}
		if (g.specialRemaining() == 0) {
			return "该特价商品<" + g.name + ">已售罄，请选择其它商品。";
		}
		if (g.specialLimit > 0 && qty + specialBought(userId, g) > g.specialLimit) {
			return "该商品为特价商品，每个用户的限购数量为<" + g.specialLimit + g.unit + ">，请重新选择购买数量。";
		}
		if (qty > g.specialRemaining()) {
			return "该特价商品仅剩<" + g.specialRemaining() + g.unit + ">，请重新选择购买数量。";
		}
		return null;
	}

	/** Whether coupon definition d covers goods g. */
	public boolean couponCovers(CouponDef d, Goods g) {
		if (d.exclude.contains("special_offer") && specialActive(g)) {
			return false;
		}
		boolean listed = false;
		for (int t : d.typeIds) {
			if (inCategory(g.typeId, t)) {
				listed = true;
			}
		}
		if ("include".equals(d.goodsRange)) {
			return listed;
		}
		if ("exclude".equals(d.goodsRange)) {
			return !listed;
		}
		return true;
	}

	/** The part of the given goods:qty lines a coupon counts toward its minimum. */
	public double couponBase(CouponDef d, Map<Integer, Integer> goodsQty) {
		double t = 0;
		for (Map.Entry<Integer, Integer> e : goodsQty.entrySet()) {
			Goods g = goods(e.getKey());
			if (g != null && couponCovers(d, g)) {
				t += effectivePrice(g) * e.getValue();
			}
		}
		return round2(t);
	}

	public Map<Integer, Integer> cartQty(int userId) {
		Map<Integer, Integer> m = new LinkedHashMap<Integer, Integer>();
		for (CartLine c : cartOf(userId)) {
			if (c.qty > 0) {
				m.put(c.goodsId, c.qty);
			}
		}
		return m;
	}

	public boolean couponInDate(UserCoupon c) {
		long now = now();
		return c.validStart <= now && now <= c.validStop;
	}

	public boolean couponExpired(UserCoupon c) {
		return c.status == 0 && c.validStop < now();
	}

	// ---- seed ----

	public static State load() {
		State s = new State();
		InputStream in = State.class.getResourceAsStream("seed.txt");
		try {
			if (in == null) {
				in = new FileInputStream(SEED_PATH);
			}
			try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				String line;
				int n = 0;
				while ((line = r.readLine()) != null) {
					n++;
					line = line.trim();
					if (line.isEmpty() || line.startsWith("#")) {
						continue;
					}
					try {
						s.seedLine(line.split("\\|", -1));
					} catch (RuntimeException e) {
						throw new IllegalStateException("seed.txt line " + n + ": " + line, e);
					}
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read seed.txt", e);
		}
		// an order seeded as paid in full ("full") pays what it owes once its lines are known
		for (Order o : s.orders) {
			if (o.payTotal < 0) {
				o.payTotal = round2(o.receiveTotal() - o.discount);
			}
		}
		return s;
	}

	/** A day offset relative to now (e.g. "-3", "0.5") into epoch seconds. */
	private static long day(String offset) {
		return now() + Math.round(Double.parseDouble(offset) * 86400);
	}

	private static String text(String s) {
		return s.replace("\\n", "\n");
	}

	private void seedLine(String[] f) {
		switch (f[0]) {
		case "config":
			config.put(f[1], f[2]);
			break;
		case "user": {
			User u = new User();
			u.id = Integer.parseInt(f[1]);
			u.userName = f[2];
			u.password = f[3];
			u.mobile = f[4];
			u.contactName = f[5];
			u.contactPhone = f[6];
			u.custName = f[7];
			u.address = f[8];
			u.district = f[9];
			u.lng = f[10];
			u.lat = f[11];
			u.isVerify = f[12];
			u.salesName = f[13];
			users.add(u);
			seen("user", u.id);
			break;
		}
		case "category": {
			Category c = new Category();
			c.id = Integer.parseInt(f[1]);
			c.pid = Integer.parseInt(f[2]);
			c.name = f[3];
			c.image = "/images/category/" + c.id + ".png";
			categories.add(c);
			break;
		}
		case "goods": {
			Goods g = new Goods();
			g.id = Integer.parseInt(f[1]);
			g.typeId = Integer.parseInt(f[2]);
			g.name = f[3];
			g.unit = f[4];
			g.price = Double.parseDouble(f[5]);
			g.marketPrice = Double.parseDouble(f[6]);
			g.sales = Integer.parseInt(f[7]);
			g.onSales = "1".equals(f[8]);
			g.describe = f[9];
			goods.add(g);
			break;
		}
		case "special": {
			Goods g = goods(Integer.parseInt(f[1]));
			g.special = true;
			g.specialPrice = Double.parseDouble(f[2]);
			g.specialStart = day(f[3]);
			g.specialEnd = day(f[4]);
			g.specialLimit = Integer.parseInt(f[5]);
			g.specialStock = Integer.parseInt(f[6]);
			g.specialSold = Integer.parseInt(f[7]);
			break;
		}
		case "cart": {
			CartLine c = new CartLine();
			c.id = Integer.parseInt(f[1]);
			c.userId = Integer.parseInt(f[2]);
			c.goodsId = Integer.parseInt(f[3]);
			c.qty = Integer.parseInt(f[4]);
			cart.add(c);
			seen("cart", c.id);
			break;
		}
		case "dtime": {
			DeliveryTime d = new DeliveryTime();
			d.id = Integer.parseInt(f[1]);
			d.text = f[2];
			deliveryTimes.add(d);
			break;
		}
		case "coupondef": {
			CouponDef d = new CouponDef();
			d.id = Integer.parseInt(f[1]);
			d.name = f[2];
			d.price = Double.parseDouble(f[3]);
			d.minPrice = Double.parseDouble(f[4]);
			d.goodsRange = f[5];
			for (String t : f[6].split(",")) {
				if (!t.isEmpty()) {
					d.typeIds.add(Integer.parseInt(t));
				}
			}
			d.exclude = f[7];
			d.rangeTxt = f[8];
			couponDefs.add(d);
			break;
		}
		case "usercoupon": {
			UserCoupon c = new UserCoupon();
			c.id = Integer.parseInt(f[1]);
			c.userId = Integer.parseInt(f[2]);
			c.couponId = Integer.parseInt(f[3]);
			c.status = Integer.parseInt(f[4]);
			c.validStart = day(f[5]);
			c.validStop = day(f[6]);
			c.orderId = Integer.parseInt(f[7]);
			coupons.add(c);
			seen("coupon", c.id);
			break;
		}
		case "gift": {
			GiftActivity a = new GiftActivity();
			a.id = Integer.parseInt(f[1]);
			a.name = f[2];
			a.start = day(f[3]);
			a.stop = day(f[4]);
			a.link = f[5];
			giftActivities.add(a);
			break;
		}
		case "rule": {
			Rule r = new Rule();
			r.id = Integer.parseInt(f[1]);
			r.activityId = Integer.parseInt(f[2]);
			r.name = f[3];
			r.needPrice = Double.parseDouble(f[4]);
			r.selectType = f[5];
			for (String item : f[6].split(";")) {
				String[] p = item.split(":");
				GiftGoods gg = new GiftGoods();
				gg.goodsId = Integer.parseInt(p[0]);
				gg.qty = Integer.parseInt(p[1]);
				gg.select = "1".equals(p[2]);
				r.gifts.add(gg);
			}
			giftActivity(r.activityId).rules.add(r);
			break;
		}
		case "event": {
			Event e = new Event();
			e.id = Integer.parseInt(f[1]);
			e.name = f[2];
			e.start = day(f[3]);
			e.stop = day(f[4]);
			e.link = f[5];
			e.image = "/images/event/" + e.id + ".png";
			events.add(e);
			break;
		}
		case "advert": {
			Advert a = new Advert();
			a.id = Integer.parseInt(f[1]);
			a.title = f[2];
			a.action = f[3];
			a.actionData = f[4];
			a.sort = Integer.parseInt(f[5]);
			a.link = f[6];
			a.image = "/images/advert/" + a.id + ".png";
			a.created = day(f[7]);
			adverts.add(a);
			break;
		}
		case "notice": {
			Notice n = new Notice();
			n.id = Integer.parseInt(f[1]);
			n.content = text(f[2]);
			n.start = day(f[3]);
			n.stop = day(f[4]);
			n.userName = f[5];
			n.createUid = Integer.parseInt(f[6]);
			n.created = n.start;
			notices.add(n);
			break;
		}
		case "version": {
			Version v = new Version();
			v.appId = f[1];
			v.appName = f[2];
			v.version = f[3];
			v.platform = f[4];
			v.memo = text(f[5]);
			v.forcibly = "1".equals(f[6]);
			v.updateTime = day(f[7]);
			v.url = ShopServer.BASE + "/download/fmd-" + v.version + ".apk";
			versions.add(v);
			break;
		}
		case "order": {
			Order o = new Order();
			o.id = Integer.parseInt(f[1]);
			o.userId = Integer.parseInt(f[2]);
			o.status = f[3];
			o.created = day(f[4]);
			o.modified = o.created;
			o.distributionTimeId = Integer.parseInt(f[5]);
			for (DeliveryTime d : deliveryTimes) {
				if (d.id == o.distributionTimeId) {
					o.arriveTime = d.text;
				}
			}
			o.buyerMemo = f[6];
			o.userCouponId = Integer.parseInt(f[7]);
			if (o.userCouponId != 0) {
				o.discount = couponDef(userCoupon(o.userCouponId).couponId).price;
			}
			o.payment = f[9];
			o.activityId = f[10];
			o.ruleId = f[11];
			o.no = "SO" + date(o.created, "yyyyMMdd") + String.format("%04d", o.id);
			o.payTotal = "full".equals(f[8]) ? -1 : Double.parseDouble(f[8]);
			orders.add(o);
			seen("order", o.id);
			break;
		}
		case "line": {
			Order o = order(Integer.parseInt(f[1]));
			OrderLine l = new OrderLine();
			l.id = nextId("line");
			l.orderId = o.id;
			l.goodsId = Integer.parseInt(f[2]);
			l.qty = Integer.parseInt(f[3]);
			l.price = Double.parseDouble(f[4]);
			l.receiveQty = Integer.parseInt(f[5]);
			l.gift = "1".equals(f[6]);
			l.remark = f[7];
			l.cancelled = CLOSED.equals(o.status);
			l.cancelTime = l.cancelled ? o.modified : 0;
			o.lines.add(l);
			break;
		}
		case "history": {
			History h = new History();
			h.id = nextId("history");
			h.userId = Integer.parseInt(f[1]);
			h.keyword = f[2];
			h.time = day(f[3]);
			history.add(h);
			break;
		}
		case "feedback": {
			Feedback fb = new Feedback();
			fb.id = Integer.parseInt(f[1]);
			fb.userId = Integer.parseInt(f[2]);
			fb.orderId = Integer.parseInt(f[3]);
			fb.type = f[4];
			fb.content = f[5];
			fb.status = f[6];
			fb.resultContent = f[7];
			fb.created = day(f[8]);
			feedbacks.add(fb);
			seen("feedback", fb.id);
			break;
		}
		case "fbphoto": {
			Photo p = new Photo();
			p.id = nextId("photo");
			p.url = ShopServer.BASE + f[2];
			for (Feedback fb : feedbacks) {
				if (fb.id == Integer.parseInt(f[1])) {
					p.created = fb.created;
					fb.photos.add(p);
				}
			}
			break;
		}
		case "fbitem": {
			FeedbackItem it = new FeedbackItem();
			it.id = nextId("fbitem");
			it.status = f[2];
			it.fullName = f[3];
			it.content = f[4];
			it.created = day(f[5]);
			for (Feedback fb : feedbacks) {
				if (fb.id == Integer.parseInt(f[1])) {
					fb.items.add(it);
				}
			}
			break;
		}
		default:
			throw new IllegalArgumentException("unknown record " + f[0]);
		}
	}
}
