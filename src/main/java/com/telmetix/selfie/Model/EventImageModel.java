/*
 * Holds one image entry as three strings: a sort index, a link URL and an area code. The
 * constructor sets all three, each setter can replace one later, and nothing here parses or checks
 * the values.
 */
package com.telmetix.selfie.Model;

public class EventImageModel {

    private String sortIndex,
    linkUrl,
    areaCode;

    public EventImageModel(String sortIndex, String linkUrl, String areaCode) {
        this.sortIndex = sortIndex;
        this.linkUrl = linkUrl;
        this.areaCode = areaCode;
    }

    public String getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(String sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }
}
