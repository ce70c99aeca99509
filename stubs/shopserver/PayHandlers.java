package shopserver;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN part of the shop server (see ShopServer): the basket, checkout, payment, orders,
 * coupons and photo changes. Basket albums (2118 title cover, 2119/2120 photos), address search
 * (2113), shipping (2115), prices (2116) and orders (2114, 2301-2311, 2121), packages (2201), coupons
 * (1301-1303), and two pages: the payment gateway /pg/pg_phone.php
 * (billing: it reports unpaid unless the order was marked paid, "paid": "Y", by a test) and the
 * carrier's tracking page /delivery/track.php.
 *
 * Prices come from the catalogue (init.album_list, init.package_info, init.common_info): goods,
 * shipping below the free-shipping amount, minus the points and the coupon used. An order takes
 * the basket's albums, spends the points and the coupon; a bank transfer waits for the deposit.
 */
class PayHandlers {
	static void register(ShopServer s) {
		s.on("/user/etc.php", "ETC_COUPON_LIST", PayHandlers::coupons);
		s.on("/user/etc.php", "ETC_COUPON_REG", PayHandlers::couponReg);
		s.on("/order/album.php", "ALBUM_ORDER_CART_CHG_NEW", PayHandlers::cartChange);
		s.on("/order/album.php", "ALBUM_PHOTO_LIST", PayHandlers::photos);
		s.on("/order/album.php", "ALBUM_PHOTO_CHG", PayHandlers::photoChange);
		s.on("/order/album.php", "ALBUM_ORDER_ZIPCODE", PayHandlers::zipcode);
		s.on("/order/album.php", "ALBUM_ORDER_SHPC", PayHandlers::shipping);
		s.on("/order/album.php", "ALBUM_ORDER_CT_AMT", PayHandlers::price);
		s.on("/order/album.php", "ALBUM_ORDER_NEW", PayHandlers::orderNew);
		s.on("/order/package.php", "PACKAGE_REG", PayHandlers::packageReg);
		s.on("/order/order.php", "ORDER_PG_SEND", PayHandlers::deposit);
		s.on("/order/order.php", "ORDER_LIST", PayHandlers::orderList);
		s.on("/order/order.php", "ORDER_LATEST_INFO", PayHandlers::latest);
		s.on("/order/order.php", "ORDER_EDIT_ADDRESS", PayHandlers::editAddress);
		s.on("/order/order.php", "ORDER_HISTORY", PayHandlers::history);
		s.on("/order/order.php", "ORDER_DETAIL", PayHandlers::detail);
		s.on("/order/order.php", "ORDER_PHOTO_CHG_LIST", PayHandlers::checkList);
		s.on("/order/order.php", "ORDER_PHOTO_CHG_CHECK", PayHandlers::check);
		s.on("/order/order.php", "ORDER_PHOTO_CHG_REQ", PayHandlers::checkChange);
		s.on("/order/order.php", "ORDER_PHOTO_CHG_FINAL_CHECK", PayHandlers::finalCheck);
		page(s, "/pg/pg_phone.php", q -> pg(s, q));
		page(s, "/delivery/track.php", q -> track(s, q.get("no")));
	}

	// ---- coupons

