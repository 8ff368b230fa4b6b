// Part of the stand-in for the app's portal server (see PortalServer.java): AccountRoutes.
package portal;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Accounts: log in with failed-try counting and locking, the portal and monitor sessions, SMS
 * codes (kept here and written to the console instead of being sent), registration, password
 * reset and account deletion.
 */
class AccountRoutes {

	static final int MAX_LOGIN_TRIES = 5;
	static final long SMS_VALID_MS = 5 * 60 * 1000;

	static void register(PortalServer s) {
		Set<String> portalSessions = new HashSet<>();
		Set<String> monitorSessions = new HashSet<>();
		Random random = new Random();

		s.route("loginSubmitInfo", p -> {
			JSONObject user = s.find("users", "userName", p.get("userName"));
			JSONObject reply = new JSONObject();
			if (user == null) {
				reply.put("errorTip", "1");
			} else if (user.getBooleanValue("locked")) {
				reply.put("errorTip", "2");
			} else if (!user.getString("password").equals(p.get("password"))) {
				int fails = user.getIntValue("failCount") + 1;
				user.put("failCount", fails);
				int remain = Math.max(0, MAX_LOGIN_TRIES - fails);
				if (remain == 0) {
					user.put("locked", true);
				}
				reply.put("errorTip", "3");
				reply.put("remainLoginCount", String.valueOf(remain));
			} else {
				user.put("failCount", 0);
				reply.put("errorTip", "0");
				reply.put("userMsg", userMsg(user));
			}
			return PortalServer.json(reply);
		});
		s.route("mornitorSession", p -> {
			monitorSessions.add(p.get("bindUserName"));
			return PortalServer.SUCCESS;
		});
		s.route("portalSession", p -> {
			portalSessions.add(p.get("userName"));
			return PortalServer.SUCCESS;
		});
		s.route("logoutPortal", p -> portalSessions.remove(p.get("userName")) ? PortalServer.SUCCESS : PortalServer.FAIL);
		s.route("logoutMornitor", p -> monitorSessions.remove(p.get("userName")) ? PortalServer.SUCCESS : PortalServer.FAIL);

		s.route("registerGetSMS", p -> {
			String mobile = p.get("mobile");
			String code = String.format("%06d", random.nextInt(1000000));
			JSONObject sms = new JSONObject();
			sms.put("code", code);
			sms.put("expires", System.currentTimeMillis() + SMS_VALID_MS);
			s.store.getJSONObject("sms").put(mobile, sms);
			System.out.println("SMS to " + mobile + ": " + code);
			return PortalServer.SUCCESS;
		});
		s.route("registerCheck", p -> {
			JSONObject sms = s.store.getJSONObject("sms").getJSONObject(p.get("mobile"));
			if (sms == null || sms.getLongValue("expires") < System.currentTimeMillis()) {
				return "1";
			}
			return sms.getString("code").equals(p.get("code")) ? "0" : "2";
		});
		s.route("register", p -> {
			String userName = p.get("userName");
			if (s.find("users", "userName", userName) != null) {
				return "2";
			}
			if (userName == null || userName.isEmpty() || p.get("password") == null || p.get("password").isEmpty()) {
				return "1";
			}
			JSONObject user = new JSONObject();
			user.put("userId", s.nextId("users", "userId"));
			user.put("userName", userName);
			user.put("password", p.get("password"));
			user.put("userType", 0);
			user.put("nickname", "");
			user.put("score", 0);
			user.put("signIn", 0);
			bindDemo(user);
			s.table("users").add(user);
			return "0";
		});
		s.route("resetPassword", p -> {
			JSONObject user = s.find("users", "userName", p.get("userName"));
			if (user == null) {
				return "1";
			}
			if (p.get("password") == null || p.get("password").isEmpty()) {
				return "99";
			}
			user.put("password", p.get("password"));
			user.put("failCount", 0);
			return "0";
		});
		s.route("deleteUser", p -> {
			JSONObject user = s.find("users", "userName", p.get("userName"));
			if (user == null) {
				return "1";
			}
			if (user.getBooleanValue("locked")) {
				return "2";
			}
			s.table("users").remove(user);
			portalSessions.remove(user.getString("userName"));
			return "0";
		});
	}

	/** A user bound to nobody is bound to the demo account 30/1 "demo". */
	static void bindDemo(JSONObject user) {
		user.put("bindFlag", false);
		user.put("bindUserType", 30);
		user.put("bindUserId", 1);
		user.put("bindUserName", "demo");
		user.put("bindUserTrueName", "演示电站");
	}

	/** The userMsg of a login reply, with the keys the app reads. */
	static JSONObject userMsg(JSONObject user) {
		JSONObject msg = new JSONObject();
		msg.put("userType", user.getIntValue("userType"));
		msg.put("userId", user.getIntValue("userId"));
		msg.put("userName", user.getString("userName"));
		msg.put("score", String.valueOf(user.getIntValue("score")));
		msg.put("signIn", String.valueOf(user.getIntValue("signIn")));
		msg.put("nickName", user.getString("nickname") == null ? "" : user.getString("nickname"));
		if (user.getString("imageurl") != null) {
			msg.put("imageUrl", user.getString("imageurl"));
		}
		msg.put("bindFlag", user.getBooleanValue("bindFlag"));
		msg.put("bindUserType", user.getIntValue("bindUserType"));
		msg.put("bindUserId", user.getIntValue("bindUserId"));
		msg.put("bindUserName", user.getString("bindUserName"));
		msg.put("isLocked", user.getBooleanValue("locked"));
		msg.put("bindUserTrueName", user.getString("bindUserTrueName") == null ? "" : user.getString("bindUserTrueName"));
		return msg;
	}
}
