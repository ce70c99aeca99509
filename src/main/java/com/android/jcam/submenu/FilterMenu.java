/*
 * Holds a fixed, static table of filter menu entries and hands it to callers, with each entry able
 * to draw its own menu icon. Each entry ties an int id to a drawable resource for its thumbnail
 * and a string resource for its label. A caller gets the table through getItems and then calls
 * getMenuBitmap with a Context on each entry it shows. That call decodes the entry's drawable and
 * passes the result to ShapeUtil.makeCircleBitmap. The only state is the static ITEMS array. It is
 * built once, when the class is first initialised, and every caller of getItems shares it.
 */
package com.android.jcam.submenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.jcam.ui.ImageMenuItem;
import com.android.jcam.util.ShapeUtil;
import com.welsatia.s10cam.selfie.R;

/**
 * Has only static members and a nested item type, so callers use it through FilterMenu.getItems()
 * and never need an instance. The Context that decoding needs is passed in by the caller of
 * getMenuBitmap rather than kept here, so this class holds no reference to any Context.
 */
public class FilterMenu {

    /**
     * Each row gives three values in this order: the filter id, the drawable used for the icon,
     * and the string used for the label. The order of rows is the order callers see, because
     * getItems returns this array as it is. The ids are not sorted and jump between ranges, for
     * example 0, then 130 to 136, then 221, 228, 222. So an entry's position says nothing about
     * its id, and finding an entry by id means scanning the array and comparing each id. The first
     * row uses id 0 with the filter_normal drawable and string, so index 0 holds that entry. The
     * drawable and string ids come from the generated R class, so a row whose resource is deleted
     * or renamed stops compiling. To add a filter, add a row with a new id and its two resources
     * at the place it should appear.
     */
    private static final FilterMenuItem ITEMS[] = {
            new FilterMenuItem(0 , R.drawable.filter_normal , R.string.filter_normal),
            new FilterMenuItem(130 , R.drawable.filter_cream , R.string.filter_cream),
            new FilterMenuItem(131 , R.drawable.filter_vanilla , R.string.filter_vanilla),
            new FilterMenuItem(132 , R.drawable.filter_milk , R.string.filter_milk),
            new FilterMenuItem(133 , R.drawable.filter_butter , R.string.filter_butter),
            new FilterMenuItem(134 , R.drawable.filter_pistachio , R.string.filter_pistachio),
            new FilterMenuItem(135 , R.drawable.filter_nut_cream , R.string.filter_nut_cream),
            new FilterMenuItem(136 , R.drawable.filter_cashew , R.string.filter_cashew),
            new FilterMenuItem(221 , R.drawable.filter_love_love , R.string.filter_love_love),
            new FilterMenuItem(228 , R.drawable.filter_love_love_plus , R.string.filter_love_love_plus),
            new FilterMenuItem(222 , R.drawable.filter_love_vintage , R.string.filter_love_vintage),
            new FilterMenuItem(223 , R.drawable.filter_love_shine , R.string.filter_love_shine),
            new FilterMenuItem(224 , R.drawable.filter_love_vivid , R.string.filter_love_vivid),
            new FilterMenuItem(225 , R.drawable.filter_love_pink , R.string.filter_love_pink),
            new FilterMenuItem(229 , R.drawable.filter_love_pink_plus , R.string.filter_love_pink_plus),
            new FilterMenuItem(226 , R.drawable.filter_love_orange , R.string.filter_love_orange),
            new FilterMenuItem(230 , R.drawable.filter_love_orange_plus , R.string.filter_love_orange_plus),
            new FilterMenuItem(227 , R.drawable.filter_love_sky , R.string.filter_love_sky),
            new FilterMenuItem(351 , R.drawable.filter_marry_me , R.string.filter_marry_me),
            new FilterMenuItem(352 , R.drawable.filter_marry_you , R.string.filter_marry_you),
            new FilterMenuItem(362 , R.drawable.filter_marry_apink , R.string.filter_marry_apink),
            new FilterMenuItem(363 , R.drawable.filter_marry_vixx , R.string.filter_marry_vixx),
            new FilterMenuItem(359 , R.drawable.filter_marry_twice , R.string.filter_marry_twice),
            new FilterMenuItem(353 , R.drawable.filter_marry_exo , R.string.filter_marry_exo),
            new FilterMenuItem(354 , R.drawable.filter_marry_wjsn , R.string.filter_marry_wjsn),
            new FilterMenuItem(355 , R.drawable.filter_marry_bts , R.string.filter_marry_bts),
            new FilterMenuItem(358 , R.drawable.filter_marry_top , R.string.filter_marry_top),
            new FilterMenuItem(357 , R.drawable.filter_marry_17 , R.string.filter_marry_17),
            new FilterMenuItem(356 , R.drawable.filter_marry_gd , R.string.filter_marry_gd),
            new FilterMenuItem(360 , R.drawable.filter_marry_btob , R.string.filter_marry_btob),
            new FilterMenuItem(361 , R.drawable.filter_marry_gfrd , R.string.filter_marry_gfrd),
            new FilterMenuItem(401 , R.drawable.filter_food_cool , R.string.filter_food_cool),
            new FilterMenuItem(402 , R.drawable.filter_food_cooling , R.string.filter_food_cooling),
            new FilterMenuItem(405 , R.drawable.filter_food_nice , R.string.filter_food_nice),
            new FilterMenuItem(403 , R.drawable.filter_food_sweet , R.string.filter_food_sweet),
            new FilterMenuItem(404 , R.drawable.filter_food_warm , R.string.filter_food_warm),
            new FilterMenuItem(406 , R.drawable.filter_food_crispy , R.string.filter_food_crispy),
            new FilterMenuItem(407 , R.drawable.filter_food_soft , R.string.filter_food_soft),
            new FilterMenuItem(409 , R.drawable.filter_food_soft_plus , R.string.filter_food_soft_plus),
            new FilterMenuItem(408 , R.drawable.filter_food_clear , R.string.filter_food_clear),
            new FilterMenuItem(220 , R.drawable.filter_food , R.string.filter_food),
            new FilterMenuItem(301 , R.drawable.filter_i_cloudy , R.string.filter_i_cloudy),
            new FilterMenuItem(306 , R.drawable.filter_i_cloudy_plus , R.string.filter_i_cloudy_plus),
            new FilterMenuItem(307 , R.drawable.filter_i_fade , R.string.filter_i_fade),
            new FilterMenuItem(302 , R.drawable.filter_i_sunny , R.string.filter_i_sunny),
            new FilterMenuItem(303 , R.drawable.filter_i_love , R.string.filter_i_love),
            new FilterMenuItem(304 , R.drawable.filter_i_soft , R.string.filter_i_soft),
            new FilterMenuItem(305 , R.drawable.filter_i_film , R.string.filter_i_film),
            new FilterMenuItem(201 , R.drawable.filter_venice , R.string.filter_venice),
            new FilterMenuItem(202 , R.drawable.filter_istanbul , R.string.filter_istanbul),
            new FilterMenuItem(203 , R.drawable.filter_lisbon , R.string.filter_lisbon),
            new FilterMenuItem(204 , R.drawable.filter_vienna , R.string.filter_vienna),
            new FilterMenuItem(205 , R.drawable.filter_budapest , R.string.filter_budapest),
            new FilterMenuItem(206 , R.drawable.filter_granada , R.string.filter_granada),
            new FilterMenuItem(207 , R.drawable.filter_busan , R.string.filter_busan),
            new FilterMenuItem(208 , R.drawable.filter_paris , R.string.filter_paris),
            new FilterMenuItem(209 , R.drawable.filter_hanoi , R.string.filter_hanoi),
            new FilterMenuItem(210 , R.drawable.filter_melbourne , R.string.filter_melbourne),
            new FilterMenuItem(211 , R.drawable.filter_kyoto , R.string.filter_kyoto),
            new FilterMenuItem(212 , R.drawable.filter_firenze , R.string.filter_firenze),
            new FilterMenuItem(213 , R.drawable.filter_chicago , R.string.filter_chicago),
            new FilterMenuItem(2076 , R.drawable.filter_sol , R.string.filter_sol),
            new FilterMenuItem(2072 , R.drawable.filter_luna , R.string.filter_luna),
            new FilterMenuItem(2051 , R.drawable.filter_stella , R.string.filter_stella),
            new FilterMenuItem(2040 , R.drawable.filter_flos , R.string.filter_flos),
            new FilterMenuItem(2033 , R.drawable.filter_viento , R.string.filter_viento),
            new FilterMenuItem(2028 , R.drawable.filter_terra , R.string.filter_terra),
            new FilterMenuItem(2023 , R.drawable.filter_aileen , R.string.filter_aileen),
            new FilterMenuItem(2200 , R.drawable.filter_caligo , R.string.filter_caligo),
            new FilterMenuItem(2005 , R.drawable.filter_faily , R.string.filter_faily),
            new FilterMenuItem(2042 , R.drawable.filter_phantasia , R.string.filter_phantasia),
            new FilterMenuItem(2057 , R.drawable.filter_vir , R.string.filter_vir),
            new FilterMenuItem(2056 , R.drawable.filter_mulier , R.string.filter_mulier),
            new FilterMenuItem(2044 , R.drawable.filter_natura , R.string.filter_natura),
            new FilterMenuItem(125 , R.drawable.filter_beige , R.string.filter_beige),
            new FilterMenuItem(56 , R.drawable.filter_teal , R.string.filter_teal),
            new FilterMenuItem(97 , R.drawable.filter_lavender , R.string.filter_lavender),
            new FilterMenuItem(126 , R.drawable.filter_champagne , R.string.filter_champagne),
            new FilterMenuItem(103 , R.drawable.filter_capri , R.string.filter_capri),
            new FilterMenuItem(129 , R.drawable.filter_aquamarine , R.string.filter_aquamarine),
            new FilterMenuItem(5 , R.drawable.filter_azure , R.string.filter_azure),
            new FilterMenuItem(127 , R.drawable.filter_viridian , R.string.filter_viridian),
            new FilterMenuItem(39 , R.drawable.filter_caribbean , R.string.filter_caribbean),
            new FilterMenuItem(114 , R.drawable.filter_peridot , R.string.filter_peridot),
            new FilterMenuItem(6 , R.drawable.filter_sapphire , R.string.filter_sapphire),
            new FilterMenuItem(32 , R.drawable.filter_emerald , R.string.filter_emerald),
            new FilterMenuItem(54 , R.drawable.filter_diamond , R.string.filter_diamond),
            new FilterMenuItem(64 , R.drawable.filter_topaz , R.string.filter_topaz),
            new FilterMenuItem(70 , R.drawable.filter_ruby , R.string.filter_ruby),
            new FilterMenuItem(98 , R.drawable.filter_amethyst , R.string.filter_amethyst),
            new FilterMenuItem(2201 , R.drawable.filter_basiom , R.string.filter_basiom),
            new FilterMenuItem(2053 , R.drawable.filter_libera , R.string.filter_libera),
            new FilterMenuItem(2034 , R.drawable.filter_anima , R.string.filter_anima),
            new FilterMenuItem(2068 , R.drawable.filter_oratio , R.string.filter_oratio),
            new FilterMenuItem(2066 , R.drawable.filter_verus , R.string.filter_verus),
            new FilterMenuItem(2022 , R.drawable.filter_opinio , R.string.filter_opinio),
            new FilterMenuItem(2021 , R.drawable.filter_amor , R.string.filter_amor),
            new FilterMenuItem(2019 , R.drawable.filter_spes , R.string.filter_spes),
            new FilterMenuItem(2018 , R.drawable.filter_odor , R.string.filter_odor),
            new FilterMenuItem(2015 , R.drawable.filter_naomi , R.string.filter_naomi),
            new FilterMenuItem(2016 , R.drawable.filter_pax , R.string.filter_pax),
            new FilterMenuItem(901 , R.drawable.filter_bw_lip , R.string.filter_bw_lip),
            new FilterMenuItem(16 , R.drawable.filter_john , R.string.filter_john),
            new FilterMenuItem(23 , R.drawable.filter_paul , R.string.filter_paul),
            new FilterMenuItem(24 , R.drawable.filter_george , R.string.filter_george),
            new FilterMenuItem(26 , R.drawable.filter_ringo , R.string.filter_ringo),
            new FilterMenuItem(19 , R.drawable.filter_stuart , R.string.filter_stuart),
            new FilterMenuItem(18 , R.drawable.filter_pete , R.string.filter_pete),
            new FilterMenuItem(29 , R.drawable.filter_bw_red , R.string.filter_bw_red),
            new FilterMenuItem(27 , R.drawable.filter_bw_blue , R.string.filter_bw_blue),
            new FilterMenuItem(28 , R.drawable.filter_bw_green , R.string.filter_bw_green),
            new FilterMenuItem(124 , R.drawable.filter_lovely , R.string.filter_lovely),
            new FilterMenuItem(9 , R.drawable.filter_holy , R.string.filter_holy),
            new FilterMenuItem(52 , R.drawable.filter_rosy , R.string.filter_rosy),
            new FilterMenuItem(62 , R.drawable.filter_sweet , R.string.filter_sweet),
            new FilterMenuItem(105 , R.drawable.filter_cheerful , R.string.filter_cheerful),
            new FilterMenuItem(33 , R.drawable.filter_fresh , R.string.filter_fresh),
            new FilterMenuItem(76 , R.drawable.filter_erotic , R.string.filter_erotic),
            new FilterMenuItem(101 , R.drawable.filter_romantic , R.string.filter_romantic),
            new FilterMenuItem(51 , R.drawable.filter_gloomy , R.string.filter_gloomy),
            new FilterMenuItem(43 , R.drawable.filter_ax , R.string.filter_ax),
            new FilterMenuItem(42 , R.drawable.filter_bx , R.string.filter_bx),
            new FilterMenuItem(44 , R.drawable.filter_cx , R.string.filter_cx),
            new FilterMenuItem(69 , R.drawable.filter_dx , R.string.filter_dx),
            new FilterMenuItem(46 , R.drawable.filter_gx , R.string.filter_gx),
            new FilterMenuItem(102 , R.drawable.filter_nx , R.string.filter_nx),
            new FilterMenuItem(81 , R.drawable.filter_yx , R.string.filter_yx),
            new FilterMenuItem(59 , R.drawable.filter_americano , R.string.filter_americano),
            new FilterMenuItem(60 , R.drawable.filter_cappuccino , R.string.filter_cappuccino),
            new FilterMenuItem(68 , R.drawable.filter_coffee , R.string.filter_coffee),
            new FilterMenuItem(74 , R.drawable.filter_mocha , R.string.filter_mocha),
            new FilterMenuItem(84 , R.drawable.filter_macchiato , R.string.filter_macchiato),
            new FilterMenuItem(67 , R.drawable.filter_latte , R.string.filter_latte),
            new FilterMenuItem(12 , R.drawable.filter_1905 , R.string.filter_1905),
            new FilterMenuItem(13 , R.drawable.filter_1917 , R.string.filter_1917),
            new FilterMenuItem(15 , R.drawable.filter_1923 , R.string.filter_1923),
            new FilterMenuItem(14 , R.drawable.filter_1936 , R.string.filter_1936),
            new FilterMenuItem(120 , R.drawable.filter_ombre_x1 , R.string.filter_ombre_x1),
            new FilterMenuItem(121 , R.drawable.filter_ombre_x2 , R.string.filter_ombre_x2),
            new FilterMenuItem(122 , R.drawable.filter_ombre_x3 , R.string.filter_ombre_x3),
            new FilterMenuItem(123 , R.drawable.filter_ombre_x4 , R.string.filter_ombre_x4),
            new FilterMenuItem(139 , R.drawable.filter_ombre_x5 , R.string.filter_ombre_x5),
            new FilterMenuItem(116 , R.drawable.filter_ombre_y1 , R.string.filter_ombre_y1),
            new FilterMenuItem(117 , R.drawable.filter_ombre_y2 , R.string.filter_ombre_y2),
            new FilterMenuItem(118 , R.drawable.filter_ombre_y3 , R.string.filter_ombre_y3),
            new FilterMenuItem(119 , R.drawable.filter_ombre_y4 , R.string.filter_ombre_y4),
            new FilterMenuItem(138 , R.drawable.filter_ombre_y5 , R.string.filter_ombre_y5),
            new FilterMenuItem(34 , R.drawable.filter_avocado , R.string.filter_avocado),
            new FilterMenuItem(57 , R.drawable.filter_blueberry , R.string.filter_blueberry),
            new FilterMenuItem(115 , R.drawable.filter_banana , R.string.filter_banana),
            new FilterMenuItem(47 , R.drawable.filter_olive , R.string.filter_olive),
            new FilterMenuItem(75 , R.drawable.filter_raspberry , R.string.filter_raspberry),
            new FilterMenuItem(99 , R.drawable.filter_eggplant , R.string.filter_eggplant),
            new FilterMenuItem(128 , R.drawable.filter_lime , R.string.filter_lime),
            new FilterMenuItem(86 , R.drawable.filter_rainbow_r , R.string.filter_rainbow_r),
            new FilterMenuItem(87 , R.drawable.filter_rainbow_o , R.string.filter_rainbow_o),
            new FilterMenuItem(88 , R.drawable.filter_rainbow_y , R.string.filter_rainbow_y),
            new FilterMenuItem(89 , R.drawable.filter_rainbow_g , R.string.filter_rainbow_g),
            new FilterMenuItem(90 , R.drawable.filter_rainbow_b , R.string.filter_rainbow_b),
            new FilterMenuItem(91 , R.drawable.filter_rainbow_n , R.string.filter_rainbow_n),
            new FilterMenuItem(92 , R.drawable.filter_rainbow_v , R.string.filter_rainbow_v),
            new FilterMenuItem(93 , R.drawable.filter_dyestuff , R.string.filter_dyestuff),
            new FilterMenuItem(95 , R.drawable.filter_pencil , R.string.filter_pencil)
    };

