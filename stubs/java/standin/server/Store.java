/*
 * 应用服务器的替身（stand-in for the app's server）：内存中的数据存储。
 * 每张表是一串 JSONObject 行，编号 "id" 按表从 1 递增；上传的文件和生成的图片也存在这里，
 * 由 StandInServer 在 /uploads/<名字> 下送回。短信发不出去，发出的验证码记在这里并打印出来。
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONException;
import org.json.JSONObject;

public final class Store {

	/** 服务器送回文件的地址前缀 */
	static final String FILE_URL = "http://api.example/uploads/";
	/** 认证资料的字段（个人、企业货主、物流公司三种认证共用） */
	static final String[] FIRM_KEYS = { "firm_ren", "firm_phone", "firm_jszh",
			"firm_id_card", "firm_driving", "firm_jsz", "firm_id_card_scan",
			"firm_driving_img", "firm_name", "firm_address",
			"firm_license_number", "firm_authenticode_number", "firm_license",
			"firm_authenticode", "firm_ysxkz_number", "firm_ysxkz" };

	private static final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private static final Map<String, Integer> lastIds = new HashMap<String, Integer>();
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	/** 找回密码：校验短信后发出的 reset_code → 用户 id */
	private static final Map<String, String> resetCodes = new HashMap<String, String>();
	/** 登录会话：会话 id → 用户 id */
	private static final Map<String, String> sessions = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();
	private static int fileCount = 0;

	static {
		seed();
	}

	private Store() {
	}

	public static synchronized String insert(String table, JSONObject row) {
		Integer last = lastIds.get(table);
		String id = String.valueOf(last == null ? 1 : last + 1);
		lastIds.put(table, Integer.valueOf(id));
		set(row, "id", id);
		rows(table).add(row);
		return id;
	}

	public static synchronized List<JSONObject> rows(String table) {
		List<JSONObject> list = tables.get(table);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			tables.put(table, list);
		}
		return list;
	}

	public static synchronized JSONObject find(String table, String id) {
		if (id == null) {
			return null;
		}
		for (JSONObject row : rows(table)) {
			if (id.equals(row.optString("id"))) {
				return row;
			}
		}
		return null;
	}

	/** 第一行 field 等于 value 的记录，没有就是 null */
	static synchronized JSONObject findBy(String table, String field, String value) {
		if (value == null) {
			return null;
		}
		for (JSONObject row : rows(table)) {
			if (value.equals(row.optString(field, null))) {
				return row;
			}
		}
		return null;
	}

	public static synchronized void reset() {
		tables.clear();
		lastIds.clear();
		files.clear();
		codes.clear();
		resetCodes.clear();
		sessions.clear();
		fileCount = 0;
		seed();
	}

	/** 最后发给该手机号的验证码 */
	public static synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** 发一个六位验证码：短信发不出去，只记下并打印 */
	static synchronized String issueCode(String phone, String kind) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("[stand-in server] " + kind + " 验证码 " + phone + ": " + code);
		return code;
	}

	static synchronized void useCode(String phone) {
		codes.remove(phone);
	}

	static synchronized String newResetCode(String userId) {
		String code = token();
		resetCodes.put(code, userId);
		return code;
	}

	/** 用掉一个 reset_code；它属于该用户时返回 true */
	static synchronized boolean useResetCode(String code, String userId) {
		if (code == null || userId == null || !userId.equals(resetCodes.get(code))) {
			return false;
		}
		resetCodes.remove(code);
		return true;
	}

	static synchronized String newSession(String userId) {
		String id = token();
		sessions.put(id, userId);
		return id;
	}

	/** 会话里的用户，没有这个会话就是 null */
	static synchronized JSONObject sessionUser(String session) {
		return find("users", sessions.get(session));
	}

	static synchronized void endSession(String session) {
		sessions.remove(session);
	}

	public static synchronized JSONObject addUser(String userName, String password, String phone, String role) {
		JSONObject user = new JSONObject();
		set(user, "user_name", userName);
		set(user, "password", password);
		set(user, "phone", phone);
		set(user, "role", role);
		set(user, "score", "0");
		set(user, "user_token", token());
		set(user, "avatar", "");
		set(user, "reg_time", now());
		// 认证状态：0 未认证，1 审核中，2 已认证，3 认证失败
		set(user, "verify_person", "0");
		set(user, "verify_goods_owner", "0");
		set(user, "verify_transport", "0");
		for (String key : FIRM_KEYS) {
			set(user, key, "");
		}
		insert("users", user);
		return user;
	}

	/** 存下一个文件，返回服务器送回它的地址 */
	static synchronized String saveFile(String fileName, byte[] bytes) {
		String name = fileName == null ? "" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		if (name.length() == 0) {
			name = "file";
		}
		name = (++fileCount) + "_" + name;
		files.put(name, bytes);
		return FILE_URL + name;
	}

	static synchronized byte[] file(String name) {
		return files.get(name);
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	static String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	/** JSONObject.put 而不抛受检异常 */
	static JSONObject set(JSONObject row, String key, Object value) {
		try {
			return row.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static JSONObject row(Object... keyValues) {
		JSONObject row = new JSONObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			set(row, (String) keyValues[i], keyValues[i + 1]);
		}
		return row;
	}

	/** 初始数据：公告、首页轮播图、最新版本、积分商城商品 */
	private static void seed() {
		long day = 24 * 3600;
		long t = System.currentTimeMillis() / 1000;
		insert("notices", row("title", "平台上线公告", "content",
				"车货匹配平台正式上线，货主发布货源、车主发布车源，找车配货更快捷。",
				"time", String.valueOf(t - 3 * day)));
		insert("notices", row("title", "实名认证说明", "content",
				"个体车主、企业货主和物流公司请在“我的-认证”中提交资料，审核通过后可获得认证标识。",
				"time", String.valueOf(t - 2 * day)));
		insert("notices", row("title", "积分兑换活动", "content",
				"积分商城上新，可用积分兑换加油卡等礼品，详情请进入“我的-积分”查看。",
				"time", String.valueOf(t - day)));

		int[] colours = { 0x2E7DD2, 0x3BA55C, 0xF08C2E };
		String[] titles = { "找车配货", "发布货源", "积分兑换" };
		for (int i = 0; i < colours.length; i++) {
			String url = saveFile("slide" + (i + 1) + ".png", png(320, 160, colours[i]));
			insert("slides", row("title", titles[i], "custom_img", url));
		}

		insert("versions", row("version", "1.0", "content", "当前最新版本",
				"url", saveFile("waltercarport.apk", "stand-in apk".getBytes()),
				"time", String.valueOf(t - 7 * day)));

		insert("cash", row("cash_name", "加油卡50元", "cash_des", "中石化加油卡一张，面值50元",
				"cash_cost", "500", "cash_img", saveFile("cash1.png", png(120, 120, 0xD23C3C))));
		insert("cash", row("cash_name", "车载手机支架", "cash_des", "出风口夹式车载手机支架",
				"cash_cost", "200", "cash_img", saveFile("cash2.png", png(120, 120, 0x5A5AC8))));
		insert("cash", row("cash_name", "保温杯", "cash_des", "不锈钢保温杯500ml",
				"cash_cost", "300", "cash_img", saveFile("cash3.png", png(120, 120, 0x3CAAAA))));
	}

	/** 一张单色 PNG（RGB，8 位） */
	static byte[] png(int width, int height, int rgb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			for (int x = 0; x < width; x++) {
				raw.write(rgb >> 16 & 0xff);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			zipped.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x89);
		out.write('P');
		out.write('N');
		out.write('G');
		out.write('\r');
		out.write('\n');
		out.write(0x1a);
		out.write('\n');
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, width);
		writeInt(header, height);
		header.write(8); // 位深
		header.write(2); // RGB
		header.write(0);
		header.write(0);
		header.write(0);
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", zipped.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		writeInt(out, data.length);
		byte[] typeBytes = type.getBytes();
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		try {
			out.write(typeBytes);
			out.write(data);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24 & 0xff);
		out.write(v >>> 16 & 0xff);
		out.write(v >>> 8 & 0xff);
		out.write(v & 0xff);
	}
}
