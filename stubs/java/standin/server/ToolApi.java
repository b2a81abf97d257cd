/*
 * 应用服务器的替身（stand-in for the app's server）：工具箱——常用电话、常用客户、里程记录、
 * 物流园区，回拨电话 Find/call_from_to（打不出去，记下并打印）和推广下载页 index.php?a=safari。
 * 表 "phones"：name、cars_number、phone、cars_city、firm、cars_weight、cars_area、m_id（添加人，可空），
 * 各人只看自己添加的。
 * 表 "trips"：user_id、cars_number、start_pro/start_city/start_area（地区 id）、start_address、
 * start_km、start_pic、end_…、end_address、end_km、end_pic、addtime。
 * 表 "parks"：park_name、park_phone、park_assis（街道地址）、pro/city/area（地区 id），表空时放入几个。
 * 表 "calls"：from、to、add_time。
 */
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers eight handlers with StandInServer; the callback handler places no call and only stores
 * the from/to pair in table calls, answering error_code 200 whenever both numbers are five or more
 * digits or dashes.
 */
final class ToolApi {

	private ToolApi() {
	}

	static void register() {
		StandInServer.on("Find", "call_from_to", ToolApi::callFromTo);
		StandInServer.on("", "safari", ToolApi::safari);
		StandInServer.on("car", "useful_numbers", ToolApi::usefulNumbers);
		StandInServer.on("car", "addPhone", ToolApi::addPhone);
		StandInServer.on("car", "cyyh", ToolApi::cyyh);
		StandInServer.on("car", "doAddMilege", ToolApi::doAddMilege);
		StandInServer.on("car", "drivingList", ToolApi::drivingList);
		StandInServer.on("car", "logistics_park", ToolApi::logisticsPark);
	}

	/** 回拨：from 是本机号码，to 是对方；打不出去，记在表 "calls"。应用看 error_code（200 成功，500 失败） */
	private static JSONObject callFromTo(Request req) {
		String from = req.text("from");
		String to = req.text("to");
		if (!from.matches("[\\d-]{5,}") || !to.matches("[\\d-]{5,}")) {
			return Store.row("error_code", 500, "reason", "号码不正确");
		}
		GoodsCarApi.record("calls", Store.row("from", from, "to", to), "回拨请求 " + from + " → " + to);
		return Store.row("error_code", 200, "reason", "呼叫请求已提交");
	}

