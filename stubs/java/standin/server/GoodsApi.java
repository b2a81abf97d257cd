/*
 * 应用服务器的替身（stand-in for the app's server）：货源——发布（两步：Goods/doPublishGoods
 * 先记下货物、回给临时编号，goods/confirmPublishGoods 补上联系人后才公开）、我的货源、
 * 货源列表和查询、详情、委托找货，以及发布时带出的公司信息 Member/getUserFirmInfo。
 * 表 "goods"：user_id（发布人）、published、goods_order（编号）、goods_title、goods_name、
 * goods_weight、goods_bulk、goods_cars_type、goods_cars_length、goods_cars_width、goods_carriage、
 * goods_clearing_type、goods_expected_time、start_pro/start_city/start_area（地区 id）、
 * goods_start_address、end_pro/end_city/end_area、goods_end_address、linkman、goods_phone、
 * company_name、company_area、goods_add_time、goods_update_time（时间为秒数）。
 * 表 "goods_entrusts"：委托找货的请求。
 */
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.relogin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final class GoodsApi {

	private GoodsApi() {
	}

	static void register() {
		StandInServer.on("Goods", "doPublishGoods", GoodsApi::doPublishGoods);
		StandInServer.on("Goods", "confirmPublishGoods", GoodsApi::confirmPublishGoods);
		StandInServer.on("Goods", "authGoods", GoodsApi::authGoods);
		StandInServer.on("Goods", "getMyGoodsList", GoodsApi::getMyGoodsList);
		StandInServer.on("Goods", "goodsList", GoodsApi::goodsList);
		StandInServer.on("Goods", "detailGoods", GoodsApi::detailGoods);
		StandInServer.on("Member", "getUserFirmInfo", GoodsApi::getUserFirmInfo);
	}

	/** 发布货源第一步：记下货物信息（未公开），回答临时编号 */
	private static JSONObject doPublishGoods(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		if (!GoodsCarApi.verified(u)) {
			return fail("未通过认证不能发布货源");
		}
		if (req.text("title").length() == 0) {
			return fail("请填写标题");
		}
		if (req.text("name").length() == 0) {
			return fail("请填写货物名称");
		}
		if (GoodsCarApi.regionParam(req, "start_pro").length() == 0
				|| GoodsCarApi.regionParam(req, "start_city").length() == 0) {
			return fail("请选择始发地");
		}
		if (GoodsCarApi.regionParam(req, "end_pro").length() == 0
				|| GoodsCarApi.regionParam(req, "end_city").length() == 0) {
			return fail("请选择目的地");
		}
		if (req.text("weight").length() == 0) {
			return fail("请填写货物重量");
		}
		long expected = GoodsCarApi.day(req.text("expected_time"));
		if (expected < 0) {
			return fail("请选择发车时间");
		}
		if (req.text("carriage").length() == 0) {
			return fail("请填写总运费");
		}
		String now = Store.now();
		JSONObject g = Store.row("user_id", u.optString("id"), "published", "0",
				"goods_title", req.text("title"), "goods_name", req.text("name"),
				"goods_weight", req.text("weight"), "goods_bulk", req.text("bulk"),
				"goods_cars_type", GoodsCarApi.typeParam(req, "cars_type"),
				"goods_cars_length", req.text("cars_length"), "goods_cars_width", req.text("cars_width"),
				"goods_carriage", req.text("carriage"), "goods_clearing_type", req.text("clearing_type"),
				"goods_expected_time", String.valueOf(expected),
				"start_pro", GoodsCarApi.regionParam(req, "start_pro"),
				"start_city", GoodsCarApi.regionParam(req, "start_city"),
				"start_area", GoodsCarApi.regionParam(req, "start_area"),
				"goods_start_address", req.text("start_address"),
				"end_pro", GoodsCarApi.regionParam(req, "end_pro"),
				"end_city", GoodsCarApi.regionParam(req, "end_city"),
				"end_area", GoodsCarApi.regionParam(req, "end_area"),
				"goods_end_address", req.text("end_address"),
				"linkman", "", "goods_phone", "", "company_name", "", "company_area", "",
				"goods_add_time", now, "goods_update_time", now);
		String id = Store.insert("goods", g);
		String code = GoodsCarApi.code("HY", id);
		Store.set(g, "goods_order", code);
		return ok(code, "货源信息已提交,请填写联系方式");
	}

	/** 发布货源第二步：按临时编号补上联系人和公司，货源公开 */
	private static JSONObject confirmPublishGoods(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		JSONObject g = Store.findBy("goods", "goods_order", req.text("temp_new_goods_code"));
		if (!GoodsCarApi.owns(u, g)) {
			return fail("货源不存在,请重新发布");
		}
		if ("1".equals(g.optString("published"))) {
			return fail("该货源已发布");
		}
		if (req.text("linkman").length() == 0) {
			return fail("请填写联系人");
		}
		if (!GoodsCarApi.isPhone(req.text("phone"))) {
			return fail("请填写正确手机格式");
		}
		String now = Store.now();
		Store.set(g, "linkman", req.text("linkman"));
		Store.set(g, "goods_phone", req.text("phone"));
		Store.set(g, "company_name", req.text("company_name"));
		Store.set(g, "company_area", req.text("company_area"));
		Store.set(g, "goods_add_time", now);
		Store.set(g, "goods_update_time", now);
		Store.set(g, "published", "1");
		return ok("", "货源发布成功");
	}

	/** 委托找货：记下车主的车辆和想找的货 */
	private static JSONObject authGoods(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		JSONObject car = Store.find("cars", req.text("number"));
		if (!GoodsCarApi.owns(u, car)) {
			return fail("请先添加车辆");
		}
		if (req.text("weight").length() == 0) {
			return fail("请填写货物重量");
		}
		if (req.text("volume").length() == 0) {
			return fail("请填写货物体积");
		}
		long expected = GoodsCarApi.day(req.text("expected_time"));
		Store.insert("goods_entrusts", Store.row("user_id", u.optString("id"), "cars_id", car.optString("id"),
				"cars_number", car.optString("cars_number"),
				"start_pro", GoodsCarApi.regionParam(req, "start_pro"),
				"start_city", GoodsCarApi.regionParam(req, "start_city"),
				"start_area", GoodsCarApi.regionParam(req, "start_area"),
				"start_address", req.text("start_address"),
				"end_pro", GoodsCarApi.regionParam(req, "end_pro"),
				"end_city", GoodsCarApi.regionParam(req, "end_city"),
				"end_area", GoodsCarApi.regionParam(req, "end_area"),
				"end_address", req.text("end_address"),
				"weight", req.text("weight"), "volume", req.text("volume"), "acc", req.text("acc"),
				"freight", req.text("freight"),
				"expected_time", expected < 0 ? "" : String.valueOf(expected),
				"add_time", Store.now()));
		return ok("", "委托成功,有合适的货源会通知您");
	}

	/** 列表一项：编号、标题、起止地名、重量、更新时间 */
	private static JSONObject listItem(JSONObject g) {
		JSONObject v = Store.row("goods_id", g.optString("id"), "goods_title", g.optString("goods_title"),
				"goods_weight", g.optString("goods_weight"),
				"goods_update_time", g.optString("goods_update_time"));
		GoodsCarApi.regionNames(v, g, "start", "");
		GoodsCarApi.regionNames(v, g, "end", "");
		return v;
	}

	private static JSONObject getMyGoodsList(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		List<JSONObject> views = new ArrayList<JSONObject>();
		for (JSONObject g : GoodsCarApi.newestFirst("goods")) {
			if (GoodsCarApi.owns(u, g) && "1".equals(g.optString("published"))) {
				views.add(listItem(g));
			}
		}
		return GoodsCarApi.list(req, views);
	}

	/**
	 * 已发布的货源，新的在前。查询条件（都可不带）：起止地区、起止地址里的字样、
	 * weight（车的载重，货物不重于它）、type（车型，货源不限车型时也符合）、length（车长）
	 */
	private static JSONObject goodsList(Request req) {
		String type = GoodsCarApi.typeParam(req, "type");
		List<JSONObject> views = new ArrayList<JSONObject>();
		for (JSONObject g : GoodsCarApi.newestFirst("goods")) {
			if (!"1".equals(g.optString("published"))
					|| !GoodsCarApi.regionMatches(req, g, "start") || !GoodsCarApi.regionMatches(req, g, "end")
					|| !GoodsCarApi.contains(g.optString("goods_start_address"), req.param("start_address"))
					|| !GoodsCarApi.contains(g.optString("goods_end_address"), req.param("end_address"))
					|| !GoodsCarApi.numberMatches(req.param("weight"), g.optString("goods_weight"), -1)) {
				continue;
			}
			String goodsType = g.optString("goods_cars_type");
			if (type.length() > 0 && goodsType.length() > 0 && !type.equals(goodsType)) {
				continue;
			}
			if (g.optString("goods_cars_length").length() > 0
					&& !GoodsCarApi.numberMatches(req.param("length"), g.optString("goods_cars_length"), 0)) {
				continue;
			}
			views.add(listItem(g));
		}
		return GoodsCarApi.list(req, views);
	}

	private static JSONObject detailGoods(Request req) {
		JSONObject g = Store.find("goods", req.text("goods_id"));
		if (g == null || !"1".equals(g.optString("published"))) {
			return fail("货源不存在");
		}
		JSONObject owner = Store.find("users", g.optString("user_id"));
		String linkman = g.optString("linkman");
		if (linkman.length() == 0 && owner != null) {
			linkman = owner.optString("user_name");
		}
		JSONObject v = Store.row("goods_id", g.optString("id"), "goods_userid", g.optString("user_id"),
				"goods_order", g.optString("goods_order"), "goods_title", g.optString("goods_title"),
				"goods_start_address", g.optString("goods_start_address"),
				"goods_end_address", g.optString("goods_end_address"),
				"goods_weight", g.optString("goods_weight"), "goods_bulk", g.optString("goods_bulk"),
				"cars_type_name", GoodsCarApi.typeName(g.optString("goods_cars_type")),
				"goods_cars_length", g.optString("goods_cars_length"),
				"goods_cars_width", g.optString("goods_cars_width"),
				"goods_clearing_type", g.optString("goods_clearing_type"),
				"goods_expected_time", g.optString("goods_expected_time"),
				"goods_add_time", g.optString("goods_add_time"),
				"company_name", g.optString("company_name"), "company_area", g.optString("company_area"),
				"goods_phone", g.optString("goods_phone"), "user_name", linkman);
		GoodsCarApi.regionNames(v, g, "start", "");
		GoodsCarApi.regionNames(v, g, "end", "");
		return ok(v);
	}

	/** 发布时带出的公司名称和地址（来自认证资料）；都没有时 data 为空串 */
	private static JSONObject getUserFirmInfo(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		String name = u.optString("firm_name");
		String address = u.optString("firm_address");
		if (name.length() == 0 && address.length() == 0) {
			return ok("");
		}
		return ok(Store.row("firm_name", name, "firm_address", address));
	}
}
