/*
 * Describes one task tied to a module, carrying the module type, subject, creator, permission and
 * a begin/end/completed time window, all as Strings. It implements Parcelable by writing fourteen
 * strings. The parcel order differs from the declaration order: PermissionID and ModuleTitle come
 * fifth and sixth, and PUID comes eleventh. The Parcel constructor mirrors writeToParcel exactly.
 * CREATOR is marked @FieldExclude.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvivan.wizlearn.annotation.FieldExclude;

public class MT_Tasks implements Parcelable {

    public String id;
    public String moduleID;
    public String moduleType;
    public String moduleTypeName;
    /**
     * A separate field from creatorPuid, and each has its own accessor pair.
     */
    public String PUID;
    public String subjectID;
    public String subjectName;
    public String creatorPuid;
    /**
     * Kept next to creatorPuid and exposed through accessors that carry the same underscore name.
     */
    public String creatorPuid_UserName;
    public String PermissionID;
    public String ModuleTitle;
    /**
     * beginTime, endTime and completedDate stay raw Strings, and nothing here parses or compares
     * them as dates.
     */
    public String beginTime;
    public String endTime;
    public String completedDate;

    public MT_Tasks() {

    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModuleID() {
        return moduleID;
    }

    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getModuleTypeName() {
        return moduleTypeName;
    }

    public void setModuleTypeName(String moduleTypeName) {
        this.moduleTypeName = moduleTypeName;
    }

    public String getPermissionID() {
        return PermissionID;
    }

    public void setPermissionID(String permissionID) {
        PermissionID = permissionID;
    }

    public String getModuleTitle() {
        return ModuleTitle;
    }

    public void setModuleTitle(String moduleTitle) {
        ModuleTitle = moduleTitle;
    }

    public String getSubjectID() {
        return subjectID;
    }

    public void setSubjectID(String subjectID) {
        this.subjectID = subjectID;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getCreatorPuid() {
        return creatorPuid;
    }

    public void setCreatorPuid(String creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public String getCreatorPuid_UserName() {
        return creatorPuid_UserName;
    }

    public void setCreatorPuid_UserName(String creatorPuid_UserName) {
        this.creatorPuid_UserName = creatorPuid_UserName;
    }

    public String getPUID() {
        return PUID;
    }

    public void setPUID(String PUID) {
        this.PUID = PUID;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCompletedDate() {
        return completedDate;
    }

    public void setCompletedDate(String completedDate) {
        this.completedDate = completedDate;
    }

    /**
     * The read order is id, moduleID, moduleType, moduleTypeName, PermissionID, ModuleTitle,
     * subjectID, subjectName, creatorPuid, creatorPuid_UserName, PUID, beginTime, endTime,
     * completedDate. It must stay aligned with writeToParcel, because every slot is a string and a
     * swap would silently exchange values rather than fail.
     */
    public MT_Tasks(Parcel in) {
        id = in.readString();
        moduleID = in.readString();
        moduleType = in.readString();
        moduleTypeName = in.readString();
        PermissionID = in.readString();
        ModuleTitle = in.readString();
        subjectID = in.readString();
        subjectName = in.readString();
        creatorPuid = in.readString();
        creatorPuid_UserName = in.readString();
        PUID = in.readString();
        beginTime = in.readString();
        endTime = in.readString();
        completedDate = in.readString();
    }

    @FieldExclude
    public static final Creator<MT_Tasks> CREATOR = new Creator<MT_Tasks>() {
        @Override
        public MT_Tasks createFromParcel(Parcel in) {
            return new MT_Tasks(in);
        }

        @Override
        public MT_Tasks[] newArray(int size) {
            return new MT_Tasks[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same order the constructor reads. Any change must be made on both sides in
        // the same position.
        dest.writeString(id);
        dest.writeString(moduleID);
        dest.writeString(moduleType);
        dest.writeString(moduleTypeName);
        dest.writeString(PermissionID);
        dest.writeString(ModuleTitle);
        dest.writeString(subjectID);
        dest.writeString(subjectName);
        dest.writeString(creatorPuid);
        dest.writeString(creatorPuid_UserName);
        dest.writeString(PUID);
        dest.writeString(beginTime);
        dest.writeString(endTime);
        dest.writeString(completedDate);
    }
}
