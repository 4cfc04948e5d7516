/*
 * Turns lesson XML into Lesson objects with their Resource and Permission lists, keeps them in one
 * shared list, and mirrors them in the SQLite tables lesson, resource and permission.
 * getLessons(String, boolean) clears that list, parses each ObjLesson element, filters it and
 * sorts it newest first. It can then start saveLessons on a background thread, which recreates the
 * three tables, inserts every lesson with its children and notifies OnSavedListener.
 * readLessonOrMpFromDB and getLessonById rebuild lessons from those tables, fetching child rows
 * through readResourceFromDB and readPermissionFromDB on the same helper. Two further methods
 * record lesson and resource viewing durations in tracking tables.
 */
package com.telvivan.wizlearnapp.Objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.telvivan.wizlearnapp.Utility.DataBaseHelper;
import com.telvivan.wizlearnapp.Utility.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Only the lesson list goes through a Parcel. The context, database helper and listener do not, so
 * a parcelled copy can carry data but cannot reach the database.
 */
public class Lessons implements Parcelable {
    private static final String TAG = "Lessons";
    /**
     * One shared result list: XML parsing, database reads and getLessonById all clear or append to
     * this same instance, and the getters hand it out directly, so callers see later changes.
     */
    private ArrayList<Lesson> lessons;
    private Context context;
    /**
     * Singleton built by getInstance; saveResources and savePermissions send their inserts through
     * it.
     */
    private static Lessons lessonsObj;
    private DataBaseHelper dbHelper;
    private OnSavedListener listener;
    /**
     * Zero-padded with the largest field first, so comparing two stored strings character by
     * character gives the same order as comparing the times, which the create_time DESC sorts rely
     * on.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public boolean isRefreshing = false;

    /**
     * Rebuilds instances through the Parcel constructor, as Android's Parcelable protocol
     * requires.
     */
    public static final Creator<Lessons> CREATOR = new Creator<Lessons>() {
        @Override
        public Lessons createFromParcel(Parcel in) {
            return new Lessons(in);
        }

        @Override
        public Lessons[] newArray(int size) {
            return new Lessons[size];
        }
    };

    /**
     * The only constructor that sets up database access; every DB method needs an instance built
     * this way.
     */
    public Lessons(Context context) {
        this.context = context;
        if (lessons == null)
            lessons = new ArrayList<>();
        dbHelper = new DataBaseHelper(context);
    }

    /**
     * Reads back the single list written by writeToParcel, resolving Lesson objects with this
     * class's loader. context and dbHelper stay null.
     */
    public Lessons(Parcel in) {
        if (lessons == null)
            lessons = new ArrayList<>();
        in.readList(lessons, getClass().getClassLoader());
    }

    /**
     * Lazy and unsynchronised: the first context passed is kept, and later ones are ignored.
     */
    public static Lessons getInstance(Context context) {
        if (lessonsObj == null) {
            lessonsObj = new Lessons(context);
        }
        return lessonsObj;
    }

    public OnSavedListener getListener() {
        return listener;
    }

    public void setListener(OnSavedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list, not a copy; the save thread iterates it through this getter.
     */
    public ArrayList<Lesson> getLessons() {
        return lessons;
    }

    /**
     * Replaces the shared list; later parses and reads clear and refill whichever list was set
     * here.
     */
    public void setLessons(ArrayList<Lesson> lessons) {
        this.lessons = lessons;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.lessons);
    }

