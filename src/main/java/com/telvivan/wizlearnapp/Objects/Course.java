/*
 * Carries a course's details and its sections between screens through a Parcel, with getters and
 * setters for building it from parsed data. writeToParcel writes the fields in a fixed order with
 * the section list last, and the Parcel constructor reads them back in that same order.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

/**
 * A course with its sections; its parcel carries the sections and their resources.
 */
public class Course implements Parcelable {
    private String id;
    private String title;
    private String description;
    private String creatorName;
    private String creatorPUID;
    private Date dateTime;
    private boolean isPreview;
    /**
     * Null after the no-argument constructor until setSections is called; always a list after
     * reading from a Parcel.
     */
    private ArrayList<Section> sections;

    public Course() {
    }

    public Course(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        creatorName = in.readString();
        creatorPUID = in.readString();
        // The date travels as a serialized Date object, not as milliseconds.
        dateTime = (Date) in.readSerializable();
        isPreview = in.readByte() == 1;
        sections = new ArrayList<Section>();
        // Sections are read with this class's loader into a new list.
        in.readList(sections, getClass().getClassLoader());
    }

    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel in) {
            return new Course(in);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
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
        dest.writeString(description);
        dest.writeString(creatorName);
        dest.writeString(creatorPUID);
        dest.writeSerializable(dateTime);
        dest.writeByte((byte) (isPreview ? 1 : 0));
        // Written last, after the single fields, matching where the Parcel constructor reads it;
        // the order of these writes must match that constructor.
        dest.writeList(sections);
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorPUID() {
        return creatorPUID;
    }

    public void setCreatorPUID(String creatorPUID) {
        this.creatorPUID = creatorPUID;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public void setPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    /**
     * Returns the stored list itself, so changes made through it change the course.
     */
    public ArrayList<Section> getSections() {
        return sections;
    }

    public void setSections(ArrayList<Section> sections) {
        this.sections = sections;
    }
}
