package shopserver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN part of the shop server (see ShopServer): the account, board and community screens.
 * Join (1201), find password (1205), leave (1202), change password (1102), questions (3205,
 * 3206), notices (3201) and reviews with their uploaded photos (2401, 2402).
 */
class AccountHandlers {
	static void register(ShopServer s) {
		s.on("/user/auth.php", "AUTH_JOIN_USER", AccountHandlers::join);
		s.on("/user/auth.php", "AUTH_FIND_PW", AccountHandlers::findPw);
		s.on("/user/auth.php", "AUTH_DEL_USER", AccountHandlers::leave);
		s.on("/user/profile.php", "PROFILE_EDIT_PW", AccountHandlers::changePw);
		s.on("/etc/qna.php", "QNA_SEND", AccountHandlers::askQuestion);
		s.on("/etc/qna.php", "QNA_LIST", AccountHandlers::questions);
		s.on("/etc/board.php", "BOARD_NOTI_LIST", AccountHandlers::notices);
		s.on("/order/review.php", "REVIEW_SEND", AccountHandlers::writeReview);
		s.on("/order/review.php", "REVIEW_LIST", AccountHandlers::reviews);
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static JSONObject join(ShopServer s, ShopServer.Request r) throws Exception {
		if (s.find("users", "email", r.get("email")) != null)
			return s.fail("1004", "이미 가입된 이메일입니다.");
		JSONObject user = new JSONObject();
		user.put("user_idx", s.nextId("users", "user_idx"));
		user.put("email", r.get("email"));
		user.put("user_pw", r.get("user_pw"));
		user.put("user_name", r.get("user_name"));
		user.put("balance_point", 0);
		user.put("package_idx", "");
		user.put("package_balance_count", "0");
		user.put("ph_chg_req_ord_num", 0);
		s.db.getJSONArray("users").put(user);
		return s.ok(null, null);
	}

	static JSONObject findPw(ShopServer s, ShopServer.Request r) throws Exception {
		if (s.find("users", "email", r.get("email")) == null)
			return s.fail("1001", "가입되지 않은 이메일입니다.");
		JSONObject o = s.ok(null, null);
		o.put("rmsg", r.get("email") + " 주소로 비밀번호 안내 메일을 보냈습니다.");
		return o;
	}

	static JSONObject leave(ShopServer s, ShopServer.Request r) throws Exception {
		JSONArray users = s.db.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (String.valueOf(users.getJSONObject(i).getInt("user_idx")).equals(r.get("user_idx"))) {
				users.remove(i);
				JSONObject o = s.ok(null, null);
				o.put("rmsg", "회원 탈퇴가 완료되었습니다.");
				return o;
			}
		}
		return s.fail("1003", "회원 정보가 없습니다.");
	}

	static JSONObject changePw(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject user = s.find("users", "user_idx", r.get("user_idx"));
		if (user == null)
			return s.fail("1003", "회원 정보가 없습니다.");
		if (!user.getString("user_pw").equals(r.get("old_pw")))
			return s.fail("1002", "기존 비밀번호가 일치하지 않습니다.");
		user.put("user_pw", r.get("new_pw"));
		JSONObject o = s.ok(null, null);
		o.put("rmsg", "비밀번호가 변경되었습니다.");
		return o;
	}

	static JSONObject askQuestion(ShopServer s, ShopServer.Request r) throws Exception {
		if (s.find("users", "user_idx", r.get("user_idx")) == null)
			return s.fail("1003", "회원 정보가 없습니다.");
		JSONObject q = new JSONObject();
		q.put("qna_idx", String.valueOf(s.nextId("questions", "qna_idx")));
		q.put("user_idx", Integer.parseInt(r.get("user_idx")));
		q.put("qna_type", r.get("qna_type"));
		q.put("question_text", r.get("question_text"));
		q.put("is_answer", "N");
		q.put("answer_text", "");
		q.put("question_date", today());
		q.put("answer_date", "");
		s.db.getJSONArray("questions").put(q);
		return s.ok(null, null);
	}

	/** The user's questions, newest first. */
	static JSONObject questions(ShopServer s, ShopServer.Request r) throws Exception {
		JSONArray all = s.db.getJSONArray("questions");
		JSONArray list = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject q = all.getJSONObject(i);
			if (String.valueOf(q.getInt("user_idx")).equals(r.get("user_idx"))) {
				JSONObject row = new JSONObject(q.toString());
				row.remove("user_idx");
				list.put(row);
			}
		}
		JSONObject info = new JSONObject();
		info.put("total_count", list.length());
		return s.ok(info, list);
	}

	static JSONObject notices(ShopServer s, ShopServer.Request r) throws Exception {
		JSONArray all = s.db.getJSONArray("notices");
		int from = Integer.parseInt(r.get("start_row_idx"));
		int rows = Integer.parseInt(r.get("request_rows"));
		JSONArray list = new JSONArray();
		for (int i = from; i < all.length() && list.length() < rows; i++)
			list.put(all.get(i));
		JSONObject info = new JSONObject();
		info.put("total_count", list.length());
		return s.ok(info, list);
	}

	/** A review with its photo and thumbnail (the body, split by file_length). */
	static JSONObject writeReview(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject user = s.find("users", "user_idx", r.get("user_idx"));
		if (user == null)
			return s.fail("1003", "회원 정보가 없습니다.");
		byte[][] files = r.files();
		if (files.length != 2 || files[0].length == 0 || files[1].length == 0)
			return s.fail("2401", "사진을 받지 못했습니다.");
		int idx = s.nextId("reviews", "review_idx");
		JSONObject review = new JSONObject();
		review.put("review_idx", String.valueOf(idx));
		review.put("user_idx", user.getInt("user_idx"));
		review.put("order_idx", r.get("order_idx"));
		review.put("album_idx", r.get("album_idx"));
		review.put("email", user.getString("email"));
		review.put("comment", r.get("comment"));
		review.put("content_url", s.store("/review/" + idx + ".jpg", files[0]));
		review.put("thumb_url", s.store("/review/" + idx + "_s.jpg", files[1]));
		review.put("regdate", today());
		review.put("reply", "");
		s.db.getJSONArray("reviews").put(review);
		return s.ok(null, null);
	}

	/** Reviews newest first, `request_rows` at a time after the cursor (the last review_idx shown, "0" first). */
	static JSONObject reviews(ShopServer s, ShopServer.Request r) throws Exception {
		JSONArray all = s.db.getJSONArray("reviews");
		int cursor = Integer.parseInt(r.get("start_row_idx"));
		int rows = Integer.parseInt(r.get("request_rows"));
		JSONArray list = new JSONArray();
		boolean more = false;
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject rv = all.getJSONObject(i);
			if (cursor != 0 && Integer.parseInt(rv.getString("review_idx")) >= cursor)
				continue;
			if (list.length() == rows) {
				more = true;
				break;
			}
			JSONObject row = new JSONObject();
			for (String k : new String[]{"review_idx", "comment", "regdate", "email", "reply"})
				row.put(k, rv.getString(k));
			row.put("content_url", rv.getString("content_url").isEmpty() ? "" : s.url(rv.getString("content_url")));
			list.put(row);
		}
		JSONObject info = new JSONObject();
		info.put("is_next_rows", more ? "Y" : "N");
		info.put("current_count", String.valueOf(list.length()));
		return s.ok(info, list);
	}
}
