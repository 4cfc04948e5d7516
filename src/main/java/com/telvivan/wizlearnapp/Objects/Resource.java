/*
 * Holds one resource's fields and passes them between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. Each boolean travels as a single byte, 1 for true
 * and 0 for false. getUploadedTypes is separate from the fields: it parses an XML reply from the
 * server into two strings.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One resource of a lesson or mobile project, with the status the server reports for the user.
 */
public class Resource implements Parcelable {
    private String id;
    private String lessonId;
    private String resourceTypeID;
    private String title;
    private String description;
    private String url;
    private String learnObjectRefID;
    private String type;
    private int sortOrder;
    private boolean isDownload;
    private boolean isCompleted;
    private boolean isEncrypted;
    private boolean isDowloading;
    private String status;
    private String access;

    public Resource() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: eight strings, the int sortOrder, four
     * flag bytes, then status and access. A field added to one method and not at the same spot in
     * the other makes every later field read another field's value.
     */
    public Resource(Parcel in) {
        id = in.readString();
        lessonId = in.readString();
        resourceTypeID = in.readString();
        title = in.readString();
        description = in.readString();
        url = in.readString();
        learnObjectRefID = in.readString();
        type = in.readString();
        sortOrder = in.readInt();
        // A byte counts as true only when it is exactly 1, which matches the 1 or 0 that
        // writeToParcel writes.
        isDownload = in.readByte() == 1;
        isCompleted = in.readByte() == 1;
        isEncrypted = in.readByte() == 1;
        isDowloading = in.readByte() == 1;
        status = in.readString();
        access = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild Resource objects from a parcel and to
     * make arrays of them.
     */
    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel in) {
            return new Resource(in);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null string is allowed here; the Parcel constructor's readString gives it back as
        // null.
        dest.writeString(id);
        dest.writeString(lessonId);
        dest.writeString(resourceTypeID);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(learnObjectRefID);
        dest.writeString(type);
        dest.writeInt(sortOrder);
        dest.writeByte((byte) (isDownload ? 1 : 0));
        dest.writeByte((byte) (isCompleted ? 1 : 0));
        dest.writeByte((byte) (isEncrypted ? 1 : 0));
        dest.writeByte((byte) (isDowloading ? 1 : 0));
        dest.writeString(status);
        dest.writeString(access);
    }

    /**
     * Reads the homework type reply, e.g. <HWType><Types>Picture,Audio</Types><MaxCount>3</MaxCount></HWType>,
     * into {allowed media types, most files}; each is "" when missing.
     */
    public String[] getUploadedTypes(String response) {
        // Both slots start as empty strings, so a missing tag or a failed parse leaves "" rather
        // than null.
        String[] typeAndMax = {"", ""};
        try {
            // Parses the whole reply from an in-memory string. A reply that is not well-formed XML
            // throws here and lands in the catch below.
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(response))).getDocumentElement();
            // The search covers every depth under the root element, and only the first match of
            // each tag is read, so a second <Types> element is ignored.
            NodeList types = root.getElementsByTagName("Types");
            NodeList max = root.getElementsByTagName("MaxCount");
            if (types.getLength() > 0) {
                // Example: <Types> Picture,Audio </Types> stores "Picture,Audio". The surrounding
                // whitespace is trimmed, and the comma list stays one string for the caller to
                // split.
                typeAndMax[0] = types.item(0).getTextContent().trim();
            }
            if (max.getLength() > 0) {
                // The count stays text, so a reply of <MaxCount>3</MaxCount> gives "3", and the
                // caller must parse it into a number.
                typeAndMax[1] = max.item(0).getTextContent().trim();
            }
        } catch (Exception e) {
            // an unreadable reply allows no upload
        }
        return typeAndMax;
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

    public String getResourceTypeID() {
        return resourceTypeID;
    }

    public void setResourceTypeID(String resourceTypeID) {
        this.resourceTypeID = resourceTypeID;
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

    public String getLearnObjectRefID() {
        return learnObjectRefID;
    }

    public void setLearnObjectRefID(String learnObjectRefID) {
        this.learnObjectRefID = learnObjectRefID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public void setEncrypted(boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    public boolean isDowloading() {
        return isDowloading;
    }

    public void setIsDowloading(boolean isDowloading) {
        this.isDowloading = isDowloading;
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
}
