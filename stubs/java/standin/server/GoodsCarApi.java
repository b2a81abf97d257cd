/*
 * 应用服务器的替身（stand-in for the app's server）：货源和车辆的动作（Goods/*、car/*、
 * Find/call_from_to、index.php?a=safari），由 StandInServer.start() 登记。
 * 动作分在 GoodsApi（货源）、CarApi（车辆、车源）、ToolApi（工具箱）里；这里是它们共用的：
 * 地区名（与应用同一份 region.txt）、车型名、日期、数字、分页和认证判断。
 */
package standin.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class GoodsCarApi {

	/** 车型，下标即车型 id（与应用的车型选项一致；0 不用，空 id 表示不限） */
	private static final String[] CAR_TYPES = { "", "平板", "高栏", "厢式", "冷藏", "集装箱", "自卸",
			"半挂", "危险品" };

	private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

	/** 地区 id → 名称 */
	private static Map<String, String> regions;

	private GoodsCarApi() {
	}

	static void register() {
		GoodsApi.register();
		CarApi.register();
		ToolApi.register();
	}

	/** 地区名；id 为空、"0" 或不认识时是空串 */
	static synchronized String region(String id) {
		if (regions == null) {
			regions = new HashMap<String, String>();
			InputStream in = GoodsCarApi.class.getResourceAsStream("/com/et/wochegang/constants/region.txt");
			if (in != null) {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
					String line;
					while ((line = reader.readLine()) != null) {
						String[] s = line.split("\t");
						if (s.length >= 3) {
							regions.put(s[0], s[2]);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String name = id == null ? null : regions.get(id);
		return name == null ? "" : name;
	}

	/** 地区参数：没选（空、"0"、不认识的 id）时是空串 */
	static String regionParam(Request req, String name) {
		String id = req.text(name);
		return region(id).length() > 0 ? id : "";
	}

	static String typeName(String id) {
		try {
			int i = Integer.parseInt(id);
			return i > 0 && i < CAR_TYPES.length ? CAR_TYPES[i] : "";
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/** 车型参数：不认识（含不限）时是空串 */
	static String typeParam(Request req, String name) {
		String id = req.text(name);
		return typeName(id).length() > 0 ? id : "";
	}

	/** "yyyy-MM-dd" 这天零点的秒数，不是日期时是 -1 */
	static long day(String date) {
		if (date == null || !date.trim().matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
			return -1;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		try {
			return f.parse(date.trim()).getTime() / 1000;
		} catch (ParseException e) {
			return -1;
		}
	}

	/** 文字里的第一个数（"4.2米" → 4.2），没有时是 NaN */
	static double num(String s) {
		Matcher m = NUMBER.matcher(s == null ? "" : s);
		return m.find() ? Double.parseDouble(m.group()) : Double.NaN;
	}

	/** 发布时的编号：前缀、日期和行号，如 HY201501020007 */
	static String code(String prefix, String id) {
		return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", Integer.parseInt(id));
	}

	static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	/** 用户是否已通过其角色的认证（个体车主 5、物流公司 3、其余企业货主；2 为已认证） */
	static boolean verified(JSONObject u) {
		String role = u.optString("role");
		String kind = "5".equals(role) ? "verify_person" : "3".equals(role) ? "verify_transport"
				: "verify_goods_owner";
		return "2".equals(u.optString(kind));
	}

	/** 行的主人是否是该用户 */
	static boolean owns(JSONObject u, JSONObject row) {
		return row != null && u.optString("id").equals(row.optString("user_id"));
	}

	/** 表里的行，新的在前 */
	static List<JSONObject> newestFirst(String table) {
		List<JSONObject> rows = new ArrayList<JSONObject>(Store.rows(table));
		Collections.reverse(rows);
		return rows;
	}

	/** 按 count（起始条数）和 limit（条数）取一页；没带 limit 时取到最后 */
	static List<JSONObject> page(Request req, List<JSONObject> rows) {
		int from = Math.max(0, req.number("count", 0));
		int limit = req.number("limit", -1);
		int to = limit < 0 ? rows.size() : (int) Math.min(rows.size(), (long) from + limit);
		return from >= to ? new ArrayList<JSONObject>() : rows.subList(from, to);
	}

	static JSONArray array(List<JSONObject> rows) {
		JSONArray a = new JSONArray();
		for (JSONObject r : rows) {
			a.put(r);
		}
		return a;
	}

	/** 一页列表；空页时 data 是空串（应用据此显示“没有更多”） */
	static JSONObject list(Request req, List<JSONObject> views) {
		List<JSONObject> page = page(req, views);
		return StandInServer.ok(page.isEmpty() ? "" : array(page));
	}

	/** 一页列表；空页时回答 status 0 和提示（工具箱各页据此提示） */
	static JSONObject listOrTip(Request req, List<JSONObject> views, String emptyTip) {
		List<JSONObject> page = page(req, views);
		if (page.isEmpty()) {
			return StandInServer.fail(req.number("count", 0) > 0 ? "没有更多数据" : emptyTip);
		}
		return StandInServer.ok(array(page));
	}

	/** 把 prefix_pro / prefix_city / prefix_area 三级地区的名称写进 view（键为 键名+suffix） */
	static void regionNames(JSONObject view, JSONObject row, String prefix, String suffix) {
		Store.set(view, prefix + "_pro" + suffix, region(row.optString(prefix + "_pro")));
		Store.set(view, prefix + "_city" + suffix, region(row.optString(prefix + "_city")));
		Store.set(view, prefix + "_area" + suffix, region(row.optString(prefix + "_area")));
	}

	/** 行的地区是否符合查询里选了的各级地区（参数名 start_pro… 与行的字段名相同） */
	static boolean regionMatches(Request req, JSONObject row, String prefix) {
		for (String level : new String[] { "_pro", "_city", "_area" }) {
			String want = regionParam(req, prefix + level);
			if (want.length() > 0 && !want.equals(row.optString(prefix + level))) {
				return false;
			}
		}
		return true;
	}

	/** 文字 text 含有 part（part 为空时算含有） */
	static boolean contains(String text, String part) {
		return part == null || part.trim().length() == 0
				|| (text != null && text.toLowerCase().contains(part.trim().toLowerCase()));
	}

	/** 给数字查询条件：want 为空或不是数时不限；行的值不是数时不符合 */
	static boolean numberMatches(String want, String have, int sign) {
		double w = num(want);
		if (Double.isNaN(w)) {
			return true;
		}
		double h = num(have);
		if (Double.isNaN(h)) {
			return false;
		}
		return sign == 0 ? Math.abs(h - w) < 1e-6 : sign > 0 ? h >= w : h <= w;
	}

	/** 记录发不出去的短信、打不出去的电话，并打印 */
	static void record(String table, JSONObject row, String log) {
		Store.set(row, "add_time", Store.now());
		Store.insert(table, row);
		System.out.println("[stand-in server] " + log);
	}
}