	/** The user's coupons, of one type and for one of the album codes when these are given. */
	static JSONObject coupons(ShopServer s, ShopServer.Request r) throws Exception {
		JSONArray all = s.db.getJSONArray("coupons"), list = new JSONArray();
		String type = r.get("coupon_type"), codes = r.get("album_code");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (!String.valueOf(c.getInt("user_idx")).equals(r.get("user_idx")) || !type.isEmpty() && !type.equals(c.getString("coupon_type")))
				continue;
			boolean fits = codes.isEmpty();
			for (String code : codes.split("\\|"))
				fits |= ("|" + c.getString("album_code") + "|").contains("|" + code + "|");
			if (fits)
				list.put(c);
		}
		JSONObject info = new JSONObject();
		info.put("total_count", list.length());
		return s.ok(info, list);
	}

	/** Registers a coupon number that no one holds yet to the user. */
	static JSONObject couponReg(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject c = s.find("coupons", "coupon_no", r.get("coupon_no").trim());
		if (c == null)
			return s.fail("1301", "등록할 수 없는 쿠폰 번호입니다.");
		if (c.getInt("user_idx") != 0)
			return s.fail("1302", "이미 등록된 쿠폰입니다.");
		c.put("user_idx", Integer.parseInt(r.get("user_idx")));
		JSONObject o = s.ok(null, null);
		o.put("rmsg", "쿠폰이 등록되었습니다.");
		return o;
	}

	// ---- basket albums

	/** The user's album in the basket, or null. */
	static JSONObject cartAlbum(ShopServer s, String user, String albumIdx) throws Exception {
		JSONObject a = s.find("albums", "album_idx", albumIdx);
		return a != null && a.getString("state").equals("cart") && String.valueOf(a.getInt("user_idx")).equals(user) ? a : null;
	}

	/** Title, subtitle, cover and count of a basket album, with its new title cover (JPEG). */
	static JSONObject cartChange(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject a = cartAlbum(s, r.get("user_idx"), r.get("album_idx"));
		if (a == null || s.find("covers", "cover_idx", r.get("albm_c_id")) == null)
			return s.fail("2118", "장바구니에 없는 앨범입니다.");
		a.put("title", AlbumHandlers.text(r.get("title")));
		a.put("sub_title", AlbumHandlers.text(r.get("sub_title")));
		a.put("cover_idx", r.get("albm_c_id"));
		a.put("ord_qutty", r.get("ord_qutty"));
		a.put("title_image", s.store("/upload/" + a.getInt("album_idx") + "_title.jpg", r.files()[0]));
		return s.ok(null, null);
	}

	static JSONObject photos(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject a = s.find("albums", "album_idx", r.get("album_idx"));
		if (a == null || !String.valueOf(a.getInt("user_idx")).equals(r.get("user_idx")))
			return s.fail("2119", "앨범을 찾을 수 없습니다.");
		JSONArray photos = a.getJSONArray("photos"), list = new JSONArray();
		for (int i = 0; i < photos.length(); i++) {
			JSONObject p = photos.getJSONObject(i), row = new JSONObject();
			row.put("album_idx", String.valueOf(a.getInt("album_idx")));
			row.put("photo_no", String.valueOf(p.getInt("photo_no")));
			row.put("photo_disp_no", String.valueOf(i + 1));
			row.put("tot_photo_count", String.valueOf(photos.length()));
			row.put("print_count", p.getString("print_count"));
			row.put("album_date", p.getString("album_date"));
			row.put("photo_title", p.getString("photo_title"));
			row.put("lg_file_path", s.url(p.getString("image")));
			row.put("thum_lg_file_src", s.url(p.getString("thumb")));
			list.put(row);
		}
		return s.ok(null, list);
	}

	/** The photo of an album, or null. */
	static JSONObject photo(JSONObject album, String photoNo) throws Exception {
		JSONArray photos = album.getJSONArray("photos");
		for (int i = 0; i < photos.length(); i++)
			if (String.valueOf(photos.getJSONObject(i).getInt("photo_no")).equals(photoNo))
				return photos.getJSONObject(i);
		return null;
	}

	/** Keeps the new print (big|thumb) of a photo, served where the old one was, with its date and caption. */
	static JSONObject replace(ShopServer s, ShopServer.Request r, JSONObject album) throws Exception {
		JSONObject p = album == null ? null : photo(album, r.get("photo_no"));
		if (p == null)
			return null;
		byte[][] files = r.files();
		s.store(p.getString("image"), files[0]);
		s.store(p.getString("thumb"), files[1]);
		p.put("album_date", AlbumHandlers.text(r.get("albm_dt")));
		p.put("photo_title", AlbumHandlers.text(r.get("albm_photo_title")));
		return p;
	}

	static JSONObject photoChange(ShopServer s, ShopServer.Request r) throws Exception {
		if (replace(s, r, cartAlbum(s, r.get("user_idx"), r.get("album_idx"))) == null)
			return s.fail("2120", "사진을 바꿀 수 없습니다.");
		return s.ok(null, null);
	}

	// ---- checkout

	static JSONObject zipcode(ShopServer s, ShopServer.Request r) throws Exception {
		JSONArray all = s.db.getJSONArray("addresses"), list = new JSONArray();
		String key = r.get("search_type").equals("2") ? "road" : "dong";
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (a.getString(key).contains(r.get("search_word").trim())) {
				JSONObject row = new JSONObject();
				row.put("address", a.getString(key));
				row.put("no", String.valueOf(list.length() + 1));
				row.put("zipcode", a.getString("zipcode"));
				list.put(row);
			}
		}
		JSONObject info = new JSONObject();
		info.put("total_count", list.length());
		return s.ok(info, list);
	}

	/** The package of a package code in the catalogue. */
	static JSONObject packageKind(ShopServer s, String code) throws Exception {
		JSONArray list = s.db.getJSONObject("init").getJSONArray("package_info");
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getString("package_code").equals(code))
				return list.getJSONObject(i);
		throw new IllegalArgumentException("package_code " + code);
	}

	/**
	 * What an order costs, as the 2116 reply's info: goods_amount, tot_shp_charge, mem_use_point,
	 * coupon_use_amount, tot_payment_amount. "refused" holds why the order can't be priced.
	 */
	static JSONObject amount(ShopServer s, JSONObject user, String albums, String point, String couponNo, String packageIdx, String packageCd, boolean pack) throws Exception {
		JSONObject info = new JSONObject(), common = s.db.getJSONObject("init").getJSONObject("common_info");
		int goods = 0, count = 0, points = point.isEmpty() ? 0 : Integer.parseInt(point), coupon = 0;
		if (pack) {
			goods = Integer.parseInt(packageKind(s, packageCd).getString("package_cost"));
		} else {
			for (String idx : albums.split("\\|")) {
				JSONObject a = cartAlbum(s, String.valueOf(user.getInt("user_idx")), idx);
				if (a == null)
					return info.put("refused", "장바구니에 없는 앨범입니다.");
				count += Integer.parseInt(a.getString("ord_qutty"));
				goods += Integer.parseInt(a.getString("ord_qutty")) * CoreHandlers.album(s, a.getInt("album_code")).getInt("album_price");
			}
		}
		int ship = pack || goods >= common.getInt("shipping_free_album_cost") ? 0 : common.getInt("shipping_cost");
		if (!packageIdx.isEmpty()) {
			// an order on the user's package: its albums are paid for by the package
			if (!packageIdx.equals(user.optString("package_idx")) || count > Integer.parseInt(user.getString("package_balance_count")))
				return info.put("refused", "패키지로 주문할 수 있는 수량을 넘었습니다.");
			ship = 0;
			points = 0;
			goods = 0;
		}
		if (points < 0 || points > user.getInt("balance_point"))
			return info.put("refused", "보유 포인트가 부족합니다.");
		if (!couponNo.isEmpty()) {
			JSONObject c = s.find("coupons", "coupon_no", couponNo);
			if (c == null || c.getInt("user_idx") != user.getInt("user_idx") || !c.getString("used_type").equals("0"))
				return info.put("refused", "사용할 수 없는 쿠폰입니다.");
			// a price coupon also takes off the shipping, as the app counts it
			coupon = Integer.parseInt(c.getString("cost")) + (c.getString("coupon_type").equals("1") ? ship : 0);
		}
		info.put("goods_amount", String.valueOf(goods));
		info.put("tot_shp_charge", String.valueOf(ship));
		info.put("mem_use_point", String.valueOf(points));
		info.put("coupon_use_amount", String.valueOf(coupon));
		info.put("tot_payment_amount", String.valueOf(Math.max(0, goods + ship - points - coupon)));
		return info;
	}

	/**
	 * The shipping to a zip code (2115): the catalogue's one charge, which the price (2116) waives
	 * from the free-shipping amount on.
	 */
	static JSONObject shipping(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject info = new JSONObject();
		info.put("tot_shp_charge", String.valueOf(s.db.getJSONObject("init").getJSONObject("common_info").getInt("shipping_cost")));
		return s.ok(info, null);
	}

	static JSONObject price(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject user = s.find("users", "user_idx", r.get("user_idx"));
		JSONObject info = amount(s, user, r.get("album_idx"), r.get("use_point"), r.get("coupon_no"), r.get("package_idx"),
				r.get("package_cd"), r.get("package_settle_fg").equals("Y"));
		return info.has("refused") ? s.fail("2116", info.getString("refused")) : s.ok(info, null);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * An order of the basket's albums, priced by the catalogue. A free order, or one on the user's
	 * package, is placed at once; the others wait for their payment.
	 */
	static JSONObject orderNew(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject user = s.find("users", "user_idx", r.get("user_idx"));
		String type = r.get("payment_type"), pack = r.get("package_idx");
		JSONObject price = amount(s, user, r.get("album_idx"), r.get("point_cost"), r.get("coupon_no"), pack, "-1", false);
		if (price.has("refused"))
			return s.fail("2114", price.getString("refused"));
		String total = price.getString("tot_payment_amount");
		if (type.equals("0") && !total.equals("0"))
			return s.fail("2114", "결제할 금액이 남아 있습니다.");

		String idx = String.valueOf(s.nextId("orders", "order_idx"));
		JSONObject o = new JSONObject();
		o.put("order_idx", idx);
		o.put("order_no", new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-" + String.format("%04d", Integer.parseInt(idx)));
		o.put("user_idx", user.getInt("user_idx"));
		for (String k : new String[] { "album_idx", "payment_type", "coupon_no", "package_idx", "order_name", "order_phoneno", "order_email",
				"user_name", "user_phoneno", "user_zipcode", "user_address1", "user_address2" })
			o.put(k, r.get(k));
		o.put("regdate", now());
		o.put("pg_cost", total);
		o.put("point_cost", price.getString("mem_use_point"));
		o.put("paid", type.equals("0") || !pack.isEmpty() ? "Y" : "N");
		o.put("shipping_state_code", "1");
		o.put("shipping_state", "결제대기");
		o.put("tracking_no", "1");
		o.put("shipping_bp", "");
		o.put("tracking_url", "");
		o.put("ord_state_cd", "50001");
		o.put("ord_state_nm", "주문접수");
		s.db.getJSONArray("orders").put(o);
		if (o.getString("paid").equals("Y"))
			place(s, o, "0", "주문접수");

		JSONObject info = new JSONObject();
		info.put("order_no", o.getString("order_no"));
		info.put("order_idx", idx);
		info.put("payment_type", type);
		info.put("user_idx", String.valueOf(user.getInt("user_idx")));
		return s.ok(info, null);
	}

	/**
	 * Places an order that is paid or waits for its deposit: its albums leave the basket, and the
	 * points, the coupon and the package's albums are spent.
	 */
	static void place(ShopServer s, JSONObject o, String code, String state) throws Exception {
		JSONObject user = s.find("users", "user_idx", o.getInt("user_idx"));
		int count = 0;
		for (String idx : o.getString("album_idx").split("\\|")) {
			JSONObject a = s.find("albums", "album_idx", idx);
			a.put("state", "ordered");
			count += Integer.parseInt(a.getString("ord_qutty"));
		}
		if (!o.getString("package_idx").isEmpty())
			user.put("package_balance_count", String.valueOf(Integer.parseInt(user.getString("package_balance_count")) - count));
		user.put("balance_point", user.getInt("balance_point") - Integer.parseInt(o.getString("point_cost")));
		if (!o.getString("coupon_no").isEmpty())
			s.find("coupons", "coupon_no", o.getString("coupon_no")).put("used_type", "1");
		o.put("shipping_state_code", code);
		o.put("shipping_state", state);
	}

	/** A package bought for later orders; it counts once it is paid. */
	static JSONObject packageReg(ShopServer s, ShopServer.Request r) throws Exception {
		packageKind(s, r.get("package_code"));
		JSONObject p = new JSONObject();
		p.put("package_idx", String.valueOf(s.nextId("packages", "package_idx")));
		p.put("user_idx", Integer.parseInt(r.get("user_idx")));
		p.put("package_code", r.get("package_code"));
		p.put("payment_type", r.get("payment_type"));
		p.put("paid", "N");
		s.db.getJSONArray("packages").put(p);
		JSONObject info = new JSONObject();
		info.put("package_idx", p.getString("package_idx"));
		return s.ok(info, null);
	}

	/** A bank transfer: the order (or package, goods_type "P") waits for the deposit. */
	static JSONObject deposit(ShopServer s, ShopServer.Request r) throws Exception {
		boolean pack = r.get("goods_type").equals("P");
		JSONObject o = pack ? s.find("packages", "package_idx", r.get("order_idx")) : s.find("orders", "order_idx", r.get("order_idx"));
		if (o == null || o.getString("paid").equals("Y") || !pack && !o.getString("shipping_state_code").equals("1"))
			return s.fail("2301", "결제할 주문이 없습니다.");
		o.put("payment_type", "3");
		o.put("depositor", r.get("user_name"));
		if (!pack)
			place(s, o, "3", "입금대기");
		JSONObject ok = s.ok(null, null);
		ok.put("rmsg", "주문이 접수되었습니다. 입금이 확인되면 제작을 시작합니다.");
		return ok;
	}

	// ---- orders

	static boolean mine(JSONObject o, String user) throws Exception {
		return String.valueOf(o.getInt("user_idx")).equals(user);
	}

	/** One row per album of each of the user's placed orders, newest first. */
	static JSONObject orderList(ShopServer s, ShopServer.Request r) throws Exception {
		JSONArray orders = s.db.getJSONArray("orders"), list = new JSONArray();
		for (int i = orders.length() - 1; i >= 0; i--) {
			JSONObject o = orders.getJSONObject(i);
			if (!mine(o, r.get("user_idx")) || o.getString("shipping_state_code").equals("1"))
				continue;
			for (String idx : String.valueOf(o.get("album_idx")).split("\\|")) {
				JSONObject a = s.find("albums", "album_idx", idx), row = new JSONObject();
				for (String k : new String[] { "order_idx", "order_no", "regdate", "shipping_state", "tracking_no", "shipping_bp", "user_name", "user_phoneno",
						"user_zipcode", "user_address1", "user_address2", "shipping_state_code", "pg_cost" })
					row.put(k, o.getString(k));
				row.put("tracking_url", o.getString("tracking_url").isEmpty() ? "" : s.url(o.getString("tracking_url")));
				row.put("album_idx", idx);
				row.put("title", a.getString("title"));
				JSONObject cover = s.find("covers", "cover_idx", a.getString("cover_idx"));
				row.put("cover_img_url", cover == null ? "" : s.url(cover.getString("image")));
				row.put("album_name", CoreHandlers.album(s, a.getInt("album_code")).getString("album_name"));
				row.put("album_order_count", a.getString("ord_qutty"));
				list.put(row);
			}
		}
		JSONObject info = new JSONObject();
		info.put("total_count", list.length());
		return s.ok(info, list);
	}

	/** The user's last order, whose buyer and address fill the checkout form. */
	static JSONObject latest(ShopServer s, ShopServer.Request r) throws Exception {
		JSONArray orders = s.db.getJSONArray("orders");
		JSONObject info = new JSONObject();
		for (int i = orders.length() - 1; i >= 0 && info.length() == 0; i--)
			if (mine(orders.getJSONObject(i), r.get("user_idx")))
				for (String k : new String[] { "order_name", "order_phoneno", "order_email", "user_name", "user_phoneno", "user_zipcode", "user_address1", "user_address2" })
					info.put(k, orders.getJSONObject(i).getString(k));
		return s.ok(info, null);
	}

	/** A new delivery address, while the order is not yet shipped. */
	static JSONObject editAddress(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject o = s.find("orders", "order_idx", r.get("order_idx"));
		if (o == null || !mine(o, r.get("user_idx")) || !o.getString("shipping_state_code").matches("[03]"))
			return s.fail("2306", "배송지를 바꿀 수 없는 주문입니다.");
		for (String k : new String[] { "user_name", "user_phoneno", "user_zipcode", "user_address1", "user_address2" })
			o.put(k, r.get(k));
		JSONObject ok = s.ok(null, null);
		ok.put("rmsg", "배송지 정보가 수정되었습니다.");
		return ok;
	}

	/** An album of an order as 2307 and 2308 show it. */
	static JSONObject orderAlbum(ShopServer s, JSONObject o, JSONObject a) throws Exception {
		JSONObject row = CoreHandlers.item(s, a), cover = s.find("covers", "cover_idx", a.getString("cover_idx"));
		row.put("albm_reg_dt", o.getString("regdate"));
		row.put("cover_title", cover == null ? "" : cover.getString("cover_title"));
		row.put("ord_state_cd", o.getString("ord_state_cd"));
		row.put("ord_state_nm", o.getString("ord_state_nm"));
		row.put("order_idx", o.getString("order_idx"));
		return row;
	}

	/** The albums of the user's paid orders; no list at all when there are none. */
	static JSONObject history(ShopServer s, ShopServer.Request r) throws Exception {
		JSONArray orders = s.db.getJSONArray("orders"), list = new JSONArray();
		for (int i = orders.length() - 1; i >= 0; i--) {
			JSONObject o = orders.getJSONObject(i);
			if (mine(o, r.get("user_idx")) && o.getString("paid").equals("Y"))
				for (String idx : String.valueOf(o.get("album_idx")).split("\\|"))
					list.put(orderAlbum(s, o, s.find("albums", "album_idx", idx)));
		}
		JSONObject ok = s.ok(null, list);
		if (list.length() == 0)
			ok.remove("list");
		return ok;
	}

	/** The user's order and its album, or null when the album is not in it. */
	static JSONObject order(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject o = s.find("orders", "order_idx", r.get("order_idx"));
		return o != null && mine(o, r.get("user_idx")) && ("|" + o.get("album_idx") + "|").contains("|" + r.get("album_idx") + "|") ? o : null;
	}

	static JSONObject detail(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject o = order(s, r);
		if (o == null)
			return s.fail("2308", "주문 정보가 없습니다.");
		JSONObject info = orderAlbum(s, o, s.find("albums", "album_idx", r.get("album_idx")));
		info.put("info_chg_guide", s.db.getString("change_guide"));
		return s.ok(info, null);
	}

	/** The photos of an ordered album that the shop asked the user to check. */
	static JSONObject checkList(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject o = order(s, r);
		if (o == null)
			return s.fail("2309", "주문 정보가 없습니다.");
		JSONArray photos = s.find("albums", "album_idx", r.get("album_idx")).getJSONArray("photos"), list = new JSONArray();
		for (int i = 0; i < photos.length(); i++) {
			JSONObject p = photos.getJSONObject(i), row = new JSONObject();
			if (!p.has("check_innum"))
				continue;
			row.put("album_idx", r.get("album_idx"));
			row.put("photo_no", String.valueOf(p.getInt("photo_no")));
			row.put("tot_photo_count", String.valueOf(photos.length()));
			row.put("album_date", p.getString("album_date"));
			row.put("photo_title", p.getString("photo_title"));
			row.put("file_src", s.url(p.getString("image")));
			row.put("thum_img_src", s.url(p.getString("thumb")));
			for (String k : new String[] { "check_innum", "check_stat_cd", "check_cont" })
				row.put(k, p.getString(k));
			list.put(row);
		}
		return s.ok(null, list);
	}

	/** The photo the shop asked about, while the order waits for the user's check. */
	static JSONObject checked(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject o = order(s, r);
		JSONObject p = o == null || !o.getString("ord_state_cd").equals("50009") ? null : photo(s.find("albums", "album_idx", r.get("album_idx")), r.get("photo_no"));
		return p != null && r.get("check_innum").equals(p.optString("check_innum")) ? p : null;
	}

	static JSONObject check(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject p = checked(s, r);
		if (p == null)
			return s.fail("2310", "확인할 수 없는 사진입니다.");
		if (p.getString("check_stat_cd").equals("240001"))
			p.put("check_stat_cd", "240002");
		return s.ok(null, null);
	}

	static JSONObject checkChange(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject p = checked(s, r);
		if (p == null)
			return s.fail("2121", "확인할 수 없는 사진입니다.");
		replace(s, r, s.find("albums", "album_idx", r.get("album_idx"))).put("check_stat_cd", "240003");
		return s.ok(null, null);
	}

	/** The user is done with the photos: the album goes to print. */
	static JSONObject finalCheck(ShopServer s, ShopServer.Request r) throws Exception {
		JSONObject o = order(s, r);
		if (o == null || !o.getString("ord_state_cd").equals("50009"))
			return s.fail("2311", "사진 확인을 마칠 수 없는 주문입니다.");
		o.put("ord_state_cd", "50010");
		o.put("ord_state_nm", "제작중");
		JSONObject user = s.find("users", "user_idx", r.get("user_idx"));
		user.put("ph_chg_req_ord_num", Math.max(0, user.getInt("ph_chg_req_ord_num") - 1));
		return s.ok(null, null);
	}

	// ---- pages

	/**
	 * The payment gateway's answer for an order (goods_type "A") or a package ("P"), handed to the
	 * app's ANDPAY.finishApp bridge: failed ("1") unless the order was marked paid. A paid order
	 * goes on to production; a paid package becomes the user's.
	 */
	static String pg(ShopServer s, Map<String, String> q) throws Exception {
		JSONObject res = new JSONObject();
		synchronized (s) {
			boolean pack = "P".equals(q.get("goods_type"));
			JSONObject o = s.find(pack ? "packages" : "orders", pack ? "package_idx" : "order_idx", q.get("order_idx"));
			for (String k : new String[] { "order_idx", "user_idx", "goods_type", "device_os_type" })
				res.put(k, String.valueOf(q.get(k)));
			boolean paid = o != null && o.getString("paid").equals("Y");
			res.put("pg_result", paid ? "0" : "1");
			res.put("pg_msg", paid ? "결제가 완료되었습니다." : "결제가 완료되지 않았습니다.");
			if (paid && pack) {
				JSONObject kind = packageKind(s, o.getString("package_code"));
				JSONObject user = s.find("users", "user_idx", o.getInt("user_idx"));
				user.put("package_idx", o.getString("package_idx"));
				user.put("package_balance_count", String.valueOf(kind.getInt("package_count")));
				res.put("goods_name", kind.getString("package_name"));
				res.put("pg_cost", kind.getString("package_cost"));
			} else if (paid) {
				if (o.getString("shipping_state_code").equals("1"))
					place(s, o, "0", "주문접수");
				String[] albums = String.valueOf(o.get("album_idx")).split("\\|");
				res.put("order_no", o.getString("order_no"));
				res.put("goods_name", s.find("albums", "album_idx", albums[0]).getString("title") + (albums.length > 1 ? " 외 " + (albums.length - 1) + "건" : ""));
				res.put("pg_cost", o.getString("pg_cost"));
			}
		}
		return "<html><body><p>" + res.getString("pg_msg") + "</p><script>var result = " + res + ";\n"
				+ "window.ANDPAY.finishApp(JSON.stringify(result));</script></body></html>";
	}

	/** The carrier's tracking page for a tracking number. */
	static String track(ShopServer s, String no) throws Exception {
		synchronized (s) {
			JSONObject o = s.find("orders", "tracking_no", no);
			return "<html><body><h3>운송장 " + no + "</h3><p>" + (o == null ? "조회된 배송 정보가 없습니다." : o.getString("shipping_bp") + " : " + o.getString("shipping_state"))
					+ "</p></body></html>";
		}
	}

	interface Page {
		String html(Map<String, String> query) throws Exception;
	}

	/** Serves an HTML page made from the query string. */
	static void page(ShopServer s, String path, Page p) {
		s.page(path, ex -> {
			byte[] out;
			try {
				out = p.html(ShopServer.pairs(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				throw new IOException(e);
			}
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
	}
}
