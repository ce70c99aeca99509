package shopserver;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN part of the shop server (see ShopServer): the start and the home screen. Login (1203),
 * start-up info (1204), version (3204), profile (1101), basket list (2117) and event banners
 * (3202).
 */
class CoreHandlers {
	static void register(ShopServer s) {
		s.on("/user/auth.php", "AUTH_LOGIN", CoreHandlers::login);
		s.on("/user/auth.php", "AUTH_INIT_INFO", CoreHandlers::initInfo);
		s.on("/etc/app_info.php", "APP_VERSION", CoreHandlers::version);
		s.on("/user/profile.php", "PROFILE_INFO", CoreHandlers::profile);
		s.on("/order/album.php", "ALBUM_ORDER_CART_LIST", CoreHandlers::cartList);
		s.on("/etc/board.php", "CHL_BOARD_BAN_EVENT_LIST", CoreHandlers::events);
	}

	static JSONObject login(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject user = s.find("users", "email", r.get("email"));
		if (user == null)
			return s.fail("1001", "가입되지 않은 이메일입니다.");
		if (!user.getString("user_pw").equals(r.get("user_pw")))
			return s.fail("1002", "비밀번호가 일치하지 않습니다.");
		JSONObject info = new JSONObject();
		info.put("user_idx", String.valueOf(user.getInt("user_idx")));
		return s.ok(info, null);
	}

	static JSONObject initInfo(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject info = new JSONObject(s.db.getJSONObject("init").toString());
		info.put("movie_url", s.url(info.getString("movie_url")));
		return s.ok(info, null);
	}

	static JSONObject version(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject info = new JSONObject();
		info.put("app_market", r.get("app_market"));
		info.put("app_version", s.db.getInt("app_version"));
		return s.ok(info, null);
	}

	static JSONObject profile(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject user = s.find("users", "user_idx", r.get("user_idx"));
		if (user == null)
			return s.fail("1003", "회원 정보가 없습니다.");
		JSONObject info = new JSONObject();
		for (Iterator<String> it = user.keys(); it.hasNext(); ) {
			String k = it.next();
			if (!k.equals("user_pw"))
				info.put(k, user.get(k));
		}
		// no package: the key is left out, as the app reads it
		if (user.optString("package_idx").isEmpty()) {
			info.remove("package_idx");
			info.remove("package_balance_count");
		}
		return s.ok(info, null);
	}

	/** The price and name of an album code from the start-up table. */
	static JSONObject album(ShopServer s, int code) throws Exception {
		JSONArray list = s.db.getJSONObject("init").getJSONArray("album_list");
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getInt("album_code") == code)
				return list.getJSONObject(i);
		throw new IllegalArgumentException("album_code " + code);
	}

	static JSONObject cartList(ShopServer s, ShopServer.Request r) throws Exception {
		String user = r.get("user_idx");
		JSONArray albums = s.db.getJSONArray("albums");
		JSONArray list = new JSONArray();
		for (int i = 0; i < albums.length(); i++) {
			JSONObject a = albums.getJSONObject(i);
			if (!a.getString("state").equals("cart") || !String.valueOf(a.getInt("user_idx")).equals(user))
				continue;
			list.put(item(s, a));
		}
		JSONObject info = new JSONObject();
		info.put("total_count", list.length());
		info.put("cart_u_guide", s.db.getString("cart_guide"));
		return s.ok(info, list);
	}

	/** An album as the basket (2117) and the order history (2307) list it. */
	static JSONObject item(ShopServer s, JSONObject a) throws Exception {
		JSONObject kind = album(s, a.getInt("album_code"));
		int qty = Integer.parseInt(a.getString("ord_qutty"));
		JSONObject item = new JSONObject();
		item.put("album_idx", a.getInt("album_idx"));
		item.put("title", a.getString("title"));
		item.put("sub_title", a.getString("sub_title"));
		item.put("albm_reg_dt", a.getString("reg_dt"));
		item.put("albm_gods_id", String.valueOf(a.getInt("album_code")));
		item.put("albm_gods_nm", kind.getString("album_name"));
		item.put("albm_gods_amt", String.valueOf(kind.getInt("album_price")));
		item.put("ord_qutty", String.valueOf(qty));
		item.put("ord_amount", String.valueOf(qty * kind.getInt("album_price")));
		item.put("albm_c_id", Integer.parseInt(a.getString("cover_idx")));
		JSONObject cover = s.find("covers", "cover_idx", a.getString("cover_idx"));
		item.put("albm_cov_img_url", cover == null ? "" : s.url(cover.getString("image")));
		return item;
	}

	static JSONObject events(ShopServer s, ShopServer.Request r) throws Exception {
		JSONArray list = new JSONArray(s.db.getJSONArray("events").toString());
		for (int i = 0; i < list.length(); i++) {
			JSONArray imgs = list.getJSONObject(i).optJSONArray("event_img_list");
			for (int j = 0; imgs != null && j < imgs.length(); j++) {
				JSONObject img = imgs.getJSONObject(j);
				img.put("orgl_image_logic_path", s.url(img.getString("orgl_image_logic_path")));
			}
		}
		return s.ok(null, list);
	}
}