    private static final FilterMenuItem TEST_ITEMS[] = new FilterMenuItem[] {
    };

    /**
     * Adds one behaviour to ImageMenuItem: it builds the menu bitmap from the entry's drawable
     * resource. It is static, so entries can be created in the static ITEMS initialiser without an
     * enclosing FilterMenu instance.
     */
    public static class FilterMenuItem extends ImageMenuItem {
        /**
         * The id is the value that identifies the filter, resId is a drawable resource id, and
         * nameId is a string resource id. None of them is checked here, and all three are
         * forwarded unchanged.
         */
        public FilterMenuItem(int id, int resId, int nameId) {
            // The parent class stores the three values. getMenuBitmap reads the drawable id back
            // through the inherited mResId field, so the second argument must be a drawable that
            // BitmapFactory can decode.
            super(id, resId, nameId);
        }

        /**
         * Overrides the parent's icon hook so that each filter's icon goes through the same
         * shaping step. Nothing is cached: every call decodes the resource again and builds a new
         * bitmap. A list that calls this for many entries therefore pays one decode per entry on
         * each call.
         */
        @Override
        public Bitmap getMenuBitmap(Context context) {
            // The decode uses the resources of the Context the caller passes in, so density and
            // configuration follow that Context. BitmapFactory.decodeResource returns null when
            // the resource cannot be decoded as an image. Such a null is passed on to the next
            // step unchecked. The extra parentheses around the call have no effect.
            Bitmap b = (BitmapFactory.decodeResource(context.getResources(), mResId));
            // The bitmap returned is whatever ShapeUtil.makeCircleBitmap produces from the decoded
            // image. The caller gets that result, not the decoded bitmap b itself, and this method
            // keeps no reference to either one.
            return ShapeUtil.makeCircleBitmap(b);
        }
    }

    /**
     * Gives callers the full filter list in table order, with index 0 holding the filter_normal
     * entry. Calls are cheap, since no entries are created or filtered here.
     */
    public static FilterMenuItem[] getItems() {
        // Returns the static array itself, not a copy. Any slot a caller overwrites changes what
        // every later caller of getItems sees, so callers must treat the array as read-only.
        return ITEMS;
    }

}
