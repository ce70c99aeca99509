package com.lorrono.aesadsnetwork.data;

/**
 * One app of the promo list.
 */
public class AppInfo {
    public int priority;
    public String title;
    public String packageName;
    public String iconUrl;
}
