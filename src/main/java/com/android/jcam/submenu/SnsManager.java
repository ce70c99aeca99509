package com.android.jcam.submenu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.jcam.AppSettings;
import com.android.jcam.ui.ImageMenuItem;

import java.util.ArrayList;

/**
 * Share targets: which are installed, the send intent for each, and the order the user's picks
 * leave them in.
 */
public class SnsManager {
    private static final String KEY_SNS_LIST = "sns_list";

    /**
     * Ids without a package give null, which makes them unavailable and gives them no intent.
     */
    private static String getPackageName(int id) {
        switch (id) {
            case SnsMenu.SNS_FACEBOOK: return "com.facebook.katana";
            case SnsMenu.SNS_INSTAGRAM: return "com.instagram.android";
            case SnsMenu.SNS_WHATSAPP: return "com.whatsapp";
            case SnsMenu.SNS_FACEBOOK_MESSENGER: return "com.facebook.orca";
            case SnsMenu.SNS_WECHAT: return "com.tencent.mm";
            case SnsMenu.SNS_QQ: return "com.tencent.mobileqq";
            case SnsMenu.SNS_QQ_I: return "com.tencent.mobileqqi";
            case SnsMenu.SNS_QZONE: return "com.qzone";
            case SnsMenu.SNS_SNAPCHAT: return "com.snapchat.android";
            case SnsMenu.SNS_LINE: return "jp.naver.line.android";
            case SnsMenu.SNS_KAKAOTALK: return "com.kakao.talk";
            default: return null;
        }
    }

    /**
     * The plain share entry is always there; the others only when their app is installed.
     */
    public static boolean isSnsAvailable(Context context, int id) {
        if (id == SnsMenu.SNS_SHARE) {
            return true;
        }
        String packageName = getPackageName(id);
        if (packageName == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed. Flags
            // 0 ask for no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The saved order of the ids of items, or null when none was saved.
     */
    public static ArrayList<Integer> getSnsList(Context context, ImageMenuItem[] items) {
        return AppSettings.readIdList(context, KEY_SNS_LIST);
    }

    public static void setSnsList(Context context, ImageMenuItem[] items) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (ImageMenuItem item : items) {
            // The stored order is the array's order, e.g. after sortbySelectedIndex.
            ids.add(item.mId);
        }
        AppSettings.writeIdList(context, KEY_SNS_LIST, ids);
    }

    /**
     * An ACTION_SEND of the JPEG at uri, aimed at the target's app; the plain share entry leaves
     * the app open.
     */
    public static Intent getIntentById(Context context, int id, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // This lets the receiving app read the uri, which it needs for a content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (id != SnsMenu.SNS_SHARE) {
            String packageName = getPackageName(id);
            if (packageName == null) {
                // Callers must handle null for an id with no known package.
                return null;
            }
            // Restricting the intent to one package skips the chooser. The intent resolves only
            // within that app.
            intent.setPackage(packageName);
        }
        return intent;
    }

    /**
     * The item at index moves to the front; the others keep their order behind it.
     */
    public static ImageMenuItem[] sortbySelectedIndex(ImageMenuItem[] items, int index) {
        if (index < 0 || index >= items.length) {
            // An index out of range returns the same array, not a copy.
            return items;
        }
        ImageMenuItem[] sorted = new ImageMenuItem[items.length];
        // For example, [A, B, C, D] with index 2 becomes [C, A, B, D].
        sorted[0] = items[index];
        int j = 1;
        for (int i = 0; i < items.length; i++) {
            if (i != index) {
                sorted[j++] = items[i];
            }
        }
        return sorted;
    }
}
