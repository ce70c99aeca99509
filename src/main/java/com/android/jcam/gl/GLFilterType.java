/*
 * Turns an integer effect id into one GLFilterBase that is ready to use, either a single filter or
 * several stages wrapped in a GLFilterGroup. The ID_ constants are the keys. getFilterSet switches
 * on them and, on each call, builds new filter objects for the chosen id. It decodes any lookup
 * drawable through the Context's resources and collects the stages in an ArrayList in the order
 * they are added. A list of one is returned as is and a longer list becomes a GLFilterGroup. Ids
 * without their own case get a plain GLFilterBase, and nothing is cached between calls.
 */
package com.android.jcam.gl;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.welsatia.s10cam.selfie.R;

import java.util.ArrayList;

/**
 * Has no instance fields and every member is static, so getFilterSet depends only on its two
 * arguments and the app's drawable resources.
 */
public class GLFilterType {

	/**
	 * No case in getFilterSet matches 0, so this id takes the default branch and yields a single
	 * plain GLFilterBase, returned without a group.
	 */
	public static final int ID_NONE = 0;
	/**
	 * Shares its case with ID_HAZE, so passing 10000 builds the same single no-argument
	 * GLFilterHaze that 3001 does. The list size is 1, so that filter is returned directly.
	 */
	public static final int ID_TEST = 10000;

	/**
	 * #1 effects
	 */
	public static final int ID_SKIN_SMOOTHING = 1000;
	/**
	 * The three blur ids each build one filter from a single float argument. The bilateral one
	 * also takes ctx, while the Gaussian and box ones do not read ctx at all in getFilterSet.
	 */
	public static final int ID_BILATERAL_BLUR = 1001;
	public static final int ID_GAUSSIAN_BLUR = 1002;
	public static final int ID_BOX_BLUR = 1003;
	/**
	 * Builds one GLFilterSkinSmoothingPlus from ctx with supportValueRange(true), the same pattern
	 * as ID_SKIN_SMOOTHING without ctx. Both return the lone filter unwrapped.
	 */
	public static final int ID_SKIN_SMOOTHING_PLUS = 1004;
	/**
	 * ID_AMATORKA and ID_CARIBBEAN share one case, and ID_VENICE decodes the same clookup_amatorka
	 * drawable after a gamma 30 stage, so replacing that drawable changes all three ids.
	 */
	public static final int ID_AMATORKA = 1006; // Kodak Amatorka
	/**
	 * clookup_miss_etikate also backs ID_EMERALD, after a sharpen 10 stage, and ID_ISTANBUL on its
	 * own, so ID_ISTANBUL and this id produce the same single lookup filter.
	 */
	public static final int ID_MISSETIKATE = 1007;
	/**
	 * Maps to one GLFilterSoftElegance built from ctx, with no extra stages around it.
	 */
	public static final int ID_SOFTELEGANCE = 1008;

	/** Instagram */
	public static final int ID_LOMOFI = 1010;
	/**
	 * Each id in this group builds one GLFilterInsta nested class from ctx, and other ids reuse
	 * those classes. Amaro also serves ID_VIENNA, Rise serves ID_BUDAPEST, Hudson serves ID_CAPRI
	 * and ID_GRANADA, and XproII serves ID_RUBY and ID_BUSAN.
	 */
	public static final int ID_AMARO = 1011;
	public static final int ID_RISE = 1012;
	public static final int ID_HUDSON = 1013;
	public static final int ID_XPROII = 1014;
	/**
	 * Sierra also serves ID_PARIS and ID_HANOI, Walden serves ID_MELBOURNE and ID_KYOTO, Nashville
	 * serves ID_AMETHYST and ID_FIRENZE, Valencia serves ID_CHICAGO and LomoFi serves ID_LISBON. A
	 * change inside one of these classes reaches every id named for it.
	 */
	public static final int ID_SIERRA = 1015;
	public static final int ID_WALDEN = 1016;
	public static final int ID_NASHVILLE = 1017;
	public static final int ID_VALENCIA = 1018;

	/**
	 * Maps to a lone GLFilterNight built from ctx, returned without a group.
	 */
	public static final int ID_NIGHT = 1030;

	/**
	 * #2 effects
	 */
	public static final int ID_OLD_PHOTO = 2001;
	public static final int ID_ORACLE = 2002;
	/**
	 * clookup_seer is also the only stage of ID_MACCHIATO, so the two ids produce identical single
	 * lookup filters.
	 */
	public static final int ID_SEER = 2003; // Seer Pro

	public static final int ID_DAZZLE1 = 2004; // Dazzle
	/**
	 * Dazzle ids that have a case each decode their own clookup_dazzle drawable into one
	 * GLFilterImageLookup, with no stages before or after it.
	 */
	public static final int ID_DAZZLE2 = 2005; // Dazzle
	public static final int ID_DAZZLE3 = 2006; // Dazzle
	public static final int ID_DAZZLE4 = 2007; // Dazzle
	public static final int ID_DAZZLE5 = 2008; // Dazzle
	public static final int ID_DAZZLE6 = 2009; // Dazzle

	public static final int ID_KALIF1 = 2010; // Kalifornia
	public static final int ID_KALIF2 = 2011; // Kalifornia
	public static final int ID_KALIF3 = 2012; // Kalifornia
	public static final int ID_KALIF4 = 2013; // Kalifornia

	/**
	 * Cross ids that have a case use one lookup each. CROSS_8 and CROSS_9 first add a brightness
	 * stage of 20 and 30, so their list holds two entries and is returned as a GLFilterGroup.
	 */
	public static final int ID_CROSS_1 = 2014; // Cross Processing
	public static final int ID_CROSS_2 = 2015; // Cross Processing
	public static final int ID_CROSS_3 = 2016; // Cross Processing
	public static final int ID_CROSS_4 = 2017; // Cross Processing
	public static final int ID_CROSS_5 = 2018; // Cross Processing
	public static final int ID_CROSS_6 = 2019; // Cross Processing
	public static final int ID_CROSS_7 = 2020; // Cross Processing
	public static final int ID_CROSS_8 = 2021; // Cross Processing
	public static final int ID_CROSS_9 = 2022; // Cross Processing

	/**
	 * ID_YUMMY_1 is a single lookup from clookup_yummy1.
	 */
	public static final int ID_YUMMY_1 = 2023; // Yummy
	public static final int ID_YUMMY_2 = 2024; // Yummy
	public static final int ID_YUMMY_3 = 2025; // Yummy
	public static final int ID_YUMMY_4 = 2026; // Yummy

	public static final int ID_LIINH = 2027;
	/**
	 * ID_VINTAGE_1 decodes clookup_vintage1 into one lookup filter.
	 */
	public static final int ID_VINTAGE_1 = 2028; // Vintage
	public static final int ID_VINTAGE_2 = 2029; // Vintage
	public static final int ID_VINTAGE_3 = 2030; // Vintage
	public static final int ID_VINTAGE_4 = 2031; // Vintage
	public static final int ID_VINTAGE_5 = 2032; // Vintage
	/**
	 * clookup_retro_vintage9 is decoded for both ID_RETRO_VINTAGE_9 and ID_COFFEE, which therefore
	 * yield the same single lookup filter.
	 */
	public static final int ID_RETRO_VINTAGE_1 = 2033; // Retro vintage
	public static final int ID_RETRO_VINTAGE_2 = 2034; // Retro vintage
	public static final int ID_RETRO_VINTAGE_3 = 2035; // Retro vintage
	public static final int ID_RETRO_VINTAGE_4 = 2036; // Retro vintage
	public static final int ID_RETRO_VINTAGE_5 = 2037; // Retro vintage
	public static final int ID_RETRO_VINTAGE_6 = 2038; // Retro vintage
	public static final int ID_RETRO_VINTAGE_7 = 2039; // Retro vintage
	public static final int ID_RETRO_VINTAGE_8 = 2040; // Retro vintage
	public static final int ID_RETRO_VINTAGE_9 = 2041; // Retro vintage
	/**
	 * Builds three stages: dehaze 0.5f, gamma 60, then the clookup_wedding2 lookup last in the
	 * list. The size is 3, so the result is a GLFilterGroup.
	 */
	public static final int ID_WEDDING_2 = 2042; // Wedding 2

