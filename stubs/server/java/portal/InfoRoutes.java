// Part of the stand-in for the app's portal server (see PortalServer.java): InfoRoutes.
package portal;

import static portal.PortalServer.bump;
import static portal.PortalServer.now;
import static portal.PortalServer.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Information: news and policies (the table articles, kind "news" or "policy", one articleid
 * space), knowledge items (the table knowledge), their view counts and the comments on articles
 * (articleComments). Lists go newest first, that is by id from the highest down.
 */
class InfoRoutes {

	static void register(PortalServer s) {
		list(s, "loadingNews", "loadingPullRefreshNews", "loadingMoreNews", "articles", "articleid", "news",
				r -> news(s, r));
		list(s, "loadingPolicies", "loadingPullRefreshPolicies", "loadingMorePolicies", "articles", "articleid", "policy",
				r -> copy(s, r, "articleid", "title", "articletype", "author", "linkurl", "imageurl", "create_date", "viewcount"));
		list(s, "loadingKnowledge", "loadingPullRefreshKnowledge", "loadingMoreKnowledge", "knowledge", "knowledgeid", null,
				r -> copy(s, r, "knowledgeid", "title", "author", "linkurl", "imageurl", "viewcount", "create_date"));

		s.route("updateArticleViewCount", p -> bump(s.find("articles", "articleid", p.get("articleId")), "viewcount"));
		s.route("queryNewsCountById", p -> {
			JSONObject article = s.find("articles", "articleid", p.get("articleId"));
			return counts(article, article == null ? 0 : comments(s, p.get("articleId")).size());
		});
		s.route("updateKnowledgeViewCount", p -> bump(s.find("knowledge", "knowledgeid", p.get("knowledgeId")), "viewcount"));
		s.route("queryKnowledgeCountById", p -> counts(s.find("knowledge", "knowledgeid", p.get("knowledgeId")), 0));

		s.route("queryCommentListById", p -> {
			JSONArray reply = new JSONArray();
			for (JSONObject c : page(comments(s, p.get("articleId")), p)) {
				JSONObject user = s.find("users", "userId", c.get("userId"));
				JSONObject o = copy(s, c, "commentid", "articleid", "content", "comment_date");
				o.put("username", user == null ? "" : user.getString("userName"));
				o.put("nickname", user == null ? "" : user.getString("nickname"));
				o.put("imageurl", user == null ? null : s.abs(user.getString("imageurl")));
				reply.add(o);
			}
			return reply.isEmpty() ? "null" : PortalServer.json(reply);
		});
		s.route("addComment", p -> {
			JSONObject article = s.find("articles", "articleid", p.get("articleId"));
			JSONObject user = s.find("users", "userId", p.get("userId"));
			if (article == null || user == null) {
				return PortalServer.FAIL;
			}
			JSONObject c = new JSONObject(true);
			c.put("commentid", s.nextId("articleComments", "commentid"));
			c.put("articleid", article.getLongValue("articleid"));
			c.put("userId", user.getIntValue("userId"));
			c.put("content", p.get("content"));
			c.put("comment_date", now());
			s.table("articleComments").add(c);
			return PortalServer.SUCCESS;
		});
	}

	/**
	 * The three members of a list: the first page (pageSize, pageNo), the pull-refresh (rows
	 * newer than pullRefreshId) and the load-more (page pageNo of the rows with an id up to
	 * initLoadId).
	 */
	static void list(PortalServer s, String first, String refresh, String more, String table, String idField,
			String kind, Function<JSONObject, JSONObject> form) {
		s.route(first, p -> reply(page(rows(s, table, idField, kind, Long.MAX_VALUE, Long.MIN_VALUE), p), form));
		s.route(refresh, p -> reply(rows(s, table, idField, kind, Long.MAX_VALUE,
				Long.parseLong(p.get("pullRefreshId"))), form));
		s.route(more, p -> reply(page(rows(s, table, idField, kind, Long.parseLong(p.get("initLoadId")),
				Long.MIN_VALUE), p), form));
	}

	/** The rows of the table (of the kind, if given) with above < id <= upTo, by id from the highest down. */
	static List<JSONObject> rows(PortalServer s, String table, String idField, String kind, long upTo, long above) {
		List<JSONObject> rows = new ArrayList<>();
		for (Object row : s.table(table)) {
			JSONObject o = (JSONObject) row;
			long id = o.getLongValue(idField);
			if ((kind == null || kind.equals(o.getString("kind"))) && id <= upTo && id > above) {
				rows.add(o);
			}
		}
		rows.sort((a, b) -> Long.compare(b.getLongValue(idField), a.getLongValue(idField)));
		return rows;
	}

	static String reply(List<JSONObject> rows, Function<JSONObject, JSONObject> form) {
		JSONArray reply = new JSONArray();
		for (JSONObject row : rows) {
			reply.add(form.apply(row));
		}
		return PortalServer.json(reply);
	}

	/** The keys of the row, in order; the URLs and images (keys ending in url or image) made absolute. */
	static JSONObject copy(PortalServer s, JSONObject row, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String k : keys) {
			Object v = row.get(k);
			o.put(k, k.endsWith("url") || k.endsWith("image") ? s.abs((String) v) : v);
		}
		return o;
	}

	static JSONObject news(PortalServer s, JSONObject row) {
		JSONObject o = copy(s, row, "articleid", "title", "author", "summary", "linkurl");
		o.put("commentcount", comments(s, row.getString("articleid")).size());
		o.putAll(copy(s, row, "create_date", "viewcount", "articletype", "imageurl"));
		JSONArray images = new JSONArray();
		JSONArray items = row.getJSONArray("images");
		for (int i = 0; items != null && i < items.size(); i++) {
			JSONObject image = copy(s, items.getJSONObject(i), "imageid", "name", "orders", "create_date", "modify_date", "imageurl");
			image.put("articleid", row.getIntValue("articleid"));
			images.add(image);
		}
		o.put("images", images);
		return o;
	}

	/** The comments on the article, newest first. */
	static List<JSONObject> comments(PortalServer s, String articleId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : rows(s, "articleComments", "commentid", null, Long.MAX_VALUE, Long.MIN_VALUE)) {
			if (c.getString("articleid").equals(articleId)) {
				list.add(c);
			}
		}
		return list;
	}

	/** A ViewCountEntity of the row, "null" without one. */
	static String counts(JSONObject row, int comments) {
		if (row == null) {
			return "null";
		}
		JSONObject o = new JSONObject(true);
		o.put("viewcount", row.getIntValue("viewcount"));
		o.put("commendcount", row.getIntValue("commendcount"));
		o.put("commentcount", comments);
		return PortalServer.json(o);
	}
}
