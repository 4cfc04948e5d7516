/*
 * Carries one section resource's fields between Android components as a Parcelable. The Parcel
 * constructor must read in the exact order writeToParcel writes: nine strings, four flag bytes,
 * the int order, the strings status and access, then two more flag bytes. Each boolean travels as
 * one byte, 1 for true and 0 for false, and reads back as true only on 1.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One resource of a course section, with the status the server reports for the user.
 */
public class SectionResource implements Parcelable {
    private String id;
    private String sectionId;
    private String title;
    private String description;
    private String url;
    private String ownType;
    private String resRefTypeId;
    private String resType;
    private String resTypeName;
    private boolean refToLearnObject;
    private boolean isHidden;
    private boolean downloadedFile;
    private boolean encrypted;
    /**
     * Stored as given; nothing in this class checks its range.
     */
    private int order;
    private String status;
    private String access;
    private boolean completed;
    private boolean downloading;

    public SectionResource() {
    }

    /**
     * A field added to this class must be read here at the same position it is written in
     * writeToParcel. A mismatch gives every field after it another field's value.
     */
    public SectionResource(Parcel in) {
        id = in.readString();
        sectionId = in.readString();
        title = in.readString();
        description = in.readString();
        url = in.readString();
        ownType = in.readString();
        resRefTypeId = in.readString();
        resType = in.readString();
        resTypeName = in.readString();
        refToLearnObject = in.readByte() == 1;
        isHidden = in.readByte() == 1;
        downloadedFile = in.readByte() == 1;
        encrypted = in.readByte() == 1;
        // order comes after the four leading flag bytes and before status, not at the end with the
        // other numbers.
        order = in.readInt();
        status = in.readString();
        access = in.readString();
        // completed and downloading are read last, after status and access, which matches where
        // writeToParcel puts them.
        completed = in.readByte() == 1;
        downloading = in.readByte() == 1;
    }

    /**
     * Android finds this static field by name to rebuild SectionResource objects from a parcel,
     * for example when a Section reads its list.
     */
    public static final Creator<SectionResource> CREATOR = new Creator<SectionResource>() {
        @Override
        public SectionResource createFromParcel(Parcel in) {
            return new SectionResource(in);
        }

        @Override
        public SectionResource[] newArray(int size) {
            return new SectionResource[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are accepted by writeString and come back as null from readString.
        dest.writeString(id);
        dest.writeString(sectionId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(ownType);
        dest.writeString(resRefTypeId);
        dest.writeString(resType);
        dest.writeString(resTypeName);
        dest.writeByte((byte) (refToLearnObject ? 1 : 0));
        dest.writeByte((byte) (isHidden ? 1 : 0));
        dest.writeByte((byte) (downloadedFile ? 1 : 0));
        dest.writeByte((byte) (encrypted ? 1 : 0));
        dest.writeInt(order);
        dest.writeString(status);
        dest.writeString(access);
        // The last two flags follow the two trailing strings, so a downloading state travels with
        // the object and is restored when the object is read back.
        dest.writeByte((byte) (completed ? 1 : 0));
        dest.writeByte((byte) (downloading ? 1 : 0));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOwnType() {
        return ownType;
    }

    public void setOwnType(String ownType) {
        this.ownType = ownType;
    }

    public String getResRefTypeId() {
        return resRefTypeId;
    }

    public void setResRefTypeId(String resRefTypeId) {
        this.resRefTypeId = resRefTypeId;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public String getResTypeName() {
        return resTypeName;
    }

    public void setResTypeName(String resTypeName) {
        this.resTypeName = resTypeName;
    }

    public boolean isRefToLearnObject() {
        return refToLearnObject;
    }

    public void setRefToLearnObject(boolean refToLearnObject) {
        this.refToLearnObject = refToLearnObject;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public boolean isDownloadedFile() {
        return downloadedFile;
    }

    public void setDownloadedFile(boolean downloadedFile) {
        this.downloadedFile = downloadedFile;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
}
