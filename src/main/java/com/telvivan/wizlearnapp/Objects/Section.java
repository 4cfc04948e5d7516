/*
 * Carries one course section and its list of SectionResource objects across Android components as
 * a Parcelable. writeToParcel writes four strings, a byte for the hidden flag and then the list.
 * The Parcel constructor reads them back in the same order, so both methods must change together.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of a course with its resources.
 */
public class Section implements Parcelable {
    private String id;
    private String courseId;
    private String title;
    private String description;
    private boolean isHidden;
    /**
     * The default constructor leaves this null; it is filled by setResources or when the object is
     * read from a parcel. getResources hands out this same list, so a caller's changes to it show
     * up in the section.
     */
    private List<SectionResource> resources;

    public Section() {
    }

    public Section(Parcel in) {
        id = in.readString();
        courseId = in.readString();
        title = in.readString();
        description = in.readString();
        isHidden = in.readByte() == 1;
        // An empty list is created first because readList fills an existing list instead of
        // returning a new one. The class loader passed in lets it rebuild the SectionResource
        // items.
        resources = new ArrayList<SectionResource>();
        in.readList(resources, getClass().getClassLoader());
    }

    public static final Creator<Section> CREATOR = new Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel in) {
            return new Section(in);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(courseId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeByte((byte) (isHidden ? 1 : 0));
        // The list goes last, so it must also be read last, after the hidden flag. Each element is
        // written through its own Parcelable writeToParcel.
        dest.writeList(resources);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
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

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public List<SectionResource> getResources() {
        return resources;
    }

    public void setResources(List<SectionResource> resources) {
        this.resources = resources;
    }
}
