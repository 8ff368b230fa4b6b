// Part of the stand-in for the app's portal server (see PortalServer.java): PromotionRoutes.
package portal;

import static portal.PortalServer.bump;
import static portal.PortalServer.page;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Promotions ("activities"): the list newest first, the details, the view and like counts and the
 * gifts of a gift promotion (type 1). The table promotions also carries the flag recommend for
 * the home page.
 */
class PromotionRoutes {

	static final String[] LIST = {"promotionid", "title", "viewcount", "commendcount", "summary", "begin_date",
			"end_date", "imageurl"};
	static final String[] DETAILS = {"promotionid", "title", "type", "score", "introduction", "summary", "linkurl",
			"viewcount", "commendcount", "begin_date", "end_date", "create_date", "modify_date", "discount",
			"coupon_useflag", "free_shippingflag", "addmoney1", "addmoney2", "addmoney3", "cutmoney1", "limitmoney1",
			"cutmoney2", "limitmoney2", "cutmoney3", "limitmoney3", "imageurl", "signupcount"};

	static void register(PortalServer s) {
		InfoRoutes.list(s, "loadingPromotion", "loadingPullRefreshActivities", "loadingMoreActivities", "promotions",
				"promotionid", null, r -> InfoRoutes.copy(s, r, LIST));
		s.route("loadingPromotionDetails", p -> {
			JSONObject promotion = s.find("promotions", "promotionid", p.get("promotionId"));
			return promotion == null ? "null" : PortalServer.json(InfoRoutes.copy(s, promotion, DETAILS));
		});
		s.route("updatePromotionViewCount", p -> bump(s.find("promotions", "promotionid", p.get("promotionId")), "viewcount"));
		s.route("updatePromotionCommendCount", p -> bump(s.find("promotions", "promotionid", p.get("promotionId")), "commendcount"));
		s.route("giftPromotion", p -> {
			List<JSONObject> gifts = new ArrayList<>();
			for (Object row : s.table("promotionGifts")) {
				if (((JSONObject) row).getString("promotionid").equals(p.get("promotionId"))) {
					gifts.add((JSONObject) row);
				}
			}
			return InfoRoutes.reply(page(gifts, p), r -> InfoRoutes.copy(s, r, "id", "promotionid", "count",
					"tags", "name", "create_date", "modify_date", "imageurl"));
		});
	}
}