	public static final int ID_TWIST_3 = 2043; // Twist 3
	/**
	 * ID_DARVIANA_2 and ID_DARVIANA_11 decode their own drawables. clookup_darviana7 serves both
	 * ID_DARVIANA_7 and ID_CHEERFUL through a shared case.
	 */
	public static final int ID_DARVIANA_2 = 2044; // Darviana 2
	public static final int ID_DARVIANA_3 = 2045; // Darviana 3
	public static final int ID_DARVIANA_4 = 2046; // Darviana 4
	public static final int ID_DARVIANA_5 = 2047; // Darviana 5
	public static final int ID_DARVIANA_7 = 2048; // Darviana 7
	public static final int ID_DARVIANA_9 = 2049; // Darviana 9
	public static final int ID_DARVIANA_10 = 2050; // Darviana 10
	public static final int ID_DARVIANA_11 = 2051; // Darviana 11
	public static final int ID_DARVIANA_12 = 2052; // Darviana 12
	/**
	 * Saturn ids that have a case each decode one clookup_saturn drawable into a single lookup
	 * filter.
	 */
	public static final int ID_SATURN_1 = 2053; // Saturn
	public static final int ID_SATURN_2 = 2054; // Saturn
	public static final int ID_SATURN_3 = 2055; // Saturn
	public static final int ID_SATURN_4 = 2056; // Saturn
	public static final int ID_SATURN_5 = 2057; // Saturn

	public static final int ID_SPLIT_TONING = 2058;

	public static final int ID_EMBER_1 = 2059;
	public static final int ID_EMBER_2 = 2060;
	public static final int ID_EMBER_3 = 2061;
	public static final int ID_EMBER_5 = 2062;
	public static final int ID_EMBER_6 = 2063;

	/**
	 * clookup_variety5 is decoded for both ID_VARIETY_5 and ID_RINGO, so those ids give the same
	 * output. VARIETY_2 and VARIETY_4 use their own drawables.
	 */
	public static final int ID_VARIETY_1 = 2065;
	public static final int ID_VARIETY_2 = 2066;
	public static final int ID_VARIETY_3 = 2067;
	public static final int ID_VARIETY_4 = 2068;
	public static final int ID_VARIETY_5 = 2069;

	public static final int ID_COLORFUL = 2070;
	public static final int ID_HARDLIGHT = 2071;
	/**
	 * Maps to one lookup decoded from clookup_dreamlight.
	 */
	public static final int ID_DREAMLIGHT = 2072;
	public static final int ID_SOFT = 2073;
	public static final int ID_ALLEDGES = 2074;
	public static final int ID_HIGH_KEY = 2075;
	/**
	 * Maps to one lookup decoded from clookup_vintage_film.
	 */
	public static final int ID_VINTAGE_FILM = 2076;

	/**
	 * Purikura
     */
	public static final int ID_1905 = 12;
	/**
	 * The four dated ids build the same four stages: dehaze 0.5f, gamma 10, a
	 * GLFilterColorGrayScale tint and contrast -20. They differ only in the color passed to the
	 * grayscale stage.
	 */
	public static final int ID_1917 = 13;
	/**
	 * The values do not follow the order of the names (1923 is 15, 1936 is 14). Case labels must
	 * stay distinct, so reusing 14 or 15 for another id with its own case would stop the switch
	 * from compiling.
	 */
	public static final int ID_1923 = 15;
	public static final int ID_1936 = 14;

	/**
	 * Monotone
	 */
	public static final int ID_BW_BLUE = 27;
	/**
	 * ID_BW_RED, ID_BW_GREEN and ID_BW_BLUE pass GLFilterColorSelective three floats, with 1.0f in
	 * the first, second or third slot and 0.0f in the others. ID_BW_LIP instead decodes the
	 * clookup_bw_lip drawable.
	 */
	public static final int ID_BW_GREEN = 28;
	public static final int ID_BW_RED = 29;
	public static final int ID_BW_LIP = 901;

	/**
	 * #3 effects
	 */
	public static final int ID_HAZE = 3001;
	/**
	 * Builds GLFilterSharpen(50) with supportValueRange(true). Every other sharpen stage in
	 * getFilterSet uses 5, 10 or 15 and never makes that call.
	 */
	public static final int ID_SHARPEN = 3002;

	/**
	 * #Marry effects
	 */
	public static final int ID_MARRY_ME = 351;
	/**
	 * MARRY_YOU and MARRY_TOP share clookup_marry_you. TOP adds gamma 30 and a
	 * GLFilterColorOverlay after the lookup, so it returns a three-stage group.
	 */
	public static final int ID_MARRY_YOU = 352;
	/**
	 * MARRY_EXO and MARRY_17 share clookup_marry_exo. 17 adds a GLFilterColorHardLight at opacity
	 * 0.18f, the same stage ID_FOOD_SOFT_PLUS appends to its lookup.
	 */
	public static final int ID_MARRY_EXO = 353;
	public static final int ID_MARRY_WJSN = 354;
	public static final int ID_MARRY_BTS = 355;
	/**
	 * Adds GLFilterSharpen(5) before the clookup_marry_gd lookup. ID_MARRY_GFRD places its sharpen
	 * 5 after its own lookup instead.
	 */
	public static final int ID_MARRY_GD = 356;
	public static final int ID_MARRY_17 = 357;
	/**
	 * ID_MARRY_APINK builds five stages, the longest Marry chain: a food_soft lookup, hard light
	 * at 0.08f, saturation -20, a GLFilterLevel and an exclusion blend at 0.03f.
	 */
	public static final int ID_MARRY_TOP = 358;
	public static final int ID_MARRY_TWICE = 359;
	public static final int ID_MARRY_BTOB = 360;
	public static final int ID_MARRY_GFRD = 361;
	public static final int ID_MARRY_APINK = 362;
	/**
	 * Reuses clookup_love_shine between a GLFilterHaze(0.03f) stage and a saturation -30 stage,
	 * giving a three-stage group.
	 */
	public static final int ID_MARRY_VIXX = 363;

	/**
	 * Film effects
	 */
	public static final int ID_BANANA = 115;
	public static final int ID_AVOCADO = 34;
	public static final int ID_PERIDOT = 114;
	/**
	 * Decodes the same drawable as ID_RETRO_VINTAGE_9, so both ids return equivalent single lookup
	 * filters.
	 */
	public static final int ID_COFFEE = 68;
	public static final int ID_RINGO = 26;
	public static final int ID_DYESTUFF = 93;
	/**
	 * ID_PENCIL uses GLFilterSketch() alone. ID_DYESTUFF passes false to the sketch constructor
	 * and follows it with GLFilterSaturation(2.0f), a float where the other saturation stages pass
	 * whole numbers.
	 */
	public static final int ID_PENCIL = 95;
	/**
	 * John, Pete, Stuart, Paul and George each include one GLFilterGrayscale and differ in what
	 * surrounds it. Pete adds sharpen 10 and brightness 40 before it, Stuart adds contrast 40
	 * after it, and John uses it alone.
	 */
	public static final int ID_JOHN = 16;
	public static final int ID_GEORGE = 24;
	/**
	 * Gamma gets the float 1.7f here, as in ID_BEIGE, while most cases pass whole numbers like 60.
	 * Which GLFilterGamma constructor and scale that selects is set by that class's own overloads.
	 */
	public static final int ID_PAUL = 23;
	public static final int ID_PETE = 18;
	public static final int ID_STUART = 19;

	/**
	 * Light leaks effect
     */
	public static final int ID_LIME = 128;
	public static final int ID_LOVELY = 124;
	public static final int ID_BEIGE = 125;
	public static final int ID_CHAMPAGNE = 126;
	public static final int ID_VIRIDIAN = 127;

