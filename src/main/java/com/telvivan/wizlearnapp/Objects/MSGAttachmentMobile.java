/*
 * Describes one attachment of a message. The public fields hold server values, and three private
 * flags marked @FieldExclude track the download state on the device. Parceling writes six strings
 * and then isDownLoaded as a byte. isDownLoading and isCompleted are not written, so a rebuilt
 * copy always has them false. The parcel order puts FileName and AttachType before DownloadLink,
 * which differs from the declaration order, and both sides follow it.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvivan.wizlearn.annotation.FieldExclude;

public class MSGAttachmentMobile implements Parcelable {
    /**
     * These three flags start false and are changed only through their setters. Of the three, only
     * isDownLoaded survives parceling.
     */
    @FieldExclude
    private boolean isDownLoaded = false;
    @FieldExclude
    private boolean isDownLoading = false;
    @FieldExclude
    private boolean isCompleted = false;

    public String Id;
    public String MsgId;
    public String FileId;
    /**
     * Read and written through getUrl and setUrl rather than accessors named after the field.
     */
    public String DownloadLink;
    public String FileName;
    public String AttachType;
    public MSGAttachmentMobile() {

    }
    public String getId() {
        return Id;
    }
    public void setId(String id) {
        this.Id = id;
    }

    public String getMsgId() {
        return MsgId;
    }

    public void setMsgId(String msgId) {
        this.MsgId = msgId;
    }

    public String getFileId() {
        return FileId;
    }

    public void setFileId(String fileId) {
        this.FileId = fileId;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        this.FileName = fileName;
    }

    public String getAttachType() {
        return AttachType;
    }

    public void setAttachType(String attachType) {
        this.AttachType = attachType;
    }

    public String getUrl() {
        return DownloadLink;
    }

    public void setUrl(String url) {
        this.DownloadLink = url;
    }
    public boolean isDownLoaded() {
        return isDownLoaded;
    }

    public void setDownLoaded(boolean downLoaded) {
        isDownLoaded = downLoaded;
    }

    public boolean isDownLoading() {
        return isDownLoading;
    }

    public void setDownLoading(boolean downLoading) {
        isDownLoading = downLoading;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    /**
     * Reads in the same order writeToParcel writes: Id, MsgId, FileId, FileName, AttachType,
     * DownloadLink, then the downloaded byte.
     */
    public MSGAttachmentMobile(Parcel in) {
        Id = in.readString();
        MsgId = in.readString();
        FileId = in.readString();
        FileName = in.readString();
        AttachType = in.readString();
        DownloadLink = in.readString();
        // Byte 1 restores true. isDownLoading and isCompleted keep their default of false because
        // they are not in the parcel.
        isDownLoaded = in.readByte() == 1;
    }

    public static final Creator<MSGAttachmentMobile> CREATOR = new Creator<MSGAttachmentMobile>() {
        @Override
        public MSGAttachmentMobile createFromParcel(Parcel in) {
            return new MSGAttachmentMobile(in);
        }

        @Override
        public MSGAttachmentMobile[] newArray(int size) {
            return new MSGAttachmentMobile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(MsgId);
        dest.writeString(FileId);
        dest.writeString(FileName);
        dest.writeString(AttachType);
        dest.writeString(DownloadLink);
        // Written last, so the constructor must also read it last.
        dest.writeByte((byte) (isDownLoaded ? 1 : 0));
    }
}
