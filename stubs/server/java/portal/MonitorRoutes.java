// Part of the stand-in for the app's portal server (see PortalServer.java): MonitorRoutes.
package portal;

import static portal.PortalServer.page;
import static portal.PortalServer.round;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Monitoring of my stations: the default and selectable stations of a professional account (with
 * the district, capacity and fault filters), the inverters of a station with their measure points
 * (real-time value and Day/Month/Year/Total charts), the station energy charts, the reverse
 * geocoder and the weather of the station's district, the health check and the air-unit timers.
 * <p>
 * The energy of a station's day is StationRoutes.dayEnergy (so the public details agree); each
 * inverter makes its capacity's share of it, spread over the day between sunrise and sunset
 * along a sine. Today an inverter that is not running (state 4) or whose collector is offline
 * makes nothing.
 */
class MonitorRoutes {

	static final int RUNNING = 4;
	static final int FAULT = 5;
	static final int LINE_COLOR = 0xFF2A9FD8;
	static final int FILL_COLOR = 0xFF4BA633;
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	static void register(PortalServer s) {
		s.route("loadDefaultSubstByUser", p -> {
			List<JSONObject> owned = owned(s, p.get("userType"), p.get("userId"));
			return owned.isEmpty() ? "null" : PortalServer.json(substData(s, owned.get(0)));
		});
		s.route("loadMySubstListData", p -> {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject st : owned(s, p.get("userType"), p.get("userId"))) {
				if (matches(s, st, p)) {
					found.add(substData(s, st));
				}
			}
			return list(page(found, p));
		});
		s.route("loadDemoSubstListData", p -> {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject st : owned(s, "30", "1")) {
				if (matches(s, st, p)) {
					found.add(substData(s, st));
				}
			}
			return list(page(found, p));
		});
		s.route("addSubstViewCount", p -> StationRoutes.increment(s, p.get("substId"), "viewcount"));

		s.route("loadingSubstDevList", p -> {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject dev : devices(s, p.get("substId"))) {
				JSONObject item = new JSONObject();
				for (String key : new String[] {"substId", "collectorId", "inverterId", "name", "state", "capacity", "factory"}) {
					item.put(key, dev.get(key));
				}
				found.add(item);
			}
			return list(page(found, p));
		});
		s.route("loadDeviceMeasRealData", p -> {
			JSONObject dev = device(s, p);
			JSONObject meas = s.find("measures", "name", p.get("measName"));
			if (dev == null || meas == null) {
				return "failed";
			}
			JSONObject st = s.find("stations", "substid", dev.get("substId"));
			LocalDateTime now = LocalDateTime.now();
			double t = hour(now);
			String name = meas.getString("name");
			double value = name.equals("日发电量") ? energy(s, st, dev, now.toLocalDate(), 0, t)
					: name.equals("总发电量") ? lifetime(s, st, dev, now.toLocalDate(), t)
					: measure(s, st, dev, meas, now.toLocalDate(), t);
			JSONObject real = new JSONObject();
			real.put("substId", dev.getIntValue("substId"));
			real.put("collectorId", dev.getIntValue("collectorId"));
			real.put("inverterId", dev.getIntValue("inverterId"));
			real.put("aheadVal", round(value));
			return PortalServer.json(real);
		});
		s.route("loadDeviceMeasChartData", p -> {
			JSONObject dev = device(s, p);
			JSONObject meas = s.find("measures", "name", p.get("measName"));
			if (dev == null || meas == null) {
				return "failed";
			}
			JSONObject st = s.find("stations", "substid", dev.get("substId"));
			String name = meas.getString("name");
			LocalDate today = LocalDate.now();
			double now = hour(LocalDateTime.now());
			List<String> labels = new ArrayList<>();
			List<Double> data = new ArrayList<>();
			for (Period b : periods(st, p.get("dateType"), p.get("selDate"))) {
				labels.add(b.label);
				Double value = null;
				if (!b.future() && !b.to.isBefore(StationRoutes.buildDay(st))) {
					if (name.equals("日发电量")) {
						value = b.day ? energy(s, st, dev, b.from, 0, b.h1) : b.energy(s, st, dev);
					} else if (name.equals("总发电量")) {
						LocalDate last = b.to.isAfter(today) ? today : b.to;
						value = lifetime(s, st, dev, last, b.h1);
					} else {
						// 瞬时量取时段中间那天的正午（日曲线取该小时的半点），在建站日与此刻之间
						LocalDate day = b.from.plusDays((b.to.toEpochDay() - b.from.toEpochDay()) / 2);
						day = day.isAfter(today) ? today : day.isBefore(StationRoutes.buildDay(st)) ? StationRoutes.buildDay(st) : day;
						double[] sun = sun(st, day);
						double t = b.day ? b.h0 + 0.5 : (sun[0] + sun[1]) / 2;
						value = measure(s, st, dev, meas, day, day.equals(today) ? Math.min(t, now) : t);
					}
					value = round(value);
				}
				data.add(value);
			}
			return PortalServer.json(chart(name, labels, data));
		});
		s.route("loadSubstEnergyData", p -> {
			JSONObject st = s.find("stations", "substid", p.get("substId"));
			if (st == null) {
				return "failed";
			}
			List<String> labels = new ArrayList<>();
			List<Double> data = new ArrayList<>();
			double total = 0;
			for (Period b : periods(st, p.get("dateType"), p.get("selDate"))) {
				labels.add(b.label);
				Double value = null;
				if (!b.future()) {
					value = 0.0;
					for (JSONObject dev : devices(s, st.getString("substid"))) {
						value += b.energy(s, st, dev);
					}
					total += value;
					value = round(value);
				}
				data.add(value);
			}
			JSONObject energy = new JSONObject();
			energy.put("substId", st.getIntValue("substid"));
			energy.put("aheadVal", round(total));
			energy.put("chartObj", chart("发电量", labels, data));
			return PortalServer.json(energy);
		});

		// 逆地理编码：离给定经纬度最近的区县，百度 renderReverse 的 JSONP 形式
		s.route("loadCityNameByLatLng", p -> {
			double lng = Double.parseDouble(p.get("longitude"));
			double lat = Double.parseDouble(p.get("latitude"));
			JSONObject nearest = null;
			for (Object row : s.table("geoPlaces")) {
				JSONObject place = (JSONObject) row;
				if (nearest == null || km(place, lng, lat) < km(nearest, lng, lat)) {
					nearest = place;
				}
			}
			JSONObject address = new JSONObject(true);
			address.put("country", "中国");
			address.put("province", nearest.getString("province"));
			address.put("city", nearest.getString("city"));
			address.put("district", nearest.getString("district"));
			JSONObject location = new JSONObject(true);
			location.put("lng", lng);
			location.put("lat", lat);
			JSONObject result = new JSONObject(true);
			result.put("location", location);
			result.put("formatted_address", nearest.getString("province") + (nearest.getString("province").equals(nearest.getString("city")) ? "" : nearest.getString("city")) + nearest.getString("district"));
			result.put("addressComponent", address);
			JSONObject reply = new JSONObject(true);
			reply.put("status", 0);
			reply.put("result", result);
			return "renderReverse&&renderReverse(" + PortalServer.json(reply) + ")";
		});
		// HeWeather5：按区县名前缀匹配（应用去掉了“市”“县”后缀）
		s.route("loadCityWeather", p -> {
			String city = p.get("city") == null ? "" : p.get("city");
			JSONObject weather = null;
			for (Object row : s.table("cityWeather")) {
				if (!city.isEmpty() && ((JSONObject) row).getString("city").startsWith(city)) {
					weather = (JSONObject) row;
					break;
				}
			}
			JSONObject item = new JSONObject(true);
			if (weather == null) {
				item.put("status", "unknown city");
			} else {
				JSONObject basic = new JSONObject(true);
				basic.put("city", city);
				basic.put("cnty", "中国");
				JSONObject astro = new JSONObject(true);
				astro.put("sr", weather.getString("sr"));
				astro.put("ss", weather.getString("ss"));
				JSONObject cond = new JSONObject(true);
				for (String key : new String[] {"code_d", "txt_d", "code_n", "txt_n"}) {
					cond.put(key, weather.getString(key));
				}
				JSONObject forecast = new JSONObject(true);
				forecast.put("date", LocalDate.now().format(DAY));
				forecast.put("astro", astro);
				forecast.put("cond", cond);
				JSONArray daily = new JSONArray();
				daily.add(forecast);
				item.put("basic", basic);
				item.put("status", "ok");
				item.put("daily_forecast", daily);
			}
			JSONArray list = new JSONArray();
			list.add(item);
			JSONObject reply = new JSONObject();
			reply.put("HeWeather5", list);
			return PortalServer.json(reply);
		});

		// 电站体检
		s.route("queryAllKeyTask", p -> {
			if (devices(s, p.get("substId")).isEmpty()) {
				return "null";
			}
			JSONArray list = new JSONArray();
			for (Object row : s.table("checkTasks")) {
				JSONObject item = new JSONObject(true);
				item.put("taskId", ((JSONObject) row).getString("taskId"));
				item.put("taskName", ((JSONObject) row).getString("taskName"));
				list.add(item);
			}
			return PortalServer.json(list);
		});
		s.route("queryCheckRecord", p -> {
			if (s.find("stations", "substid", p.get("substId")) == null) {
				return "null";
			}
			JSONObject record = s.find("checkRecords", "substId", p.get("substId"));
			JSONObject reply = new JSONObject();
			reply.put("suggestion", record == null ? "电站还没有体检过，点击开始体检"
					: "上次体检：" + record.getString("date") + "，得分" + Math.round(record.getDoubleValue("score")) + "分");
			return PortalServer.json(reply);
		});
		s.route("queryKeyTasksByStation", p -> {
			JSONObject st = s.find("stations", "substid", p.get("substId"));
			JSONObject task = s.find("checkTasks", "taskId", p.get("taskId"));
			if (st == null || task == null || devices(s, st.getString("substid")).isEmpty()) {
				return "null";
			}
			JSONArray rows = check(s, st, task.getString("rule"));
			float sum = 0;
			for (Object row : rows) {
				sum += ((JSONObject) row).getFloatValue("score");
			}
			for (Object row : rows) {
				((JSONObject) row).put("suggest", sum < 0 ? task.getString("suggest") : "");
			}
			return PortalServer.json(rows);
		});
		s.route("finishCheck", p -> {
			if (s.find("stations", "substid", p.get("substId")) == null) {
				return PortalServer.FAIL;
			}
			JSONObject record = s.find("checkRecords", "substId", p.get("substId"));
			if (record == null) {
				record = new JSONObject();
				record.put("substId", Integer.parseInt(p.get("substId")));
				s.table("checkRecords").add(record);
			}
			record.put("score", Double.parseDouble(p.get("score")));
			record.put("date", LocalDateTime.now().format(TIME));
			return PortalServer.SUCCESS;
		});

		// 空开定时：三段开始/结束时间（时、分各一个三元素数组）
		s.route("sendAirTimer", p -> {
			JSONObject reply = new JSONObject(true);
			List<List<Integer>> times = new ArrayList<>();
			try {
				for (String key : new String[] {"hours", "minutes", "endHours", "endMinutes"}) {
					List<Integer> values = JSON.parseArray(p.get(key), Integer.class);
					int max = key.toLowerCase().contains("hour") ? 23 : 59;
					if (values == null || values.size() != 3 || values.contains(null) || values.stream().anyMatch(v -> v < 0 || v > max)) {
						throw new IllegalArgumentException(key);
					}
					times.add(values);
				}
			} catch (RuntimeException e) {
				reply.put("retresult", "fail");
				reply.put("detailinfo", "定时时间格式不正确");
				return PortalServer.json(reply);
			}
			if (s.find("stations", "substid", p.get("substId")) == null) {
				reply.put("retresult", "fail");
				reply.put("detailinfo", "电站不存在");
				return PortalServer.json(reply);
			}
			JSONObject timer = null;
			for (Object row : s.table("airTimers")) {
				JSONObject o = (JSONObject) row;
				if (o.getString("substId").equals(p.get("substId")) && o.getString("collectorId").equals(p.get("collectorId"))
						&& o.getString("verifyId").equals(p.get("verifyId"))) {
					timer = o;
				}
			}
			if (timer == null) {
				timer = new JSONObject();
				timer.put("substId", p.get("substId"));
				timer.put("collectorId", p.get("collectorId"));
				timer.put("verifyId", p.get("verifyId"));
				s.table("airTimers").add(timer);
			}
			timer.put("hours", times.get(0));
			timer.put("minutes", times.get(1));
			timer.put("endHours", times.get(2));
			timer.put("endMinutes", times.get(3));
			reply.put("retresult", "success");
			reply.put("detailinfo", "定时时间已下发到采集器" + p.get("collectorId"));
			return PortalServer.json(reply);
		});
	}

	/** The stations of the professional account of that type and id, by station id; none when there is no such account. */
	static List<JSONObject> owned(PortalServer s, String type, String id) {
		JSONObject account = s.find("proAccounts", "id", id);
		if (account == null || !account.getString("type").equals(type)) {
			return new ArrayList<>();
		}
		List<JSONObject> list = StationRoutes.stations(s, st -> st.getJSONArray("owners").contains(account.getIntValue("id")));
		list.sort((a, b) -> a.getIntValue("substid") - b.getIntValue("substid"));
		return list;
	}

	/** The filters of the selection lists; "-1" or empty leaves a filter out. Capacity: min < capacity <= max. */
	static boolean matches(PortalServer s, JSONObject st, Map<String, String> p) {
		String key = p.get("key");
		if (set(p.get("provinceId")) && !st.getString("provinceid").equals(p.get("provinceId"))
				|| set(p.get("cityId")) && !st.getString("cityid").equals(p.get("cityId"))
				|| key != null && !key.isEmpty() && !st.getString("substname").contains(key) && !st.getString("site").contains(key)
				|| set(p.get("minCapacity")) && st.getDoubleValue("capacity") <= Double.parseDouble(p.get("minCapacity"))
				|| set(p.get("maxCapacity")) && st.getDoubleValue("capacity") > Double.parseDouble(p.get("maxCapacity"))) {
			return false;
		}
		return !set(p.get("faultId")) || faults(s, st).contains(Integer.parseInt(p.get("faultId")));
	}

	static boolean set(String value) {
		return value != null && !value.isEmpty() && !value.equals("-1");
	}

	/**
	 * The station's faults as the fault filter numbers them: 1 a collector offline, 2 an inverter
	 * in fault state, 3 an inverter making nothing today.
	 */
	static Set<Integer> faults(PortalServer s, JSONObject st) {
		Set<Integer> faults = new TreeSet<>();
		for (JSONObject dev : devices(s, st.getString("substid"))) {
			if (!online(s, dev)) {
				faults.add(1);
			}
			if (dev.getIntValue("state") == FAULT) {
				faults.add(2);
			}
			if (down(s, dev)) {
				faults.add(3);
			}
		}
		return faults;
	}

	/** A SubstEntityData row; state 1 normal, 0 being built, -1 with a fault. */
	static JSONObject substData(PortalServer s, JSONObject st) {
		JSONObject item = new JSONObject(true);
		item.put("substId", st.getIntValue("substid"));
		item.put("substName", st.getString("substname"));
		item.put("capacity", st.getDoubleValue("capacity"));
		item.put("longitude", st.getDoubleValue("longitude"));
		item.put("dimension", st.getDoubleValue("dimension"));
		item.put("state", st.getIntValue("state") == 0 ? 0 : faults(s, st).isEmpty() ? 1 : -1);
		item.put("describe", st.getString("describe"));
		item.put("builddate", st.getLongValue("builddate"));
		item.put("dayEnergy", round(stationEnergy(s, st, LocalDate.now())));
		item.put("viewcount", st.getIntValue("viewcount"));
		item.put("commendcount", st.getIntValue("commendcount"));
		return item;
	}

	/** A list reply: "null" when empty. */
	static String list(List<?> items) {
		return items.isEmpty() ? "null" : PortalServer.json(items);
	}

	/** The station's inverters, by inverter id. */
	static List<JSONObject> devices(PortalServer s, String substId) {
		List<JSONObject> list = new ArrayList<>();
		for (Object row : s.table("devices")) {
			if (((JSONObject) row).getString("substId").equals(substId)) {
				list.add((JSONObject) row);
			}
		}
		list.sort((a, b) -> a.getIntValue("inverterId") - b.getIntValue("inverterId"));
		return list;
	}

	/** The inverter named by substId, collectorId and devId, or null. */
	static JSONObject device(PortalServer s, Map<String, String> p) {
		for (JSONObject dev : devices(s, p.get("substId"))) {
			if (dev.getString("collectorId").equals(p.get("collectorId")) && dev.getString("inverterId").equals(p.get("devId"))) {
				return dev;
			}
		}
		return null;
	}

	static boolean online(PortalServer s, JSONObject dev) {
		JSONObject collector = s.find("collectors", "collectorId", dev.get("collectorId"));
		return collector != null && collector.getBooleanValue("online");
	}

	/** Whether the inverter makes nothing today: not running, or its collector offline. */
	static boolean down(PortalServer s, JSONObject dev) {
		return dev.getIntValue("state") != RUNNING || !online(s, dev);
	}

	static double hour(LocalDateTime time) {
		return time.getHour() + time.getMinute() / 60.0;
	}

	/** Sunrise and sunset of the day at the station, in hours of the clock (Beijing time, 120°E). */
	static double[] sun(JSONObject st, LocalDate day) {
		double lat = Math.toRadians(st.getDoubleValue("dimension"));
		double decl = Math.toRadians(23.44 * Math.sin(2 * Math.PI * (284 + day.getDayOfYear()) / 365.0));
		double half = Math.toDegrees(Math.acos(-Math.tan(lat) * Math.tan(decl))) / 15;
		double noon = 12 + (120 - st.getDoubleValue("longitude")) / 15;
		return new double[] {noon - half, noon + half};
	}

	/** The share of the day's energy made by the hour t: (1 - cos) / 2 of the daylight passed. */
	static double share(double[] sun, double t) {
		double x = Math.max(0, Math.min(1, (t - sun[0]) / (sun[1] - sun[0])));
		return (1 - Math.cos(Math.PI * x)) / 2;
	}

	/** Whether the inverter makes energy that day: from the build day to today, and today only when it is not down. */
	static boolean makes(PortalServer s, JSONObject st, JSONObject dev, LocalDate day) {
		LocalDate today = LocalDate.now();
		return !day.isBefore(StationRoutes.buildDay(st)) && !day.isAfter(today) && !(day.equals(today) && down(s, dev));
	}

	/** The inverter's energy (kWh) of the day between the hours h0 and h1, not past this moment. */
	static double energy(PortalServer s, JSONObject st, JSONObject dev, LocalDate day, double h0, double h1) {
		if (!makes(s, st, dev, day)) {
			return 0;
		}
		if (day.equals(LocalDate.now())) {
			double now = hour(LocalDateTime.now());
			h0 = Math.min(h0, now);
			h1 = Math.min(h1, now);
		}
		double[] sun = sun(st, day);
		return StationRoutes.dayEnergy(st, day) * dev.getDoubleValue("capacity") / st.getDoubleValue("capacity")
				* (share(sun, h1) - share(sun, h0));
	}

	/** The inverter's energy from its build day to the hour t of the day. */
	static double lifetime(PortalServer s, JSONObject st, JSONObject dev, LocalDate day, double t) {
		double total = energy(s, st, dev, day, 0, t);
		for (LocalDate d = StationRoutes.buildDay(st); d.isBefore(day); d = d.plusDays(1)) {
			total += energy(s, st, dev, d, 0, 24);
		}
		return total;
	}

	/** The station's energy of the day so far. */
	static double stationEnergy(PortalServer s, JSONObject st, LocalDate day) {
		double total = 0;
		for (JSONObject dev : devices(s, st.getString("substid"))) {
			total += energy(s, st, dev, day, 0, 24);
		}
		return total;
	}

	/** The inverter's power at the hour t as a share of its capacity: the derivative of its energy. */
	static double power(PortalServer s, JSONObject st, JSONObject dev, LocalDate day, double t) {
		double[] sun = sun(st, day);
		if (!makes(s, st, dev, day) || t <= sun[0] || t >= sun[1]) {
			return 0;
		}
		double len = sun[1] - sun[0];
		return StationRoutes.dayEnergy(st, day) / st.getDoubleValue("capacity") * Math.PI / (2 * len) * Math.sin(Math.PI * (t - sun[0]) / len);
	}

	/**
	 * The value of an instantaneous measure point of the inverter at the hour t, by its unit: kW
	 * from the power (AC total, a third per phase, the DC strings share the DC power), V and A
	 * from typical grid / string voltages while it runs (0 when it does not), Hz around 50, ℃
	 * from the ambient temperature of the season and hour plus the heat of the power, the power
	 * factor and the MPPT flag.
	 */
	static double measure(PortalServer s, JSONObject st, JSONObject dev, JSONObject meas, LocalDate day, double t) {
		String name = meas.getString("name");
		double cap = dev.getDoubleValue("capacity");
		double p = power(s, st, dev, day, t);
		boolean on = p > 0;
		int strings = (int) Math.max(1, Math.min(12, Math.round(cap / 8)));
		int index = name.matches(".*\\d") ? Integer.parseInt(name.replaceAll("\\D*(\\d+)$", "$1")) : 1;
		int phase = name.startsWith("A相") ? 0 : name.startsWith("C相") ? 2 : 1;
		boolean small = cap <= 10;
		double acPhase = cap * p / 3 * (0.99 + 0.01 * phase);
		double acVolt = on ? 228 + 6 * p + 0.8 * phase : 0;
		double dcVolt = on && index <= strings ? (small ? 360 : 580) * (0.9 + 0.1 * Math.sqrt(p)) + 2 * index : 0;
		double dcPower = index <= strings ? cap * p / 0.97 / strings : 0;
		switch (meas.getString("unit")) {
		case "kW":
			return name.equals("交流侧总功率") ? cap * p : name.equals("直流侧总功率") ? cap * p / 0.97
					: name.contains("相") ? acPhase : dcPower;
		case "V":
			if (!on) {
				return 0;
			}
			return name.contains("相") ? acVolt : name.startsWith("直流侧电压") || name.equals("电压环参考值") ? dcVolt
					: name.equals("母线电压") ? (small ? 400 : 650) + 20 * p : small ? 150 : 250;
		case "A":
			if (name.contains("相")) {
				return on ? acPhase * 1000 / acVolt : 0;
			}
			return dcVolt > 0 ? dcPower * 1000 / dcVolt : 0;
		case "Hz":
			return on ? 50 + 0.02 * Math.sin(t * 7 + phase) : 0;
		case "℃":
			double ambient = 14 - 0.5 * (st.getDoubleValue("dimension") - 30) + 12 * Math.cos(2 * Math.PI * (day.getDayOfYear() - 200) / 365.0)
					+ 4 * Math.sin(Math.PI * (t - 9) / 12);
			return ambient + (name.contains("模块") ? 45 : 25) * p;
		default:
			return name.equals("功率因数") ? (on ? 0.95 + 0.05 * Math.min(1, p / 0.5) : 0) : (on ? 1 : 0);
		}
	}

	/** One bar or point of a chart: a day's hour (Day) or a run of days (Month: a day, Year: a month, Total: a year). */
	static class Period {
		final String label;
		final LocalDate from;
		final LocalDate to;
		final double h0;
		final double h1;
		final boolean day;

		Period(String label, LocalDate from, LocalDate to, double h0, double h1, boolean day) {
			this.label = label;
			this.from = from;
			this.to = to;
			this.h0 = h0;
			this.h1 = h1;
			this.day = day;
		}

		boolean future() {
			LocalDate today = LocalDate.now();
			return from.isAfter(today) || from.equals(today) && h0 > hour(LocalDateTime.now());
		}

		double energy(PortalServer s, JSONObject st, JSONObject dev) {
			double total = 0;
			for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
				total += MonitorRoutes.energy(s, st, dev, d, h0, h1);
			}
			return total;
		}
	}

	/** The periods of a chart: Day hours 0-23, Month days, Year months, Total the years from the build year to this year. */
	static List<Period> periods(JSONObject st, String dateType, String selDate) {
		LocalDate date = LocalDate.parse(selDate);
		List<Period> list = new ArrayList<>();
		if ("Day".equals(dateType)) {
			for (int h = 0; h < 24; h++) {
				list.add(new Period(String.valueOf(h), date, date, h, h + 1, true));
			}
		} else if ("Month".equals(dateType)) {
			for (int d = 1; d <= date.lengthOfMonth(); d++) {
				list.add(new Period(String.valueOf(d), date.withDayOfMonth(d), date.withDayOfMonth(d), 0, 24, false));
			}
		} else if ("Year".equals(dateType)) {
			for (int m = 1; m <= 12; m++) {
				YearMonth month = YearMonth.of(date.getYear(), m);
				list.add(new Period(m + "月", month.atDay(1), month.atEndOfMonth(), 0, 24, false));
			}
		} else if ("Total".equals(dateType)) {
			for (int y = StationRoutes.buildDay(st).getYear(); y <= LocalDate.now().getYear(); y++) {
				list.add(new Period(String.valueOf(y), LocalDate.of(y, 1, 1), LocalDate.of(y, 12, 31), 0, 24, false));
			}
		}
		return list;
	}

	/** A ChartEntity of one series; null values are times not reached yet. */
	static JSONObject chart(String seriesName, List<String> labels, List<Double> data) {
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		for (Double value : data) {
			if (value != null) {
				max = Math.max(max, value);
				min = Math.min(min, value);
			}
		}
		JSONObject series = new JSONObject(true);
		series.put("seriesName", seriesName);
		series.put("data", data);
		series.put("lineColor", LINE_COLOR);
		series.put("fillColor", FILL_COLOR);
		JSONArray seriesList = new JSONArray();
		seriesList.add(series);
		JSONObject chart = new JSONObject(true);
		chart.put("labels", labels);
		chart.put("series", seriesList);
		chart.put("totalMaxData", min > max ? 0.0 : max);
		chart.put("totalMinData", min > max ? 0.0 : min);
		return chart;
	}

	/**
	 * The results of one health-check item for the station (score < 0 fails a row): collector
	 * communication, inverter state, today's generation, the share of capacity able to generate,
	 * and the inverters' capacity against the station's.
	 */
	static JSONArray check(PortalServer s, JSONObject st, String rule) {
		JSONArray rows = new JSONArray();
		List<JSONObject> devs = devices(s, st.getString("substid"));
		LocalDate today = LocalDate.now();
		double now = hour(LocalDateTime.now());
		switch (rule) {
		case "collector":
			Set<Integer> collectors = new TreeSet<>();
			for (JSONObject dev : devs) {
				if (collectors.add(dev.getIntValue("collectorId"))) {
					boolean online = online(s, dev);
					rows.add(result("采集器" + dev.getIntValue("collectorId") + (online ? "通讯正常" : "离线"), online ? 0 : -10));
				}
			}
			break;
		case "inverter":
			for (JSONObject dev : devs) {
				int state = dev.getIntValue("state");
				rows.add(result(dev.getString("name") + (state == RUNNING ? "并网运行" : state == FAULT ? "故障" : state == 3 ? "待机" : "停机"),
						state == RUNNING ? 0 : state == FAULT ? -15 : state == 3 ? -5 : -10));
			}
			break;
		case "energy":
			for (JSONObject dev : devs) {
				if (down(s, dev)) {
					rows.add(result(dev.getString("name") + "今日无发电", -5));
				} else if (now < sun(st, today)[0] + 1) {
					rows.add(result(dev.getString("name") + "尚未到发电时段", 0));
				} else {
					rows.add(result(dev.getString("name") + "今日已发电" + round(energy(s, st, dev, today, 0, 24)) + "kWh", 0));
				}
			}
			break;
		case "efficiency":
			double all = 0;
			double able = 0;
			for (JSONObject dev : devs) {
				all += dev.getDoubleValue("capacity");
				able += down(s, dev) ? 0 : dev.getDoubleValue("capacity");
			}
			double ratio = able / all;
			rows.add(result("可发电容量" + round(able) + "kW，占" + Math.round(ratio * 100) + "%", ratio >= 0.95 ? 0 : -Math.round((1 - ratio) * 30)));
			break;
		case "capacity":
			double sum = 0;
			for (JSONObject dev : devs) {
				sum += dev.getDoubleValue("capacity");
			}
			boolean same = Math.abs(sum - st.getDoubleValue("capacity")) < 0.01;
			rows.add(result("装机容量" + round(st.getDoubleValue("capacity")) + "kW，逆变器容量" + round(sum) + "kW" + (same ? "，一致" : "，不一致"), same ? 0 : -5));
			break;
		}
		return rows;
	}

	static JSONObject result(String text, float score) {
		JSONObject row = new JSONObject(true);
		row.put("taskResult", text);
		row.put("suggest", "");
		row.put("result", score >= 0);
		row.put("score", score);
		return row;
	}

	/** Haversine distance (km) from the point to the place. */
	static double km(JSONObject place, double lng, double lat) {
		return PortalServer.km(lat, lng, place.getDoubleValue("lat"), place.getDoubleValue("lng"));
	}
}
