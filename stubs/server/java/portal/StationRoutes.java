// Part of the stand-in for the app's portal server (see PortalServer.java): StationRoutes.
package portal;

import static portal.PortalServer.bump;
import static portal.PortalServer.km;
import static portal.PortalServer.now;
import static portal.PortalServer.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Public stations: the list and its searches (by name, city, capacity), the hot stations, the
 * map (near a point, by rectangle, one station), the details (base info, energy of the last 7
 * days, photos, comments, view and like counters), and the favourites ("stores") of stations and
 * promotions. Distances are haversine kilometres from the given point ("0","0": unknown, 0 km).
 */
class StationRoutes {

	static final double NEAR_KM = 100.0;
	static final int ENERGY_DAYS = 7;
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	static void register(PortalServer s) {
		s.route("loadingSubstList", p -> substList(s, p, st -> true));
		s.route("searchSubstByName", p -> {
			String key = p.get("key").trim().toLowerCase();
			return substList(s, p, st -> st.getString("substname").toLowerCase().contains(key));
		});
		s.route("searchSubstByCity", p -> substList(s, p,
				st -> ("-1".equals(p.get("provinceId")) || st.getString("provinceid").equals(p.get("provinceId")))
						&& ("-1".equals(p.get("cityId")) || st.getString("cityid").equals(p.get("cityId")))));
		// 容量区间 [min, max)：min 为 -1 不限下限，max 为 -1 或空不限上限
		s.route("searchSubstByCapacity", p -> {
			double min = Double.parseDouble(p.get("minCapacity"));
			String maxText = p.get("maxCapacity");
			double max = maxText.isEmpty() || maxText.equals("-1") ? Double.MAX_VALUE : Double.parseDouble(maxText);
			return substList(s, p, st -> st.getDoubleValue("capacity") >= min && st.getDoubleValue("capacity") < max);
		});
		// 热门电站：按浏览量倒序
		s.route("hotSubst", p -> {
			List<JSONObject> hot = stations(s, st -> st.getIntValue("hot") == 1);
			hot.sort(Comparator.comparingInt((JSONObject st) -> st.getIntValue("viewcount")).reversed());
			JSONArray list = new JSONArray();
			for (JSONObject st : page(hot, p)) {
				JSONObject item = new JSONObject();
				item.put("substid", st.getString("substid"));
				item.put("substname", st.getString("substname"));
				list.add(item);
			}
			return PortalServer.json(list);
		});

		s.route("querySubstList", p -> {
			double lng = Double.parseDouble(p.get("longitude"));
			double lat = Double.parseDouble(p.get("latitude"));
			return mapList(s, p, stations(s, st -> distance(st, lng, lat) <= NEAR_KM));
		});
		s.route("querySubstSitesByRect", p -> mapList(s, p, stations(s,
				st -> inRect(st, p, "left1", "top1", "right1", "bottom1") && !inRect(st, p, "left2", "top2", "right2", "bottom2"))));
		s.route("querySubstByID", p -> {
			JSONObject st = s.find("stations", "substid", p.get("substId"));
			if (st == null) {
				return "null";
			}
			JSONObject item = new JSONObject();
			item.put("substid", st.getIntValue("substid"));
			item.put("substname", st.getString("substname"));
			item.put("capacity", (int) st.getDoubleValue("capacity"));
			item.put("longitude", st.getDoubleValue("longitude"));
			item.put("dimension", st.getDoubleValue("dimension"));
			item.put("describe_", st.getString("describe"));
			item.put("pubflag", st.getIntValue("pubflag"));
			item.put("viewcount", st.getIntValue("viewcount"));
			item.put("commendcount", st.getIntValue("commendcount"));
			item.put("site", st.getString("site"));
			item.put("distance", distance(st, Double.parseDouble(p.get("longitude")), Double.parseDouble(p.get("latitude"))));
			return PortalServer.json(item);
		});

		s.route("loadingSubstDetailsInfo", p -> {
			JSONObject st = s.find("stations", "substid", p.get("substId"));
			if (st == null) {
				return "null";
			}
			double total = 0;
			LocalDate today = LocalDate.now();
			for (LocalDate day = buildDay(st); day.isBefore(today); day = day.plusDays(1)) {
				total += dayEnergy(st, day);
			}
			JSONObject info = new JSONObject();
			info.put("substname", st.getString("substname"));
			info.put("site", st.getString("site"));
			info.put("capacity", number(st.getDoubleValue("capacity")));
			info.put("totalenergy", String.valueOf((long) total));
			info.put("builddate", buildDay(st).format(DAY));
			info.put("viewcount", st.getString("viewcount"));
			info.put("commendcount", st.getString("commendcount"));
			info.put("commentcount", String.valueOf(comments(s, st.getString("substid")).size()));
			return PortalServer.json(info);
		});
		// 最近7天（到昨天为止）的日发电量，日期由远及近
		s.route("loadingSubstEnergyInfo", p -> {
			JSONObject st = s.find("stations", "substid", p.get("substId"));
			if (st == null) {
				return "null";
			}
			JSONArray list = new JSONArray();
			LocalDate today = LocalDate.now();
			for (int i = ENERGY_DAYS; i >= 1; i--) {
				LocalDate day = today.minusDays(i);
				JSONObject item = new JSONObject();
				item.put("ymd", day.format(DAY));
				item.put("energy", String.valueOf((long) dayEnergy(st, day)));
				list.add(item);
			}
			return PortalServer.json(list);
		});
		s.route("loadingSubstImages", p -> {
			JSONObject st = s.find("stations", "substid", p.get("substId"));
			if (st == null) {
				return "null";
			}
			JSONArray list = new JSONArray();
			for (Object photo : st.getJSONArray("photos")) {
				JSONObject item = new JSONObject();
				item.put("photoname", s.abs((String) photo));
				list.add(item);
			}
			return PortalServer.json(list);
		});
		s.route("deleteImageByUrl", p -> {
			for (Object row : s.table("stations")) {
				if (((JSONObject) row).getJSONArray("photos").remove(p.get("url"))) {
					return PortalServer.SUCCESS;
				}
			}
			return PortalServer.FAIL;
		});

		s.route("loadSubstComments", p -> commentList(s, page(comments(s, p.get("substId")), p)));
		// 比 commentId 新的评论，新的在前
		s.route("loadingPullRefreshSubstComments", p -> {
			long after = Long.parseLong(p.get("commentId"));
			List<JSONObject> newer = new ArrayList<>();
			for (JSONObject c : comments(s, p.get("substId"))) {
				if (c.getLongValue("commentid") > after) {
					newer.add(c);
				}
			}
			return commentList(s, newer);
		});
		s.route("commitSubstComment", p -> {
			JSONObject st = s.find("stations", "substid", p.get("substId"));
			JSONObject user = s.find("users", "userId", p.get("userId"));
			if (st == null || user == null) {
				return PortalServer.FAIL;
			}
			JSONObject c = new JSONObject();
			c.put("commentid", s.nextId("substComments", "commentid"));
			c.put("substid", st.getIntValue("substid"));
			c.put("userId", user.getIntValue("userId"));
			c.put("content", p.get("content"));
			c.put("comment_date", now());
			s.table("substComments").add(c);
			return PortalServer.SUCCESS;
		});
		s.route("querySubstCountById", p -> {
			JSONObject st = s.find("stations", "substid", p.get("substId"));
			if (st == null) {
				return "null";
			}
			JSONObject count = new JSONObject();
			count.put("viewcount", st.getIntValue("viewcount"));
			count.put("commendcount", st.getIntValue("commendcount"));
			count.put("commentcount", comments(s, st.getString("substid")).size());
			return PortalServer.json(count);
		});
		s.route("updateSubstViewCount", p -> increment(s, p.get("substId"), "viewcount"));
		s.route("updateSubstCommendCount", p -> increment(s, p.get("substId"), "commendcount"));

		// 收藏：type 0 电站，2 优惠活动；回复收藏记录的 id，未收藏为 0
		s.route("queryMyStoreId", p -> {
			JSONObject store = store(s, p.get("userId"), p.get("storeType"), p.get("storeId"));
			return store == null ? "0" : store.getString("id");
		});
		s.route("addStore", p -> {
			if (s.find("users", "userId", p.get("userId")) == null) {
				return PortalServer.FAIL;
			}
			if (store(s, p.get("userId"), p.get("storeType"), p.get("storeId")) == null) {
				JSONObject store = new JSONObject();
				store.put("id", s.nextId("stores", "id"));
				store.put("userid", Integer.parseInt(p.get("userId")));
				store.put("type", Integer.parseInt(p.get("storeType")));
				store.put("storeid", Integer.parseInt(p.get("storeId")));
				store.put("storename", p.get("storeName"));
				store.put("imageurl", p.get("imageUrl"));
				store.put("create_date", now());
				s.table("stores").add(store);
			}
			return PortalServer.SUCCESS;
		});
		s.route("removeStore", p -> s.table("stores").remove(s.find("stores", "id", p.get("id")))
				? PortalServer.SUCCESS : PortalServer.FAIL);
		s.route("loadingStoreList", p -> storeList(s, page(stores(s, p, Integer.MAX_VALUE), p)));
		// 加载更多：initLoadId 是首页第一条的 storeid，只翻该条收藏记录及更早的记录
		s.route("loadingMoreStoreList", p -> {
			JSONObject anchor = store(s, p.get("userId"), p.get("storeType"), p.get("initLoadId"));
			int maxId = anchor == null ? Integer.MAX_VALUE : anchor.getIntValue("id");
			return storeList(s, page(stores(s, p, maxId), p));
		});
	}

