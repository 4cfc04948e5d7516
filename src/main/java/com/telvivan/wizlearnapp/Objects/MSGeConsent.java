/*
 * A plain holder of an e-consent message's fields, each set and read through its own setter and
 * getter. All values, dates included, stay as the strings set; nothing here parses, checks or
 * orders them. Every field starts null until set.
 */
package com.telvivan.wizlearnapp.Objects;

/**
 * An e-consent message that asks the user for a reply.
 */
public class MSGeConsent {
    private String id;
    private String title;
    /**
     * createDate and createOn are separate fields with no link kept between them; setting one
     * leaves the other unchanged.
     */
    private String createDate;
    private String createOn;
    private String endDate;
    private String message;
    private String creatorPUID;
    private String creatorName;
    private String creatorPhotoUrl;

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

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateOn() {
        return createOn;
    }

    public void setCreateOn(String createOn) {
        this.createOn = createOn;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatorPUID() {
        return creatorPUID;
    }

    public void setCreatorPUID(String creatorPUID) {
        this.creatorPUID = creatorPUID;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorPhotoUrl() {
        return creatorPhotoUrl;
    }

    public void setCreatorPhotoUrl(String creatorPhotoUrl) {
        this.creatorPhotoUrl = creatorPhotoUrl;
    }
}
