/*
 * Describes one content item of a lesson, linked by LessonID, and implements Parcelable so it can
 * be passed between Android components. writeToParcel and the Parcel constructor must handle the
 * ten fields in the same order. Strings use writeString and readString, and each boolean travels
 * as a single byte. Android uses CREATOR to rebuild an instance or to allocate a typed array when
 * it unparcels.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

public class CDT_Content_Android implements Parcelable {

    public String ID;
    public String LessonID;
    public String Title;
    public String Type;
    public String SortValue;
    public boolean IsDisabled;
    public String Param;
    public boolean IsViewed;
    public String Url;
    public String CompletionStatus;

    public CDT_Content_Android() {

    }
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getLessonID() {
        return LessonID;
    }

    public void setLessonID(String lessonID) {
        this.LessonID = lessonID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public String getSortValue() {
        return SortValue;
    }

    public void setSortValue(String sortValue) {
        this.SortValue = sortValue;
    }

    /**
     * The doubled "Is" comes from putting the bean prefix in front of the field name IsDisabled.
     */
    public boolean isIsDisabled() {
        return IsDisabled;
    }

    public void setIsDisabled(boolean isDisabled) {
        this.IsDisabled = isDisabled;
    }

    public String getParam() {
        return Param;
    }

    public void setParam(String param) {
        this.Param = param;
    }

    public boolean isIsViewed() {
        return IsViewed;
    }

    public void setIsViewed(boolean isViewed) {
        this.IsViewed = isViewed;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        this.Url = url;
    }

    public String getCompletionStatus() {
        return CompletionStatus;
    }

    public void setCompletionStatus(String completionStatus) {
        this.CompletionStatus = completionStatus;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added or moved on only
     * one side makes every later read pick up the wrong value.
     */
    public CDT_Content_Android(Parcel in) {
        ID = in.readString();
        LessonID = in.readString();
        Title = in.readString();
        Type = in.readString();
        SortValue = in.readString();
        // Only a byte equal to 1 becomes true, which mirrors the 1 or 0 written by writeToParcel.
        IsDisabled = in.readByte() == 1;
        Param = in.readString();
        IsViewed = in.readByte() == 1;
        Url = in.readString();
        CompletionStatus = in.readString();

    }


    /**
     * Parcelable requires this public static final CREATOR; each call to createFromParcel simply
     * delegates to the Parcel constructor.
     */
    public static final Creator<CDT_Content_Android> CREATOR = new Creator<CDT_Content_Android>() {
        @Override
        public CDT_Content_Android createFromParcel(Parcel in) {
            return new CDT_Content_Android(in);
        }

        @Override
        public CDT_Content_Android[] newArray(int size) {
            return new CDT_Content_Android[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(LessonID);
        dest.writeString(Title);
        dest.writeString(Type);
        dest.writeString(SortValue);
        // A boolean is written as byte 1 for true and 0 for false, in the same slot the
        // constructor reads with readByte.
        dest.writeByte((byte) (IsDisabled ? 1 : 0));
        dest.writeString(Param);
        dest.writeByte((byte) (IsViewed ? 1 : 0));
        dest.writeString(Url);
        dest.writeString(CompletionStatus);
    }
}
