package com.elsavik.dialog;

/**
 * One app of the cross-promo list.
 */
class AppInfo {
    int priority;
    String title;
    String id;
    String iconUrl;
}
