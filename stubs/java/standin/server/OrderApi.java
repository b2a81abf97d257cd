/*
 * 应用服务器的替身（stand-in for the app's server）：报价订单——Goods/robGoods 在表 "orders"
 * 里记下车主对货源的报价，Member/getMyGoodsOrders 等动作查看、标已读、删除它们。
 * 货源行（表 "goods"，由 GoodsCarApi 的 Goods/doPublishGoods 写入）的主人是它的 "user_id"；
 * 车辆行在表 "cars"。
 */
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.relogin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class OrderApi {

	/** 订单详情里取自货源的字段，及货源行里可能的字段名 */
	private static final String[][] GOODS_FIELDS = {
			{ "goods_title", "goods_title", "title" },
			{ "goods_order", "goods_order", "order", "goods_code" },
			{ "start_pro", "start_pro", "goods_start_pro" },
			{ "start_city", "start_city", "goods_start_city" },
			{ "start_area", "start_area", "goods_start_area" },
			{ "goods_start_address", "goods_start_address", "start_address" },
			{ "end_pro", "end_pro", "goods_end_pro" },
			{ "end_city", "end_city", "goods_end_city" },
			{ "end_area", "end_area", "goods_end_area" },
			{ "goods_end_address", "goods_end_address", "end_address" },
			{ "goods_weight", "goods_weight", "weight" },
			{ "goods_bulk", "goods_bulk", "bulk" },
			{ "goods_clearing_type", "goods_clearing_type", "clearing_type" },
			{ "goods_expected_time", "goods_expected_time", "expected_time" },
			{ "goods_add_time", "goods_add_time", "add_time", "time" },
			{ "company_name", "company_name", "goods_company_name" },
			{ "company_area", "company_area", "goods_company_area" } };

	private OrderApi() {
	}

	static void register() {
		StandInServer.on("Goods", "robGoods", OrderApi::robGoods);
		StandInServer.on("Member", "getMyGoodsOrders", OrderApi::getMyGoodsOrders);
		StandInServer.on("Member", "getMyGoodsOrderDetail", OrderApi::getMyGoodsOrderDetail);
		StandInServer.on("Member", "readOrderMessage", OrderApi::readOrderMessage);
		StandInServer.on("Member", "deleteOrder", OrderApi::deleteOrder);
		StandInServer.on("Member", "getUnreadOrderMessage", OrderApi::getUnreadOrderMessage);
	}

	/** names 里第一个非空的字段值，都没有就是空串 */
	private static String pick(JSONObject row, String... names) {
		for (String n : names) {
			String v = row.optString(n, "");
			if (v.length() > 0 && !"null".equals(v)) {
				return v;
			}
		}
		return "";
	}

	private static JSONObject goods(String id) {
		JSONObject g = Store.find("goods", id);
		return g != null ? g : Store.findBy("goods", "goods_id", id);
	}

	private static JSONObject car(String id) {
		JSONObject c = Store.find("cars", id);
		if (c == null) {
			c = Store.findBy("cars", "cars_id", id);
		}
		return c != null ? c : Store.findBy("cars", "cars_number", id);
	}

	/** 货源在订单详情里的字段：货源还在就取现在的，否则取报价时记下的 */
	private static JSONObject goodsView(JSONObject order) {
		JSONObject g = goods(order.optString("goods_id"));
		if (g == null) {
			return order.optJSONObject("goods");
		}
		JSONObject view = new JSONObject();
		for (String[] f : GOODS_FIELDS) {
			String[] names = new String[f.length - 1];
			System.arraycopy(f, 1, names, 0, names.length);
			Store.set(view, f[0], pick(g, names));
		}
		if (view.optString("goods_order").length() == 0) {
			Store.set(view, "goods_order", g.optString("id"));
		}
		return view;
	}

	/** 报价：goods_id、cars_id（车辆的 id 或车牌号）、offer */
	private static JSONObject robGoods(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		JSONObject g = goods(req.text("goods_id"));
		if (g == null) {
			return fail("货源不存在");
		}
		String uid = u.optString("id");
		String owner = pick(g, "user_id", "goods_userid");
		if (uid.equals(owner)) {
			return fail("不能给自己的货源报价");
		}
		String offer = req.text("offer");
		if (!offer.matches("\\d+(\\.\\d+)?")) {
			return fail("请填写正确的报价");
		}
		String carId = req.text("cars_id");
		JSONObject c = car(carId.length() > 0 ? carId : req.text("cars_number"));
		if (c == null) {
			return fail("请选择车辆");
		}
		String carOwner = c.optString("user_id", "");
		if (carOwner.length() > 0 && !carOwner.equals(uid)) {
			return fail("请选择自己的车辆");
		}
		for (JSONObject o : Store.rows("orders")) {
			if (g.optString("id").equals(o.optString("goods_id")) && uid.equals(o.optString("rob_user_id"))) {
				return fail("您已给该货源报过价");
			}
		}
		JSONObject order = Store.row("goods_id", g.optString("id"), "goods_user_id", owner,
				"rob_user_id", uid, "cars_id", c.optString("id"), "cars_number", c.optString("cars_number"),
				"rob_offer", offer, "rob_time", Store.now(),
				"rob_linkman", pick(c, "cars_driver").length() > 0 ? pick(c, "cars_driver")
						: pick(u, "firm_ren", "user_name"),
				"rob_phone", pick(c, "cars_phone").length() > 0 ? pick(c, "cars_phone") : pick(u, "phone"),
				"rob_cars_weight", pick(c, "cars_weight"), "rob_cars_area", pick(c, "cars_area"),
				"rob_cars_length", pick(c, "cars_length"), "rob_cars_width", pick(c, "cars_width"),
				"cars_type_name", pick(c, "cars_type_name", "cars_type"),
				"item_read_status", 0, "rob_hidden", false, "owner_hidden", false);
		Store.set(order, "goods", goodsView(order));
		Store.insert("orders", order);
		return ok(Store.row("rob_id", order.optString("id")), "报价成功");
	}

	/** 订单是否由该用户报价（接单）；否则看是否是他的货源 */
	private static boolean isBidder(JSONObject order, String uid) {
		return uid.equals(order.optString("rob_user_id"));
	}

	private static boolean isOwner(JSONObject order, String uid) {
		return uid.equals(order.optString("goods_user_id"));
	}

	/**
	 * is_receive=1：我接的单，即我发出的报价（报价页的“发出”页）；
	 * 不带：别人对我的货源的报价（“收到”页，带已读状态）
	 */
	private static JSONObject getMyGoodsOrders(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		String uid = u.optString("id");
		boolean sent = "1".equals(req.text("is_receive"));
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject o : Store.rows("orders")) {
			if (sent ? isBidder(o, uid) && !o.optBoolean("rob_hidden")
					: isOwner(o, uid) && !o.optBoolean("owner_hidden")) {
				mine.add(o);
			}
		}
		JSONArray data = new JSONArray();
		for (JSONObject o : MemberApi.page(MemberApi.newestFirst(mine, "rob_time"), req)) {
			JSONObject g = goodsView(o);
			data.put(Store.row("rob_id", o.optString("id"), "rob_linkman", o.optString("rob_linkman"),
					"rob_phone", o.optString("rob_phone"), "rob_time", o.optString("rob_time"),
					"rob_offer", o.optString("rob_offer"), "goods_id", o.optString("goods_id"),
					"goods_title", g == null ? "" : g.optString("goods_title"),
					"item_read_status", o.optInt("item_read_status")));
		}
		return ok(data);
	}

	private static JSONObject getMyGoodsOrderDetail(Request req) throws Exception {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		String uid = u.optString("id");
		JSONObject o = Store.find("orders", req.text("id"));
		if (o == null || !isBidder(o, uid) && !isOwner(o, uid)) {
			return fail("报价不存在");
		}
		JSONObject data = new JSONObject();
		JSONObject g = goodsView(o);
		if (g != null) {
			for (Iterator<String> it = g.keys(); it.hasNext();) {
				String k = it.next();
				data.put(k, g.optString(k));
			}
		}
		for (String k : new String[] { "rob_offer", "rob_time", "rob_linkman", "rob_phone", "rob_cars_weight",
				"rob_cars_area", "rob_cars_length", "rob_cars_width", "cars_type_name", "cars_number" }) {
			data.put(k, o.optString(k));
		}
		data.put("rob_id", o.optString("id"));
		data.put("goods_id", o.optString("goods_id"));
		data.put("rob_expected_time", data.optString("goods_expected_time"));
		data.put("item_read_status", o.optInt("item_read_status"));
		return ok(data);
	}

	private static JSONObject readOrderMessage(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		JSONObject o = Store.find("orders", req.text("order_id"));
		if (o == null || !isOwner(o, u.optString("id"))) {
			return fail("报价不存在");
		}
		Store.set(o, "item_read_status", 1);
		return ok("", "已读");
	}

	/** 从自己这一边删掉订单；两边都删了才从表里去掉 */
	private static JSONObject deleteOrder(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		String uid = u.optString("id");
		JSONObject o = Store.find("orders", req.text("order_id"));
		if (o == null || !isBidder(o, uid) && !isOwner(o, uid)) {
			return fail("报价不存在");
		}
		if (isBidder(o, uid)) {
			Store.set(o, "rob_hidden", true);
		}
		if (isOwner(o, uid)) {
			Store.set(o, "owner_hidden", true);
		}
		if (o.optBoolean("rob_hidden") && o.optBoolean("owner_hidden")) {
			Store.rows("orders").remove(o);
		}
		return ok("", "删除成功");
	}

	/** 我的货源收到的未读报价数 */
	private static JSONObject getUnreadOrderMessage(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		int unread = 0;
		for (JSONObject o : Store.rows("orders")) {
			if (isOwner(o, u.optString("id")) && !o.optBoolean("owner_hidden") && o.optInt("item_read_status") == 0) {
				unread++;
			}
		}
		return ok(String.valueOf(unread));
	}
}