	/** The stations that pass the filter, in table order. */
	static List<JSONObject> stations(PortalServer s, Predicate<JSONObject> filter) {
		List<JSONObject> list = new ArrayList<>();
		for (Object row : s.table("stations")) {
			if (filter.test((JSONObject) row)) {
				list.add((JSONObject) row);
			}
		}
		return list;
	}

	/** A page of SubstListEntity rows of the filtered stations, the nearest first when the point is known. */
	static String substList(PortalServer s, Map<String, String> p, Predicate<JSONObject> filter) {
		double lng = Double.parseDouble(p.get("longitude"));
		double lat = Double.parseDouble(p.get("latitude"));
		List<JSONObject> found = stations(s, filter);
		found.sort(Comparator.comparingDouble((JSONObject st) -> distance(st, lng, lat)));
		JSONArray list = new JSONArray();
		for (JSONObject st : page(found, p)) {
			JSONObject item = new JSONObject();
			item.put("substid", st.getIntValue("substid"));
			item.put("substname", st.getString("substname"));
			item.put("capacity", st.getDoubleValue("capacity"));
			item.put("longitude", st.getDoubleValue("longitude"));
			item.put("dimension", st.getDoubleValue("dimension"));
			item.put("describe_", st.getString("describe"));
			item.put("builddate", st.getIntValue("builddate"));
			item.put("pubflag", st.getIntValue("pubflag"));
			item.put("viewcount", st.getIntValue("viewcount"));
			item.put("commendcount", st.getIntValue("commendcount"));
			item.put("distance", distance(st, lng, lat));
			list.add(item);
		}
		return PortalServer.json(list);
	}