	/**
	 * Each ombre pair X n and Y n builds the same stages with the same two colors. X ids pass
	 * GradationDirection.VERTICAL and Y ids pass HORIZONTAL to the two-color
	 * GLFilterColorSoftLight constructor, so a color edit must be made in both cases to keep the
	 * pair matched.
	 */
	public static final int ID_OMBRE_X1 = 120;
	/**
	 * ID_OMBRE_X2 and ID_OMBRE_Y2 add only the soft-light stage. Their list size is 1, so
	 * getFilterSet returns that filter without a group.
	 */
	public static final int ID_OMBRE_X2 = 121;
	public static final int ID_OMBRE_X3 = 122;
	public static final int ID_OMBRE_X4 = 123;
	/**
	 * X5 is 139 and Y5 is 138, outside the 116 to 123 run used by the other ombre ids. Only
	 * distinctness among case labels matters to the switch.
	 */
	public static final int ID_OMBRE_X5 = 139;

	public static final int ID_OMBRE_Y1 = 116;
	public static final int ID_OMBRE_Y2 = 117;
	public static final int ID_OMBRE_Y3 = 118;
	public static final int ID_OMBRE_Y4 = 119;
	public static final int ID_OMBRE_Y5 = 138;

	/**
	 * Both JJ ids map to a single lookup decoded from their own clookup_jj drawable.
	 */
	public static final int ID_JJ_16 = 2200;
	public static final int ID_JJ_17 = 2201;

	/**
	 * AX is sharpen 10, GLFilterCold and contrast 20. None of those constructors receives ctx, so
	 * this case never reads it.
	 */
	public static final int ID_AX = 43;
	public static final int ID_BX = 42;
	/**
	 * CX brightens by 20 and then adds a GLFilterBlendExclusion with a fixed color, again without
	 * touching ctx.
	 */
	public static final int ID_CX = 44;
	/**
	 * DX maps to a lone no-argument GLFilterHolga.
	 */
	public static final int ID_DX = 69;
	public static final int ID_EROTIC = 76;
	public static final int ID_FRESH = 33;
	public static final int ID_GLOOMY = 51;
	/**
	 * HOLY builds five stages, ending with an overlay and contrast -20 after dehaze 0.9f, gamma 60
	 * and brightness 20.
	 */
	public static final int ID_HOLY = 9;
	public static final int ID_NX = 102;
	public static final int ID_ROSY = 52;
	public static final int ID_AMETHYST = 98;
	public static final int ID_CAPRI = 103;
	public static final int ID_PISTACHIO = 134;
	public static final int ID_YX = 81;
	public static final int ID_GX = 46;
	public static final int ID_AMERICANO = 59;
	/**
	 * RUBY returns the same single GLFilterInsta.GLFilterXproII that ID_XPROII does.
	 */
	public static final int ID_RUBY = 70;
	public static final int ID_SAPPHIRE = 6;
	public static final int ID_DIAMOND = 54;
	public static final int ID_EMERALD = 32;
	/**
	 * TOPAZ is the only case that passes 1.0f to GLFilterDehaze. Its color stage is a
	 * GLFilterColorLinear followed by contrast 20.
	 */
	public static final int ID_TOPAZ = 64;
	public static final int ID_SWEET = 62;
	public static final int ID_MOCHA = 74;
	/**
	 * LATTE passes 50 - 100 to GLFilterSaturation. Java folds that constant to -50, so the stage
	 * is built exactly as GLFilterSaturation(-50) would be.
	 */
	public static final int ID_LATTE = 67;
	public static final int ID_MACCHIATO = 84;
	public static final int ID_CAPPUCCINO = 60;
	public static final int ID_RASPBERRY = 75;
	public static final int ID_TEAL = 56;
	public static final int ID_BLUEBERRY = 57;
	/**
	 * Worked example: id 5 hits case ID_AZURE, which adds four stages (sharpen 15, gamma 30,
	 * saturation 20, soft light). Size is 4, so a GLFilterGroup wrapping those four is returned.
	 */
	public static final int ID_AZURE = 5;
	public static final int ID_AQUAMARINE = 129;
	/**
	 * CREAM, VANILLA, MILK, BUTTER, NUTCREAM, CASHEW, CARAMEL and PISTACHIO all end with a
	 * GLFilterColorSoftLight that has supportValueRange(true) called on it. The stages before it
	 * are built without that call.
	 */
	public static final int ID_CREAM = 130;
	public static final int ID_VANILLA = 131;
	public static final int ID_MILK = 132;
	public static final int ID_BUTTER = 133;
	public static final int ID_NUTCREAM = 135;
	public static final int ID_CASHEW = 136;
	public static final int ID_CARAMEL = 137;
	public static final int ID_OLIVE = 47;
	public static final int ID_CARIBBEAN = 39;
	public static final int ID_CHEERFUL = 105;
	public static final int ID_EGGPLANT = 99;
	public static final int ID_LAVENDER = 97;
	public static final int ID_ROMANTIC = 101;

	/**
	 * Every rainbow id starts with the same four stages: dehaze 0.8f, gamma 60, brightness -10 and
	 * saturation -10. R and O then add a GLFilterColorOverlay, while Y, G, B, N and V add a
	 * GLFilterColorSoftLight, each with its own color.
	 */
	public static final int ID_RAINBOW_R = 86;
	public static final int ID_RAINBOW_O = 87;
	public static final int ID_RAINBOW_Y = 88;
	public static final int ID_RAINBOW_G = 89;
	public static final int ID_RAINBOW_B = 90;
	public static final int ID_RAINBOW_N = 91;
	public static final int ID_RAINBOW_V = 92;

	/** Food */
	public static final int ID_FOOD = 220;

	public static final int ID_FOOD_COOL = 401;
	public static final int ID_FOOD_COOLING = 402;
	public static final int ID_FOOD_SWEET = 403;
	public static final int ID_FOOD_WARM = 404;
	/**
	 * FOOD_NICE decodes clookup_food_pudding, so the drawable name does not match this constant's
	 * name.
	 */
	public static final int ID_FOOD_NICE = 405;
	public static final int ID_FOOD_CRISPY = 406;
	public static final int ID_FOOD_SOFT = 407;
	public static final int ID_FOOD_CLEAR = 408;
	/**
	 * Decodes clookup_food_soft, the same drawable as ID_FOOD_SOFT and ID_MARRY_APINK, then adds a
	 * hard-light stage at opacity 0.18f, making a two-stage group.
	 */
	public static final int ID_FOOD_SOFT_PLUS = 409;

	/** Love */
	public static final int ID_LOVE_LOVE = 221;
	public static final int ID_LOVE_VINTAGE = 222;
	public static final int ID_LOVE_SHINE = 223;
	public static final int ID_LOVE_VIVID = 224;
	public static final int ID_LOVE_PINK = 225;
	public static final int ID_LOVE_ORANGE = 226;
	public static final int ID_LOVE_SKY = 227;
	public static final int ID_LOVE_LOVE_PLUS = 228;
	public static final int ID_LOVE_PINK_PLUS = 229;
	public static final int ID_LOVE_ORANGE_PLUS = 230;

	/** iStyle */
	public static final int ID_I_CLOUDY = 301;
	public static final int ID_I_SUNNY = 302;
	public static final int ID_I_LOVE = 303;
	public static final int ID_I_SOFT = 304;
	public static final int ID_I_FILM = 305;
	public static final int ID_I_CLOUDY_PLUS = 306;
	public static final int ID_I_FADE = 307;

