/*
 * Part of the stand-in for the shop server (see ShopServer.java): the plain web pages the app's
 * WebViews load (help, account, about, and the event pages that adverts and events link to).
 */
package shopserver;

final class Pages {

	private Pages() {
	}

	static String page(State s, ShopServer.Req req) {
		String name = req.path.substring("/index.php/common/app/".length());
		String tel = s.config.getOrDefault("service_tel", "000-00000000");
		switch (name) {
		case "help":
			return html("帮助中心", "<h3>如何下单</h3><p>在分类或搜索中找到商品，加入购物车后点击结算，选择送货时间并提交订单。</p>"
					+ "<h3>如何付款</h3><p>订单提交后可在线支付，也可在“我的订单”中合并支付待付款订单。</p>"
					+ "<h3>配送说明</h3><p>次日按所选时段送达，实际金额按收货称重结算。</p>"
					+ "<h3>联系我们</h3><p>客服电话：" + tel + "</p>");
		case "account":
			return html("我的账户", "<p>登录后可查看账户信息。</p>");
		case "about":
			return html("关于我们", "<p>食材在线为学校、工厂食堂提供蔬菜、肉禽蛋、粮油调味和水产的次日配送。</p>"
					+ "<p>客服电话：<a id=\"tel\" href=\"tel:" + tel + "\">" + tel + "</a></p>");
		case "activity": {
			int id;
			try {
				id = Integer.parseInt(req.str("id"));
			} catch (NumberFormatException e) {
				return null;
			}
			State.Event e = s.event(id);
			if (e == null) {
				return null;
			}
			StringBuilder body = new StringBuilder();
			body.append("<p>活动时间：").append(State.date(e.start, "yyyy-MM-dd")).append(" 至 ")
					.append(State.date(e.stop, "yyyy-MM-dd")).append("</p>");
			State.GiftActivity a = s.giftActivity(id);
			if (a != null && a.name.equals(e.name)) {
				for (State.Rule r : a.rules) {
					body.append("<p>").append(esc(r.name)).append("：");
					for (State.GiftGoods gg : r.gifts) {
						State.Goods g = s.goods(gg.goodsId);
						body.append(esc(g.name)).append(gg.qty).append(esc(g.unit)).append(" ");
					}
					body.append("</p>");
				}
			}
			body.append("<p>咨询电话：<a href=\"tel:").append(tel).append("\">").append(tel).append("</a></p>");
			return html(e.name, body.toString());
		}
		default:
			return null;
		}
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
				+ "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
