/*
 * 应用服务器的替身（stand-in for the app's server）：车辆和车源——我的车辆（增删改查、车牌号、
 * 按车牌取车辆）、发布车源（两步：car/doPublishCarSource 回临时编号，car/confirmPublishCarSource
 * 补上联系人后公开）、我的车源、车源列表和查询、详情、委托找车、给司机发短信（发不出去，记下并打印）。
 * 表 "cars"：user_id、cars_number（车牌）、cars_phone、cars_driver、cars_type（车型 id）、cars_length、
 * cars_width、cars_weight、cars_area、cars_driving（行驶证号）、cars_type_custom（备注）、cars_city、
 * cars_driving_img、cars_logo（图片地址）、cars_status（0 未认证）、add_time。
 * 表 "car_sources"：user_id、cars_id 及发布时车辆的 cars_number、cars_type、cars_length、cars_width、
 * cars_weight、cars_area，published、source_code、source_title、source_expected_time、
 * start_pro/start_city/start_area、source_start_address、end_…、source_end_address、source_cost_type、
 * source_hot_city、source_linkman、source_phone、source_telphone、source_beizhu、company_name、
 * company_area、source_time。
 * 表 "car_entrusts"：委托找车的请求；表 "sms"：user_id、phone、content、add_time。
 */
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.relogin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class CarApi {

	/** 车辆行里由 car/doAddCar、car/doEditCar 的同名参数填写的字段 */
	private static final String[] CAR_TEXT = { "cars_phone", "cars_driver", "cars_number", "cars_length",
			"cars_width", "cars_weight", "cars_area", "cars_driving", "cars_city" };
	/** 车源从车辆记下的字段 */
	private static final String[] SOURCE_CAR = { "cars_number", "cars_type", "cars_length", "cars_width",
			"cars_weight", "cars_area" };

	private CarApi() {
	}

	static void register() {
		StandInServer.on("car", "listCar", CarApi::listCar);
		StandInServer.on("car", "getMyCarsCount", CarApi::getMyCarsCount);
		StandInServer.on("car", "deleteCar", CarApi::deleteCar);
		StandInServer.on("car", "doAddCar", CarApi::doAddCar);
		StandInServer.on("car", "doEditCar", CarApi::doEditCar);
		StandInServer.on("car", "getCarNumber", CarApi::getCarNumber);
		StandInServer.on("car", "getCarByNumber", CarApi::getCarByNumber);
		StandInServer.on("car", "doPublishCarSource", CarApi::doPublishCarSource);
		StandInServer.on("car", "confirmPublishCarSource", CarApi::confirmPublishCarSource);
		StandInServer.on("car", "getMySourceList", CarApi::getMySourceList);
		StandInServer.on("car", "searchCarBySystem", CarApi::searchCarBySystem);
		StandInServer.on("car", "listCarSource", CarApi::listCarSource);
		StandInServer.on("car", "carSourceDetail", CarApi::carSourceDetail);
		StandInServer.on("car", "SMSToDriver", CarApi::smsToDriver);
	}

	static List<JSONObject> carsOf(JSONObject u) {
		List<JSONObject> cars = new ArrayList<JSONObject>();
		for (JSONObject c : GoodsCarApi.newestFirst("cars")) {
			if (GoodsCarApi.owns(u, c)) {
				cars.add(c);
			}
		}
		return cars;
	}

	// ---------- 我的车辆 ----------

	private static JSONObject carView(JSONObject c) {
		return Store.row("cars_id", c.optString("id"), "cars_number", c.optString("cars_number"),
				"cars_phone", c.optString("cars_phone"), "cars_driver", c.optString("cars_driver"),
				"cars_type_name", GoodsCarApi.typeName(c.optString("cars_type")),
				"cars_length", c.optString("cars_length"), "cars_width", c.optString("cars_width"),
				"cars_weight", c.optString("cars_weight"), "cars_area", c.optString("cars_area"),
				"cars_city", c.optString("cars_city"), "cars_logo", c.optString("cars_logo"),
				"cars_driving_img", c.optString("cars_driving_img"), "cars_driving", c.optString("cars_driving"),
				"cars_status", c.optString("cars_status"));
	}

	/** 我的车辆，search 为车牌号里的字样 */
	private static JSONObject listCar(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		List<JSONObject> views = new ArrayList<JSONObject>();
		for (JSONObject c : carsOf(u)) {
			if (GoodsCarApi.contains(c.optString("cars_number"), req.param("search"))) {
				views.add(carView(c));
			}
		}
		return GoodsCarApi.list(req, views);
	}

	private static JSONObject getMyCarsCount(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		return ok(String.valueOf(carsOf(u).size()));
	}

	private static JSONObject deleteCar(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		JSONObject c = Store.find("cars", req.text("car_id"));
		if (!GoodsCarApi.owns(u, c)) {
			return fail("车辆不存在");
		}
		Store.rows("cars").remove(c);
		return ok("", "删除成功");
	}

	/** 车辆资料的检查；没问题时是 null */
	private static String checkCar(Request req, JSONObject self) {
		if (!GoodsCarApi.isPhone(req.text("cars_phone"))) {
			return "请填写正确手机号";
		}
		if (req.text("cars_driver").length() == 0) {
			return "请填写司机姓名";
		}
		String number = req.text("cars_number");
		if (number.length() == 0) {
			return "请填写车牌号";
		}
		for (JSONObject c : Store.rows("cars")) {
			if (c != self && number.equalsIgnoreCase(c.optString("cars_number"))) {
				return "该车牌号已存在";
			}
		}
		if (req.text("cars_weight").length() == 0) {
			return "请填写车辆载重";
		}
		if (req.text("cars_city").length() == 0) {
			return "请填写常跑城市";
		}
		return null;
	}

	/** 添加车辆，带行驶证照片 cars_driving_img 和车头照片 cars_logo */
	private static JSONObject doAddCar(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		String problem = checkCar(req, null);
		if (problem != null) {
			return fail(problem);
		}
		if (req.file("cars_driving_img") == null) {
			return fail("请上传行驶证照片");
		}
		if (req.file("cars_logo") == null) {
			return fail("请上传车头照片");
		}
		JSONObject c = Store.row("user_id", u.optString("id"), "cars_type", GoodsCarApi.typeParam(req, "cars_type"),
				"cars_type_custom", req.text("cars_type_custom"),
				"cars_driving_img", req.saveFile("cars_driving_img"), "cars_logo", req.saveFile("cars_logo"),
				"cars_status", "0", "add_time", Store.now());
		for (String k : CAR_TEXT) {
			Store.set(c, k, req.text(k));
		}
		Store.insert("cars", c);
		return ok("", "添加成功");
	}

	/** 修改车辆；照片参数是新上传的文件或原来的地址 */
	private static JSONObject doEditCar(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		JSONObject c = Store.find("cars", req.text("cars_id"));
		if (!GoodsCarApi.owns(u, c)) {
			return fail("车辆不存在");
		}
		String problem = checkCar(req, c);
		if (problem != null) {
			return fail(problem);
		}
		for (String k : CAR_TEXT) {
			Store.set(c, k, req.text(k));
		}
		String type = GoodsCarApi.typeParam(req, "cars_type");
		if (type.length() > 0) {
			Store.set(c, "cars_type", type);
		}
		for (String pic : new String[] { "cars_driving_img", "cars_logo" }) {
			String url = req.saveFile(pic);
			if (url == null) {
				url = req.text(pic);
			}
			if (url.length() > 0) {
				Store.set(c, pic, url);
			}
		}
		return ok("", "修改成功");
	}

	/** 我的车辆的车牌号；没有车辆时 data 为空串（发布车源页据此请先添加车辆） */
	private static JSONObject getCarNumber(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return fail("请先登录");
		}
		JSONArray data = new JSONArray();
		for (JSONObject c : carsOf(u)) {
			data.put(Store.row("cars_id", c.optString("id"), "cars_number", c.optString("cars_number")));
		}
		return ok(data.length() == 0 ? "" : data);
	}

	private static JSONObject getCarByNumber(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		String number = req.text("cars_number");
		for (JSONObject c : carsOf(u)) {
			if (number.equalsIgnoreCase(c.optString("cars_number"))) {
				return ok(Store.row("cars_number", c.optString("cars_number"), "cars_type", c.optString("cars_type"),
						"cars_type_name", GoodsCarApi.typeName(c.optString("cars_type")),
						"cars_length", c.optString("cars_length"), "cars_width", c.optString("cars_width"),
						"cars_weight", c.optString("cars_weight"), "cars_area", c.optString("cars_area"),
						"cars_driver", c.optString("cars_driver"), "cars_phone", c.optString("cars_phone"),
						"cars_driving", c.optString("cars_driving"), "cars_city", c.optString("cars_city")));
			}
		}
		return fail("车辆不存在");
	}

	// ---------- 车源 ----------

	/** 发布车源第一步：记下车辆、线路和时间（未公开），回答临时编号 */
	private static JSONObject doPublishCarSource(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		if (!GoodsCarApi.verified(u)) {
			return fail("未通过认证不能发布车源");
		}
		JSONObject c = Store.find("cars", req.text("cars_id"));
		if (!GoodsCarApi.owns(u, c)) {
			return fail("请选择车辆");
		}
		if (req.text("title").length() == 0) {
			return fail("请填写标题");
		}
		long expected = GoodsCarApi.day(req.text("expected_time"));
		if (expected < 0) {
			return fail("请选择发车时间");
		}
		if (GoodsCarApi.regionParam(req, "start_pro").length() == 0
				|| GoodsCarApi.regionParam(req, "start_city").length() == 0) {
			return fail("请选择出发地");
		}
		if (GoodsCarApi.regionParam(req, "end_pro").length() == 0
				|| GoodsCarApi.regionParam(req, "end_city").length() == 0) {
			return fail("请选择目的地");
		}
		JSONObject s = Store.row("user_id", u.optString("id"), "cars_id", c.optString("id"), "published", "0",
				"source_title", req.text("title"), "source_expected_time", String.valueOf(expected),
				"start_pro", GoodsCarApi.regionParam(req, "start_pro"),
				"start_city", GoodsCarApi.regionParam(req, "start_city"),
				"start_area", GoodsCarApi.regionParam(req, "start_area"),
				"source_start_address", req.text("start_address"),
				"end_pro", GoodsCarApi.regionParam(req, "end_pro"),
				"end_city", GoodsCarApi.regionParam(req, "end_city"),
				"end_area", GoodsCarApi.regionParam(req, "end_area"),
				"source_end_address", req.text("end_address"),
				"source_cost_type", req.text("cost_type"), "source_hot_city", req.text("hot_city"),
				"source_linkman", "", "source_phone", "", "source_telphone", "", "source_beizhu", "",
				"company_name", "", "company_area", "", "source_time", Store.now());
		for (String k : SOURCE_CAR) {
			Store.set(s, k, c.optString(k));
		}
		String id = Store.insert("car_sources", s);
		String code = GoodsCarApi.code("CY", id);
		Store.set(s, "source_code", code);
		return ok(code, "车源信息已提交,请填写联系方式");
	}

	/** 发布车源第二步：按临时编号补上联系人，车源公开 */
	private static JSONObject confirmPublishCarSource(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		JSONObject s = Store.findBy("car_sources", "source_code", req.text("temp_new_car_source_code"));
		if (!GoodsCarApi.owns(u, s)) {
			return fail("车源不存在,请重新发布");
		}
		if ("1".equals(s.optString("published"))) {
			return fail("该车源已发布");
		}
		if (!GoodsCarApi.isPhone(req.text("phone"))) {
			return fail("请填写正确手机格式");
		}
		String linkman = req.text("linkman");
		Store.set(s, "source_linkman", linkman.length() > 0 ? linkman : u.optString("user_name"));
		Store.set(s, "source_phone", req.text("phone"));
		Store.set(s, "source_telphone", req.text("source_telphone"));
		Store.set(s, "source_beizhu", req.text("source_beizhu"));
		Store.set(s, "company_name", req.text("company_name"));
		Store.set(s, "company_area", req.text("company_area"));
		Store.set(s, "source_time", Store.now());
		Store.set(s, "published", "1");
		return ok("", "车源发布成功");
	}

	/** 列表一项：编号、时间、起止地名、车型、车长、载重 */
	private static JSONObject sourceItem(JSONObject s) {
		JSONObject v = Store.row("source_id", s.optString("id"), "source_time", s.optString("source_time"),
				"cars_type_name", GoodsCarApi.typeName(s.optString("cars_type")),
				"cars_length", s.optString("cars_length"), "cars_weight", s.optString("cars_weight"));
		GoodsCarApi.regionNames(v, s, "start", "");
		GoodsCarApi.regionNames(v, s, "end", "");
		return v;
	}

	/** 我的车源，keyword 为车牌号里的字样 */
	private static JSONObject getMySourceList(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		List<JSONObject> views = new ArrayList<JSONObject>();
		for (JSONObject s : GoodsCarApi.newestFirst("car_sources")) {
			if (GoodsCarApi.owns(u, s) && "1".equals(s.optString("published"))
					&& GoodsCarApi.contains(s.optString("cars_number"), req.param("keyword"))) {
				views.add(sourceItem(s));
			}
		}
		return GoodsCarApi.list(req, views);
	}

	/**
	 * 已发布的车源，新的在前。查询条件（都可不带）：起止地区、起止地址里的字样、
	 * weight（货物重量，车的载重不小于它）、type（车型）、length（车长）
	 */
	private static JSONObject listCarSource(Request req) {
		String type = GoodsCarApi.typeParam(req, "type");
		List<JSONObject> views = new ArrayList<JSONObject>();
		for (JSONObject s : GoodsCarApi.newestFirst("car_sources")) {
			if ("1".equals(s.optString("published"))
					&& GoodsCarApi.regionMatches(req, s, "start") && GoodsCarApi.regionMatches(req, s, "end")
					&& GoodsCarApi.contains(s.optString("source_start_address"), req.param("start_address"))
					&& GoodsCarApi.contains(s.optString("source_end_address"), req.param("end_address"))
					&& GoodsCarApi.numberMatches(req.param("weight"), s.optString("cars_weight"), 1)
					&& (type.length() == 0 || type.equals(s.optString("cars_type")))
					&& GoodsCarApi.numberMatches(req.param("length"), s.optString("cars_length"), 0)) {
				views.add(sourceItem(s));
			}
		}
		return GoodsCarApi.list(req, views);
	}

	private static JSONObject carSourceDetail(Request req) {
		JSONObject s = Store.find("car_sources", req.text("source_id"));
		if (s == null || !"1".equals(s.optString("published"))) {
			return fail("车源不存在");
		}
		JSONObject v = Store.row("cars_type_name", GoodsCarApi.typeName(s.optString("cars_type")),
				"cars_weight", s.optString("cars_weight"), "cars_length", s.optString("cars_length"),
				"cars_area", s.optString("cars_area"), "cars_number", s.optString("cars_number"),
				"source_start_address", s.optString("source_start_address"),
				"source_end_address", s.optString("source_end_address"),
				"source_hot_city", s.optString("source_hot_city"), "source_phone", s.optString("source_phone"),
				"source_linkman", s.optString("source_linkman"));
		GoodsCarApi.regionNames(v, s, "start", "");
		GoodsCarApi.regionNames(v, s, "end", "");
		return ok(v);
	}

	/** 委托找车：记下货主要找的车 */
	private static JSONObject searchCarBySystem(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		if (req.text("weight").length() == 0) {
			return fail("请填写货物重量");
		}
		long expected = GoodsCarApi.day(req.text("expected_time"));
		if (expected < 0) {
			return fail("请选择发货时间");
		}
		Store.insert("car_entrusts", Store.row("user_id", u.optString("id"),
				"start_pro", GoodsCarApi.regionParam(req, "start_pro"),
				"start_city", GoodsCarApi.regionParam(req, "start_city"),
				"start_area", GoodsCarApi.regionParam(req, "start_area"),
				"start_address", req.text("start_address"),
				"end_pro", GoodsCarApi.regionParam(req, "end_pro"),
				"end_city", GoodsCarApi.regionParam(req, "end_city"),
				"end_area", GoodsCarApi.regionParam(req, "end_area"),
				"end_address", req.text("end_address"), "weight", req.text("weight"),
				"type", GoodsCarApi.typeParam(req, "type"), "length", req.text("length"),
				"expected_time", String.valueOf(expected), "add_time", Store.now()));
		return ok("", "委托成功,有合适的车源会通知您");
	}

	/** 短信叫车：发不出去，记在表 "sms" 并打印 */
	private static JSONObject smsToDriver(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		String phone = req.text("phone");
		if (phone.length() == 0) {
			return fail("没有司机的手机号");
		}
		String type = GoodsCarApi.typeName(req.text("type"));
		String content = req.text("start") + " 到 " + req.text("end") + "，货物" + req.text("cate")
				+ "，重量" + req.text("weight") + "吨"
				+ (req.text("area").length() > 0 ? "，体积" + req.text("area") + "立方米" : "")
				+ (type.length() > 0 ? "，需" + type : "") + "，" + req.text("datetime") + "发货，联系人"
				+ u.optString("user_name") + " " + u.optString("phone");
		GoodsCarApi.record("sms", Store.row("user_id", u.optString("id"), "phone", phone, "content", content),
				"短信 " + phone + ": " + content);
		return ok("", "短信已发送,请等待司机联系");
	}
}