	/**
	 * Most city ids wrap a GLFilterInsta nested class, sometimes behind dehaze, sharpen, gamma or
	 * brightness stages. VENICE and ISTANBUL use lookup drawables instead.
	 */
	public static final int ID_VENICE = 201;
	/**
	 * LISBON is 203 and ISTANBUL is 202, so these values do not follow the order of the
	 * declarations. The switch only needs them distinct.
	 */
	public static final int ID_LISBON = 203;
	public static final int ID_ISTANBUL = 202;
	public static final int ID_VIENNA = 204;
	public static final int ID_BUDAPEST = 205;
	public static final int ID_GRANADA = 206;
	public static final int ID_BUSAN = 207;
	public static final int ID_PARIS = 208;
	public static final int ID_HANOI = 209;
	public static final int ID_MELBOURNE = 210;
	public static final int ID_KYOTO = 211;
	public static final int ID_FIRENZE = 212;
	public static final int ID_CHICAGO = 213;

	public static final int ID_NEW_FILTER_1 = 10301;
	public static final int ID_NEW_FILTER_2 = 10302;
	public static final int ID_NEW_FILTER_3 = 10303;
	public static final int ID_NEW_FILTER_4 = 10304;
	public static final int ID_NEW_FILTER_5 = 10305;
	public static final int ID_NEW_FILTER_6 = 10306;
	public static final int ID_NEW_FILTER_7 = 10307;
	public static final int ID_NEW_FILTER_8 = 10308;
	public static final int ID_NEW_FILTER_9 = 10309;
	public static final int ID_NEW_FILTER_10 = 10310;
	public static final int ID_NEW_FILTER_11 = 10311;
	public static final int ID_NEW_FILTER_12 = 10312;
	public static final int ID_NEW_FILTER_13 = 10313;
	public static final int ID_NEW_FILTER_14 = 10314;