	/** 推广分享出去的下载页：最新版本的安装包 */
	private static JSONObject safari(Request req) {
		List<JSONObject> versions = Store.rows("versions");
		String link = versions.isEmpty() ? "" : versions.get(versions.size() - 1).optString("url");
		return StandInServer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>下载客户端</title></head><body>"
				+ "<h2>车货匹配平台</h2><p>货主发布货源、车主发布车源，找车配货就是快！</p>"
				+ (link.length() > 0 ? "<p><a href=\"" + link + "\">下载安卓客户端</a></p>" : "<p>暂无安装包</p>")
				+ "</body></html>");
	}

	// ---------- 常用电话 ----------

	/** 常用电话的主人：请求的用户（会话里的），没有登录时是 "" */
	private static String owner(Request req) {
		JSONObject u = req.user();
		return u == null ? "" : u.optString("id");
	}

	private static JSONObject usefulNumbers(Request req) {
		String keyword = req.param("keyword");
		String owner = owner(req);
		List<JSONObject> views = new ArrayList<JSONObject>();
		for (JSONObject p : GoodsCarApi.newestFirst("phones")) {
			if (owner.equals(p.optString("m_id")) && GoodsCarApi.contains(p.optString("name") + " "
					+ p.optString("cars_number") + " " + p.optString("phone") + " " + p.optString("cars_city") + " " + p.optString("firm"), keyword)) {
				views.add(Store.row("phone_id", p.optString("id"), "name", p.optString("name"),
						"cars_number", p.optString("cars_number"), "phone", p.optString("phone"),
						"cars_city", p.optString("cars_city"), "firm", p.optString("firm"),
						"m_id", p.optString("m_id")));
			}
		}
		return GoodsCarApi.listOrTip(req, views, "暂无常用电话");
	}

	/** 添加常用电话；添加页只认 status 1 和 2 */
	private static JSONObject addPhone(Request req) {
		String[][] required = { { "name", "请添加司机姓名" }, { "cars_number", "请添加车牌号" },
				{ "phone", "请添加联系电话" }, { "cars_city", "请添加常跑城市" }, { "firm", "请添加所属公司" } };
		for (String[] r : required) {
			if (req.text(r[0]).length() == 0) {
				return Store.row("status", 2, "info", r[1]);
			}
		}
		String owner = owner(req);
		for (JSONObject p : Store.rows("phones")) {
			if (owner.equals(p.optString("m_id")) && req.text("phone").equals(p.optString("phone"))) {
				return Store.row("status", 2, "info", "该电话已存在");
			}
		}
		Store.insert("phones", Store.row("name", req.text("name"), "cars_number", req.text("cars_number"),
				"phone", req.text("phone"), "cars_city", req.text("cars_city"), "firm", req.text("firm"),
				"cars_weight", req.text("cars_weight"), "cars_area", req.text("cars_area"), "m_id", owner));
		return ok("", "添加成功");
	}

	// ---------- 常用客户 ----------

	/** 车辆被联系（回拨、短信、报价）的次数 */
	private static int contacts(JSONObject car, Map<String, Integer> byPhone, Map<String, Integer> byCar) {
		Integer p = byPhone.get(car.optString("cars_phone"));
		Integer c = byCar.get(car.optString("id"));
		return (p == null ? 0 : p) + (c == null ? 0 : c);
	}

	private static void count(Map<String, Integer> m, String key) {
		Integer n = m.get(key);
		m.put(key, n == null ? 1 : n + 1);
	}

	/** 常用客户：平台上的车辆，被联系得多的在前；keyword 为司机、车牌、电话、常跑城市、公司里的字样 */
	private static JSONObject cyyh(Request req) {
		final Map<String, Integer> byPhone = new HashMap<String, Integer>();
		final Map<String, Integer> byCar = new HashMap<String, Integer>();
		for (JSONObject call : Store.rows("calls")) {
			count(byPhone, call.optString("to"));
		}
		for (JSONObject sms : Store.rows("sms")) {
			count(byPhone, sms.optString("phone"));
		}
		for (JSONObject order : Store.rows("orders")) {
			count(byCar, order.optString("cars_id"));
		}
		List<JSONObject> sorted = GoodsCarApi.newestFirst("cars");
		Collections.sort(sorted, (a, b) -> contacts(b, byPhone, byCar) - contacts(a, byPhone, byCar));
		String keyword = req.param("keyword");
		List<JSONObject> views = new ArrayList<JSONObject>();
		for (JSONObject c : sorted) {
			JSONObject owner = Store.find("users", c.optString("user_id"));
			String company = owner == null ? "" : owner.optString("firm_name");
			if (GoodsCarApi.contains(c.optString("cars_driver") + " " + c.optString("cars_number") + " "
					+ c.optString("cars_phone") + " " + c.optString("cars_city") + " " + company, keyword)) {
				views.add(Store.row("cars_id", c.optString("id"), "cars_driver", c.optString("cars_driver"),
						"cars_number", c.optString("cars_number"), "cars_phone", c.optString("cars_phone"),
						"cars_city", c.optString("cars_city"), "company_name", company));
			}
		}
		return GoodsCarApi.listOrTip(req, views, "暂无客户信息");
	}

	// ---------- 里程记录 ----------

	/** 一次行程：出发和到达的地区、街道、里程表读数和仪表盘照片 */
	private static JSONObject doAddMilege(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return fail("请先登录");
		}
		if (req.text("brand").length() == 0) {
			return fail("请填写车牌号");
		}
		for (String end : new String[] { "start", "end" }) {
			if (GoodsCarApi.regionParam(req, end + "_pro").length() == 0
					|| GoodsCarApi.regionParam(req, end + "_city").length() == 0
					|| GoodsCarApi.regionParam(req, end + "_area").length() == 0) {
				return fail("start".equals(end) ? "请选择出发地" : "请选择目的地");
			}
		}
		double startKm = GoodsCarApi.num(req.text("start_km"));
		double endKm = GoodsCarApi.num(req.text("end_km"));
		if (Double.isNaN(startKm) || Double.isNaN(endKm)) {
			return fail("请填写里程");
		}
		if (endKm < startKm) {
			return fail("结束里程不能小于起始里程");
		}
		if (req.file("start_pic") == null || req.file("end_pic") == null) {
			return fail("请选择仪表盘照片");
		}
		JSONObject t = Store.row("user_id", u.optString("id"), "cars_number", req.text("brand"),
				"start_km", req.text("start_km"), "end_km", req.text("end_km"),
				"start_pic", req.saveFile("start_pic"), "end_pic", req.saveFile("end_pic"),
				"addtime", Store.now());
		for (String end : new String[] { "start", "end" }) {
			for (String level : new String[] { "_pro", "_city", "_area" }) {
				Store.set(t, end + level, GoodsCarApi.regionParam(req, end + level));
			}
			Store.set(t, end + "_address", req.text(end + "_address"));
		}
		Store.insert("trips", t);
		return ok("", "里程记录已保存");
	}

	/**
	 * 该用户（带 user_token 的或会话里的）的里程记录，新的在前；
	 * search 为车牌号里的字样，start、end 为起止日期（yyyy-MM-dd，含当天）
	 */
	private static JSONObject drivingList(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return fail("请重新登录");
		}
		long from = GoodsCarApi.day(req.text("start"));
		long to = GoodsCarApi.day(req.text("end"));
		List<JSONObject> views = new ArrayList<JSONObject>();
		for (JSONObject t : GoodsCarApi.newestFirst("trips")) {
			long time = Long.parseLong(t.optString("addtime", "0"));
			if (!GoodsCarApi.owns(u, t)
					|| !GoodsCarApi.contains(t.optString("cars_number"), req.param("search"))
					|| (from >= 0 && time < from) || (to >= 0 && time >= to + 24 * 3600)) {
				continue;
			}
			JSONObject v = Store.row("cars_number", t.optString("cars_number"), "addtime", t.optString("addtime"));
			for (String end : new String[] { "start", "end" }) {
				GoodsCarApi.regionNames(v, t, end, "_name");
				for (String k : new String[] { "_address", "_km", "_pic" }) {
					Store.set(v, end + k, t.optString(end + k));
				}
			}
			views.add(v);
		}
		return GoodsCarApi.listOrTip(req, views, "暂无里程记录");
	}

	// ---------- 物流园区 ----------

	private static void seedParks() {
		String[][] parks = { { "朝阳公路物流园", "010-00001001", "物流大道1号", "11", "1101", "110105" },
				{ "白云货运物流园", "020-00001002", "货运路18号", "44", "4401", "440111" },
				{ "萧山物流园", "0571-00001003", "物流路6号", "33", "3301", "330109" },
				{ "兰山商贸物流城", "0539-00001004", "商贸大道9号", "37", "3713", "371302" },
				{ "双流航空物流园", "028-00001005", "航港路3号", "51", "5101", "510116" },
				{ "东西湖物流港", "027-00001006", "物流港12号", "42", "4201", "420112" } };
		for (String[] p : parks) {
			Store.insert("parks", Store.row("park_name", p[0], "park_phone", p[1], "park_assis", p[2],
					"pro", p[3], "city", p[4], "area", p[5]));
		}
	}

	/** 物流园区：按选了的省、市、县和园区名里的字样 */
	private static JSONObject logisticsPark(Request req) {
		if (Store.rows("parks").isEmpty()) {
			seedParks();
		}
		List<JSONObject> views = new ArrayList<JSONObject>();
		for (JSONObject p : Store.rows("parks")) {
			boolean match = GoodsCarApi.contains(p.optString("park_name"), req.param("park_name"));
			for (String level : new String[] { "pro", "city", "area" }) {
				String want = GoodsCarApi.regionParam(req, level);
				match &= want.length() == 0 || want.equals(p.optString(level));
			}
			if (match) {
				views.add(Store.row("park_id", p.optString("id"), "park_name", p.optString("park_name"),
						"park_phone", p.optString("park_phone"), "park_assis", p.optString("park_assis"),
						"pro_name", GoodsCarApi.region(p.optString("pro")),
						"city_name", GoodsCarApi.region(p.optString("city")),
						"area_name", GoodsCarApi.region(p.optString("area"))));
			}
		}
		return GoodsCarApi.listOrTip(req, views, "该地区暂无物流园区");
	}
}