	/** SubstMapEntity rows; ownerFlag marks the stations of the account userId/userType. */
	static String mapList(PortalServer s, Map<String, String> p, List<JSONObject> found) {
		JSONObject account = s.find("proAccounts", "id", p.get("userId"));
		boolean typeMatches = account != null && account.getString("type").equals(p.get("userType"));
		JSONArray list = new JSONArray();
		for (JSONObject st : found) {
			JSONObject item = new JSONObject();
			item.put("substid", st.getIntValue("substid"));
			item.put("longitude", st.getDoubleValue("longitude"));
			item.put("dimension", st.getDoubleValue("dimension"));
			item.put("status", st.getIntValue("status"));
			item.put("state", st.getIntValue("state"));
			item.put("ownerFlag", typeMatches && st.getJSONArray("owners").contains(account.getIntValue("id")));
			list.add(item);
		}
		return PortalServer.json(list);
	}

	/** Whether the station lies in the rectangle of the four named edges (in any order), edges included. */
	static boolean inRect(JSONObject st, Map<String, String> p, String left, String top, String right, String bottom) {
		double l = Double.parseDouble(p.get(left)), r = Double.parseDouble(p.get(right));
		double t = Double.parseDouble(p.get(top)), b = Double.parseDouble(p.get(bottom));
		double lng = st.getDoubleValue("longitude"), lat = st.getDoubleValue("dimension");
		return lng >= Math.min(l, r) && lng <= Math.max(l, r) && lat >= Math.min(t, b) && lat <= Math.max(t, b);
	}

