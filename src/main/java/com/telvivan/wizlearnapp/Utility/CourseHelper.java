/*
 * Turns course XML from an API response into Course objects, each holding its Section list, and
 * each Section holding its SectionResource list, all kept in one shared in-memory list.
 * getCourses(String) parses the document, sorts newest first, and hands off to saveCourses.
 * saveCourses resets the course, section and section_res tables on a background thread, inserts
 * every course with its children, then calls the listener. readCourseFromDB rebuilds the same list
 * from those tables, querying sections by course id and resources by section id.
 * getCourseResStatus merges per-resource status from a second response into an already built
 * Section.
 */
package com.telvivan.wizlearnapp.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.telvivan.wizlearnapp.Objects.Course;
import com.telvivan.wizlearnapp.Objects.Section;
import com.telvivan.wizlearnapp.Objects.SectionResource;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CourseHelper {

    private static final String TAG = "CourseHelper";

    /**
     * enableRefresh is called from the worker thread that saveCourses starts, after all inserts
     * finish, and only when there was at least one course to save.
     */
    public interface CourseListener {
        // This is for maintaining communication with UI Thread
        public void enableRefresh();
    }

    /**
     * Built by the first getInstance call and returned unchanged afterwards, whatever Context
     * later calls pass.
     */
    private static CourseHelper helper;
    /**
     * May be null; saveCourses checks before calling it.
     */
    private CourseHelper.CourseListener listener;
    private DataBaseHelper dbHelper;

    /**
     * Cleared and refilled in place by getCourses(String) and readCourseFromDB, so a reference
     * either of them returned sees later refills unless setCourses swaps in another list.
     */
    private ArrayList<Course> courses;

    /**
     * Holds the ResourceID most recently read by getStatuses.
     */
    private String resourceID;

    public static CourseHelper getInstance(Context context) {
        if (helper == null) {
            helper = new CourseHelper(context);
        }

        return helper;
    }

    /**
     * Creates the empty list and the DataBaseHelper that every read and write below goes through.
     */
    public CourseHelper(Context context) {
        if (courses == null) {
            courses = new ArrayList<Course>();
        }

        dbHelper = new DataBaseHelper(context);
    }

    public CourseListener getListener() {
        return listener;
    }

    public void setListener(CourseListener listener) {
        this.listener = listener;
    }

    public ArrayList<Course> getCourses() {
        return courses;
    }

    public void setCourses(ArrayList<Course> courses) {
        this.courses = courses;
    }

    /**
     * Generate course list from XML
     *
     * @param xml API response
     * @return Course list
     */
    public ArrayList<Course> getCourses(String xml) {

        try {
            // Clearing first drops the previous courses even when this parse fails; in that case
            // loadXml returns null, getElementsByTagName throws, and the catch below returns null
            // with the list left empty.
            courses.clear();

            // getElementsByTagName searches the whole document, so each ObjCRCourse element at any
            // depth becomes one Course, appended by getCourses(Element).
            NodeList nodeList = loadXml(xml).getElementsByTagName("ObjCRCourse");
            for (int i = 0; i < nodeList.getLength(); i++) {
                this.getCourses((Element) nodeList.item(i));
            }

            // reverseOrder flips the ascending date comparison so the newest course comes first,
            // the same order readCourseFromDB gets from date_time DESC; a missing date makes
            // compareTo throw, and the comparator then answers -1 instead.
            Collections.sort(courses, Collections.reverseOrder(new Comparator<Course>() {
                @Override
                public int compare(Course one, Course two) {
                    try {
                        return one.getDateTime().compareTo(two.getDateTime());
                    } catch (Exception e) {
                        return -1;
                    }
                }
            }));

        } catch (NullPointerException e) {
            // Also reached when a required tag is missing in any course element, since item(0) is
            // then null; saving is skipped, so the tables keep what they held before.
            return null;
        }

        // The save runs on its own thread, so the list is returned before any row is written.
        saveCourses();

        return courses;
    }

    private void saveCourses() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // An empty list writes nothing: the tables keep their old rows and the listener is
                // not called.
                if (courses.size() > 0) {
                    try {
                        // The tables are reset before inserting so rows from an earlier refresh
                        // can't remain; an SQLiteException here is ignored and inserting goes on.
                        dropCourseTable();
                    } catch (SQLiteException e) {
                    }

                    // One writable handle serves every insert of this run and is closed once all
                    // courses are written.
                    SQLiteDatabase database = dbHelper.getWritableDatabase();

                    for (int i = 0; i < getCourses().size(); i++) {
                        saveCourse2DB(getCourses().get(i), database);
                        saveSections(getCourses().get(i).getSections(), database);
                    }

                    if (database.isOpen()) {
                        database.close();
                    }

                    if (listener != null) {
                        listener.enableRefresh();
                    }
                }
            }
        }).start();
    }

    /**
     * The course ID must be a decimal integer string, such as "1024"; Integer.parseInt throws for
     * anything else.
     */
    public void saveCourse2DB(Course course, SQLiteDatabase database) {

        ContentValues val = new ContentValues();
        val.put("id", Integer.parseInt(course.getId()));
        val.put("title", course.getTitle());
        val.put("description", course.getDescription());
        val.put("creator_name", course.getCreatorName());
        val.put("creator_puid", course.getCreatorPUID());
        // Stored as milliseconds, so readCourseFromDB's "date_time DESC" gives the newest first.
        val.put("date_time", course.getDateTime().getTime());
        // The Boolean is stored as 1 or 0, which readCourseFromDB turns back into a boolean by
        // comparing with 1.
        val.put("is_preview", course.isPreview());

        try {
            // insert reports most failures, such as a duplicate id, by returning -1 rather than
            // throwing, so that row is skipped; the catches log anything that is thrown.
            database.insert("course", null, val);
        } catch (SQLiteConstraintException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } catch (SQLiteException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        }
    }

    /**
     * A null or empty list writes nothing; each section is written before its own resources.
     */
    private void saveSections(List<Section> sections, SQLiteDatabase database) {
        synchronized (this) {
            if (sections != null) {
                if (sections.size() > 0) {
                    for (int i = 0; i < sections.size(); i++) {

                        // Saving section data to database
                        saveSection2DB(sections.get(i), database);

                        // Saving section resources data to database
                        saveResources(sections.get(i).getResources(), database);
                    }
                }
            }
        }
    }

    /**
     * A null or empty list writes nothing; resources are inserted in list order.
     */
    private void saveResources(List<SectionResource> resources, SQLiteDatabase database) {
        synchronized (this) {
            if (resources != null) {
                if (resources.size() > 0) {
                    for (int i = 0; i < resources.size(); i++) {
                        saveResource2DB(resources.get(i), database);
                    }
                }
            }
        }
    }

    public void saveSection2DB(Section section, SQLiteDatabase database) {
        ContentValues val = new ContentValues();
        val.put("id", Integer.parseInt(section.getId()));
        // course_id ties the row to its course; readSectionFromDB selects on this column.
        val.put("course_id", Integer.parseInt(section.getCourseId()));
        val.put("title", section.getTitle());
        val.put("description", section.getDescription());
        val.put("is_hidden", section.isHidden());

        try {
            database.insert("section", null, val);
        } catch (SQLiteConstraintException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } catch (SQLiteException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        }
    }

    /**
     * Status and access set by getStatuses, and the completed flag, are not stored; completed is
     * worked out again on read from the file check.
     */
    private void saveResource2DB(SectionResource res, SQLiteDatabase database) {

        ContentValues val = new ContentValues();
        val.put("id", Integer.parseInt(res.getId()));
        val.put("section_id", Integer.parseInt(res.getSectionId()));
        val.put("title", res.getTitle());
        val.put("description", res.getDescription());
        val.put("url", res.getUrl());
        val.put("own_type", res.getOwnType());
        val.put("resource_ref_type_id", res.getResRefTypeId());
        val.put("res_type", res.getResType());
        val.put("res_type_name", res.getResTypeName());
        val.put("ref_learn_object", res.isRefToLearnObject());
        val.put("is_hidden", res.isHidden());
        val.put("is_downloaded_file", res.isDownloadedFile());
        val.put("is_encrypted", res.isEncrypted());
        // csec_order is the column readSectionResourceFromDB sorts by, so resources come back in
        // ascending Order.
        val.put("csec_order", res.getOrder());

        try {
            database.insert("section_res", null, val);
        } catch (SQLiteConstraintException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } catch (SQLiteException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        }
    }

    /**
     * Generate course object, and add it to the course list
     *
     * @param toElement element of entry
     */
    public void getCourses(Element toElement) {
        // Every lookup below takes item(0), the first match in document order among all
        // descendants, including those under Sections, so the course's own ID, Title and
        // Description tags must come before its sections.
        Course course = new Course();

        course.setId(toElement.getElementsByTagName("ID").item(0).getTextContent());
        course.setTitle(toElement.getElementsByTagName("Title").item(0).getTextContent());
        course.setDescription(toElement.getElementsByTagName("Description").item(0).getTextContent());
        course.setCreatorPUID(toElement.getElementsByTagName("CreatePUID").item(0).getTextContent());

        // CreatorName is optional; without it the creator name stays unset.
        if (toElement.getElementsByTagName("CreatorName").item(0) != null) {
            course.setCreatorName(toElement.getElementsByTagName("CreatorName").item(0).getTextContent());
        }

        // The CreateDate text goes through Utils.convertISODate2Nor to the Date used for sorting
        // and for the date_time column.
        course.setDateTime(Utils.convertISODate2Nor(toElement.getElementsByTagName("CreateDate").item(0).getTextContent()));
        // Passes every Sections element under this course; getSections reads only the first.
        course.setSections(getSections(toElement.getElementsByTagName("Sections")));

        courses.add(course);

    }

    /**
     * Generate section from list
     *
     * @param sections Section list
     * @return a section ArrayList
     */
    public ArrayList<Section> getSections(NodeList sections) {

        // Returns null, not an empty list, when there is no Sections element or it has no child
        // nodes. Whitespace text nodes count in childCount but fail the node-type check, so a Sections
        // element holding only whitespace yields an empty list. Only the first Sections element
        // under the course is read.
        ArrayList<Section> result = null;

        if (sections != null) {
            if (sections.item(0) != null) {
                int childCount = sections.item(0).getChildNodes().getLength();
                if (childCount > 0) {
                    result = new ArrayList<Section>();
                    // For example a Sections element holding a newline, one Section element and
                    // another newline has three child nodes and yields a list of one section.
                    for (int x = 0; x < childCount; x++) {

                        if (sections.item(0).getChildNodes().item(x).getNodeType() == Node.ELEMENT_NODE) {
                            Element topicElement = (Element) sections.item(0).getChildNodes().item(x);
                            result.add(getSection(topicElement));
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Generate section object from XML
     *
     * @param toElement root element for this section
     * @return A section object
     */
    private Section getSection(Element toElement) {
        // Hidden uses Boolean.parseBoolean, so "true" in any letter case gives true and anything
        // else, "1" included, gives false; ID, CourseID, Title, Description and Hidden are
        // required.
        Section section = new Section();
        section.setId(toElement.getElementsByTagName("ID").item(0).getTextContent());
        section.setCourseId(toElement.getElementsByTagName("CourseID").item(0).getTextContent());
        section.setTitle(toElement.getElementsByTagName("Title").item(0).getTextContent());
        section.setDescription(toElement.getElementsByTagName("Description").item(0).getTextContent());
        section.setHidden(Boolean.parseBoolean(toElement.getElementsByTagName("Hidden").item(0).getTextContent()));
        // Resources may be absent, in which case getResList returns null.
        section.setResources(getResList(toElement.getElementsByTagName("Resources")));
        return section;
    }

    /**
     * Generate resource list from XML
     *
     * @param resList Element list for resource
     * @return Resource list
     */
    public ArrayList<SectionResource> getResList(NodeList resList) {
        // Works like getSections: null when there is no Resources element or it has no child
        // nodes, an empty list when it holds only non-element nodes.
        ArrayList<SectionResource> result = null;
        if (resList != null) {
            if (resList.item(0) != null) {
                int childCount = resList.item(0).getChildNodes().getLength();
                if (childCount > 0) {
                    result = new ArrayList<SectionResource>();
                    for (int x = 0; x < childCount; x++) {

                        if (resList.item(0).getChildNodes().item(x).getNodeType() == Node.ELEMENT_NODE) {
                            Element topicElement = (Element) resList.item(0).getChildNodes().item(x);

                            result.add(getRes(topicElement));
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Generate resource object
     *
     * @param toElement XML element for the resource
     * @return Resource object
     */
    private SectionResource getRes(Element toElement) {

        SectionResource res = new SectionResource();

        // As with courses, item(0) takes the first match among all descendants; ID, SectionID and
        // Title are required.
        res.setId(toElement.getElementsByTagName("ID").item(0).getTextContent());
        res.setSectionId(toElement.getElementsByTagName("SectionID").item(0).getTextContent());
        res.setTitle(toElement.getElementsByTagName("Title").item(0).getTextContent());

        // Description is optional and stays unset when absent.
        if (toElement.getElementsByTagName("Description").item(0) != null) {
            res.setDescription(toElement.getElementsByTagName("Description").item(0).getTextContent());
        }

        // With a URL, Utils.isDownloadResource decides whether the resource counts as a download;
        // without one the URL becomes "" and that flag keeps its default.
        if (toElement.getElementsByTagName("URL").item(0) != null) {
            res.setUrl(toElement.getElementsByTagName("URL").item(0).getTextContent());

            // Check if resource is a download or a streaming one
            res.setDownloadedFile(Utils.isDownloadResource(res.getUrl()));
        } else {
            res.setUrl("");
        }

        // OwnerType, ResourceRefID, ResourceType, ResourceTypeName, RefToLearnObject, Hidden and
        // Order are required; Order must parse as an integer, for example "3".
        res.setOwnType(toElement.getElementsByTagName("OwnerType").item(0).getTextContent());
        res.setResRefTypeId(toElement.getElementsByTagName("ResourceRefID").item(0).getTextContent());
        res.setResType(toElement.getElementsByTagName("ResourceType").item(0).getTextContent());
        res.setResTypeName(toElement.getElementsByTagName("ResourceTypeName").item(0).getTextContent());
        res.setRefToLearnObject(Boolean.parseBoolean(toElement.getElementsByTagName("RefToLearnObject").item(0).getTextContent()));
        res.setHidden(Boolean.parseBoolean(toElement.getElementsByTagName("Hidden").item(0).getTextContent()));
        res.setOrder(Integer.parseInt(toElement.getElementsByTagName("Order").item(0).getTextContent()));

        // If download file exist on device, make it complete
        if (res.isDownloadedFile()) {
            // completed is set only for downloads, from whether the file named in the URL exists
            // on the device.
            res.setCompleted(Utils.isFileExist(Utils.getFilename(res.getUrl())));
        }

        return res;
    }

    /**
     * Load XML from string
     *
     * @param xml XML String
     * @return XML document, or null if it can't be parsed
     */
    private Document loadXml(String xml) {
        // Stays null when parsing fails or xml is null, since StringReader throws
        // NullPointerException for a null string and that is caught too.
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Reject DTDs so no external entities get resolved; ignored where the parser lacks the feature
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            // Entity references are not expanded into their replacement text.
            factory.setExpandEntityReferences(false);
            document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (SAXException | IOException | ParserConfigurationException | NullPointerException e) {
        }
        return document;
    }

    /**
     * Apply resource statuses from an API XML response to the section's resources
     *
     * @param xml API response
     */
    public void getCourseResStatus(String xml, Section section) {
        // If xml can't be parsed, loadXml returns null and this call throws NullPointerException
        // to the caller; each ObjCRResourceStatus element is applied in document order.
        NodeList nodeList = loadXml(xml).getElementsByTagName("ObjCRResourceStatus");

        for (int i = 0; i < nodeList.getLength(); i++) {
            this.getStatuses((Element) nodeList.item(i), section);
        }
    }

    /**
     * Matching is by case-insensitive ID against every resource of the section, so duplicates all
     * get updated and a status with no matching resource changes nothing.
     */
    public void getStatuses(Element toElement, Section section) {
        resourceID = toElement.getElementsByTagName("ResourceID").item(0).getTextContent();

        for (SectionResource sectionResource : section.getResources()) {
            if (sectionResource.getId().equalsIgnoreCase(resourceID)) {
                // Status and PrerquisitiesStatus are required in each status element.
                sectionResource.setStatus("" + toElement.getElementsByTagName("Status").item(0).getTextContent());
                sectionResource.setAccess(toElement.getElementsByTagName("PrerquisitiesStatus").item(0).getTextContent());
            }
        }
    }

    /**
     * Refills the shared list in date_time DESC order, newest first; for each course row the
     * sections and then their resources are read by id, giving the same tree getCourses(String)
     * builds from XML.
     */
    public ArrayList<Course> readCourseFromDB() {
        if (courses != null) {
            courses.clear();
        }

        SQLiteDatabase database = dbHelper.getReadableDatabase();

        try {
            Cursor cursor = database.query("course", null, null, null, null, null, "date_time DESC");
            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    Course course = new Course();
                    // Prefixing "" turns a null id into the string "null".
                    course.setId("" + cursor.getString(cursor.getColumnIndexOrThrow("id")));
                    course.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    course.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                    course.setCreatorName(cursor.getString(cursor.getColumnIndexOrThrow("creator_name")));
                    course.setCreatorPUID(cursor.getString(cursor.getColumnIndexOrThrow("creator_puid")));
                    // Columns stored from booleans read back as true only when they hold 1.
                    course.setPreview((cursor.getInt(cursor.getColumnIndexOrThrow("is_preview")) == 1));
                    course.setDateTime(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date_time"))));
                    // The id string goes back through Integer.parseInt to select sections by
                    // course_id.
                    course.setSections(readSectionFromDB(Integer.parseInt(course.getId())));

                    courses.add(course);
                    cursor.moveToNext();
                }

                // The cursor and database are closed whether rows were found or not.
                if (!cursor.isClosed()) {
                    cursor.close();
                }

                if (database.isOpen()) {
                    database.close();
                }

            } else {
                if (!cursor.isClosed()) {
                    cursor.close();
                }

                if (database.isOpen()) {
                    database.close();
                }
            }
        } catch (SQLiteException e) {
            // On an SQLiteException the list keeps whatever courses were added before it and is
            // still returned.
            Log.v(TAG, "Err: " + e.toString());
        }

        return courses;
    }

    /**
     * Returns null, not an empty list, when the course has no sections.
     */
    private ArrayList<Section> readSectionFromDB(int course_id) {

        ArrayList<Section> sections = null;

        // Create and/or open a database to read from it
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        Cursor cursor = null;

        try {
            // The course id is bound as a "?" argument instead of being joined into the where
            // clause.
            cursor = database.query("section", null, "course_id = ?", new String[]{"" + course_id}, null, null, null);
            if (cursor.moveToFirst()) {
                sections = new ArrayList<>();

                while (!cursor.isAfterLast()) {
                    Section section = new Section();
                    section.setId("" + cursor.getString(cursor.getColumnIndexOrThrow("id")));
                    section.setCourseId(cursor.getString(cursor.getColumnIndexOrThrow("course_id")));
                    section.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    section.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                    section.setHidden((cursor.getInt(cursor.getColumnIndexOrThrow("is_hidden")) == 1));
                    // Each section in turn reads its resources from section_res by its own id.
                    section.setResources(readSectionResourceFromDB(Integer.parseInt(section.getId())));

                    sections.add(section);
                    cursor.moveToNext();
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }

                if (database.isOpen()) {
                    database.close();
                }

            } else {
                if (!cursor.isClosed()) {
                    cursor.close();
                }

                if (database.isOpen()) {
                    database.close();
                }
            }
        } catch (SQLiteException e) {
            Log.v(TAG, "Err: " + e.toString());
        }

        return sections;
    }

    /**
     * Returns null when the section has no resources; otherwise rows come back ordered by
     * csec_order, ascending.
     */
    private List<SectionResource> readSectionResourceFromDB(int section_id) {

        List<SectionResource> resources = null;

        // Create and/or open a database to read from it
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        try {
            Cursor cursor = database.query("section_res", null, "section_id = ?", new String[]{"" + section_id}, null, null, "csec_order", null);
            if (cursor.moveToFirst()) {
                resources = new ArrayList<>();

                while (!cursor.isAfterLast()) {

                    SectionResource resource = new SectionResource();
                    resource.setId("" + cursor.getString(cursor.getColumnIndexOrThrow("id")));
                    resource.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    resource.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                    resource.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                    resource.setOwnType(cursor.getString(cursor.getColumnIndexOrThrow("own_type")));
                    resource.setResRefTypeId(cursor.getString(cursor.getColumnIndexOrThrow("resource_ref_type_id")));
                    resource.setResType(cursor.getString(cursor.getColumnIndexOrThrow("res_type")));
                    resource.setResTypeName(cursor.getString(cursor.getColumnIndexOrThrow("res_type_name")));
                    resource.setRefToLearnObject((cursor.getInt(cursor.getColumnIndexOrThrow("ref_learn_object")) == 1));
                    resource.setHidden((cursor.getInt(cursor.getColumnIndexOrThrow("is_hidden")) == 1));
                    resource.setDownloadedFile((cursor.getInt(cursor.getColumnIndexOrThrow("is_downloaded_file")) == 1));
                    resource.setEncrypted((cursor.getInt(cursor.getColumnIndexOrThrow("is_encrypted")) == 1));
                    resource.setOrder(cursor.getInt(cursor.getColumnIndexOrThrow("csec_order")));

                    // If download file exist on device, make it complete
                    if (resource.isDownloadedFile()) {
                        // As when parsing, completed is set only for downloads, from whether the
                        // file named by the URL exists.
                        resource.setCompleted(Utils.isFileExist(Utils.getFilename(resource.getUrl())));
                    }

                    resources.add(resource);
                    cursor.moveToNext();
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }

                if (database.isOpen()) {
                    database.close();
                }
            } else {
                if (!cursor.isClosed()) {
                    cursor.close();
                }

                if (database.isOpen()) {
                    database.close();
                }
            }
        } catch (SQLiteException e) {
            // On an SQLiteException the list holds whatever resources were read before it, or null
            // if none were.
            Log.v(TAG, "Err: " + e.toString());
        }

        return resources;
    }


    /**
     * saveCourses calls this before inserting; each of the three tables goes through
     * dbHelper.reCreateTable, courses first, then sections, then resources.
     */
    public void dropCourseTable() {
        dbHelper.reCreateTable("course");
        dbHelper.reCreateTable("section");
        dbHelper.reCreateTable("section_res");
    }
}