    /**
     * Returns null for blank input without touching the list. Otherwise the shared list is emptied
     * first, so when parsing stops early the caller gets the lessons parsed before that point.
     */
    public ArrayList<Lesson> getLessons(String str, boolean save) {
        if (Utils.isBlank(str))
            return null;
        try {
            lessons.clear();
            // loadXml returns null on a parse error; getElementsByTagName on null then throws
            // NullPointerException, caught below, so bad XML yields an empty list and no save.
            NodeList nodeList = loadXml(str).getElementsByTagName("ObjLesson");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element) nodeList.item(i);
                // Adds the parsed lesson to the shared list only when it passes the mode and
                // permission filter.
                getLessons(element);
            }
            // Newest first: the inner comparator orders by dateTime ascending and reverseOrder
            // flips it, so a lesson created later sorts ahead of an earlier one. If comparing
            // throws, for example on a null dateTime, -1 is returned, so that pair's order then
            // depends on argument order rather than on dates.
            Collections.sort(lessons, Collections.reverseOrder(new Comparator<Lesson>() {
                @Override
                public int compare(Lesson lhs, Lesson rhs) {
                    try {
                        return lhs.getDateTime().compareTo(rhs.getDateTime());
                    } catch (Exception e) {
                        return -1;
                    }
                }
            }));
            // The save is asynchronous: the list is returned before the write finishes, and the
            // save thread reads this same list.
            if (save)
                saveLessons();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return lessons;
    }

    public void getLessons(Element element) {
        // LessonID, Title, CreatorPUID, CreatorName, CreateDate, LessonMode, Objective and
        // Estimated_Duration are required: a missing one makes item(0) null and throws
        // NullPointerException, ending the whole parse in the caller. getElementsByTagName
        // searches all descendants and the first match in document order is taken.
        Lesson lesson = new Lesson();
        lesson.setLessonId(element.getElementsByTagName("LessonID").item(0).getTextContent());
        lesson.setTitle(element.getElementsByTagName("Title").item(0).getTextContent());
        if (element.getElementsByTagName("Description").item(0) != null)
            lesson.setDescription(element.getElementsByTagName("Description").item(0).getTextContent());
        lesson.setCreatorPUID(element.getElementsByTagName("CreatorPUID").item(0).getTextContent());
        lesson.setCreatorName(element.getElementsByTagName("CreatorName").item(0).getTextContent());
        lesson.setDateTime(Utils.convertISODate2Nor(element.getElementsByTagName("CreateDate").item(0).getTextContent()));
        // Lower-cased so the equalsIgnoreCase filter below and the exact "mode = ?" query in
        // readLessonOrMpFromDB see the same value.
        lesson.setLessonMode(element.getElementsByTagName("LessonMode").item(0).getTextContent().toLowerCase());
        lesson.setObjective(element.getElementsByTagName("Objective").item(0).getTextContent().toLowerCase());
        lesson.setDuration(Integer.parseInt(element.getElementsByTagName("Estimated_Duration").item(0).getTextContent()));
        // Resources must be present as an element, because getResList reads item(0) without a null
        // check.
        lesson.setResources(getResList(element.getElementsByTagName("Resources")));
        // The filter below reads only the first permission. A lesson that is not a mobile project
        // and has no Permissions child element is not kept.
        lesson.setPermissions(getPermList(element.getElementsByTagName("Permissions")));
        // win7 projects are skipped; mobile projects are always kept, other lessons only with permission 1
        if (!lesson.getLessonMode().equalsIgnoreCase("win7project"))
            if (lesson.getLessonMode().equalsIgnoreCase("mobileproject") || (lesson.getPermissions() != null
                    && lesson.getPermissions().size() > 0 && lesson.getPermissions().get(0).getPermissionNum() == 1))
                lessons.add(lesson);
    }

    /**
     * Only the first node in the list is read. The result list is created when that node has any
     * child node, whitespace text included, so an empty element gives null. Non-element children
     * are skipped: three resource elements separated by line breaks make seven child nodes, of
     * which three are parsed.
     */
    public ArrayList<Resource> getResList(NodeList nodeList) {
        ArrayList<Resource> resources = null;
        int size = nodeList.item(0).getChildNodes().getLength();
        if (size > 0)
            resources = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (nodeList.item(0).getChildNodes().item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) nodeList.item(0).getChildNodes().item(i);
                resources.add(getRes(element));
            }
        }
        return resources;
    }

    /**
     * Every field is optional, and absent tags leave the Resource default. The descendant search
     * means a nested element with a matching name would also be read.
     */
    private Resource getRes(Element element) {
        Resource resource = new Resource();

        if (element.getElementsByTagName("ID").item(0) != null)
            resource.setId(element.getElementsByTagName("ID").item(0).getTextContent());
        if (element.getElementsByTagName("LessonID").item(0) != null)
            resource.setLessonId(element.getElementsByTagName("LessonID").item(0).getTextContent());
        if (element.getElementsByTagName("ResourceTypeID").item(0) != null)
            resource.setResourceTypeID(element.getElementsByTagName("ResourceTypeID").item(0).getTextContent());
        if (element.getElementsByTagName("Title").item(0) != null)
            resource.setTitle(element.getElementsByTagName("Title").item(0).getTextContent());
        if (element.getElementsByTagName("Description").item(0) != null)
            resource.setDescription(element.getElementsByTagName("Description").item(0).getTextContent());
        if (element.getElementsByTagName("URL").item(0) != null) {
            // Trimmed before it decides the download flag, so whitespace around the URL in the XML
            // does not reach Utils.isDownloadResource or the stored url.
            resource.setUrl(element.getElementsByTagName("URL").item(0).getTextContent().trim());
            resource.setDownload(Utils.isDownloadResource(resource.getUrl()));
        }
        if (element.getElementsByTagName("LearnObjectRefID").item(0) != null)
            resource.setLearnObjectRefID(element.getElementsByTagName("LearnObjectRefID").item(0).getTextContent());
        if (element.getElementsByTagName("ResourceTypeName").item(0) != null)
            resource.setType(element.getElementsByTagName("ResourceTypeName").item(0).getTextContent());
        if (element.getElementsByTagName("SortOrder").item(0) != null)
            resource.setSortOrder(Integer.parseInt(element.getElementsByTagName("SortOrder").item(0).getTextContent()));
        // For downloadable resources, completed reflects whether a local file named from the URL
        // already exists; it is computed here, not read from the XML.
        if (resource.isDownload())
            resource.setCompleted(Utils.isFileExist(Utils.getFilename(resource.getUrl())));
        return resource;
    }

    /**
     * Same shape as getResList: first node only, null when it has no children. The filter in
     * getLessons reads get(0), the first element child in document order.
     */
    public ArrayList<Permission> getPermList(NodeList nodeList) {
        ArrayList<Permission> permissions = null;
        int size = nodeList.item(0).getChildNodes().getLength();
        if (size > 0)
            permissions = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (nodeList.item(0).getChildNodes().item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) nodeList.item(0).getChildNodes().item(i);
                permissions.add(getPerm(element));
            }
        }
        return permissions;
    }

    /**
     * Permission is parsed as an int; the value 1 is what the lesson filter and the non-mobile
     * database query both look for.
     */
    private Permission getPerm(Element element) {
        Permission permission = new Permission();

        if (element.getElementsByTagName("ID").item(0) != null)
            permission.setId(element.getElementsByTagName("ID").item(0).getTextContent());
        if (element.getElementsByTagName("LessonID").item(0) != null)
            permission.setLessonId(element.getElementsByTagName("LessonID").item(0).getTextContent());
        if (element.getElementsByTagName("UserType").item(0) != null)
            permission.setUserType(element.getElementsByTagName("UserType").item(0).getTextContent());
        if (element.getElementsByTagName("Permission").item(0) != null)
            permission.setPermissionNum(Integer.parseInt(element.getElementsByTagName("Permission").item(0).getTextContent()));
        if (element.getElementsByTagName("StartDateTime").item(0) != null)
            permission.setStartDateTime(element.getElementsByTagName("StartDateTime").item(0).getTextContent());
        if (element.getElementsByTagName("EndDateTime").item(0) != null)
            permission.setEndDateTime(element.getElementsByTagName("EndDateTime").item(0).getTextContent());
        return permission;
    }

    /**
     * Returns null instead of throwing for malformed XML, I/O errors, configuration failures or a
     * null string, so callers must treat null as a failed parse.
     */
    private Document loadXml(String xmlString) {
        Document document = null;
        try {
            InputSource is = new InputSource(new StringReader(xmlString));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Makes the parser reject documents containing a DOCTYPE declaration when it
                // supports this feature; otherwise parsing goes on without the setting.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // parser does not support this feature
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(is);
        } catch (SAXException | IOException | ParserConfigurationException | NullPointerException e) {
        }
        return document;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Inserts one lesson, its resources and its permissions on a new thread without clearing the
     * tables, so it adds to stored data rather than replacing it. The caller returns at once, and
     * the listener is not notified.
     */
    public void saveLesson(final Lesson lesson) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                saveLesson2DB(lesson, db);
                saveResources(lesson.getResources(), db);
                savePermissions(lesson.getPermissions(), db);
                if (db.isOpen())
                    db.close();
            }
        })).start();
    }

    /**
     * When the list is non-empty, the three tables are recreated and then every lesson is
     * inserted, so the database ends up matching the current list; an empty list leaves stored
     * data untouched. The listener is notified on this worker thread whether the save succeeded,
     * failed or was skipped.
     */
    private void saveLessons() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (lessons.size() > 0)
                    try {
                        // Recreating first means lessons absent from the new list do not remain in
                        // the tables.
                        dropLessonTable();
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        for (int i = 0; i < getLessons().size(); i++) {
                            saveLesson2DB(getLessons().get(i), db);
                            saveResources(getLessons().get(i).getResources(), db);
                            savePermissions(getLessons().get(i).getPermissions(), db);
                        }
                        if (db.isOpen())
                            db.close();
                    } catch (SQLiteException e) {
                        Log.v(TAG, "Error ---> " + e.toString());
                    }
                if (listener != null)
                    listener.enableRefresh();
            }
        })).start();
    }

    private void saveResources(List<Resource> resources, SQLiteDatabase db) {
        // Both child-saving methods lock this object, so save threads on the same instance insert
        // resource and permission batches one at a time; lesson rows are not under the lock.
        synchronized (this) {
            if (resources != null && resources.size() > 0)
                 for (Resource resource : resources)
                    getInstance(context).saveResource2DB(resource, db);
        }
    }

    private void savePermissions(List<Permission> permissions, SQLiteDatabase db) {
        synchronized (this) {
            if (permissions != null && permissions.size() > 0)
                for (Permission permission : permissions)
                    getInstance(context).savePermission2DB(permission, db);
        }
    }

    /**
     * The lesson id must be numeric, or Integer.parseInt throws NumberFormatException before the
     * insert; create_time is written with the dateFormat pattern.
     */
    public void saveLesson2DB(Lesson lesson, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("id", Integer.parseInt(lesson.getLessonId()));
        values.put("title", lesson.getTitle());
        values.put("description", lesson.getDescription());
        values.put("creator", lesson.getCreatorName());
        values.put("creator_puid", lesson.getCreatorPUID());
        values.put("create_time", dateFormat.format(lesson.getDateTime()));
        values.put("mode", lesson.getLessonMode());
        values.put("objective", lesson.getObjective());
        values.put("duration", lesson.getDuration());

        try {
            // A closed database makes this a silent no-op.
            if (!db.isOpen())
                return;
            // SQLiteDatabase.insert reports most failures by returning -1 rather than throwing,
            // and that result is not checked.
            db.insert("lesson", null, values);
        } catch (SQLiteConstraintException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } catch (SQLiteException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        }
    }

    /**
     * id and lesson_id are parsed to int, so a resource whose ID or LessonID was left unset by
     * getRes throws NumberFormatException here. The isEncrypted column is not written by this
     * method.
     */
    public void saveResource2DB(Resource resource, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("id", Integer.parseInt(resource.getId()));
        values.put("title", resource.getTitle());
        values.put("description", resource.getDescription());
        values.put("url", resource.getUrl());
        values.put("resource_type_id", resource.getResourceTypeID());
        values.put("learn_object_ref_id", resource.getLearnObjectRefID());
        values.put("lesson_id", Integer.parseInt(resource.getLessonId()));
        // ContentValues stores the boolean as 1 or 0; readResourceFromDB compares the stored int
        // with 1.
        values.put("is_download", resource.isDownload());
        values.put("type", resource.getType());
        values.put("sort_Order", resource.getSortOrder());

        try {
            if (!db.isOpen())
                return;
            db.insert("resource", null, values);
        } catch (SQLiteConstraintException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } catch (SQLiteException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        }
    }

    /**
     * The permission number is stored as an int; the non-mobile query in readLessonOrMpFromDB
     * selects lessons that have a permission row equal to 1.
     */
    public void savePermission2DB(Permission permission, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("id", Integer.parseInt(permission.getId()));
        values.put("user_type", permission.getUserType());
        values.put("permission", permission.getPermissionNum());
        values.put("start_date", permission.getStartDateTime());
        values.put("end_date", permission.getEndDateTime());
        values.put("lesson_id", Integer.parseInt(permission.getLessonId()));

        try {
            db.insert("permission", null, values);
        } catch (SQLiteConstraintException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } catch (SQLiteException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        }
    }

    /**
     * Clears the shared list and refills it from the lesson table, newest create_time first. isMp
     * true selects mode exactly "mobileproject". False selects lessons whose mode does not contain
     * it and that have any permission row equal to 1, where the XML filter checks only the first
     * permission.
     */
    public ArrayList<Lesson> readLessonOrMpFromDB(boolean isMp) {
        Cursor cursor;
        if (lessons != null)
            lessons.clear();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            if (isMp)
                cursor = db.query("lesson", null, "mode = ?", new String[]{"mobileproject"}, null, null, "create_time DESC");
            else
                cursor = db.rawQuery("select * from lesson WHERE mode not like '%mobileproject%' AND id in (select lesson_id from permission where permission == 1) order by create_time desc", null);
            // No rows: the cursor and database are closed, and the emptied list is returned.
            if (!cursor.moveToFirst()) {
                if (!cursor.isClosed())
                    cursor.close();
                if (db.isOpen())
                    db.close();
            } else {
                while (!cursor.isAfterLast()) {
                    Lesson lesson = new Lesson();
                    lesson.setLessonId(cursor.getInt(cursor.getColumnIndexOrThrow("id")) + "");
                    lesson.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    lesson.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                    lesson.setCreatorName(cursor.getString(cursor.getColumnIndexOrThrow("creator")));
                    lesson.setCreatorPUID(cursor.getString(cursor.getColumnIndexOrThrow("creator_puid")));
                    lesson.setLessonMode(cursor.getString(cursor.getColumnIndexOrThrow("mode")));
                    lesson.setObjective(cursor.getString(cursor.getColumnIndexOrThrow("objective")));
                    lesson.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
                    // Two nested queries per lesson; they get the helper's database alongside this
                    // cursor, which is why only this method closes it, after the loop.
                    lesson.setResources(readResourceFromDB(Integer.parseInt(lesson.getLessonId())));
                    lesson.setPermissions(readPermissionFromDB(Integer.parseInt(lesson.getLessonId())));
                    lessons.add(lesson);
                    cursor.moveToNext();
                }
                if (!cursor.isClosed())
                    cursor.close();
                if (db.isOpen())
                    db.close();
            }
        } catch (SQLiteException e) {
            // On SQLiteException the list holds the lessons read before the error.
            Log.v(TAG, e.toString());
        }
        return lessons;
    }

    /**
     * Returns the lesson from the last row matching id, or null when none match. Each matching
     * lesson is also appended to the shared lessons list, so repeated calls make that list grow.
     */
    public Lesson getLessonById(String id) {
        Lesson lesson = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("lesson", null, "id = ?", new String[]{id}, null, null, null);
        if (cursor == null)
            return null;
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                lesson = new Lesson();
                lesson.setLessonId(cursor.getInt(cursor.getColumnIndexOrThrow("id")) + "");
                lesson.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                lesson.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                lesson.setCreatorName(cursor.getString(cursor.getColumnIndexOrThrow("creator")));
                lesson.setCreatorPUID(cursor.getString(cursor.getColumnIndexOrThrow("creator_puid")));
                lesson.setLessonMode(cursor.getString(cursor.getColumnIndexOrThrow("mode")));
                lesson.setObjective(cursor.getString(cursor.getColumnIndexOrThrow("objective")));
                lesson.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
                lesson.setResources(readResourceFromDB(Integer.parseInt(lesson.getLessonId())));
                lesson.setPermissions(readPermissionFromDB(Integer.parseInt(lesson.getLessonId())));
                lessons.add(lesson);
                cursor.moveToNext();
            }
        }
        cursor.close();
        if (db.isOpen())
            db.close();
        return lesson;
    }

    /**
     * Ordered by sort_Order. No rows gives an empty list, never null. The database stays open for
     * the caller that is reading lessons with it, which closes it.
     */
    public ArrayList<Resource> readResourceFromDB(int lessonId) {
        ArrayList<Resource> resources = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            Cursor cursor = db.query("resource", null, "lesson_id = ?", new String[]{lessonId + ""}, null, null, "sort_Order");
            if (!cursor.moveToFirst()) {
                if (!cursor.isClosed())
                    cursor.close();
            } else {
                while (!cursor.isAfterLast()) {
                    Resource resource = new Resource();
                    resource.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                    resource.setLessonId(cursor.getInt(cursor.getColumnIndexOrThrow("lesson_id")) + "");
                    resource.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    resource.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                    resource.setResourceTypeID(cursor.getString(cursor.getColumnIndexOrThrow("resource_type_id")));
                    resource.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                    resource.setLearnObjectRefID(cursor.getString(cursor.getColumnIndexOrThrow("learn_object_ref_id")));
                    resource.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                    resource.setDownload(cursor.getInt(cursor.getColumnIndexOrThrow("is_download")) == 1);
                    // isEncrypted is set only through updateEncrptedStatus. getColumnIndexOrThrow
                    // throws IllegalArgumentException if the column is missing, and the
                    // SQLiteException catch does not handle that.
                    resource.setEncrypted(cursor.getInt(cursor.getColumnIndexOrThrow("isEncrypted")) == 1);
                    resource.setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("sort_Order")));
                    if (resource.isDownload())
                        resource.setCompleted(Utils.isFileExist(Utils.getFilename(resource.getUrl())));
                    resources.add(resource);
                    cursor.moveToNext();
                }
                if (!cursor.isClosed())
                    cursor.close();
            }
        } catch (SQLiteException e) {
            Log.v(TAG, e.toString());
        }
        return resources;
    }

    /**
     * Unlike readResourceFromDB, this returns null, not an empty list, when the lesson has no
     * permission rows. It also leaves the database open for its caller.
     */
    public ArrayList<Permission> readPermissionFromDB(int lessonId) {
        ArrayList<Permission> permissions = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            // No ORDER BY, so row order is whatever SQLite returns, and get(0) need not be the
            // permission that came first in the XML.
            Cursor cursor = db.query("permission", null, "lesson_id = ?", new String[]{lessonId + ""}, null, null, null);
            if (!cursor.moveToFirst()) {
                if (!cursor.isClosed())
                    cursor.close();
            } else {
                permissions = new ArrayList<Permission>();
                while (!cursor.isAfterLast()) {
                    Permission permission = new Permission();
                    permission.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                    permission.setLessonId(cursor.getInt(cursor.getColumnIndexOrThrow("lesson_id")) + "");
                    permission.setUserType(cursor.getString(cursor.getColumnIndexOrThrow("user_type")));
                    permission.setPermissionNum(cursor.getInt(cursor.getColumnIndexOrThrow("permission")));
                    permission.setStartDateTime(cursor.getString(cursor.getColumnIndexOrThrow("start_date")));
                    permission.setEndDateTime(cursor.getString(cursor.getColumnIndexOrThrow("end_date")));
                    permissions.add(permission);
                    cursor.moveToNext();
                }
                if (!cursor.isClosed())
                    cursor.close();
            }
        } catch (SQLiteException e) {
            Log.v(TAG, e.toString());
        } catch (IllegalStateException e) {
            Log.v(TAG, e.toString());
        }
        return permissions;
    }

    /**
     * Sets isEncrypted on the resource row with this id and closes the database; zero matching
     * rows is not treated as an error.
     */
    public void updateEncrptedStatus(boolean isEncrypted, String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("isEncrypted", isEncrypted);
        db.update("resource", contentValues, "id=?", new String[]{id});
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * saveLessons calls this before reinserting. lesson_track and resource_track are not
     * recreated, so recorded durations survive a refresh.
     */
    public void dropLessonTable() {
        dbHelper.reCreateTable("lesson");
        dbHelper.reCreateTable("resource");
        dbHelper.reCreateTable("permission");
    }

    /**
     * Called by saveLessons from its worker thread after every run, so an implementation that
     * updates views must switch to Android's main thread itself.
     */
    public interface OnSavedListener {
        void enableRefresh();
    }

    /**
     * Inserts one lesson_track row through a new DataBaseHelper. The finally block closes the
     * database on every path, including the early return when it is not open.
     */
    public void saveLessonDuration(LessonTrack lessonTrack) {
        DataBaseHelper dbHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("lesson_id", Integer.valueOf(lessonTrack.getLessonId()));
        values.put("date_time", lessonTrack.getDateTime());
        values.put("duration", Integer.valueOf(lessonTrack.getDuration()));

        try {
            if (!db.isOpen())
                return;
            db.insert("lesson_track", null, values);
        } catch (SQLiteConstraintException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } catch (SQLiteException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Same pattern as saveLessonDuration, for resource_track, with resource_id added; each call
     * tries to insert one new row.
     */
    public void saveLessonResDuration(ResTrack resTrack) {
        DataBaseHelper dbHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("lesson_id", Integer.valueOf(resTrack.getLessonId()));
        values.put("resource_id", Integer.valueOf(resTrack.getResourceId()));
        values.put("date_time", resTrack.getDateTime());
        values.put("duration", Integer.valueOf(resTrack.getDuration()));

        try {
            if (!db.isOpen())
                return;
            db.insert("resource_track", null, values);
        } catch (SQLiteConstraintException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } catch (SQLiteException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } finally {
            if (db != null)
                db.close();
        }
    }
}
