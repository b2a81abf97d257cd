/*
 * 应用服务器的替身（stand-in for the app's server）：报价订单——Goods/robGoods 在表 "orders"
 * 里记下车主用自己的车辆（表 "cars"）对货源（表 "goods"，GoodsApi 写入）的报价，
 * Member/getMyGoodsOrders 等动作查看、标已读、删除它们。
 * 表 "orders"：goods_id、goods_user_id（货主）、rob_user_id（报价人）、cars_id、cars_number、rob_offer、
 * rob_time、rob_linkman、rob_phone、rob_cars_*、cars_type_name（报价时车辆的）、item_read_status
 * （货主是否已读）、rob_hidden / owner_hidden（哪边已删除）、goods（报价时货源的样子）。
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

	/** 订单详情里原样取自货源行的字段 */
	private static final String[] GOODS_FIELDS = { "goods_title", "goods_order", "goods_start_address",
			"goods_end_address", "goods_weight", "goods_bulk", "goods_clearing_type", "goods_expected_time",
			"goods_add_time", "company_name", "company_area" };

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

	/** 货源在订单里的字段（地区 id 换成地名）：货源还在就取现在的，否则取报价时记下的 */
	private static JSONObject goodsView(JSONObject order) {
		JSONObject g = Store.find("goods", order.optString("goods_id"));
		if (g == null) {
			return order.optJSONObject("goods");
		}
		JSONObject view = new JSONObject();
		for (String f : GOODS_FIELDS) {
			Store.set(view, f, g.optString(f));
		}
		GoodsCarApi.regionNames(view, g, "start", "");
		GoodsCarApi.regionNames(view, g, "end", "");
		return view;
	}

	/** 报价：goods_id（已发布的货源）、cars_id（自己的车辆）、offer */
	private static JSONObject robGoods(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		JSONObject g = Store.find("goods", req.text("goods_id"));
		if (g == null || !"1".equals(g.optString("published"))) {
			return fail("货源不存在");
		}
		String uid = u.optString("id");
		if (GoodsCarApi.owns(u, g)) {
			return fail("不能给自己的货源报价");
		}
		JSONObject c = Store.find("cars", req.text("cars_id"));
		if (!GoodsCarApi.owns(u, c)) {
			return fail("请选择车辆");
		}
		String offer = req.text("offer");
		if (!offer.matches("\\d+(\\.\\d+)?")) {
			return fail("请填写正确的报价");
		}
		for (JSONObject o : Store.rows("orders")) {
			if (g.optString("id").equals(o.optString("goods_id")) && uid.equals(o.optString("rob_user_id"))) {
				return fail("您已给该货源报过价");
			}
		}
		JSONObject order = Store.row("goods_id", g.optString("id"), "goods_user_id", g.optString("user_id"),
				"rob_user_id", uid, "cars_id", c.optString("id"), "cars_number", c.optString("cars_number"),
				"rob_offer", offer, "rob_time", Store.now(), "rob_linkman", c.optString("cars_driver"),
				"rob_phone", c.optString("cars_phone"), "rob_cars_weight", c.optString("cars_weight"),
				"rob_cars_area", c.optString("cars_area"), "rob_cars_length", c.optString("cars_length"),
				"rob_cars_width", c.optString("cars_width"),
				"cars_type_name", GoodsCarApi.typeName(c.optString("cars_type")),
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
