/*
 * Reads and replaces three tables in the "ListenWiFi.sqlite" database: languages, caption strings
 * for each language, and CMS pages for each language. Each update method empties its table and
 * inserts the given list, so the table mirrors the latest list. The read methods query by language
 * id and fill a caller-supplied list or map, or return null when the query throws. onCreate and
 * onUpgrade create nothing, so every query here relies on the tables already existing in the
 * database file.
 */
package com.ralrinor.personallistening.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrinor.personallistening.model.CMS;
import com.ralrinor.personallistening.model.Caption;
import com.ralrinor.personallistening.model.Language;
import com.sdk.ralrinor.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database name
    private static final String DATABASE_NAME = "ListenWiFi.sqlite";
    private static final int DATABASE_VERSION = 1; // Database Version

    private static final String TABLE_NAME_LANG = "language";
    private static final String TABLE_NAME_CAPT = "captionvalue";
    private static final String TABLE_NAME_CMS = "CMS";

    /**
     * The language, caption and CMS tables each key rows with an integer "id" column, and each
     * stores a "language_id" text column used for filtering.
     */
    private static String ID_LANG = "id";
    private static String C1_LANG = "language_id";
    private static String C2_LANG = "language_name";
    private static String C3_LANG = "flag";

    private static String ID_CAPT = "id";
    private static String C1_CAPT = "language_id";
    private static String C2_CAPT = "caption_id";
    private static String C3_CAPT = "caption_value";

    private static String ID_CMS = "id";
    private static String C1_CMS = "pageName";
    private static String C2_CMS = "pageContents";
    private static String C3_CMS = "language_id";
    private static String C4_CMS = "pageKey";
    private static String C5_CMS = "page_subject";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces every row of the language table with one row per list entry, in list order. An
     * empty list leaves the table empty; a null list throws after the delete has already run.
     */
    public void updateLanguageTabel(List<Language> list) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Locks on this SQLiteDatabase object while it deletes and inserts. No transaction is
            // opened, so each statement commits on its own and a failure part-way leaves the rows
            // written so far.
            synchronized (db) {
                db.delete(TABLE_NAME_LANG, null, null);
                ContentValues values;
                //Insert into Language table
                for (int i = 0; i < list.size(); i++) {
                    values = new ContentValues();

                    values.put(C1_LANG, list.get(i).languageId);
                    values.put(C2_LANG, list.get(i).languageName);
                    values.put(C3_LANG, list.get(i).flag);

                    //insert row
                    db.insert(TABLE_NAME_LANG, null, values);
                }
            }
        } finally {
            // Closing in finally releases the database even when the delete or an insert throws.
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Same delete-then-insert pattern for captions. Rows for every language are replaced at once,
     * so the list must hold captions for every language that should remain.
     */
    public void updateCaptionTabel(List<Caption> list) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            synchronized (db) {
                db.delete(TABLE_NAME_CAPT, null, null);
                ContentValues values;
                //Insert into Caption table
                for (int i = 0; i < list.size(); i++) {
                    values = new ContentValues();

                    values.put(C1_CAPT, list.get(i).languageId);
                    values.put(C2_CAPT, list.get(i).captionId);
                    values.put(C3_CAPT, list.get(i).captionValue);

                    //insert row
                    db.insert(TABLE_NAME_CAPT, null, values);
                }
            }
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Same delete-then-insert pattern for CMS pages; PageName, PageContents, LanguageId, Pagekey
     * and PageSubject fill the five columns other than id.
     */
    public void updateCMSTabel(List<CMS> list) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            synchronized (db) {
                db.delete(TABLE_NAME_CMS, null, null);
                ContentValues values;
                //Insert into CMS table
                for (int i = 0; i < list.size(); i++) {
                    values = new ContentValues();

                    values.put(C1_CMS, list.get(i).PageName);
                    values.put(C2_CMS, list.get(i).PageContents);
                    values.put(C3_CMS, list.get(i).LanguageId);
                    values.put(C4_CMS, list.get(i).Pagekey);
                    values.put(C5_CMS, list.get(i).PageSubject);

                    //insert row
                    db.insert(TABLE_NAME_CMS, null, values);
                }
            }
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Returns the stored language whose language_id equals lid, or null when no row matches or the
     * query throws. lid is passed as a bound argument rather than joined into the SQL text.
     */
    public Language getLanguageNameFlag(String lid) {
        Language language = null;
        try {
            language = new Language();
            SQLiteDatabase db = this.getReadableDatabase();
            String QUERY = "SELECT  * FROM " + TABLE_NAME_LANG + " WHERE " + C1_LANG + " = ?; ";
            Cursor cursor = db.rawQuery(QUERY, new String[]{lid});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // Every matching row is written into the same object, so with two matching
                    // rows the second row's values are the ones returned.
                    do {
                        language.id = cursor.getInt(cursor.getColumnIndex(ID_LANG));
                        language.languageId = cursor.getString(cursor.getColumnIndex(C1_LANG));
                        language.languageName = cursor.getString(cursor.getColumnIndex(C2_LANG));
                        language.flag = cursor.getString(cursor.getColumnIndex(C3_LANG));
                    } while (cursor.moveToNext());
                }
            } else {
                language = null;
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            language = null;
            L.e("Error in getting users from DB" + e.getMessage());
        }
        return language;
    }

    /**
     * Appends every language row to the given list and returns that same list. It does not clear
     * the list first, so two calls with one list give each language twice. On an exception it
     * returns null, though rows added before the failure stay in the caller's list.
     */
    public ArrayList<Language> getLanguageList(ArrayList<Language> languageList) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String QUERY = "SELECT  * FROM " + TABLE_NAME_LANG;
            Cursor cursor = db.rawQuery(QUERY, null);

            // moveToFirst is false for an empty table, so the list comes back unchanged.
            if (cursor.moveToFirst()) {
                do {
                    Language langu = new Language();
                    langu.id = cursor.getInt(cursor.getColumnIndex(ID_LANG));
                    langu.languageId = cursor.getString(cursor.getColumnIndex(C1_LANG));
                    langu.languageName = cursor.getString(cursor.getColumnIndex(C2_LANG));
                    langu.flag = cursor.getString(cursor.getColumnIndex(C3_LANG));

                    languageList.add(langu);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            languageList = null;
            L.e("Error in getting users from DB" + e.getMessage());
        }
        return languageList;
    }

    /**
     * Adds the captions of one language to the given map keyed by caption_id. A later row with the
     * same caption_id replaces the earlier one, and existing entries under other keys are kept.
     * Returns the same map, or null if the query throws.
     */
    public HashMap<String, Caption> getCaptionList(HashMap<String, Caption> captionList, String languageid) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String QUERY = "SELECT * FROM " + TABLE_NAME_CAPT + " WHERE " + C1_CAPT + " = ?; ";
            Cursor cursor = db.rawQuery(QUERY, new String[]{languageid});

            if (cursor.moveToFirst()) {
                do {
                    Caption langu = new Caption();
                    langu.id = cursor.getInt(cursor.getColumnIndex(ID_LANG));
                    langu.languageId = cursor.getString(cursor.getColumnIndex(C1_CAPT));
                    langu.captionId = cursor.getString(cursor.getColumnIndex(C2_CAPT));
                    langu.captionValue = cursor.getString(cursor.getColumnIndex(C3_CAPT));

                    captionList.put(langu.captionId, langu);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            captionList = null;
            L.e("Error in getting users from DB" + e.getMessage());
        }
        return captionList;
    }

    /**
     * Works like getCaptionList for CMS pages: it filters on the CMS language_id column and keys
     * the map by pageKey, so each page key maps to at most one page for that language.
     */
    public HashMap<String, CMS> getCMSList(HashMap<String, CMS> cmsList, String languageid) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String QUERY = "SELECT * FROM " + TABLE_NAME_CMS + " WHERE " + C3_CMS + " = ?; ";
            Cursor cursor = db.rawQuery(QUERY, new String[]{languageid});

            if (cursor.moveToFirst()) {
                do {
                    CMS langu = new CMS();
                    langu.id = cursor.getInt(cursor.getColumnIndex(ID_LANG));
                    langu.PageName = cursor.getString(cursor.getColumnIndex(C1_CMS));
                    langu.PageContents = cursor.getString(cursor.getColumnIndex(C2_CMS));
                    langu.LanguageId = cursor.getString(cursor.getColumnIndex(C3_CMS));
                    langu.Pagekey = cursor.getString(cursor.getColumnIndex(C4_CMS));
                    langu.PageSubject = cursor.getString(cursor.getColumnIndex(C5_CMS));

                    cmsList.put(langu.Pagekey, langu);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            cmsList = null;
            L.e("Error in getting users from DB" + e.getMessage());
        }
        return cmsList;
    }

    /**
     * Reads version_id from the first row of the dbVersion table; index 0 is that column because
     * it is the only one selected.
     */
    private int getVersionId() {
        SQLiteDatabase db = this.getReadableDatabase();
        String QUERY = "SELECT version_id FROM dbVersion";
        Cursor cursor = db.rawQuery(QUERY, null);
        cursor.moveToFirst();
        int version = cursor.getInt(0);

        db.close();
        return version;
    }
}
