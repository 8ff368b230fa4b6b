// Part of the stand-in for the app's portal server (see PortalServer.java): SettingsRoutes.
package portal;

import static portal.PortalServer.now;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings and help: the newest app version (its APK served from www) and the support tickets
 * (questions, suggestions, complaints and fault reports, with the answers).
 */
class SettingsRoutes {

	static final int QUERY_ANSWERED = 1;

	static void register(PortalServer s) {
		// 版本表中 vercode 最大的一条
		s.route("getNewVersion", p -> {
			JSONObject newest = null;
			for (Object row : s.table("appVersions")) {
				JSONObject version = (JSONObject) row;
				if (newest == null || version.getIntValue("vercode") > newest.getIntValue("vercode")) {
					newest = version;
				}
			}
			if (newest == null) {
				return "null";
			}
			JSONObject reply = new JSONObject();
			reply.put("vercode", newest.getIntValue("vercode"));
			reply.put("vername", newest.getString("vername"));
			reply.put("verinfo", newest.getString("verinfo"));
			reply.put("filelength", String.valueOf(new File(s.www, newest.getString("apk")).length()));
			reply.put("apk_url", s.abs(newest.getString("apk")));
			reply.put("force_flag", newest.getIntValue("force_flag"));
			reply.put("force_vercode", newest.getIntValue("force_vercode"));
			return PortalServer.json(reply);
		});

		// queryType 1 已回复，2 未回复；按 id 倒序分页
		s.route("loadingSupport", p -> {
			int pageSize = Integer.parseInt(p.get("pageSize"));
			int pageNo = Integer.parseInt(p.get("pageNo"));
			boolean answered = Integer.parseInt(p.get("queryType")) == QUERY_ANSWERED;
			List<JSONObject> tickets = new ArrayList<>();
			for (Object row : s.table("supports")) {
				JSONObject ticket = (JSONObject) row;
				String response = ticket.getString("response");
				if (String.valueOf(ticket.get("userid")).equals(p.get("userId"))
						&& answered == (response != null && !response.isEmpty())) {
					tickets.add(ticket);
				}
			}
			tickets.sort((a, b) -> b.getIntValue("id") - a.getIntValue("id"));
			JSONArray page = new JSONArray();
			for (int i = (pageNo - 1) * pageSize; i >= 0 && i < tickets.size() && page.size() < pageSize; i++) {
				page.add(tickets.get(i));
			}
			return PortalServer.json(page);
		});
		s.route("addSupport", p -> {
			if (s.find("users", "userId", p.get("userId")) == null) {
				return PortalServer.FAIL;
			}
			JSONObject ticket = new JSONObject();
			ticket.put("id", s.nextId("supports", "id"));
			ticket.put("userid", Integer.parseInt(p.get("userId")));
			ticket.put("type", Integer.parseInt(p.get("type")));
			ticket.put("title", p.get("title"));
			ticket.put("content", p.get("content"));
			ticket.put("response", "");
			ticket.put("create_date", now());
			s.table("supports").add(ticket);
			return PortalServer.SUCCESS;
		});
	}
}
