/*
 * 应用服务器的替身（stand-in for the app's server）：Member/* 动作（报价订单的在 OrderApi）——
 * 公告、头像和密码、积分商城、认证资料、票据、意见反馈。
 */
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.relogin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class MemberApi {

	private MemberApi() {
	}

	static void register() {
		StandInServer.on("Member", "listNotice", MemberApi::listNotice);
		StandInServer.on("Member", "readNotice", MemberApi::readNotice);
		StandInServer.on("Member", "detailNotice", MemberApi::detailNotice);
		StandInServer.on("Member", "getUnreadNoticeNumber", MemberApi::getUnreadNoticeNumber);
		StandInServer.on("Member", "getUserAvatarURL", MemberApi::getUserAvatarURL);
		StandInServer.on("Member", "changePassword", MemberApi::changePassword);
		StandInServer.on("Member", "verifyStatus", MemberApi::verifyStatus);
		StandInServer.on("Member", "changeAvatar", MemberApi::changeAvatar);
		StandInServer.on("Member", "currentScore", MemberApi::currentScore);
		StandInServer.on("Member", "cashLog", MemberApi::cashLog);
		StandInServer.on("Member", "getAllCash", MemberApi::getAllCash);
		StandInServer.on("Member", "doCheckCash", MemberApi::doCheckCash);
		StandInServer.on("Member", "getUserVerifyInfo", MemberApi::getUserVerifyInfo);
		StandInServer.on("Member", "personVerify", MemberApi::personVerify);
		StandInServer.on("Member", "goodsOwnerVerify", MemberApi::goodsOwnerVerify);
		StandInServer.on("Member", "transportCompanyVerify", MemberApi::transportCompanyVerify);
		StandInServer.on("Member", "getMyBills", MemberApi::getMyBills);
		StandInServer.on("Member", "addBill", MemberApi::addBill);
		StandInServer.on("Member", "feedback", MemberApi::feedback);
	}

	/** 按 count（已有条数）和 limit（每页条数）取一页 */
	static List<JSONObject> page(List<JSONObject> rows, Request req) {
		int count = Math.max(0, req.number("count", 0));
		int limit = req.number("limit", 10);
		if (limit <= 0) {
			limit = 10;
		}
		if (count >= rows.size()) {
			return new ArrayList<JSONObject>();
		}
		return new ArrayList<JSONObject>(rows.subList(count, Math.min(rows.size(), count + limit)));
	}

	/** 按 field（unix 秒）从新到旧 */
	static List<JSONObject> newestFirst(List<JSONObject> rows, final String field) {
		List<JSONObject> list = new ArrayList<JSONObject>(rows);
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = Long.compare(b.optLong(field), a.optLong(field));
				return c != 0 ? c : Long.compare(b.optLong("id"), a.optLong("id"));
			}
		});
		return list;
	}

	static int score(JSONObject u) {
		try {
			return Integer.parseInt(u.optString("score", "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------- 公告 ----------

	private static JSONObject listNotice(Request req) {
		JSONArray data = new JSONArray();
		for (JSONObject n : page(newestFirst(Store.rows("notices"), "time"), req)) {
			data.put(Store.row("notice_id", n.optString("id"), "notice_title", n.optString("title"),
					"notice_content", n.optString("content"), "notice_time", n.optString("time")));
		}
		return ok(data);
	}

	private static JSONArray readNotices(JSONObject u) {
		JSONArray read = u.optJSONArray("read_notices");
		if (read == null) {
			read = new JSONArray();
			Store.set(u, "read_notices", read);
		}
		return read;
	}

	private static boolean hasRead(JSONObject u, String noticeId) {
		JSONArray read = readNotices(u);
		for (int i = 0; i < read.length(); i++) {
			if (noticeId.equals(read.optString(i))) {
				return true;
			}
		}
		return false;
	}

	/** 标为已读（有用户时——带 user_token 的或会话里的——记在该用户名下） */
	private static JSONObject readNotice(Request req) {
		String id = req.text("notice_id");
		if (Store.find("notices", id) == null) {
			return fail("公告不存在");
		}
		JSONObject u = req.user();
		if (u != null && !hasRead(u, id)) {
			readNotices(u).put(id);
		}
		return ok("", "已读");
	}

	/** 回答公告详情页的地址，WebViewActivity 加载它 */
	private static JSONObject detailNotice(Request req) {
		String id = req.text("id");
		if (Store.find("notices", id) == null) {
			return fail("公告不存在");
		}
		return ok("http://api.example/notice/" + id + ".html");
	}

	/** 公告详情页，没有这条公告就是 null */
	static String noticePage(String id) {
		JSONObject n = Store.find("notices", id);
		if (n == null) {
			return null;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(n.optLong("time") * 1000));
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(n.optString("title"))
				+ "</title></head><body><h3>" + escape(n.optString("title")) + "</h3><p>" + time + "</p><p>"
				+ escape(n.optString("content")) + "</p></body></html>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static JSONObject getUnreadNoticeNumber(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		int unread = 0;
		for (JSONObject n : Store.rows("notices")) {
			if (!hasRead(u, n.optString("id"))) {
				unread++;
			}
		}
		return ok(String.valueOf(unread));
	}

	// ---------- 头像、密码 ----------

	private static JSONObject getUserAvatarURL(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		return ok(u.optString("avatar"));
	}

	private static JSONObject changePassword(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		if (!req.text("old_password").equals(u.optString("password"))) {
			return fail("原密码错误");
		}
		String password = req.text("password");
		if (password.length() < 6) {
			return fail("密码不能小于六位");
		}
		if (!password.equals(req.text("re_password"))) {
			return fail("两次密码不一致");
		}
		Store.set(u, "password", password);
		return ok("", "密码修改成功");
	}

	private static JSONObject changeAvatar(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		String url = req.saveFile("avatar");
		if (url == null) {
			return fail("请选择图片");
		}
		Store.set(u, "avatar", url);
		return ok(url, "头像修改成功");
	}

	// ---------- 认证 ----------

	/** 用户角色对应的认证种类：5 个体车主，3 物流公司，其余企业货主 */
	private static String verifyKind(JSONObject u) {
		String role = u.optString("role");
		if ("5".equals(role)) {
			return "verify_person";
		} else if ("3".equals(role)) {
			return "verify_transport";
		}
		return "verify_goods_owner";
	}

	private static JSONObject verifyStatus(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		String state = u.optString(verifyKind(u), "0");
		String text;
		if ("1".equals(state)) {
			text = "审核中";
		} else if ("2".equals(state)) {
			text = "已认证";
		} else if ("3".equals(state)) {
			text = "认证失败";
		} else {
			text = "未认证";
		}
		return ok(text);
	}

	/** 用户的认证资料 */
	private static JSONObject getUserVerifyInfo(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return Store.set(relogin(), "data", ""); // 认证页先读 data 再看 status
		}
		JSONObject data = new JSONObject();
		for (String key : Store.FIRM_KEYS) {
			Store.set(data, key, u.optString(key));
		}
		return ok(data);
	}

	/** 图片参数：上传的文件存下取地址，否则是应用送回的原地址 */
	private static String picture(Request req, String name) {
		String url = req.saveFile(name);
		return url != null ? url : req.text(name);
	}

	/** 把参数 n 存进用户的 firm_n（图片存下取地址），该种认证转为已认证；必填项空着时回答它的提示 */
	private static JSONObject submitVerify(Request req, String kind, String[] names, String[] pictures,
			String[] required, String[] tips) throws Exception {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		JSONObject values = new JSONObject();
		for (String n : names) {
			values.put(n, req.text(n));
		}
		for (String n : pictures) {
			values.put(n, picture(req, n));
		}
		for (int i = 0; i < required.length; i++) {
			if (values.optString(required[i]).length() == 0) {
				return fail(tips[i]);
			}
		}
		if (!values.optString("phone").matches("1\\d{10}")) {
			return fail("请填写正确的手机号");
		}
		for (String n : names) {
			u.put("firm_" + n, values.optString(n));
		}
		for (String n : pictures) {
			u.put("firm_" + n, values.optString(n));
		}
		// 替身没有审核人员：资料齐全即通过（发布货源、车源要求已认证）
		u.put(kind, "2");
		u.put(kind + "_time", Store.now());
		return ok("", "认证资料已提交,认证通过");
	}

	private static JSONObject personVerify(Request req) throws Exception {
		return submitVerify(req, "verify_person",
				new String[] { "ren", "phone", "jszh", "id_card", "driving" },
				new String[] { "jsz", "id_card_scan", "driving_img" },
				new String[] { "ren", "phone", "jszh", "jsz", "driving_img" },
				new String[] { "请填写姓名", "请填写手机号", "请填写驾驶证号", "请上传驾驶证照片", "请上传行驶证照片" });
	}

	private static JSONObject goodsOwnerVerify(Request req) throws Exception {
		return submitVerify(req, "verify_goods_owner",
				new String[] { "ren", "phone", "name", "address", "license_number", "authenticode_number" },
				new String[] { "license", "authenticode" },
				new String[] { "ren", "phone", "name", "address", "license_number", "license" },
				new String[] { "请填写注册人", "请填写手机号", "请填写企业名称", "请填写公司地址", "请填写营业执照号码", "请上传营业执照" });
	}

	private static JSONObject transportCompanyVerify(Request req) throws Exception {
		return submitVerify(req, "verify_transport",
				new String[] { "ren", "phone", "name", "address", "license_number", "authenticode_number",
						"ysxkz_number" },
				new String[] { "license", "authenticode", "ysxkz" },
				new String[] { "name", "ren", "phone", "address", "license_number", "license" },
				new String[] { "请填写企业名称", "请填写法人代表", "请填写手机号", "请填写公司地址", "请填写营业执照号", "请上传营业执照" });
	}

	// ---------- 积分 ----------

	private static JSONObject cashItem(JSONObject c) {
		return Store.row("cash_id", c.optString("id"), "cash_name", c.optString("cash_name"),
				"cash_des", c.optString("cash_des"), "cash_cost", c.optString("cash_cost"),
				"cash_img", c.optString("cash_img"));
	}

	/** 当前积分和积分够兑换的商品 */
	private static JSONObject currentScore(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		int score = score(u);
		List<JSONObject> affordable = new ArrayList<JSONObject>();
		for (JSONObject c : Store.rows("cash")) {
			if (c.optInt("cash_cost") <= score) {
				affordable.add(c);
			}
		}
		JSONArray cash = new JSONArray();
		for (JSONObject c : page(affordable, req)) {
			cash.put(cashItem(c));
		}
		return ok(Store.row("score", String.valueOf(score), "cash", cash));
	}

	private static JSONObject getAllCash(Request req) {
		JSONArray data = new JSONArray();
		for (JSONObject c : page(Store.rows("cash"), req)) {
			data.put(cashItem(c));
		}
		return ok(data);
	}

	/** 兑换记录，新的在前；cash_cost 是这次兑换花掉的积分 */
	private static JSONObject cashLog(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject l : Store.rows("cash_log")) {
			if (u.optString("id").equals(l.optString("user_id"))) {
				mine.add(l);
			}
		}
		JSONArray data = new JSONArray();
		for (JSONObject l : page(newestFirst(mine, "time"), req)) {
			data.put(Store.row("cash_id", l.optString("cash_id"), "cash_name", l.optString("cash_name"),
					"cash_des", l.optString("cash_des"), "cash_cost", l.optString("cash_cost"),
					"cash_img", l.optString("cash_img"), "count", l.optString("count"),
					"time", l.optString("time")));
		}
		return ok(data);
	}

	private static JSONObject doCheckCash(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		JSONObject item = Store.find("cash", req.text("cash_id"));
		if (item == null) {
			return fail("商品不存在");
		}
		int count = req.number("count", 0);
		if (count <= 0) {
			return fail("请填写兑换数量");
		}
		int cost = item.optInt("cash_cost") * count;
		int score = score(u);
		if (score < cost) {
			return fail("积分不足");
		}
		Store.set(u, "score", String.valueOf(score - cost));
		Store.insert("cash_log", Store.row("user_id", u.optString("id"), "cash_id", item.optString("id"),
				"cash_name", item.optString("cash_name"), "cash_des", item.optString("cash_des"),
				"cash_cost", String.valueOf(cost), "cash_img", item.optString("cash_img"),
				"count", String.valueOf(count), "address", req.text("address"), "time", Store.now()));
		return ok(Store.row("score", String.valueOf(score - cost)), "兑换成功");
	}

	// ---------- 票据 ----------

	/** 日期参数（yyyy-MM-dd 或 unix 秒）转 unix 秒，看不懂（如 "null"）就是 -1 */
	private static long day(String s, boolean endOfDay) {
		if (s.matches("\\d{9,}")) {
			return Long.parseLong(s);
		}
		try {
			long t = new SimpleDateFormat("yyyy-MM-dd").parse(s).getTime() / 1000;
			return endOfDay ? t + 24 * 3600 - 1 : t;
		} catch (ParseException e) {
			return -1;
		}
	}

	/** 我的票据：type（1 承运单，2 回单）、customer（客户名包含）、start/end 日期筛选 */
	private static JSONObject getMyBills(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		String type = req.text("type");
		String customer = req.text("customer");
		long start = day(req.text("start"), false);
		long end = day(req.text("end"), true);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject b : Store.rows("bills")) {
			long time = b.optLong("bill_upload_time");
			if (u.optString("id").equals(b.optString("user_id"))
					&& (type.length() == 0 || type.equals(b.optString("bill_status")))
					&& b.optString("bill_customer").contains(customer)
					&& (start < 0 || time >= start) && (end < 0 || time <= end)) {
				found.add(b);
			}
		}
		JSONArray data = new JSONArray();
		for (JSONObject b : page(newestFirst(found, "bill_upload_time"), req)) {
			data.put(Store.row("bill_upload_id", b.optString("id"), "bill_status", b.optString("bill_status"),
					"bill_customer", b.optString("bill_customer"), "bill_upload_path", b.optString("bill_upload_path"),
					"bill_upload_time", b.optString("bill_upload_time")));
		}
		return ok(data);
	}

	/** 添加票据：name 是类型（1 承运单，2 回单），每张图片 url0、url1… 记一条 */
	private static JSONObject addBill(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		String type = req.text("name");
		if (!type.equals("1") && !type.equals("2")) {
			return fail("请选择票据类型");
		}
		String customer = req.text("customer");
		if (customer.length() == 0) {
			return fail("请填写客户名称");
		}
		List<String> urls = new ArrayList<String>();
		for (int i = 0; req.file("url" + i) != null; i++) {
			urls.add(req.saveFile("url" + i));
		}
		if (urls.isEmpty()) {
			return fail("请上传票据图片");
		}
		String now = Store.now();
		for (String url : urls) {
			Store.insert("bills", Store.row("user_id", u.optString("id"), "bill_status", type,
					"bill_customer", customer, "bill_upload_path", url, "bill_upload_time", now));
		}
		return ok("", "票据添加成功");
	}

	// ---------- 反馈 ----------

	private static JSONObject feedback(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		String content = req.text("content");
		if (content.length() == 0) {
			return fail("请填写反馈内容");
		}
		Store.insert("feedback", Store.row("user_id", u.optString("id"), "content", content, "time", Store.now()));
		return ok("", "反馈已提交,感谢您的意见");
	}
}
