/*
 * Defines the SQLite schema for the app's local store as fourteen CREATE TABLE IF NOT EXISTS
 * statements held in instance fields. The database is opened as asknlearn_db.db at version
 * DB_VERSION. The framework calls onCreate on first open and onUpgrade when the stored version
 * differs, and onUpgrade drops every table and reruns onCreate. reCreateTable reuses the same
 * statements to empty one table by name, and isTableExists checks sqlite_master. The consent
 * helper builds its own instance and reaches the shared tables through it.
 */
package com.telvivan.wizlearnapp.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseHelper extends SQLiteOpenHelper {

    static final String TAG = "DataBaseHelper";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open, which wipes and
     * recreates every table below.
     */
    public static final int DB_VERSION = 11;
    /**
     * Each statement below is run by onCreate and looked up by reCreateTable. A new table must be
     * added to onCreate, to onUpgrade's drop list and to reCreateTable's name chain to be handled
     * everywhere.
     */
    String contact  = "create table if not exists contact (id integer primary key autoincrement, username varchar(40), departname varchar(50), email varchar(100), telephone varchar(15), departId varchar(100), photourl text, mobile varchar(15), position varchar(15), office varchar(10)); ";
    String menu = "create table if not exists menu (id integer primary key autoincrement, title varchar(40), key varchar(20), imageId integer); ";

    String lesson = "create table if not exists lesson (id integer primary key, title varchar(200), description text, creator varchar(60), creator_puid varchar(100), create_time datetime, objective text, duration integer, mode varchar(30)); ";

    /**
     * The lesson_id foreign key ties a resource row to a lesson row, and the cascade clause takes
     * effect only when SQLite foreign key enforcement is on for the connection.
     */
    String resource = "create table if not exists resource (id integer primary key, title varchar(200), description text, resource_type_id varchar(10), url text, learn_object_ref_id varchar(10), is_download boolean, isEncrypted boolean, lesson_id integer, sort_Order integer, type varchar(20),  FOREIGN KEY (lesson_id) REFERENCES lesson(id) ON DELETE CASCADE);";

    String permission = "create table if not exists permission (id integer primary key, user_type varchar(20), permission integer, start_date varchar(20), end_date varchar(20), lesson_id integer,  FOREIGN KEY (lesson_id) REFERENCES lesson (id) ON DELETE CASCADE);";

    /**
     * Because name is unique with ON CONFLICT REPLACE, inserting a row whose name already exists
     * deletes the old row and stores the new one instead of failing.
     */
    String resTaken = "create table if not exists resource_taken (id integer primary key, lesson_id integer, resource_id integer, name varchar(100) unique ON CONFLICT REPLACE, type varchar(20), text text, path varchar(255), status boolean);";

    String course = "create table if not exists course (id integer primary key, title varchar(200), description text, creator_name varchar(60), creator_puid varchar(100), date_time datetime, is_preview boolean); ";

    String section = "create table if not exists section (id integer primary key, course_id integer, description text, title varchar(60), is_hidden boolean); ";

    String secRes = "create table if not exists section_res (id integer primary key, section_id integer, title varchar(200), description text, url text, own_type varchar(5), resource_ref_type_id varchar(10), res_type varchar(20), res_type_name varchar(200), ref_learn_object boolean, is_hidden boolean, is_downloaded_file boolean, is_encrypted boolean, csec_order integer); ";

    /**
     * access_count starts at 0 when an insert leaves it out.
     */
    String moduleTracking = "create table if not exists track (id integer primary key, module varchar(30), access_count integer DEFAULT 0); ";

    String lessonTracking = "create table if not exists lesson_track (id integer primary key, lesson_id integer, duration varchar(10), date_time datetime); ";

    String resTracking = "create table if not exists resource_track (id integer primary key, lesson_id integer, resource_id integer, duration varchar(10), date_time datetime); ";

    String oral = "create table if not exists oral_sec (id integer primary key, compare_id integer, file_name varchar(80)); ";

    /**
     * id here is a plain column, not a key, so duplicate ids can be stored; the consent helper
     * skips repeated ids itself before inserting.
     */
    String msgeConsent = "create table if not exists msg_econsent (id integer, title varchar(100), create_date datetime, end_date datetime, create_on datetime, message varchar(250), creator_puid varchar(50), creator_name varchar(100), creator_photourl varchar(250)); ";

    /**
     * Opens the app's default database file at the current schema version.
     */
    public DataBaseHelper(Context context) {
        super(context, "asknlearn_db.db", null, DB_VERSION);
    }

    /**
     * Lets a caller choose another file name, cursor factory or version while keeping the same
     * schema.
     */
    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Runs when the database file has no schema yet. The IF NOT EXISTS clauses make it harmless to
     * run again, which onUpgrade does after dropping.
     */
    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        db.execSQL(contact);
        db.execSQL(menu);
        db.execSQL(lesson);
        db.execSQL(resource);
        db.execSQL(permission);
        db.execSQL(resTaken);
        db.execSQL(course);
        db.execSQL(section);
        db.execSQL(secRes);
        db.execSQL(moduleTracking);
        db.execSQL(lessonTracking);
        db.execSQL(resTracking);
        db.execSQL(oral);
        db.execSQL(msgeConsent);
    }

    /**
     * Ignores both version numbers: every table is dropped whatever the old version was, then
     * recreated empty by onCreate, so going from 10 to 11 loses all stored contacts, lessons,
     * tracking and consents.
     */
    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS contact");
        db.execSQL("DROP TABLE IF EXISTS menu");
        db.execSQL("DROP TABLE IF EXISTS lesson");
        db.execSQL("DROP TABLE IF EXISTS resource");
        db.execSQL("DROP TABLE IF EXISTS permission");
        db.execSQL("DROP TABLE IF EXISTS resource_taken");
        db.execSQL("DROP TABLE IF EXISTS course");
        db.execSQL("DROP TABLE IF EXISTS section");
        db.execSQL("DROP TABLE IF EXISTS section_res");
        db.execSQL("DROP TABLE IF EXISTS track");
        db.execSQL("DROP TABLE IF EXISTS lesson_track");
        db.execSQL("DROP TABLE IF EXISTS resource_track");
        db.execSQL("DROP TABLE IF EXISTS oral_sec");
        db.execSQL("DROP TABLE IF EXISTS msg_econsent");
        // Create tables again
        onCreate(db);
    }

    /**
     * Empties one table by dropping it and rerunning its create statement, holding the helper's
     * monitor so two callers cannot interleave the drop and the create. The handle is closed
     * afterwards, so a caller that needs the database again must fetch a new handle.
     */
    public void reCreateTable(String tName){
        synchronized (this) {
            SQLiteDatabase db = this.getWritableDatabase();
            String dropTable = "DROP TABLE IF EXISTS " + tName + ";";
            String tableData = null;

            // Maps the name to its statement by exact, case-sensitive match; 'msg_econsent'
            // selects msgeConsent.
            if (tName.equals("contact")) {
                tableData = contact;
            } else if (tName.equals("menu")) {
                tableData = menu;
            } else if (tName.equals("lesson")) {
                tableData = lesson;
            } else if (tName.equals("resource")) {
                tableData = resource;
            } else if (tName.equals("permission")) {
                tableData = permission;
            } else if (tName.equals("resource_taken")) {
                tableData = resTaken;
            } else if (tName.equals("course")) {
                tableData = course;
            } else if (tName.equals("section")) {
                tableData = section;
            } else if (tName.equals("section_res")) {
                tableData = secRes;
            } else if (tName.equals("track")) {
                tableData = moduleTracking;
            } else if (tName.equals("lesson_track")) {
                tableData = lessonTracking;
            } else if (tName.equals("resource_track")) {
                tableData = resTracking;
            } else if (tName.equals("oral_sec")) {
                tableData = oral;
            } else if (tName.equals("msg_econsent")) {
                tableData = msgeConsent;
            }

            // The drop must come first: the create statements use IF NOT EXISTS, so creating first
            // would keep the old table and its rows.
            try {
                    db.execSQL(dropTable);
                    db.execSQL(tableData);
            } catch (SQLException e) {
                Log.v(TAG, e.toString());
            } catch (IllegalStateException e) {
                Log.v(TAG, e.toString());
            }finally {
                if(db.isOpen())
                    db.close();
            }
        }
    }

    /**
     * Returns true when sqlite_master has at least one entry with that tbl_name, passing the name
     * as a bound parameter. The cursor is closed on both paths, but the database handle is left
     * open.
     */
    public boolean isTableExists(String tableName) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }


}
