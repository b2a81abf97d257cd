/*
 * A static initializer fills three region lists once, when the class is first used. Each list
 * starts with a "请选择" entry. Lines read from region.txt are then sorted into provinces, cities or
 * counties by their pid. A city is recognized only through a province id read earlier, so the
 * sorting depends on the order of lines in the file.
 */
package com.et.wochegang.constants;

import com.et.wochegang.bean.GetCityBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 省、市、县三级地区数据，程序启动时从 region.txt（每行 "id\tpid\tname"）读入一次。
 * 文件中省份排在市、县之前；省的 pid 为 0；市的 pid 是所属省的 id；县的 pid 是所属市的 id。
 * 每个列表第一项是 "请选择"（id、pid 都是 "0"），页面按 pid 转成 int 比较，所以 id、pid 都是数字串。
 */
public class PublicData {

	/** 省份 */
	public static List<GetCityBean> sSheng = new ArrayList<GetCityBean>();
	/** 城市 */
	public static List<GetCityBean> sCity = new ArrayList<GetCityBean>();
	/** 县区 */
	public static List<GetCityBean> sXian = new ArrayList<GetCityBean>();

	static {
		sSheng.add(choose());
		sCity.add(choose());
		sXian.add(choose());
		// A relative name passed to Class.getResourceAsStream is resolved within this class's
		// package. If the file is absent, each list keeps only its first entry.
		InputStream in = PublicData.class.getResourceAsStream("region.txt");
		if (in != null) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				Set<String> shengIds = new HashSet<String>();
				String line;
				while ((line = reader.readLine()) != null) {
					String[] s = line.split("\t");
					if (s.length < 3) {
						continue;
					}
					GetCityBean bean = new GetCityBean();
					bean.setId(s[0]);
					bean.setPid(s[1]);
					bean.setName(s[2]);
					// Take the lines "1\t0\tA", "2\t1\tB" and "3\t2\tC". A has pid 0, so it is a
					// province. B's pid 1 is a known province id, so B is a city. C's pid 2
					// matches no province id, so C goes to the counties.
					if ("0".equals(s[1])) {
						sSheng.add(bean);
						shengIds.add(s[0]);
					} else if (shengIds.contains(s[1])) {
						sCity.add(bean);
					} else {
						sXian.add(bean);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (reader != null) {
						// Closing the reader also closes in; in is closed directly only when the
						// reader was never created.
						reader.close();
					} else {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 列表第一项 "请选择" */
	private static GetCityBean choose() {
		GetCityBean bean = new GetCityBean();
		bean.setId("0");
		bean.setPid("0");
		bean.setName("请选择");
		return bean;
	}
}
