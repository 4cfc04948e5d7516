/*
 * Describes one section of a companion item: the companion's id, title and creator, plus the
 * section's id, title, order, description, audio file path, passage and total mark. It implements
 * Parcelable by mixing ints, strings and one byte. The constructor must read each slot with the
 * same type and in the same order that writeToParcel uses. CREATOR is marked @FieldExclude.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvivan.wizlearn.annotation.FieldExclude;

public class OCCommonMobile implements Parcelable {
    public int CompanionID;
    public String OCTitle;
    /**
     * Accessed through isIsPartialSubmission and setIsPartialSubmission, so the bean prefix is
     * doubled.
     */
    public boolean IsPartialSubmission;
    public String CreatedBy;
    public String CreatedUserName;
    public int SectionID;
    public String SectionTitle;
    public int SectionOrder;
    public String SectionDescription;
    public String AudioFilePath;
    public String Passage;
    /**
     * An int, so it is parceled with writeInt and readInt rather than as a string.
     */
    public int TotalMark;
    public String PUID;
    /**
     * The only field here that starts with a lowercase letter. It is parceled last.
     */
    public String fileName;

    public OCCommonMobile() {

    }
    public int getCompanionID() {
        return CompanionID;
    }

    public void setCompanionID(int companionID) {
        this.CompanionID = companionID;
    }

    public String getOCTitle() {
        return OCTitle;
    }

    public void setOCTitle(String OCTitle) {
        this.OCTitle = OCTitle;
    }
    public boolean isIsPartialSubmission() {
        return IsPartialSubmission;
    }

    public void setIsPartialSubmission(boolean isPartialSubmission) {
        this.IsPartialSubmission = isPartialSubmission;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        this.CreatedBy = createdBy;
    }

    public String getCreatedUserName() {
        return CreatedUserName;
    }

    public void setCreatedUserName(String createdUserName) {
        this.CreatedUserName = createdUserName;
    }

    public int getSectionID() {
        return SectionID;
    }

    public void setSectionID(int sectionID) {
        this.SectionID = sectionID;
    }

    public String getSectionTitle() {
        return SectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.SectionTitle = sectionTitle;
    }

    public int getSectionOrder() {
        return SectionOrder;
    }

    public void setSectionOrder(int sectionOrder) {
        this.SectionOrder = sectionOrder;
    }

    public String getSectionDescription() {
        return SectionDescription;
    }

    public void setSectionDescription(String sectionDescription) {
        this.SectionDescription = sectionDescription;
    }

    public String getAudioFilePath() {
        return AudioFilePath;
    }

    public void setAudioFilePath(String audioFilePath) {
        this.AudioFilePath = audioFilePath;
    }

    public String getPassage() {
        return Passage;
    }

    public void setPassage(String passage) {
        Passage = passage;
    }

    public int getTotalMark() {
        return TotalMark;
    }

    public void setTotalMark(int totalMark) {
        TotalMark = totalMark;
    }

    public String getPUID() {
        return PUID;
    }

    public void setPUID(String PUID) {
        this.PUID = PUID;
    }
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The slot types run int, string, byte, string, string, int, string, int, string, string,
     * string, int, string, string. Reading any slot with the wrong type shifts every value that
     * follows it.
     */
    public OCCommonMobile(Parcel in) {
        CompanionID = in.readInt();
        OCTitle = in.readString();
        // Only a byte equal to 1 becomes true, which matches the 1 or 0 written by writeToParcel.
        IsPartialSubmission = in.readByte() == 1;
        CreatedBy = in.readString();
        CreatedUserName = in.readString();
        SectionID = in.readInt();
        SectionTitle = in.readString();
        SectionOrder = in.readInt();
        SectionDescription = in.readString();
        AudioFilePath = in.readString();
        Passage = in.readString();
        TotalMark = in.readInt();
        PUID = in.readString();
        fileName = in.readString();
    }

    /**
     * CREATOR is public static final as Parcelable requires, and createFromParcel just calls the
     * Parcel constructor.
     */
    @FieldExclude
    public static final Creator<OCCommonMobile> CREATOR = new Creator<OCCommonMobile>() {
        @Override
        public OCCommonMobile createFromParcel(Parcel in) {
            return new OCCommonMobile(in);
        }

        @Override
        public OCCommonMobile[] newArray(int size) {
            return new OCCommonMobile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CompanionID goes first as an int, which is why the constructor opens with readInt.
        dest.writeInt(CompanionID);
        dest.writeString(OCTitle);
        // The boolean is written as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (IsPartialSubmission ? 1 : 0));
        dest.writeString(CreatedBy);
        dest.writeString(CreatedUserName);
        dest.writeInt(SectionID);
        dest.writeString(SectionTitle);
        dest.writeInt(SectionOrder);
        dest.writeString(SectionDescription);
        dest.writeString(AudioFilePath);
        dest.writeString(Passage);
        dest.writeInt(TotalMark);
        dest.writeString(PUID);
        // fileName is written last, so the constructor must read it last.
        dest.writeString(fileName);
    }
}
