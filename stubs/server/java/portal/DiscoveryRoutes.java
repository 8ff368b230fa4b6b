// Part of the stand-in for the app's portal server (see PortalServer.java): DiscoveryRoutes.
package portal;

import static portal.PortalServer.now;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The Discovery tools: installation requests, repair requests and their fault types, the
 * location tool (moving an owner's station) and the subsidy policy by region.
 */
class DiscoveryRoutes {

	static void register(PortalServer s) {
		s.route("addInstallApplication", p -> {
			if (empty(p.get("name")) || empty(p.get("phone")) || empty(p.get("message"))) {
				return PortalServer.FAIL;
			}
			JSONObject request = new JSONObject();
			request.put("id", s.nextId("installRequests", "id"));
			request.put("name", p.get("name"));
			request.put("sex", Integer.parseInt(p.get("sex")));
			request.put("phone", p.get("phone"));
			request.put("message", p.get("message"));
			request.put("create_date", now());
			s.table("installRequests").add(request);
			return PortalServer.SUCCESS;
		});

		// bottomId 为 -1 取第一页，否则取比 bottomId 更早的；均为新的在前
		s.route("loadRepairList", p -> {
			long bottomId = Long.parseLong(p.get("bottomId"));
			int pageSize = Integer.parseInt(p.get("pageSize"));
			List<JSONObject> repairs = repairs(s, p.get("userId"), r -> bottomId < 0 || r.getLongValue("id") < bottomId);
			return PortalServer.json(repairs.subList(0, Math.min(pageSize, repairs.size())));
		});
		s.route("loadNewRepairList", p -> {
			long topId = Long.parseLong(p.get("topId"));
			return PortalServer.json(repairs(s, p.get("userId"), r -> r.getLongValue("id") > topId));
		});
		s.route("queryFaultinfo", p -> PortalServer.json(s.table("faultInfos")));
		s.route("addRepairApplication", p -> {
			if (s.find("users", "userId", p.get("userId")) == null || s.find("faultInfos", "id", p.get("faultId")) == null
					|| empty(p.get("content"))) {
				return PortalServer.FAIL;
			}
			JSONObject repair = new JSONObject();
			repair.put("id", s.nextId("repairs", "id"));
			repair.put("userid", Integer.parseInt(p.get("userId")));
			repair.put("bindUserId", Integer.parseInt(p.get("bindUserId")));
			repair.put("faultId", Integer.parseInt(p.get("faultId")));
			repair.put("content", p.get("content"));
			repair.put("response", "");
			repair.put("create_date", now());
			s.table("repairs").add(repair);
			return PortalServer.SUCCESS;
		});

		// 该专业账户名下的电站
		s.route("loadSubsLocationtList", p -> {
			JSONArray list = new JSONArray();
			for (Object row : s.table("stations")) {
				JSONObject station = (JSONObject) row;
				for (Object owner : station.getJSONArray("owners")) {
					if (String.valueOf(owner).equals(p.get("userId"))) {
						JSONObject item = new JSONObject();
						item.put("substid", station.getIntValue("substid"));
						item.put("substname", station.getString("substname"));
						list.add(item);
					}
				}
			}
			return PortalServer.json(list);
		});
		s.route("updateSubstLocation", p -> {
			JSONObject station = s.find("stations", "substid", p.get("substId"));
			if (station == null || empty(p.get("address"))) {
				return PortalServer.FAIL;
			}
			double longitude = Double.parseDouble(p.get("longitude"));
			double latitude = Double.parseDouble(p.get("latitude"));
			station.put("longitude", longitude);
			station.put("dimension", latitude);
			station.put("site", p.get("address"));
			return PortalServer.SUCCESS;
		});

		// 无参数为全国补贴标准；带省市名称为地区补贴政策（city 为空只取省级）
		s.route("getSubsidy", p -> {
			if (!p.containsKey("province")) {
				JSONObject country = s.store.getJSONObject("subsidyCountry");
				JSONObject reply = new JSONObject();
				reply.put("subsidy", country.getString("subsidy"));
				reply.put("subsidy_ofyeas", country.getString("subsidy_ofyeas"));
				return PortalServer.json(reply);
			}
			String province = p.get("province");
			String city = p.get("city") == null ? "" : p.get("city");
			JSONObject reply = new JSONObject();
			reply.put("province", province);
			reply.put("province_content", regionContent(s, province, ""));
			reply.put("city", city);
			reply.put("city_content", city.isEmpty() ? "" : regionContent(s, province, city));
			return PortalServer.json(reply);
		});
	}

	private static boolean empty(String value) {
		return value == null || value.trim().isEmpty();
	}

	/** The user's repair requests that pass the filter, newest first. */
	private static List<JSONObject> repairs(PortalServer s, String userId, Predicate<JSONObject> filter) {
		List<JSONObject> list = new ArrayList<>();
		for (Object row : s.table("repairs")) {
			JSONObject repair = (JSONObject) row;
			if (String.valueOf(repair.get("userid")).equals(userId) && filter.test(repair)) {
				list.add(repair);
			}
		}
		list.sort((a, b) -> Long.compare(b.getLongValue("id"), a.getLongValue("id")));
		return list;
	}

	private static String regionContent(PortalServer s, String province, String city) {
		for (Object row : s.table("subsidyRegions")) {
			JSONObject region = (JSONObject) row;
			if (region.getString("province").equals(province) && region.getString("city").equals(city)) {
				return region.getString("content");
			}
		}
		return "";
	}
}