	/**
	 * Returns the filter for id. The switch fills a new list with new stage objects, then the size
	 * check either returns the only element or wraps all of them in a GLFilterGroup. ctx is read
	 * only by cases that decode a drawable or hand it to a constructor, so ID_JOHN, for example,
	 * never touches it here. Each call decodes lookup bitmaps again and creates new filters, so
	 * results are not shared between calls.
	 */
	public static GLFilterBase getFilterSet(Context ctx, int id) {
		// The list is local to this call. Its contents become either the return value or the input
		// of the GLFilterGroup below.
		ArrayList<GLFilterBase> filters = new ArrayList<GLFilterBase>();
		// Case labels must be compile-time constants, which is why the ID_ fields are static final
		// ints. Any two labels sharing a value would not compile.
		switch (id) {
			case ID_BW_LIP:
				// The bitmap is decoded from app resources synchronously, on the calling thread,
				// at this point. What is added to the list is the return value of setBitmap, so
				// that method's return type has to be assignable to GLFilterBase; every lookup
				// case below uses the same pattern.
				filters.add(new GLFilterImageLookup().setBitmap(BitmapFactory.
						decodeResource(ctx.getResources(), R.drawable.clookup_bw_lip)));
				break;
			case ID_AZURE:
				// Stages are listed in the order they are added, so swapping two add calls changes
				// the order GLFilterGroup receives them in.
				filters.add(new GLFilterSharpen(15));
				filters.add(new GLFilterGamma(30));
				filters.add(new GLFilterSaturation(20));
				filters.add(new GLFilterColorSoftLight(0xff86b2ff));
				break;
			case ID_SAPPHIRE:
				// SAPPHIRE builds six stages, including dehaze 0.6f and a final contrast -10.
				filters.add(new GLFilterDehaze(ctx, 0.6f));
				filters.add(new GLFilterSharpen(10));
				filters.add(new GLFilterGamma(60));
				filters.add(new GLFilterSaturation(20));
				filters.add(new GLFilterColorOverlay(0xff86a1ad));
				filters.add(new GLFilterContrast(-10));
				break;
			case ID_HOLY:
				filters.add(new GLFilterDehaze(ctx, 0.9f));
				filters.add(new GLFilterGamma(60));
				filters.add(new GLFilterBrightness(20));
				filters.add(new GLFilterColorOverlay(0xff2a6da6));
				filters.add(new GLFilterContrast(-20));
				break;
			case ID_VENICE:
				// VENICE puts gamma 30 first and then the same clookup_amatorka lookup as
				// ID_AMATORKA, so it returns a two-stage group rather than a lone lookup.
				filters.add(new GLFilterGamma(30));
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_amatorka)));
				break;
			case ID_BILATERAL_BLUR:
				// The bilateral blur is the only blur constructor here that takes ctx.
				filters.add(new GLFilterBilateralBlur(ctx, 3.0f));
				break;
			case ID_GAUSSIAN_BLUR:
				filters.add(new GLFilterGaussianBlur(8.0f));
				break;
			case ID_BOX_BLUR:
				filters.add(new GLFilterBoxBlur(3.0f));
				break;
			case ID_RAINBOW_G:
				filters.add(new GLFilterDehaze(ctx, 0.8f));
				filters.add(new GLFilterGamma(60));
				filters.add(new GLFilterBrightness(-10));
				filters.add(new GLFilterSaturation(-10));
				filters.add(new GLFilterColorSoftLight(0xff3d7d40));
				break;
			case ID_BW_RED:
				// Red selective: 1.0f sits in the first of the three float slots.
				filters.add(new GLFilterColorSelective(1.0f, 0.0f, 0.0f));
				break;
			case ID_BW_GREEN:
				filters.add(new GLFilterColorSelective(0.0f, 1.0f, 0.0f));
				break;
			case ID_BW_BLUE:
				filters.add(new GLFilterColorSelective(0.0f, 0.0f, 1.0f));
				break;
			case ID_SOFTELEGANCE:
				// SOFTELEGANCE needs ctx for its constructor and is returned unwrapped.
				filters.add(new GLFilterSoftElegance(ctx));
				break;
			case ID_1905:
				// The first of the four dated cases. Only the color given to
				// GLFilterColorGrayScale differs across them.
				filters.add(new GLFilterDehaze(ctx, 0.5f));
				filters.add(new GLFilterGamma(10));
				filters.add(new GLFilterColorGrayScale(0xff62574c));
				filters.add(new GLFilterContrast(-20));
				break;
			case ID_1917:
				filters.add(new GLFilterDehaze(ctx, 0.5f));
				filters.add(new GLFilterGamma(10));
				filters.add(new GLFilterColorGrayScale(0xff6b778b));
				filters.add(new GLFilterContrast(-20));
				break;
			case ID_1936:
				filters.add(new GLFilterDehaze(ctx, 0.5f));
				filters.add(new GLFilterGamma(10));
				filters.add(new GLFilterColorGrayScale(0xff444539));
				filters.add(new GLFilterContrast(-20));
				break;
			case ID_1923:
				filters.add(new GLFilterDehaze(ctx, 0.5f));
				filters.add(new GLFilterGamma(10));
				filters.add(new GLFilterColorGrayScale(0xff6a7776));
				filters.add(new GLFilterContrast(-20));
				break;
			case ID_SEER:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_seer)));
				break;
			case ID_DAZZLE2:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_dazzle2)));
				break;
			case ID_DAZZLE4:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_dazzle4)));
				break;
			case ID_DAZZLE5:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_dazzle5)));
				break;
			case ID_YUMMY_1:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_yummy1)));
				break;
			case ID_VINTAGE_1:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_vintage1)));
				break;
			case ID_RETRO_VINTAGE_1:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_retro_vintage1)));
				break;
			case ID_RETRO_VINTAGE_2:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_retro_vintage2)));
				break;
			case ID_RETRO_VINTAGE_9:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_retro_vintage9)));
				break;
			case ID_COFFEE:
				// Decodes clookup_retro_vintage9, the same drawable the ID_RETRO_VINTAGE_9 case
				// uses.
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_retro_vintage9)));
				break;
			case ID_RETRO_VINTAGE_8:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_retro_vintage8)));
				break;
			case ID_WEDDING_2:
				filters.add(new GLFilterDehaze(ctx, 0.5f));
				filters.add(new GLFilterGamma(60));
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_wedding2)));
				break;
			case ID_BUDAPEST:
				// BUDAPEST builds the same single GLFilterInsta.GLFilterRise as ID_RISE.
				filters.add(new GLFilterInsta.GLFilterRise(ctx));
				break;
			case ID_AMERICANO:
				filters.add(new GLFilterDehaze(ctx, 0.3f));
				filters.add(new GLFilterGamma(40));
				filters.add(new GLFilterColorSoftLight(0xffd3ac8d));
				break;
			case ID_CAPPUCCINO:
				filters.add(new GLFilterDehaze(ctx, 0.8f));
				filters.add(new GLFilterSharpen(10));
				filters.add(new GLFilterGamma(50));
				filters.add(new GLFilterSaturation(-20));
				filters.add(new GLFilterColorSoftLight(0xffe7b783));
				break;
			case ID_DARVIANA_2:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_darviana2)));
				break;
			// No break after this label, so DARVIANA_7 falls into the CHEERFUL body and both use
			// clookup_darviana7.
			case ID_DARVIANA_7:
			case ID_CHEERFUL:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_darviana7)));
				break;
			case ID_DARVIANA_11:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_darviana11)));
				break;
			case ID_SATURN_1:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_saturn1)));
				break;
			case ID_SATURN_4:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_saturn4)));
				break;
			case ID_SATURN_5:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_saturn5)));
				break;
			case ID_RINGO:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_variety5)));
				break;
			case ID_PENCIL:
				filters.add(new GLFilterSketch());
				break;
			case ID_DYESTUFF:
				filters.add(new GLFilterSketch(false));
				// The saturation argument is the float 2.0f, unlike the whole-number saturation
				// values elsewhere. The overload chosen depends on GLFilterSaturation's
				// constructors.
				filters.add(new GLFilterSaturation(2.0f));
				break;
			case ID_JOHN:
				filters.add(new GLFilterGrayscale());
				break;
			case ID_PETE:
				filters.add(new GLFilterSharpen(10));
				filters.add(new GLFilterBrightness(40));
				filters.add(new GLFilterGrayscale());
				break;
			case ID_STUART:
				filters.add(new GLFilterGrayscale());
				filters.add(new GLFilterContrast(40));
				break;
			case ID_PAUL:
				filters.add(new GLFilterDehaze(ctx, 0.7f));
				filters.add(new GLFilterGrayscale());
				// Gamma runs after grayscale in this list, while most other cases put gamma before
				// their color stage.
				filters.add(new GLFilterGamma(1.7f));
				break;
			case ID_GEORGE:
				filters.add(new GLFilterSharpen(10));
				filters.add(new GLFilterGrayscale());
				filters.add(new GLFilterContrast(40));
				break;
			// No break after this label: AMATORKA and CARIBBEAN share the body below.
			case ID_AMATORKA:
			case ID_CARIBBEAN:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_amatorka)));
				break;
			case ID_MISSETIKATE:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_miss_etikate)));
				break;
			case ID_RAINBOW_B:
				filters.add(new GLFilterDehaze(ctx, 0.8f));
				filters.add(new GLFilterGamma(60));
				filters.add(new GLFilterBrightness(-10));
				filters.add(new GLFilterSaturation(-10));
				filters.add(new GLFilterColorSoftLight(0xff3482d6));
				break;
			case ID_RISE:
				filters.add(new GLFilterInsta.GLFilterRise(ctx));
				break;
			case ID_VALENCIA:
				filters.add(new GLFilterInsta.GLFilterValencia(ctx));
				break;
			case ID_NIGHT:
				filters.add(new GLFilterNight(ctx));
				break;
			case ID_NASHVILLE:
				filters.add(new GLFilterInsta.GLFilterNashville(ctx));
				break;
			case ID_JJ_16:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_jj16)));
				break;
			case ID_WALDEN:
				filters.add(new GLFilterInsta.GLFilterWalden(ctx));
				break;
			case ID_SIERRA:
				filters.add(new GLFilterInsta.GLFilterSierra(ctx));
				break;
			case ID_XPROII:
				filters.add(new GLFilterInsta.GLFilterXproII(ctx));
				break;
			case ID_HUDSON:
				filters.add(new GLFilterInsta.GLFilterHudson(ctx));
				break;
			case ID_AMARO:
				filters.add(new GLFilterInsta.GLFilterAmaro(ctx));
				break;
			case ID_LOMOFI:
				filters.add(new GLFilterInsta.GLFilterLomoFi(ctx));
				break;
			case ID_NX:
				filters.add(new GLFilterDehaze(ctx, 0.7f));
				filters.add(new GLFilterGamma(60));
				filters.add(new GLFilterBrightness(20));
				filters.add(new GLFilterSaturation(-20));
				filters.add(new GLFilterColorOverlay(0xff36436b));
				filters.add(new GLFilterContrast(-20));
				break;
			case ID_CAPRI:
				filters.add(new GLFilterSharpen(10));
				filters.add(new GLFilterBrightness(-20));
				filters.add(new GLFilterInsta.GLFilterHudson(ctx));
				break;
			case ID_AX:
				filters.add(new GLFilterSharpen(10));
				filters.add(new GLFilterCold());
				filters.add(new GLFilterContrast(20));
				break;
			case ID_BX:
				filters.add(new GLFilterDehaze(ctx, 0.5f));
				filters.add(new GLFilterGamma(60));
				filters.add(new GLFilterSaturation(50));
				filters.add(new GLFilterColorSoftLight(0xff01abb7));
				filters.add(new GLFilterContrast(-20));
				break;
			case ID_CX:
				filters.add(new GLFilterBrightness(20));
				filters.add(new GLFilterBlendExclusion(0xff020248));
				break;
			// A single GLFilterHolga, returned directly since the list size is 1.
			case ID_DX: // same holga
				filters.add(new GLFilterHolga());
				break;
			case ID_RUBY:
				// Same single filter as the ID_XPROII case.
				filters.add(new GLFilterInsta.GLFilterXproII(ctx));
				break;
			case ID_EROTIC:
				filters.add(new GLFilterDehaze(ctx, 0.4f));
				filters.add(new GLFilterGamma(50));
				filters.add(new GLFilterSaturation(20));
				filters.add(new GLFilterColorSoftLight(0xffdd94d7));
				filters.add(new GLFilterContrast(-30));
				break;
			case ID_FRESH:
				filters.add(new GLFilterDehaze(ctx, 0.6f));
				filters.add(new GLFilterSaturation(20));
				filters.add(new GLFilterColorSoftLight(0xff74f0d1));
				filters.add(new GLFilterContrast(-20));
				break;
			// HAZE and TEST share this body and build GLFilterHaze with no argument. ID_MARRY_VIXX
			// instead passes 0.03f to the GLFilterHaze constructor.
			case ID_HAZE:
			case ID_TEST:
				filters.add(new GLFilterHaze());
				break;
			case ID_SHARPEN:
				// supportValueRange is chained onto the constructor, so its return value is what
				// enters the list.
				filters.add(new GLFilterSharpen(50).supportValueRange(true));
				break;
			case ID_GLOOMY:
				filters.add(new GLFilterGamma(60));
				// Saturation -100 is the most negative saturation value used in this switch.
				filters.add(new GLFilterSaturation(-100));
				filters.add(new GLFilterColorOverlay(0xff4b620a));
				filters.add(new GLFilterContrast(-20));
				break;
			case ID_ROSY:
				filters.add(new GLFilterGamma(60));
				filters.add(new GLFilterBrightness(35));
				filters.add(new GLFilterColorOverlay(0xffae5a5f));
				break;
			case ID_YX:
				filters.add(new GLFilterDehaze(ctx, 0.7f));
				filters.add(new GLFilterGamma(30));
				filters.add(new GLFilterSaturation(-20));
				filters.add(new GLFilterColorOverlay(0xffab9a6d));
				filters.add(new GLFilterContrast(-40));
				break;
			case ID_GX:
				filters.add(new GLFilterDehaze(ctx, 0.5f));
				filters.add(new GLFilterGamma(60));
				filters.add(new GLFilterSaturation(40));
				filters.add(new GLFilterColorOverlay(0xff4f7a2c));
				filters.add(new GLFilterContrast(-20));
				break;
			case ID_OLIVE:
				filters.add(new GLFilterDehaze(ctx, 0.2f));
				filters.add(new GLFilterGamma(60));
				filters.add(new GLFilterSaturation(-20));
				filters.add(new GLFilterColorSoftLight(0xffa8c25b));
				break;
			case ID_CROSS_2:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_cross2)));
				break;
			case ID_CROSS_3:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_cross3)));
				break;
			case ID_CROSS_5:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_cross5)));
				break;
			case ID_CROSS_6:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_cross6)));
				break;
			case ID_CROSS_8:
				filters.add(new GLFilterBrightness(20));
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_cross8)));
				break;
			case ID_CROSS_9:
				filters.add(new GLFilterBrightness(30));
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_cross9)));
				break;
			case ID_AVOCADO:
				filters.add(new GLFilterDehaze(ctx, 0.6f));
				filters.add(new GLFilterGamma(60));
				filters.add(new GLFilterSaturation(-20));
				filters.add(new GLFilterColorOverlay(0xff5d774d));
				filters.add(new GLFilterContrast(-30));
				break;
			case ID_AMETHYST:
				filters.add(new GLFilterDehaze(ctx, 0.7f));
				filters.add(new GLFilterSharpen(10));
				filters.add(new GLFilterInsta.GLFilterNashville(ctx));
				break;
			case ID_BANANA:
				filters.add(new GLFilterDehaze(ctx, 0.7f));
				filters.add(new GLFilterBrightness(20));
				filters.add(new GLFilterSaturation(-30));
				filters.add(new GLFilterColorSoftLight(0xffcdd067));
				filters.add(new GLFilterContrast(-20));
				break;
			case ID_PERIDOT:
				filters.add(new GLFilterDehaze(ctx, 0.8f));
				filters.add(new GLFilterGamma(20));
				filters.add(new GLFilterSaturation(-30));
				filters.add(new GLFilterColorOverlay(0xffada486));
				filters.add(new GLFilterContrast(20));
				break;
			case ID_EMERALD:
				filters.add(new GLFilterSharpen(10));
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_miss_etikate)));
				break;
			case ID_ROMANTIC:
				filters.add(new GLFilterGamma(40));
				filters.add(new GLFilterColorSoftLight(0xffc49eca));
				filters.add(new GLFilterContrast(40));
				break;
			case ID_AQUAMARINE:
				filters.add(new GLFilterDehaze(ctx, 0.3f));
				filters.add(new GLFilterGamma(20));
				filters.add(new GLFilterSaturation(30));
				filters.add(new GLFilterColorSoftLight(0xff7ffffd));
				break;
			case ID_ISTANBUL:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_miss_etikate)));
				break;
			case ID_CREAM:
				filters.add(new GLFilterDehaze(ctx, 0.5f));
				filters.add(new GLFilterGamma(20));
				filters.add(new GLFilterSaturation(-25));
				// Only the soft-light stage gets supportValueRange(true); the dehaze, gamma and
				// saturation stages before it do not.
				filters.add(new GLFilterColorSoftLight(0xffc1b6ad).supportValueRange(true));
				break;
			case ID_VANILLA:
				filters.add(new GLFilterDehaze(ctx, 0.7f));
				filters.add(new GLFilterGamma(20));
				filters.add(new GLFilterSaturation(-30));
				filters.add(new GLFilterColorSoftLight(0xffded0a0).supportValueRange(true));
				break;
			case ID_MILK:
				filters.add(new GLFilterDehaze(ctx, 0.6f));
				filters.add(new GLFilterGamma(30));
				filters.add(new GLFilterSaturation(-40));
				filters.add(new GLFilterColorSoftLight(0xffe5ded8).supportValueRange(true));
				break;
			case ID_BUTTER:
				filters.add(new GLFilterDehaze(ctx, 0.4f));
				filters.add(new GLFilterGamma(30));
				filters.add(new GLFilterSaturation(-30));
				filters.add(new GLFilterColorSoftLight(0xffd5b981).supportValueRange(true));
				break;
			case ID_NUTCREAM:
				filters.add(new GLFilterDehaze(ctx, 0.6f));
				filters.add(new GLFilterSharpen(10));
				filters.add(new GLFilterGamma(30));
				filters.add(new GLFilterSaturation(-30));
				filters.add(new GLFilterColorSoftLight(0xffcab76e).supportValueRange(true));
				break;
			case ID_CASHEW:
				filters.add(new GLFilterDehaze(ctx, 0.2f));
				filters.add(new GLFilterSharpen(10));
				filters.add(new GLFilterGamma(30));
				filters.add(new GLFilterSaturation(-30));
				filters.add(new GLFilterColorSoftLight(0xffceadae).supportValueRange(true));
				break;
			case ID_CARAMEL:
				filters.add(new GLFilterDehaze(ctx, 0.4f));
				filters.add(new GLFilterGamma(30));
				filters.add(new GLFilterSaturation(-15));
				filters.add(new GLFilterColorSoftLight(0xffe7de7d).supportValueRange(true));
				break;
			case ID_PISTACHIO:
				filters.add(new GLFilterDehaze(ctx, 0.3f));
				filters.add(new GLFilterSharpen(10));
				filters.add(new GLFilterGamma(30));
				filters.add(new GLFilterSaturation(-20));
				filters.add(new GLFilterColorSoftLight(0xffadd1de).supportValueRange(true));
				break;
			case ID_LIME:
				filters.add(new GLFilterDehaze(ctx, 0.7f));
				filters.add(new GLFilterGamma(40));
				filters.add(new GLFilterBrightness(-15));
				filters.add(new GLFilterSaturation(-20));
				filters.add(new GLFilterColorLinear(0xffe0f69e));
				filters.add(new GLFilterContrast(10));
				break;
			case ID_LOVELY:
				filters.add(new GLFilterDehaze(ctx, 0.5f));
				filters.add(new GLFilterGamma(50));
				filters.add(new GLFilterColorSoftLight(0xffc0c0c0).supportValueRange(true));
				break;
			case ID_BEIGE:
				filters.add(new GLFilterDehaze(ctx, 0.5f));
				filters.add(new GLFilterSaturation(-30));
				filters.add(new GLFilterGamma(1.7f));
				break;
			case ID_CHAMPAGNE:
				filters.add(new GLFilterDehaze(ctx, 0.4f));
				filters.add(new GLFilterGamma(20));
				filters.add(new GLFilterColorLinear(0xfff7e7ce));
				break;
			case ID_VIRIDIAN:
				filters.add(new GLFilterDehaze(ctx, 0.4f));
				filters.add(new GLFilterGamma(50));
				filters.add(new GLFilterSaturation(-20));
				filters.add(new GLFilterColorOverlay(0xff40826d));
				break;
			case ID_OMBRE_X1:
				filters.add(new GLFilterGamma(20));
				filters.add(new GLFilterBrightness(-20));
				filters.add(new GLFilterSaturation(-20));
				// Two-color soft light with VERTICAL direction. ID_OMBRE_Y1 repeats these stages
				// and colors with HORIZONTAL.
				filters.add(new GLFilterColorSoftLight(0xffe2d475, 0xffd295e1, GLFilterTwoColor.GradationDirection.VERTICAL));
				break;
			case ID_OMBRE_X2:
				// One stage only, so getFilterSet returns this GLFilterColorSoftLight without a
				// group.
				filters.add(new GLFilterColorSoftLight(0xfff67b56, 0xff95ffd3, GLFilterTwoColor.GradationDirection.VERTICAL));
				break;
			case ID_OMBRE_X3:
				filters.add(new GLFilterDehaze(ctx, 0.5f));
				filters.add(new GLFilterGamma(20));
				filters.add(new GLFilterColorSoftLight(0xffdbda4e, 0xff3df5f9, GLFilterTwoColor.GradationDirection.VERTICAL));
				break;
			case ID_OMBRE_X4:
				filters.add(new GLFilterDehaze(ctx, 0.5f));
				filters.add(new GLFilterGamma(40));
				filters.add(new GLFilterSaturation(-10));
				filters.add(new GLFilterColorSoftLight(0xff349aa7, 0xff6e30aa, GLFilterTwoColor.GradationDirection.VERTICAL));
				break;
			case ID_OMBRE_X5:
				filters.add(new GLFilterDehaze(ctx, 0.5f));
				filters.add(new GLFilterSharpen(10));
				filters.add(new GLFilterGamma(40));
				filters.add(new GLFilterBrightness(-20));
				filters.add(new GLFilterSaturation(-10));
				filters.add(new GLFilterColorSoftLight(0xff68769a, 0xff9861ac, GLFilterTwoColor.GradationDirection.VERTICAL));
				break;
			case ID_OMBRE_Y1:
				filters.add(new GLFilterGamma(20));
				filters.add(new GLFilterBrightness(-20));
				filters.add(new GLFilterSaturation(-20));
				filters.add(new GLFilterColorSoftLight(0xffe2d475, 0xffd295e1, GLFilterTwoColor.GradationDirection.HORIZONTAL));
				break;
			case ID_OMBRE_Y2:
				filters.add(new GLFilterColorSoftLight(0xfff67b56, 0xff95ffd3, GLFilterTwoColor.GradationDirection.HORIZONTAL));
				break;
			case ID_OMBRE_Y3:
				filters.add(new GLFilterDehaze(ctx, 0.5f));
				filters.add(new GLFilterGamma(20));
				filters.add(new GLFilterColorSoftLight(0xffdbda4e, 0xff3df5f9, GLFilterTwoColor.GradationDirection.HORIZONTAL));
				break;
			case ID_OMBRE_Y4:
				filters.add(new GLFilterDehaze(ctx, 0.5f));
				filters.add(new GLFilterGamma(40));
				filters.add(new GLFilterSaturation(-10));
				filters.add(new GLFilterColorSoftLight(0xff349aa7, 0xff6e30aa, GLFilterTwoColor.GradationDirection.HORIZONTAL));
				break;
			case ID_OMBRE_Y5:
				filters.add(new GLFilterDehaze(ctx, 0.5f));
				filters.add(new GLFilterSharpen(10));
				filters.add(new GLFilterGamma(40));
				filters.add(new GLFilterBrightness(-20));
				filters.add(new GLFilterSaturation(-10));
				filters.add(new GLFilterColorSoftLight(0xff68769a, 0xff9861ac, GLFilterTwoColor.GradationDirection.HORIZONTAL));
				break;
			case ID_LOVE_LOVE:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_love_love)));
				break;
			case ID_LOVE_VINTAGE:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_love_vintage)));
				break;
			case ID_LOVE_SHINE:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_love_shine)));
				// The sharpen comes after the lookup here, while ID_MARRY_GD places its sharpen
				// before its lookup.
				filters.add(new GLFilterSharpen(10));
				break;
			case ID_LOVE_VIVID:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_love_vivid)));
				break;
			case ID_JJ_17:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_jj17)));
				break;
			case ID_LOVE_PINK:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_love_pink)));
				break;
			case ID_LOVE_ORANGE:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_love_orange)));
				break;
			case ID_LOVE_SKY:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_love_sky)));
				break;
			case ID_LOVE_LOVE_PLUS:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_love_love_plus)));
				break;
			case ID_LOVE_PINK_PLUS:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_love_pink_plus)));
				break;
			case ID_LOVE_ORANGE_PLUS:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_love_orange_plus)));
				break;
			case ID_VIENNA:
				filters.add(new GLFilterBrightness(-20));
				filters.add(new GLFilterInsta.GLFilterAmaro(ctx));
				break;
			case ID_LISBON:
				filters.add(new GLFilterGamma(30));
				filters.add(new GLFilterInsta.GLFilterLomoFi(ctx));
				break;
			case ID_GRANADA:
				filters.add(new GLFilterSharpen(5));
				filters.add(new GLFilterInsta.GLFilterHudson(ctx));
				break;
			case ID_BUSAN:
				filters.add(new GLFilterGamma(40));
				filters.add(new GLFilterInsta.GLFilterXproII(ctx));
				break;
			case ID_PARIS:
				filters.add(new GLFilterInsta.GLFilterSierra(ctx));
				break;
			case ID_HANOI:
				filters.add(new GLFilterDehaze(ctx, 0.7f));
				filters.add(new GLFilterSharpen(10));
				filters.add(new GLFilterInsta.GLFilterSierra(ctx));
				break;
			case ID_MELBOURNE:
				filters.add(new GLFilterInsta.GLFilterWalden(ctx));
				break;
			case ID_KYOTO:
				filters.add(new GLFilterDehaze(ctx, 0.7f));
				filters.add(new GLFilterSharpen(10));
				filters.add(new GLFilterInsta.GLFilterWalden(ctx));
				break;
			case ID_FIRENZE:
				filters.add(new GLFilterInsta.GLFilterNashville(ctx));
				break;
			case ID_CHICAGO:
				filters.add(new GLFilterDehaze(ctx, 0.7f));
				filters.add(new GLFilterInsta.GLFilterValencia(ctx));
				break;
			case ID_FOOD:
				filters.add(new GLFilterSharpen(10));
				// supportValueRange(true) is applied to the food filter only, not to the sharpen
				// before it.
				filters.add(new GLFilterFood(ctx).supportValueRange(true));
				break;
			case ID_FOOD_COOL:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_food_cool)));
				break;
			case ID_FOOD_COOLING:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_food_cooling)));
				break;
			case ID_FOOD_SWEET:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_food_sweet)));
				break;
			case ID_FOOD_WARM:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_food_warm)));
				break;
			case ID_FOOD_NICE:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_food_pudding)));
				break;
			case ID_FOOD_CRISPY:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_food_crispy)));
				break;
			case ID_FOOD_SOFT:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_food_soft)));
				break;
			case ID_FOOD_CLEAR:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_food_clear)));
				break;
			case ID_FOOD_SOFT_PLUS:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_food_soft)));
				// setOpacity(0.18f) is chained onto the hard-light constructor, and the returned
				// value is what gets added.
				filters.add(new GLFilterColorHardLight(0xff6286fc).setOpacity(0.18f));
				break;
			case ID_MARRY_ME:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_marry_me)));
				break;
			case ID_MARRY_YOU:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_marry_you)));
				break;
			case ID_MARRY_EXO:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_marry_exo)));
				break;
			case ID_MARRY_BTS:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_marry_bts)));
				break;
			case ID_MARRY_WJSN:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_marry_wjsn)));
				break;
			case ID_MARRY_GD:
				filters.add(new GLFilterSharpen(5));
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_marry_gd)));
				break;
			case ID_MARRY_TOP:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_marry_you)));
				filters.add(new GLFilterGamma(30));
				filters.add(new GLFilterColorOverlay(0xff465a7c));
				break;
			case ID_MARRY_17:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_marry_exo)));
				filters.add(new GLFilterColorHardLight(0xff6286fc).setOpacity(0.18f));
				break;
			case ID_MARRY_VIXX:
				// Passes 0.03f to GLFilterHaze, while the HAZE and TEST case uses the no-argument
				// constructor.
				filters.add(new GLFilterHaze(0.03f));
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_love_shine)));
				filters.add(new GLFilterSaturation(-30));
				break;
			case ID_MARRY_TWICE:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_marry_twice)));
				break;
			case ID_MARRY_BTOB:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_marry_btob)));
				break;
			case ID_MARRY_GFRD:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_marry_gfrd)));
				filters.add(new GLFilterSharpen(5));
				break;
			case ID_MARRY_APINK:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_food_soft)));
				filters.add(new GLFilterColorHardLight(0xff6286fc).setOpacity(0.08f));
				filters.add(new GLFilterSaturation(-20));
				// setMin receives five arguments here and its result is added to the list. Their
				// meaning is defined by GLFilterLevel.
				filters.add(new GLFilterLevel().setMin(0, 1.2f, 1f, 0f, 0.95f));
				// The exclusion blend uses opacity 0.03f, lower than the 0.08f hard light earlier
				// in this chain.
				filters.add(new GLFilterBlendExclusion(0xff04ff98).setOpacity(0.03f));
				break;
			case ID_I_CLOUDY:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_i_cloudy)));
				break;
			case ID_I_SUNNY:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_i_sunny)));
				break;
			case ID_I_LOVE:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_i_love)));
				break;
			case ID_I_SOFT:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_i_soft)));
				break;
			case ID_I_FILM:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_i_film)));
				filters.add(new GLFilterSharpen(5));
				break;
			case ID_I_CLOUDY_PLUS:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_i_cloudy_plus)));
				break;
			case ID_I_FADE:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_i_fade)));
				filters.add(new GLFilterSharpen(5));
				break;
			case ID_VARIETY_2:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_variety2)));
				break;
			case ID_VARIETY_4:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_variety4)));
				break;
			case ID_DREAMLIGHT:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_dreamlight)));
				break;
			case ID_VARIETY_5:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_variety5)));
				break;
			case ID_VINTAGE_FILM:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_vintage_film)));
				break;
			case ID_SKIN_SMOOTHING:
				// A single stage, so the GLFilterSkinSmoothing itself is returned, with
				// supportValueRange(true) already applied.
				filters.add(new GLFilterSkinSmoothing(1.0f).supportValueRange(true));
				break;
			case ID_SKIN_SMOOTHING_PLUS:
				filters.add(new GLFilterSkinSmoothingPlus(ctx, 1.0f).supportValueRange(true));
				break;
			case ID_SWEET:
				filters.add(new GLFilterDehaze(ctx, 0.5f));
				filters.add(new GLFilterGamma(50));
				filters.add(new GLFilterBrightness(20));
				filters.add(new GLFilterColorLinear(0xffce715c));
				break;
			case ID_TOPAZ:
				filters.add(new GLFilterDehaze(ctx, 1.0f));
				filters.add(new GLFilterGamma(60));
				filters.add(new GLFilterSaturation(-20));
				filters.add(new GLFilterColorLinear(0xffa05d03));
				filters.add(new GLFilterContrast(20));
				break;
			case ID_MOCHA:
				filters.add(new GLFilterDehaze(ctx, 0.5f));
				filters.add(new GLFilterSharpen(10));
				filters.add(new GLFilterGamma(60));
				filters.add(new GLFilterSaturation(10));
				filters.add(new GLFilterColorSoftLight(0xffd98686));
				filters.add(new GLFilterContrast(-30));
				break;
			case ID_LATTE:
				filters.add(new GLFilterDehaze(ctx, 0.7f));
				filters.add(new GLFilterGamma(20));
				// Constant folding makes this argument -50.
				filters.add(new GLFilterSaturation(50 - 100));
				filters.add(new GLFilterColorSoftLight(0xfff0ae6c));
				break;
			case ID_MACCHIATO:
				filters.add(new GLFilterImageLookup()
						.setBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clookup_seer)));
				break;
			case ID_RASPBERRY:
				filters.add(new GLFilterDehaze(ctx, 0.8f));
				filters.add(new GLFilterSharpen(10));
				filters.add(new GLFilterBrightness(-10));
				filters.add(new GLFilterSaturation(-20));
				filters.add(new GLFilterColorSoftLight(0xffb38d8d));
				filters.add(new GLFilterContrast(-30));
				break;
			case ID_TEAL:
				filters.add(new GLFilterDehaze(ctx, 0.2f));
				filters.add(new GLFilterGamma(70));
				filters.add(new GLFilterBrightness(20));
				filters.add(new GLFilterColorOverlay(0xff34717a));
				break;
			case ID_BLUEBERRY:
				filters.add(new GLFilterDehaze(ctx, 0.6f));
				filters.add(new GLFilterSharpen(10));
				// BLUEBERRY passes gamma 90, the highest gamma argument in the switch, and builds
				// seven stages.
				filters.add(new GLFilterGamma(90));
				filters.add(new GLFilterBrightness(20));
				filters.add(new GLFilterSaturation(-30));
				filters.add(new GLFilterColorOverlay(0xff0c0162));
				filters.add(new GLFilterContrast(-20));
				break;
			case ID_DIAMOND:
				filters.add(new GLFilterDehaze(ctx, 0.4f));
				filters.add(new GLFilterSharpen(10));
				filters.add(new GLFilterGamma(60));
				filters.add(new GLFilterSaturation(10));
				filters.add(new GLFilterColorOverlay(0xff465a7c));
				filters.add(new GLFilterContrast(20));
				break;
			case ID_LAVENDER:
				filters.add(new GLFilterDehaze(ctx, 0.2f));
				filters.add(new GLFilterSharpen(10));
				filters.add(new GLFilterGamma(40));
				filters.add(new GLFilterSaturation(-30));
				filters.add(new GLFilterColorSoftLight(0xff8c768e));
				filters.add(new GLFilterContrast(20));
				break;
			case ID_EGGPLANT:
				filters.add(new GLFilterDehaze(ctx, 0.6f));
				filters.add(new GLFilterGamma(40));
				filters.add(new GLFilterBrightness(-10));
				filters.add(new GLFilterSaturation(-20));
				filters.add(new GLFilterColorSoftLight(0xff9276c6));
				break;
			case ID_RAINBOW_O:
				filters.add(new GLFilterDehaze(ctx, 0.8f));
				filters.add(new GLFilterGamma(60));
				filters.add(new GLFilterBrightness(-10));
				filters.add(new GLFilterSaturation(-10));
				filters.add(new GLFilterColorOverlay(0xffc79a6a));
				break;
			case ID_RAINBOW_R:
				filters.add(new GLFilterDehaze(ctx, 0.8f));
				filters.add(new GLFilterGamma(60));
				filters.add(new GLFilterBrightness(-10));
				filters.add(new GLFilterSaturation(-10));
				filters.add(new GLFilterColorOverlay(0xffbb7d72));
				break;
			case ID_RAINBOW_Y:
				filters.add(new GLFilterDehaze(ctx, 0.8f));
				filters.add(new GLFilterGamma(60));
				filters.add(new GLFilterBrightness(-10));
				filters.add(new GLFilterSaturation(-10));
				filters.add(new GLFilterColorSoftLight(0xff929117));
				break;
			case ID_RAINBOW_N:
				filters.add(new GLFilterDehaze(ctx, 0.8f));
				filters.add(new GLFilterGamma(60));
				filters.add(new GLFilterBrightness(-10));
				filters.add(new GLFilterSaturation(-10));
				filters.add(new GLFilterColorSoftLight(0xff243058));
				break;
			case ID_RAINBOW_V:
				filters.add(new GLFilterDehaze(ctx, 0.8f));
				filters.add(new GLFilterGamma(60));
				filters.add(new GLFilterBrightness(-10));
				filters.add(new GLFilterSaturation(-10));
				filters.add(new GLFilterColorSoftLight(0xff755cb6));
				break;
			default: // unknown id: pass-through filter
				// For example, 2064, which no constant holds, and ID_NONE (0) both land here. The
				// list then has one element, and that plain GLFilterBase is returned as is.
				filters.add(new GLFilterBase());
		}

		// The switch always leaves at least one filter in filters, because every case and the default
		// add one, so the null path below is never reached from the shown cases.
		GLFilterBase filterGroup = null;
		// size is the number of stages added by the chosen case, for example 1 for ID_JOHN and 6
		// for ID_SAPPHIRE.
		int size = filters.size();
		// A single stage is returned unwrapped, so ID_TEST yields the GLFilterHaze itself rather
		// than a one-element GLFilterGroup.
		if (size == 1) {
			return filters.get(0);
		} else if (size > 1) {
			// Two or more filters are wrapped in one GLFilterGroup, and the order they were added
			// to filters is the order they are handed to the group.
			filterGroup = new GLFilterGroup(filters);
		}
		return filterGroup;
	}
}
