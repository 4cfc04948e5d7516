/*
 * Keeps a local SQLite table "oral_sec" that maps each section id to a companion id and a stored
 * audio file name, reached through a DataBaseHelper made once per instance. saveOralSec adds rows
 * only for section ids not yet present, updateAudioName later fills in file_name for one id, and
 * readAllAudioNames and readAudioNameBySectionId copy that name back onto section objects or
 * return it. Each public method gets its own database handle from dbHelper and closes it before
 * returning. checkIfExist and saveSection2DB instead use the handle their caller passes in, and
 * they leave it open.
 */
package com.telvivan.wizlearnapp.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.telvivan.wizlearnapp.Objects.OCCommonMobile;

import java.util.List;

public class OralDataHelper {
    private DataBaseHelper dbHelper;
    private static OralDataHelper helper = null;

    /**
     * Creates the shared helper lazily. Only the context from the first call reaches its
     * DataBaseHelper, and contexts given on later calls are ignored.
     */
    public static OralDataHelper getInstance(Context mContext) {
        if (helper == null)
            helper = new OralDataHelper(mContext);
        return helper;
    }

    public OralDataHelper(Context mContext) {
        dbHelper = new DataBaseHelper(mContext);
    }

    /**
     * Ids that already have a row are skipped, so running this again with the same list adds
     * nothing and keeps any file names already recorded. The database stays open through the whole
     * loop because checkIfExist and saveSection2DB both need it, and it is closed only afterwards.
     */
    public void saveOralSec(List<OCCommonMobile> sections) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (int i = 0; i < sections.size(); i++) {
            boolean isExist = checkIfExist(sections.get(i).getSectionID(), db);
            if (!isExist)
                saveSection2DB(sections.get(i), db);
        }
        if (db.isOpen())
            db.close();
    }

    /**
     * Only id and compare_id are written, so a new row has no file_name until updateAudioName sets
     * one. Exceptions are caught here and printed, so one failed row does not stop the caller's
     * loop.
     */
    public void saveSection2DB(OCCommonMobile section, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("id", section.getSectionID());
        values.put("compare_id", section.getCompanionID());
        try {
            db.insert("oral_sec", null, values);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one query per section. Every matching row calls setFileName, so the section ends up
     * with the name from the last row, and a section with no row keeps its earlier name. Each
     * cursor is closed inside the loop; the finally block closes the last one only if an exception
     * left it open.
     */
    public void readAllAudioNames(List<OCCommonMobile> sections) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor mCursor = null;
        try {
            for (int i = 0; i < sections.size(); i++) {
                mCursor = db.query("oral_sec",
                        null,
                        "id = ?",
                        new String[]{sections.get(i).getSectionID() + ""},
                        null,
                        null,
                        null);
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    String file_name = mCursor.getString
                            (mCursor.getColumnIndexOrThrow("file_name"));
                    mCursor.moveToNext();
                    sections.get(i).setFileName(file_name);
                }
                mCursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
            if (db.isOpen())
                db.close();
        }
    }

    /**
     * Returns the file_name of the last row that matches id. It returns null when no row matches
     * or when the query throws a SQLiteException.
     */
    public String readAudioNameBySectionId(int id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor mCursor = null;
        String file_name = null;
        try {
            mCursor = db.query("oral_sec",
                    null,
                    "id = ?",
                    new String[]{id + ""},
                    null,
                    null,
                    null);
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                file_name = mCursor.getString
                        (mCursor.getColumnIndexOrThrow("file_name"));
                mCursor.moveToNext();
            }
            return file_name;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (!mCursor.isClosed())
                mCursor.close();
            if (db.isOpen())
                db.close();
        }
        return file_name;
    }

    /**
     * Changes only the file_name column. If no row has this id, nothing is updated and no row is
     * created.
     */
    public void updateAudioName(int sectionId, String fileName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("file_name", fileName);
        db.update("oral_sec", values,
                "id=?", new String[]{sectionId + ""});
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Checks existence by counting the rows that match the id on the caller's open handle. It
     * closes its cursor but never the database.
     */
    boolean checkIfExist(int sectionId, SQLiteDatabase db) {
        long count = 0;
        Cursor cursor = db.query("oral_sec",
                new String[]{"id"},
                "id=?", new String[]{sectionId + ""}
                , null, null, null, null);
        count = cursor.getCount();
        cursor.close();
        return count > 0;
    }
}
