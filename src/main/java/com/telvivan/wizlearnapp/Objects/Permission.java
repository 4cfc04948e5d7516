/*
 * Holds one permission row for a lesson and carries it through a Parcel so it can travel in Intent
 * extras. writeToParcel and the Parcel constructor handle the six fields in the same fixed order.
 * The start and end times stay as strings.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a kind of user may do with a lesson, and from when until when.
 */
public class Permission implements Parcelable {
    private String id;
    private String lessonId;
    private String userType;
    /**
     * A numeric code kept as given; nothing here interprets it.
     */
    private int permissionNum;
    private String startDateTime;
    private String endDateTime;

    public Permission() {
    }

    /**
     * Must read in writeToParcel's order: three strings, then the int, then two strings. A
     * mismatch would shift every later field.
     */
    public Permission(Parcel in) {
        id = in.readString();
        lessonId = in.readString();
        userType = in.readString();
        permissionNum = in.readInt();
        startDateTime = in.readString();
        endDateTime = in.readString();
    }

    public static final Creator<Permission> CREATOR = new Creator<Permission>() {
        @Override
        public Permission createFromParcel(Parcel in) {
            return new Permission(in);
        }

        @Override
        public Permission[] newArray(int size) {
            return new Permission[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(lessonId);
        dest.writeString(userType);
        dest.writeInt(permissionNum);
        dest.writeString(startDateTime);
        dest.writeString(endDateTime);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public int getPermissionNum() {
        return permissionNum;
    }

    public void setPermissionNum(int permissionNum) {
        this.permissionNum = permissionNum;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }
}
