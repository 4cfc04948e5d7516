/*
 * Holds one announcement's fields and its attachment list. They are copied field by field into and
 * out of a Parcel so the announcement can travel in Intent extras between screens. A static helper
 * turns the server's subscribe reply into a boolean.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * An announcement for the user, with its read and subscribe state and its attachments.
 */
public class Announcement implements Parcelable {
    private String id;
    private String title;
    private String author;
    private String authorPhotoUrl;
    private String category;
    private boolean isRead;
    private int attachCount;
    private boolean enableComment;
    private boolean isSubscribe;
    /**
     * Never null: it starts empty and the Parcel constructor appends into it; getAttachments hands
     * out this same list.
     */
    private ArrayList<MSGAttachmentMobile> attachments = new ArrayList<MSGAttachmentMobile>();

    public Announcement() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field needs the same
     * change in both places.
     */
    public Announcement(Parcel in) {
        id = in.readString();
        title = in.readString();
        author = in.readString();
        authorPhotoUrl = in.readString();
        category = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false.
        isRead = in.readByte() == 1;
        attachCount = in.readInt();
        enableComment = in.readByte() == 1;
        isSubscribe = in.readByte() == 1;
        // Attachments are resolved with this class's loader and appended to the list created at
        // the field declaration.
        in.readList(attachments, getClass().getClassLoader());
    }

    public static final Creator<Announcement> CREATOR = new Creator<Announcement>() {
        @Override
        public Announcement createFromParcel(Parcel in) {
            return new Announcement(in);
        }

        @Override
        public Announcement[] newArray(int size) {
            return new Announcement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(authorPhotoUrl);
        dest.writeString(category);
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeInt(attachCount);
        dest.writeByte((byte) (enableComment ? 1 : 0));
        dest.writeByte((byte) (isSubscribe ? 1 : 0));
        dest.writeList(attachments);
    }

    // the subscribe state in the server's reply, e.g. <Subscribe>true</Subscribe>
    public static boolean parseXml4SubscribeStatus(String response) {
        try {
            // Only the root element's trimmed text counts. parseBoolean gives true only for "true"
            // in any letter case, so "1" or "yes" gives false.
            return Boolean.parseBoolean(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(response))).getDocumentElement().getTextContent().trim());
        } catch (Exception e) {
            // Any parse failure, including a null or malformed reply, counts as not subscribed.
            return false;
        }
    }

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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorPhotoUrl() {
        return authorPhotoUrl;
    }

    public void setAuthorPhotoUrl(String authorPhotoUrl) {
        this.authorPhotoUrl = authorPhotoUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    /**
     * attachCount is kept separately from the list and need not match its size.
     */
    public int getAttachCount() {
        return attachCount;
    }

    public void setAttachCount(int attachCount) {
        this.attachCount = attachCount;
    }

    public boolean isEnableComment() {
        return enableComment;
    }

    public void setEnableComment(boolean enableComment) {
        this.enableComment = enableComment;
    }

    public boolean isSubscribe() {
        return isSubscribe;
    }

    public void setSubscribe(boolean isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this announcement.
     */
    public ArrayList<MSGAttachmentMobile> getAttachments() {
        return attachments;
    }
}
