package shopserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN part of the shop server (see ShopServer): album making. Album registration (2101),
 * cover list (2102), cover (2104), title (2105) and count (2106) edits, photo uploads (2108: the
 * card and its thumbnail), the title card (2109) and drop (2110). A registered album is "making"
 * until its title card arrives; then it lies in the basket ("cart").
 */
class AlbumHandlers {
	static final String ALBUM = "/order/album.php";

	static void register(ShopServer s) {
		s.on(ALBUM, "ALBUM_REG", AlbumHandlers::add);
		s.on(ALBUM, "CHL_ALBUM_COVER_LIST", AlbumHandlers::covers);
		s.on(ALBUM, "ALBUM_EDIT_COVER", AlbumHandlers::cover);
		s.on(ALBUM, "ALBUM_EDIT_TITLE_NEW", AlbumHandlers::title);
		s.on(ALBUM, "ALBUM_EDIT_COUNT", AlbumHandlers::count);
		s.on(ALBUM, "ALBUM_PHOTO_SEND_NEW", AlbumHandlers::photo);
		s.on(ALBUM, "ALBUM_TITLE_IMG_SEND", AlbumHandlers::titleImage);
		s.on(ALBUM, "ALBUM_DROP", AlbumHandlers::drop);
	}

	static JSONObject add(ShopServer s, ShopServer.Request r) throws Exception {
		if (s.find("users", "user_idx", r.get("user_idx")) == null)
			return s.fail("1003", "회원 정보가 없습니다.");
		int code = Integer.parseInt(r.get("album_code"));
		CoreHandlers.album(s, code);
		JSONObject a = new JSONObject();
		a.put("album_idx", s.nextId("albums", "album_idx"));
		a.put("user_idx", Integer.parseInt(r.get("user_idx")));
		a.put("album_code", code);
		a.put("title", "");
		a.put("sub_title", "");
		a.put("reg_dt", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		a.put("cover_idx", "");
		a.put("ord_qutty", "1");
		a.put("state", "making");
		a.put("photo_count", Integer.parseInt(r.get("photo_count")));
		a.put("photo_print_count", Integer.parseInt(r.get("photo_print_count")));
		a.put("photos", new JSONArray());
		s.db.getJSONArray("albums").put(a);
		JSONObject info = new JSONObject();
		info.put("album_idx", String.valueOf(a.getInt("album_idx")));
		return s.ok(info, null);
	}

	static JSONObject covers(ShopServer s, ShopServer.Request r) throws Exception {
		JSONArray covers = s.db.getJSONArray("covers");
		JSONArray list = new JSONArray();
		for (int i = 0; i < covers.length(); i++) {
			JSONObject c = covers.getJSONObject(i);
			JSONObject item = new JSONObject();
			for (String k : new String[] {"cover_idx", "cover_title", "cover_comment", "is_recommend", "is_activated", "regdate"})
				item.put(k, c.getString(k));
			item.put("cover_img_url", s.url(c.getString("image")));
			list.put(item);
		}
		JSONObject info = new JSONObject();
		info.put("total_count", list.length());
		return s.ok(info, list);
	}

	/** The album `album_idx` names, or an IllegalArgumentException (a refused request). */
	static JSONObject album(ShopServer s, ShopServer.Request r) {
		JSONObject a = s.find("albums", "album_idx", r.get("album_idx"));
		if (a == null)
			throw new IllegalArgumentException("album_idx " + r.get("album_idx"));
		return a;
	}

	static JSONObject cover(ShopServer s, ShopServer.Request r) throws Exception {
		if (s.find("covers", "cover_idx", r.get("cover_idx")) == null)
			return s.fail("2104", "없는 커버입니다.");
		album(s, r).put("cover_idx", r.get("cover_idx"));
		return s.ok(null, null);
	}

	/** Title and subtitle come as Base64 of their URL encoding. */
	static JSONObject title(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject a = album(s, r);
		for (String k : new String[] {"title", "sub_title"})
			a.put(k, URLDecoder.decode(text(r.get(k)), "UTF-8"));
		return s.ok(null, null);
	}

	static JSONObject count(ShopServer s, ShopServer.Request r) throws Exception {
		album(s, r).put("ord_qutty", String.valueOf(Integer.parseInt(r.get("order_count"))));
		return s.ok(null, null);
	}

	/** One photo: its card and thumbnail in the body; date and place as Base64 text. */
	static JSONObject photo(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject a = album(s, r);
		byte[][] files = r.files();
		int no = Integer.parseInt(r.get("photo_no"));
		String at = "/album/" + a.getInt("album_idx") + "/" + no;
		s.store(at + ".jpg", files[0]);
		s.store(at + "_th.jpg", files[1]);
		JSONObject p = new JSONObject();
		p.put("photo_no", no);
		p.put("print_count", r.get("print_count"));
		p.put("album_date", text(r.get("albm_dt")));
		p.put("photo_title", text(r.get("albm_photo_title")));
		p.put("image", at + ".jpg");
		p.put("thumb", at + "_th.jpg");
		JSONArray photos = a.getJSONArray("photos");
		int i = 0;
		while (i < photos.length() && photos.getJSONObject(i).getInt("photo_no") != no)
			i++;
		photos.put(i, p);
		return s.ok(null, null);
	}

	/** The title card ends the making: the album goes into the basket. */
	static JSONObject titleImage(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject a = album(s, r);
		a.put("title_image", "/album/" + a.getInt("album_idx") + "/title.jpg");
		s.store(a.getString("title_image"), r.files()[0]);
		a.put("state", "cart");
		return s.ok(null, null);
	}

	/** Drops the user's albums named in album_idx ("a" or "a|b"). */
	static JSONObject drop(ShopServer s, ShopServer.Request r) throws Exception {
		List<String> ids = Arrays.asList(r.get("album_idx").split("\\|"));
		JSONArray albums = s.db.getJSONArray("albums");
		for (int i = albums.length() - 1; i >= 0; i--) {
			JSONObject a = albums.getJSONObject(i);
			if (ids.contains(String.valueOf(a.getInt("album_idx"))) && String.valueOf(a.getInt("user_idx")).equals(r.get("user_idx")))
				albums.remove(i);
		}
		return s.ok(null, null);
	}

	static String text(String base64) {
		return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
	}
}