	/** Haversine distance in km (to the metre) from the point to the station; 0 when the point is 0,0 (unknown). */
	static double distance(JSONObject st, double lng, double lat) {
		if (lng == 0 && lat == 0) {
			return 0;
		}
		return Math.round(km(lat, lng, st.getDoubleValue("dimension"), st.getDoubleValue("longitude")) * 1000) / 1000.0;
	}

	static LocalDate buildDay(JSONObject st) {
		return Instant.ofEpochSecond(st.getLongValue("builddate")).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/**
	 * The energy (kWh) of one day: capacity times the full-load hours of the season (about 2.2 h
	 * in winter to 5 h in summer) times a day-to-day weather factor of 0.5 to 1. None before the
	 * build date or while the station is being built.
	 */
	static double dayEnergy(JSONObject st, LocalDate day) {
		if (st.getIntValue("state") == 0 || day.isBefore(buildDay(st))) {
			return 0;
		}
		double hours = 3.6 + 1.4 * Math.sin(2 * Math.PI * (day.getDayOfYear() - 80) / 365.0);
		double weather = 0.75 + 0.25 * Math.cos(day.toEpochDay() * 1.7 + st.getIntValue("substid"));
		return st.getDoubleValue("capacity") * hours * weather;
	}

	/** A number as text without a trailing ".0": 50.0 gives "50", 2.5 gives "2.5". */
	static String number(double value) {
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	/** The station's comments, the newest first. */
	static List<JSONObject> comments(PortalServer s, String substId) {
		List<JSONObject> list = new ArrayList<>();
		for (Object row : s.table("substComments")) {
			if (((JSONObject) row).getString("substid").equals(substId)) {
				list.add((JSONObject) row);
			}
		}
		list.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("commentid")).reversed());
		return list;
	}

	/** CommentEntity rows, with the writer's user name, nickname, area and avatar joined from users. */
	static String commentList(PortalServer s, List<JSONObject> comments) {
		JSONArray list = new JSONArray();
		for (JSONObject c : comments) {
			JSONObject user = s.find("users", "userId", c.get("userId"));
			JSONObject item = new JSONObject();
			item.put("commentid", c.getLongValue("commentid"));
			item.put("content", c.getString("content"));
			item.put("comment_date", c.getString("comment_date"));
			if (user != null) {
				item.put("username", user.getString("userName"));
				item.put("nickname", user.getString("nickname"));
				item.put("area", user.getString("area"));
				item.put("imageurl", s.abs(user.getString("imageurl")));
			}
			list.add(item);
		}
		return PortalServer.json(list);
	}

	static String increment(PortalServer s, String substId, String field) {
		return bump(s.find("stations", "substid", substId), field);
	}

	/** The user's favourite record of the item, or null. */
	static JSONObject store(PortalServer s, String userId, String type, String storeId) {
		for (Object row : s.table("stores")) {
			JSONObject store = (JSONObject) row;
			if (store.getString("userid").equals(userId) && store.getString("type").equals(type)
					&& store.getString("storeid").equals(storeId)) {
				return store;
			}
		}
		return null;
	}

	/** The user's favourites of the type with a record id up to maxId, the newest first. */
	static List<JSONObject> stores(PortalServer s, Map<String, String> p, int maxId) {
		List<JSONObject> list = new ArrayList<>();
		for (Object row : s.table("stores")) {
			JSONObject store = (JSONObject) row;
			if (store.getString("userid").equals(p.get("userId")) && store.getString("type").equals(p.get("storeType"))
					&& store.getIntValue("id") <= maxId) {
				list.add(store);
			}
		}
		list.sort(Comparator.comparingInt((JSONObject store) -> store.getIntValue("id")).reversed());
		return list;
	}

	/** MyStoreEntity rows; "null" when there are none (the favourites pages then show their empty text). */
	static String storeList(PortalServer s, List<JSONObject> stores) {
		if (stores.isEmpty()) {
			return "null";
		}
		JSONArray list = new JSONArray();
		for (JSONObject store : stores) {
			JSONObject item = new JSONObject();
			item.put("id", store.getIntValue("id"));
			item.put("userid", store.getIntValue("userid"));
			item.put("storeid", store.getIntValue("storeid"));
			item.put("type", store.getIntValue("type"));
			item.put("storename", store.getString("storename"));
			item.put("create_date", store.getString("create_date"));
			item.put("imageurl", s.abs(store.getString("imageurl")));
			list.add(item);
		}
		return PortalServer.json(list);
	}
}
