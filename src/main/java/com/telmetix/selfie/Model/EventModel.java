/*
 * Carries one event as plain string fields plus a list of EventImageModel entries. There is only
 * the default constructor, so every field, including the list, stays null until its setter is
 * called.
 */
package com.telmetix.selfie.Model;

import java.util.ArrayList;

public class EventModel {

    private String id,
    title,
    content,
    eventTypeCode,
    eventLinkType,
    exposeType,
    sortSequence,
    innerMoveInfo,
    outLinkUrl;

    /**
     * The same list reference is stored and returned, so a caller that changes the list after
     * setImageList, or through getImageList, changes what this object holds.
     */
    private ArrayList<EventImageModel> imageList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEventTypeCode() {
        return eventTypeCode;
    }

    public void setEventTypeCode(String eventTypeCode) {
        this.eventTypeCode = eventTypeCode;
    }

    public String getEventLinkType() {
        return eventLinkType;
    }

    public void setEventLinkType(String eventLinkType) {
        this.eventLinkType = eventLinkType;
    }

    public String getExposeType() {
        return exposeType;
    }

    public void setExposeType(String exposeType) {
        this.exposeType = exposeType;
    }

    /**
     * The sort sequence is kept as a string, so comparing two values as text would put "10" before
     * "9".
     */
    public String getSortSequence() {
        return sortSequence;
    }

    public void setSortSequence(String sortSequence) {
        this.sortSequence = sortSequence;
    }

    public String getInnerMoveInfo() {
        return innerMoveInfo;
    }

    public void setInnerMoveInfo(String innerMoveInfo) {
        this.innerMoveInfo = innerMoveInfo;
    }

    public String getOutLinkUrl() {
        return outLinkUrl;
    }

    public void setOutLinkUrl(String outLinkUrl) {
        this.outLinkUrl = outLinkUrl;
    }

    public ArrayList<EventImageModel> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<EventImageModel> imageList) {
        this.imageList = imageList;
    }
}
