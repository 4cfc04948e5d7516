/*
 * Keeps an in-memory list of consent messages, filled either by parsing an XML reply of MSGMessage
 * elements or by reading the msg_econsent table. The list can also be written back to that table.
 * Both geteConsents(String) and readeConsentFromDB clear and refill the same list and return it,
 * so each call replaces the previous result. Saving runs on a background thread that recreates the
 * table, inserts the entries while skipping an id that repeats the previous one, then calls the
 * listener's enableRefresh. getInstance hands out one shared instance, though the constructor is
 * also public.
 */
package com.telvivan.wizlearnapp.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.telvivan.wizlearnapp.Objects.MSGeConsent;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EConsentHelper {

    public boolean isRefreshing = false;
    private static EConsentHelper helper;
    private EConsentListener listener;
    private ArrayList<MSGeConsent> eConsents;
    private static final String TAG = "EConsentHelper";
    private DataBaseHelper dbHelper;

    /**
     * Each instance opens its own DataBaseHelper on the default database file.
     */
    public EConsentHelper(Context context){
        if(eConsents == null)
            eConsents = new ArrayList<>();

        dbHelper = new DataBaseHelper(context);
    }

    /**
     * Creates the shared instance on the first call and keeps the first context given; contexts
     * passed on later calls are ignored.
     */
    public static EConsentHelper getInstance(Context context){
        if(helper == null )
            helper = new EConsentHelper(context);
        return helper;
    }

    public ArrayList<MSGeConsent> geteConsents(){
        return eConsents;
    }

    public void seteConsents(ArrayList<MSGeConsent> list){
        eConsents = list;
    }

    /**
     * Returns null when the XML cannot be parsed, or when an MSGMessage lacks one of the expected
     * child tags. In that case item(0) is null and the NullPointerException is caught here, so the
     * list may still hold the entries added before the failing one.
     */
    public ArrayList<MSGeConsent> geteConsents(String xml){
        try {
            eConsents.clear();
            // load the xml
            Document document = loadXml(xml);
            if(document!=null){
                // process Messages
                NodeList nodeList = document.getElementsByTagName("MSGMessage");
                for(int i=0; i<nodeList.getLength();i++)
                    geteConsents((Element)nodeList.item(i));

                // Marks only adjacent repeats, comparing ids while ignoring case: ids 5, 5, 7 mark
                // the second 5 for removal, while 5, 7, 5 mark nothing.
                ArrayList<MSGeConsent> duplicate = new ArrayList<>();
                for (int i=0 ; i<eConsents.size(); i++){
                    if(i == 0)
                        continue;
                    else{
                        if(eConsents.get(i).getId().equalsIgnoreCase(eConsents.get(i-1).getId()))
                            duplicate.add(eConsents.get(i));
                    }
                }
                eConsents.removeAll(duplicate);
            }else
                return null;
        }catch (NullPointerException e){
            return null;
        }
        return eConsents;
    }

    /**
     * Copies the text of the first child with each tag into a new consent and appends it; the
     * creator name comes from PP_UserName and the photo from CreatorAvatar.
     */
    public void geteConsents(Element node){
        MSGeConsent consent = new MSGeConsent();
        consent.setId(node.getElementsByTagName("ID").item(0).getTextContent());
        consent.setTitle(node.getElementsByTagName("Title").item(0).getTextContent());
        consent.setCreateDate(node.getElementsByTagName("CreateDate").item(0).getTextContent());
        consent.setCreateOn(node.getElementsByTagName("CreateOn").item(0).getTextContent());
        consent.setEndDate(node.getElementsByTagName("EndDate").item(0).getTextContent());
        consent.setMessage(node.getElementsByTagName("Message").item(0).getTextContent());
        consent.setCreatorPUID(node.getElementsByTagName("CreatorPUID").item(0).getTextContent());
        consent.setCreatorName(node.getElementsByTagName("PP_UserName").item(0).getTextContent());
        consent.setCreatorPhotoUrl(node.getElementsByTagName("CreatorAvatar").item(0).getTextContent());
        eConsents.add(consent);
    }

    /**
     * Returns rows newest first by create_on, each row becoming one consent. Cursor and database
     * are closed whether or not rows were found. On a SQLite error the message is logged and the
     * rows read before it are returned.
     */
    public ArrayList<MSGeConsent> readeConsentFromDB(){
        if(eConsents != null)
            this.eConsents.clear();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        try {
            Cursor cursor = sqLiteDatabase.
                    query("msg_econsent", null, null, null, null, null, "create_on DESC");
            if (cursor.moveToFirst() == false) {
                if (!cursor.isClosed())
                    cursor.close();
                if (sqLiteDatabase.isOpen())
                    sqLiteDatabase.close();
            } else {
                while (!cursor.isAfterLast()) {
                    MSGeConsent consent = new MSGeConsent();
                    // Appending an empty string turns a null id into the text null rather than
                    // leaving it null.
                    consent.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")) + "");
                    consent.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    consent.setCreateDate(cursor.getString(cursor.getColumnIndexOrThrow("create_date")));
                    consent.setCreateOn(cursor.getString(cursor.getColumnIndexOrThrow("create_on")));
                    consent.setEndDate(cursor.getString(cursor.getColumnIndexOrThrow("end_date")));
                    consent.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("message")));
                    consent.setCreatorPUID(cursor.getString(cursor.getColumnIndexOrThrow("creator_puid")));
                    consent.setCreatorName(cursor.getString(cursor.getColumnIndexOrThrow("creator_name")));
                    consent.setCreatorPhotoUrl(cursor.getString(cursor.getColumnIndexOrThrow("creator_photourl")));
                    eConsents.add(consent);
                    cursor.moveToNext();
                }
                if (!cursor.isClosed())
                    cursor.close();
                if (sqLiteDatabase.isOpen())
                    sqLiteDatabase.close();
            }
        }catch (SQLiteException e){
            Log.v(TAG, "Err: " + e.toString());
        }
        return eConsents;
    }

    /**
     * Parses the string into a DOM document, returning null instead of throwing on malformed XML,
     * read errors or a null string.
     */
    private Document loadXml(String xml){
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // refuse DOCTYPE declarations where the parser supports it
        try {
            // If the parser does not support this feature, the exception is swallowed and parsing
            // goes ahead with the parser's default DOCTYPE handling.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }

        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        } catch (SAXException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (ParserConfigurationException e) {
            return null;
        }catch (NullPointerException e){
            return null;
        }
        return doc;
    }

    public EConsentListener getListener() {
        return listener;
    }

    public void setListener(EConsentListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing for an empty list, so an empty result never clears the stored consents. The
     * listener is called on this worker thread, not the UI thread.
     */
    private void saveEConsents(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(eConsents.size()>0){
                    try {
                        // reCreateTable closes its own handle, so the writable database is fetched
                        // only after the table is recreated.
                        dropeConsentTable();
                    }catch (SQLiteException exception){ }

                    SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                    for(int i = 0; i< geteConsents().size(); i++) {
                        if(i == 0)
                            saveeConsent2DB(geteConsents().get(i), sqLiteDatabase);
                        else {
                            // Applies the same rule as parsing: an entry is skipped when its id
                            // equals the previous one's, ignoring case.
                            if (!geteConsents().get(i).getId().equalsIgnoreCase(geteConsents().get(i - 1).getId()))
                                saveeConsent2DB(geteConsents().get(i), sqLiteDatabase);
                        }
                    }
                    if(sqLiteDatabase.isOpen())
                        sqLiteDatabase.close();

                    if(listener!=null)
                        listener.enableRefresh();
                }
            }
        }).start();
    }

    /**
     * The id is stored as an integer, so a non-numeric id throws NumberFormatException, which is
     * not caught here. The caller owns the database handle and closes it.
     */
    public void saveeConsent2DB(MSGeConsent consent, SQLiteDatabase sqLiteDatabase){
        ContentValues values = new ContentValues();
        values.put("id", Integer.parseInt(consent.getId()));
        values.put("title", consent.getTitle());
        values.put("create_date", consent.getCreateDate());
        values.put("create_on", consent.getCreateOn());
        values.put("end_date", consent.getEndDate());
        values.put("message", consent.getMessage());
        values.put("creator_puid", consent.getCreatorPUID());
        values.put("creator_name", consent.getCreatorName());
        values.put("creator_photourl", consent.getCreatorPhotoUrl());
        try {
            sqLiteDatabase.insert("msg_econsent", null, values);
        }catch (SQLiteConstraintException e){
            Log.v(TAG, "Insert DB Error: " + e.toString());
        }
        catch (SQLiteException e){
            Log.v(TAG, "Insert DB Error: " + e.toString());
        }
    }

    /**
     * Empties the stored consents by dropping and recreating msg_econsent.
     */
    public void dropeConsentTable(){
        dbHelper.reCreateTable("msg_econsent");
    }

    public interface EConsentListener{
        void enableRefresh();
    }
}
