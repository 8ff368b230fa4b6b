// Part of the stand-in for the app's portal server (see PortalServer.java): HomeRoutes.
package portal;

import static portal.PortalServer.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The splash ad and the home page: the notice, the station totals, the recommended promotions
 * and the recommended stations.
 */
class HomeRoutes {

	static void register(PortalServer s) {
		// 启动页广告：图片（advflag 1 且有 advurl 时显示）或视频（videoflag 1）
		s.route("querySplash", p -> {
			JSONObject splash = s.store.getJSONObject("splash");
			if (splash == null) {
				return "failed";
			}
			JSONObject reply = new JSONObject();
			reply.put("id", splash.getIntValue("id"));
			reply.put("imageurl", s.abs(splash.getString("imageurl")));
			reply.put("videoflag", splash.getIntValue("videoflag"));
			reply.put("videourl", s.abs(splash.getString("videourl")));
			reply.put("advflag", splash.getIntValue("advflag"));
			reply.put("advurl", s.abs(splash.getString("advurl")));
			return PortalServer.json(reply);
		});
		s.route("loadingNotice", p -> {
			JSONObject notice = s.store.getJSONObject("notice");
			return notice == null ? "null" : PortalServer.json(notice);
		});
		s.route("loadingSubstSum", p -> {
			double capacity = 0;
			for (Object row : s.table("stations")) {
				capacity += ((JSONObject) row).getDoubleValue("capacity");
			}
			JSONObject sum = new JSONObject();
			sum.put("totalCount", s.table("stations").size());
			sum.put("totalCapacity", capacity);
			return PortalServer.json(sum);
		});
		s.route("loadingRecommentPromotion", p -> {
			List<JSONObject> recommended = new ArrayList<>();
			for (Object row : s.table("promotions")) {
				if (((JSONObject) row).getIntValue("recommend") == 1) {
					recommended.add((JSONObject) row);
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject promotion : page(recommended, p)) {
				JSONObject item = new JSONObject();
				item.put("promotionid", promotion.getIntValue("promotionid"));
				item.put("title", promotion.getString("title"));
				item.put("summary", promotion.getString("summary"));
				item.put("imageurl", s.abs(promotion.getString("imageurl")));
				item.put("begin_date", promotion.getString("begin_date"));
				item.put("end_date", promotion.getString("end_date"));
				item.put("viewcount", promotion.getIntValue("viewcount"));
				item.put("commendcount", promotion.getIntValue("commendcount"));
				list.add(item);
			}
			return PortalServer.json(list);
		});
		// 推荐电站：除 substid 外都是字符串
		s.route("loadSubstRecommend", p -> {
			JSONArray list = new JSONArray();
			for (JSONObject st : page(StationRoutes.stations(s, st -> st.getIntValue("recommend") == 1), p)) {
				JSONObject item = new JSONObject();
				item.put("substid", st.getIntValue("substid"));
				item.put("substname", st.getString("substname"));
				item.put("describe_", st.getString("describe"));
				item.put("capacity", StationRoutes.number(st.getDoubleValue("capacity")));
				item.put("builddate", StationRoutes.buildDay(st).format(StationRoutes.DAY));
				item.put("viewcount", st.getString("viewcount"));
				item.put("commendcount", st.getString("commendcount"));
				item.put("commentcount", String.valueOf(StationRoutes.comments(s, st.getString("substid")).size()));
				list.add(item);
			}
			return PortalServer.json(list);
		});
	}
}
