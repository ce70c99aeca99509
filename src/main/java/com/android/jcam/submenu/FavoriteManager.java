package com.android.jcam.submenu;

import android.content.Context;

import com.android.jcam.AppSettings;

import java.util.ArrayList;

/**
 * Keeps the favourite filter ids in the order they are shown at the front of the filter strip.
 */
public class FavoriteManager {
    private static final String KEY_FAVORITES = "favorite_filters";

    public static ArrayList<Integer> getFavoriteList(Context context) {
        ArrayList<Integer> list = AppSettings.readIdList(context, KEY_FAVORITES);
        // With nothing saved, this gives an empty list, never null, so callers may add to it.
        return list != null ? list : new ArrayList<Integer>();
    }

    public static boolean equal(Context context, ArrayList<Integer> favorites) {
        // ArrayList.equals compares order too, so the same ids in a new order count as different.
        return getFavoriteList(context).equals(favorites);
    }

    /**
     * Appends the id and returns its position in the list, which is where its copy goes in the
     * strip. An id already listed keeps its place.
     */
    public static int addFavorite(Context context, int id) {
        ArrayList<Integer> list = getFavoriteList(context);
        // The int is boxed, so indexOf compares by value.
        int position = list.indexOf(id);
        if (position < 0) {
            position = list.size();
            list.add(id);
            AppSettings.writeIdList(context, KEY_FAVORITES, list);
        }
        return position;
    }

    public static void removeFavoriteId(Context context, int id) {
        ArrayList<Integer> list = getFavoriteList(context);
        // Integer.valueOf selects remove(Object). A bare int would remove by index instead.
        if (list.remove(Integer.valueOf(id))) {
            AppSettings.writeIdList(context, KEY_FAVORITES, list);
        }
    }
}
