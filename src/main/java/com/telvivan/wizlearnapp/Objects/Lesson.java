/*
 * Holds a lesson's metadata together with its Resource and Permission lists, and supports
 * parceling and ordering by date. getResStatus parses an XML reply through loadXml and passes each
 * ObjLNResourceStatus element to getStatuses. getStatuses copies Status and PrerquisitiesStatus
 * into every resource whose id matches ResourceID without regard to case. The resources list must
 * be set before a status update runs, because getStatuses iterates getResources() directly.
 * compareTo sorts lessons oldest first by dateTime.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Lesson implements Parcelable,Comparable<Lesson> {
    private String lessonId;
    private String title;
    private String description;
    private String creatorName;
    private String creatorPUID;
    private String lessonMode;
    private String objective;
    private int duration;
    private boolean isPreview;
    private Date dateTime;
    private ArrayList<Resource> resources;
    private ArrayList<Permission> permissions;
    /**
     * Written by getStatuses to hold the last ResourceID it read. It is not parceled, so a rebuilt
     * Lesson has it as null.
     */
    private String resourceID;

    public Lesson() {
    }

    /**
     * The read order must match writeToParcel. The class loader passed to readList is what lets
     * the Resource and Permission elements be instantiated.
     */
    public Lesson(Parcel in) {
        lessonId = in.readString();
        title = in.readString();
        description = in.readString();
        creatorName = in.readString();
        creatorPUID = in.readString();
        lessonMode = in.readString();
        objective = in.readString();
        duration = in.readInt();
        isPreview = in.readByte() == 1;
        dateTime = (Date) in.readSerializable();
        // Each list is created empty before readList, because readList adds into the list it is
        // given and does not return a new one.
        resources = new ArrayList<Resource>();
        in.readList(resources, getClass().getClassLoader());
        permissions = new ArrayList<Permission>();
        in.readList(permissions, getClass().getClassLoader());
    }

    public static final Creator<Lesson> CREATOR = new Creator<Lesson>() {
        @Override
        public Lesson createFromParcel(Parcel in) {
            return new Lesson(in);
        }

        @Override
        public Lesson[] newArray(int size) {
            return new Lesson[size];
        }
    };

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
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

    public String getLessonMode() {
        return lessonMode;
    }

    public void setLessonMode(String lessonMode) {
        this.lessonMode = lessonMode;
    }

    public String getObjective() {
        return objective;
    }

    public void setObjective(String objective) {
        this.objective = objective;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public void setPreview(boolean preview) {
        isPreview = preview;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public ArrayList<Resource> getResources() {
        return resources;
    }

    public void setResources(ArrayList<Resource> resources) {
        this.resources = resources;
    }

    public ArrayList<Permission> getPermissions() {
        return permissions;
    }

    public void setPermissions(ArrayList<Permission> permissions) {
        this.permissions = permissions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lessonId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(creatorName);
        dest.writeString(creatorPUID);
        dest.writeString(lessonMode);
        dest.writeString(objective);
        dest.writeInt(duration);
        dest.writeByte((byte) (isPreview ? 1 : 0));
        dest.writeSerializable(dateTime);
        // writeList needs every element in resources and permissions to be a type that Parcel can
        // write.
        dest.writeList(resources);
        dest.writeList(permissions);
    }


    /**
     * Parses sResource and applies every ObjLNResourceStatus element to the matching resources.
     * A reply that is not well-formed XML changes nothing.
     */
    public void getResStatus(String sResource) {
        // loadXml returns null on any parse or configuration failure, so bad input ends the method
        // early.
        Document domXml = loadXml(sResource);
        if (domXml == null)
            return;
        // getElementsByTagName finds matching elements at any depth, in document order.
        NodeList nList = domXml.getElementsByTagName("ObjLNResourceStatus");
        for (int i = 0; i < nList.getLength(); i++) {
            Element eElement = (Element) nList.item(i);
            getStatuses(eElement);
        }
    }

    public void getStatuses(Element eElement) {
        // Each status element must contain ResourceID, Status and PrerquisitiesStatus children,
        // because item(0) is null when a tag is absent. Only the first ResourceID is used.
        resourceID = eElement.getElementsByTagName("ResourceID").item(0).getTextContent();
        ArrayList<Resource> lst = getResources();
        // Updates every matching resource, not just the first one. For example, a ResourceID of
        // "ab12" updates both "AB12" and "ab12" if both are present.
        for (Resource res : lst) {
            if (res.getId().equalsIgnoreCase(resourceID)) {
                // Status and access values are read only when a resource matches, so a status for
                // an unknown id is ignored.
                String status = eElement.getElementsByTagName("Status").item(0).getTextContent();
                String access = eElement.getElementsByTagName("PrerquisitiesStatus").item(0).getTextContent();
                res.setStatus(status);
                res.setAccess(access);
            }
        }
    }

    /**
     * Returns the parsed DOM, or null when parsing fails.
     */
    private Document loadXml(String xml) {
        Document d = null;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Never resolve external entities
            db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            // The string is wrapped in a character reader, so the parser reads characters directly
            // and never has to detect an encoding from bytes.
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            d = db.parse(is);
        } catch (SAXException | IOException | ParserConfigurationException ee) {
            return null;
        }
        return d;
    }

    @Override
    public int compareTo(Lesson o) {
        // When either lesson has no date, they compare as equal. Otherwise the dates compare
        // ascending, so an earlier dateTime sorts first.
        if(this.getDateTime() == null || o.getDateTime() == null) {
            return 0;
        }
        return this.getDateTime().compareTo(o.getDateTime());
    }
}
