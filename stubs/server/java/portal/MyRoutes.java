// Part of the stand-in for the app's portal server (see PortalServer.java): MyRoutes.
package portal;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The "My" page: user info and points, the daily sign-in, profile edits, binding a professional
 * (monitor) account and the product orders with their status log.
 */
class MyRoutes {

	static final int SIGN_IN_SCORE = 5;
	static final int STATUS_DELIVERED = 6;
	static final int STATUS_SIGNED = 7;

	static void register(PortalServer s) {
		s.route("obtainUserInfo", p -> {
			JSONObject user = s.find("users", "userId", p.get("userId"));
			if (user == null) {
				return "null";
			}
			JSONObject reply = new JSONObject();
			reply.put("score", String.valueOf(user.getIntValue("score")));
			reply.put("nickname", text(user, "nickname"));
			if (user.getString("imageurl") != null) {
				reply.put("imageurl", s.abs(user.getString("imageurl")));
			}
			return PortalServer.json(reply);
		});
		s.route("loadingMyPageInfo", p -> {
			JSONObject user = s.find("users", "userId", p.get("userId"));
			if (user == null) {
				return "null";
			}
			JSONObject info = new JSONObject();
			info.put("userid", user.getIntValue("userId"));
			info.put("username", user.getString("userName"));
			info.put("mobile", user.getString("userName"));
			info.put("nickname", text(user, "nickname"));
			info.put("sex", user.getIntValue("sex"));
			info.put("email", text(user, "email"));
			info.put("area", text(user, "area"));
			info.put("score", String.valueOf(user.getIntValue("score")));
			info.put("imageurl", s.abs(user.getString("imageurl")));
			return PortalServer.json(info);
		});
		s.route("obtainScore", p -> {
			JSONObject user = s.find("users", "userId", p.get("userId"));
			return user == null ? "null" : String.valueOf(user.getIntValue("score"));
		});
		// 每日签到一次：签到天数加一，积分加 SIGN_IN_SCORE
		s.route("signIn", p -> {
			JSONObject user = s.find("users", "userId", p.get("userId"));
			String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
			if (user == null || today.equals(user.getString("lastSignIn"))) {
				return PortalServer.FAIL;
			}
			user.put("lastSignIn", today);
			user.put("signIn", user.getIntValue("signIn") + 1);
			user.put("score", user.getIntValue("score") + SIGN_IN_SCORE);
			return PortalServer.SUCCESS;
		});
		s.route("updateNickName", p -> update(s, p.get("userId"), "nickname", p.get("nickName")));
		s.route("updateEmail", p -> update(s, p.get("userId"), "email", p.get("email")));
		s.route("updateSex", p -> {
			String sex = p.get("sex");
			if (!"0".equals(sex) && !"1".equals(sex)) {
				return PortalServer.FAIL;
			}
			return update(s, p.get("userId"), "sex", Integer.valueOf(sex));
		});
		s.route("updateArea", p -> update(s, p.get("userId"), "area", p.get("area")));

		s.route("queryProfessionUserInfo", p -> {
			List<JSONObject> found = new ArrayList<>();
			for (Object row : s.table("proAccounts")) {
				JSONObject account = (JSONObject) row;
				if (account.getString("username").equals(p.get("userName"))
						&& String.valueOf(account.get("type")).equals(p.get("userType"))) {
					found.add(account);
				}
			}
			JSONObject reply = new JSONObject();
			if (found.size() != 1) {
				reply.put("errorCode", 2);
			} else if (!found.get(0).getString("password").equals(p.get("password"))) {
				reply.put("errorCode", 1);
			} else {
				reply = bindResult(found.get(0));
				reply.put("errorCode", 0);
			}
			return PortalServer.json(reply);
		});
		s.route("bindProfessionUser", p -> {
			JSONObject user = s.find("users", "userId", p.get("userId"));
			JSONObject account = s.find("proAccounts", "id", p.get("proUserId"));
			if (user == null || account == null || !String.valueOf(account.get("type")).equals(p.get("proUserType"))) {
				return PortalServer.FAIL;
			}
			bind(user, account);
			return PortalServer.SUCCESS;
		});
		s.route("bindProfessionUserByCode", p -> {
			JSONObject user = s.find("users", "userId", p.get("userId"));
			String code = p.get("code");
			JSONObject account = code == null || code.isEmpty() ? null : s.find("proAccounts", "bindCode", code);
			if (user == null || account == null) {
				return "";
			}
			bind(user, account);
			JSONObject reply = bindResult(account);
			reply.put("errorCode", 0);
			return PortalServer.json(reply);
		});
		s.route("cancelbindProfessionUser", p -> {
			JSONObject user = s.find("users", "userId", p.get("userId"));
			if (user == null) {
				return PortalServer.FAIL;
			}
			AccountRoutes.bindDemo(user);
			return PortalServer.SUCCESS;
		});
		// 只能修改本用户绑定（或本人）的专业账户密码
		s.route("modifyProfessionPsw", p -> {
			JSONObject user = s.find("users", "userId", p.get("userId"));
			JSONObject account = s.find("proAccounts", "id", p.get("proUserId"));
			String password = p.get("password");
			if (user == null || account == null || password == null || password.isEmpty()
					|| !user.getBooleanValue("bindFlag") || !String.valueOf(user.get("bindUserId")).equals(p.get("proUserId"))) {
				return PortalServer.FAIL;
			}
			account.put("password", password);
			return PortalServer.SUCCESS;
		});

		s.route("loadingOrderList", p -> {
			List<JSONObject> orders = new ArrayList<>();
			for (Object row : s.table("productOrders")) {
				JSONObject order = (JSONObject) row;
				if (String.valueOf(order.get("userId")).equals(p.get("userId"))) {
					orders.add(order);
				}
			}
			orders.sort((a, b) -> b.getString("create_date").compareTo(a.getString("create_date")));
			JSONArray list = new JSONArray();
			for (JSONObject order : orders) {
				JSONObject item = new JSONObject();
				item.put("orderid", order.getString("orderid"));
				item.put("serialcode", order.getString("serialcode"));
				item.put("create_date", order.getString("create_date"));
				item.put("statusid", order.getIntValue("statusid"));
				item.put("status", statusName(s, order.getIntValue("statusid")));
				list.add(item);
			}
			return PortalServer.json(list);
		});
		// 订单日志按时间倒序，第一条为当前状态
		s.route("loadingOrderDetails", p -> {
			JSONObject order = s.find("productOrders", "orderid", p.get("orderId"));
			if (order == null) {
				return "null";
			}
			List<Object> log = new ArrayList<>(order.getJSONArray("log"));
			Collections.reverse(log);
			JSONObject reply = new JSONObject();
			reply.put("consignee", order.getString("consignee"));
			reply.put("orderlogdetai", log);
			return PortalServer.json(reply);
		});
		s.route("confirmReceiptOrderDetails", p -> {
			JSONObject user = s.find("users", "userId", p.get("userId"));
			JSONObject order = s.find("productOrders", "orderid", p.get("orderId"));
			if (user == null || order == null || !String.valueOf(order.get("userId")).equals(p.get("userId"))
					|| order.getIntValue("statusid") != STATUS_DELIVERED) {
				return PortalServer.FAIL;
			}
			LocalDateTime now = LocalDateTime.now();
			JSONObject entry = new JSONObject();
			entry.put("status", statusName(s, STATUS_SIGNED));
			entry.put("describe", "客户已确认收货，订单完成");
			entry.put("date", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
			entry.put("time", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
			entry.put("opername", text(user, "nickname").isEmpty() ? user.getString("userName") : user.getString("nickname"));
			order.getJSONArray("log").add(entry);
			order.put("statusid", STATUS_SIGNED);
			return PortalServer.SUCCESS;
		});
	}

	private static String text(JSONObject row, String field) {
		return row.getString(field) == null ? "" : row.getString(field);
	}

	private static String update(PortalServer s, String userId, String field, Object value) {
		JSONObject user = s.find("users", "userId", userId);
		if (user == null) {
			return PortalServer.FAIL;
		}
		user.put(field, value);
		return PortalServer.SUCCESS;
	}

	/** The fields of BindUserResultEntity for a professional account. */
	private static JSONObject bindResult(JSONObject account) {
		JSONObject reply = new JSONObject();
		reply.put("userId", account.getIntValue("id"));
		reply.put("username", account.getString("username"));
		reply.put("userType", account.getIntValue("type"));
		reply.put("bindUserTrueName", account.getString("truename"));
		return reply;
	}

	private static void bind(JSONObject user, JSONObject account) {
		user.put("bindFlag", true);
		user.put("bindUserType", account.getIntValue("type"));
		user.put("bindUserId", account.getIntValue("id"));
		user.put("bindUserName", account.getString("username"));
		user.put("bindUserTrueName", account.getString("truename"));
	}

	private static String statusName(PortalServer s, int statusid) {
		JSONObject status = s.find("orderStatuses", "statusid", statusid);
		return status == null ? "" : status.getString("status");
	}
}
