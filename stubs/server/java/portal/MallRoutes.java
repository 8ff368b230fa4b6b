// Part of the stand-in for the app's portal server (see PortalServer.java): MallRoutes.
package portal;

import static portal.PortalServer.now;
import static portal.PortalServer.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift mall: categories, gifts (mallGifts) with points and stock, the users' delivery
 * addresses (giftAddresses, the first one is the default) and the exchange, which takes the
 * points from the user's score and the count from the stock and records an order (giftOrders,
 * status 0 waiting for delivery, 1 sent).
 */
class MallRoutes {

	static final String[] GIFT = {"giftid", "gift_name", "gift_image", "gift_points"};
	static final String[] DETAILS = {"giftid", "gift_name", "gift_image", "gift_points", "gift_money", "gift_stock",
			"unit", "gift_url"};
	static final String[] ADDRESS = {"addressid", "username", "area", "address", "mobile"};
	/** The reply of an exchange when the stock is short (any body but "success" and "fail"). */
	static final String UNDERSTOCK = "\"understock\"";

	static void register(PortalServer s) {
		s.route("loadMallClassificationList", p -> {
			JSONArray reply = new JSONArray();
			for (Object row : s.table("giftCategories")) {
				reply.add(ids(InfoRoutes.copy(s, (JSONObject) row, "categoryid", "name"), "categoryid"));
			}
			return PortalServer.json(reply);
		});
		s.route("loadMallGiftList", p -> {
			List<JSONObject> gifts = new ArrayList<>();
			for (Object row : s.table("mallGifts")) {
				JSONObject gift = (JSONObject) row;
				if (p.get("categoryId").equals("0") || gift.getString("categoryid").equals(p.get("categoryId"))) {
					gifts.add(gift);
				}
			}
			return InfoRoutes.reply(page(gifts, p), r -> ids(InfoRoutes.copy(s, r, GIFT), "giftid"));
		});
		s.route("loadGiftDetails", p -> {
			JSONObject gift = s.find("mallGifts", "giftid", p.get("giftId"));
			return gift == null ? "null" : PortalServer.json(ids(InfoRoutes.copy(s, gift, DETAILS), "giftid"));
		});

		s.route("loadGiftFirstAddress", p -> {
			List<JSONObject> addresses = addresses(s, p.get("userId"));
			return addresses.isEmpty() ? "null" : PortalServer.json(ids(InfoRoutes.copy(s, addresses.get(0), ADDRESS), "addressid"));
		});
		s.route("loadGiftAllAddress", p -> InfoRoutes.reply(addresses(s, p.get("userId")),
				r -> ids(InfoRoutes.copy(s, r, ADDRESS), "addressid")));
		s.route("addGiftAddressByUserId", p -> {
			JSONObject user = s.find("users", "userId", p.get("userId"));
			if (user == null) {
				return PortalServer.FAIL;
			}
			JSONObject address = new JSONObject(true);
			address.put("addressid", s.nextId("giftAddresses", "addressid"));
			address.put("userId", user.getIntValue("userId"));
			address.put("username", p.get("consignee"));
			address.put("area", p.get("area"));
			address.put("address", p.get("address"));
			address.put("postcode", p.get("postcode"));
			address.put("mobile", p.get("mobile"));
			s.table("giftAddresses").add(address);
			return PortalServer.SUCCESS;
		});
		s.route("deleteGiftAddressById", p -> {
			JSONObject address = s.find("giftAddresses", "addressid", p.get("addressId"));
			return address != null && s.table("giftAddresses").remove(address) ? PortalServer.SUCCESS : PortalServer.FAIL;
		});

		s.route("exchangeGift", p -> {
			JSONObject user = s.find("users", "userId", p.get("userId"));
			JSONObject gift = s.find("mallGifts", "giftid", p.get("giftId"));
			int count = Integer.parseInt(p.get("count"));
			if (user == null || gift == null || count <= 0) {
				return "null";
			}
			int points = gift.getIntValue("gift_points") * count;
			if (user.getIntValue("score") < points) {
				return PortalServer.FAIL;
			}
			if (gift.getIntValue("gift_stock") < count) {
				return UNDERSTOCK;
			}
			user.put("score", user.getIntValue("score") - points);
			gift.put("gift_stock", gift.getIntValue("gift_stock") - count);
			JSONObject address = s.find("giftAddresses", "addressid", p.get("addressId"));
			if (address == null || !address.getString("userId").equals(user.getString("userId"))) {
				address = new JSONObject();
			}
			JSONObject order = new JSONObject(true);
			order.put("orderid", s.nextId("giftOrders", "orderid"));
			order.put("userId", user.getIntValue("userId"));
			order.put("giftid", gift.getIntValue("giftid"));
			order.put("gift_count", count);
			for (String k : new String[] {"username", "area", "address", "mobile"}) {
				order.put(k, address.getString(k) == null ? "" : address.getString(k));
			}
			order.put("create_date", now());
			order.put("status", 0);
			s.table("giftOrders").add(order);
			return PortalServer.SUCCESS;
		});
		s.route("loadingGiftOrderList", p -> {
			List<JSONObject> orders = new ArrayList<>();
			for (JSONObject order : InfoRoutes.rows(s, "giftOrders", "orderid", null, Long.MAX_VALUE, Long.MIN_VALUE)) {
				if (order.getString("userId").equals(p.get("userId"))) {
					orders.add(order);
				}
			}
			return InfoRoutes.reply(page(orders, p), r -> {
				JSONObject gift = s.find("mallGifts", "giftid", r.get("giftid"));
				JSONObject o = InfoRoutes.copy(s, r, "username");
				o.put("gift_name", gift == null ? "" : gift.getString("gift_name"));
				o.put("gift_image", gift == null ? "" : s.abs(gift.getString("gift_image")));
				o.putAll(InfoRoutes.copy(s, r, "gift_count", "area", "address", "mobile", "create_date", "status"));
				return o;
			});
		});
	}

	/** The user's addresses, oldest first. */
	static List<JSONObject> addresses(PortalServer s, String userId) {
		List<JSONObject> list = new ArrayList<>();
		for (Object row : s.table("giftAddresses")) {
			if (((JSONObject) row).getString("userId").equals(userId)) {
				list.add((JSONObject) row);
			}
		}
		return list;
	}

	/** The id key as text, as the entities declare it. */
	static JSONObject ids(JSONObject o, String key) {
		o.put(key, String.valueOf(o.get(key)));
		return o;
	}
}
