/*
 * Reads Quran chapter data and per-locale aya text from a SQLite file in the app's private files
 * directory, loads downloaded SQL scripts into it, and keeps a bookmark table in the same file.
 * Each method opens the database, runs its queries and closes it again, so no connection is held
 * between calls and the methods can be called in any order. The bookmark methods first create the
 * bookmark table if it is missing, so they also work on a file that holds only chapter data.
 */
package com.pellarel.muslim.db.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellarel.muslim.bean.Bookmark;
import com.pellarel.muslim.bean.Sura;
import com.pellarel.muslim.db.dao.IQuranDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuranDAOImpl implements IQuranDAO {

    private static final String TAG = "QuranDAOImpl";

    private String mDBPath = null;
    /**
     * Runs before every bookmark read or write; IF NOT EXISTS makes repeated runs harmless, and
     * AUTOINCREMENT gives each bookmark its own _id.
     */
    private static final String SQL_CREATE_TABLE_BOOKMARK = "CREATE TABLE IF NOT EXISTS bookmark(_id INTEGER PRIMARY KEY AUTOINCREMENT, sura INTEGER, aya INTEGER, add_date TEXT);";

    public QuranDAOImpl(Context ctx){
        File dbFile = new File(ctx.getFilesDir(), "quran_v2.db");
        mDBPath = dbFile.getAbsolutePath();
    }

    @Override
    public List<Sura> getAllQuranChapters() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);
        List<Sura> chapters = new ArrayList<Sura>();
        try {
            Cursor c = db.rawQuery("select name_transliteration, sura, name_arabic, ayas_count from chapters", null);

            if(c != null){
                while(c.moveToNext()){
                    Sura chapter = new Sura();
                    // The sura number is read as text, because setSura takes a string; an
                    // exception partway through still returns the chapters already added.
                    String sura = c.getString(c.getColumnIndex("sura"));
                    String transliteratedName = c.getString(c.getColumnIndex("name_transliteration"));
                    String arabicName = c.getString(c.getColumnIndex("name_arabic"));
                    int ayasCount = c.getInt(c.getColumnIndex("ayas_count"));
                    chapter.setSura(sura);
                    chapter.setTransliteration(transliteratedName);
                    chapter.setArabicName(arabicName);
                    chapter.setAyasCount(ayasCount);

                    chapters.add(chapter);
                }

                c.close();
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        db.close();
        return chapters;
    }

    @Override
    public List<String> getAyas(String locale, int sura) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);
        // Stays null only if no cursor is obtained; otherwise an empty list or a partial one comes
        // back.
        List<String> retValue = null;
        try {
            // locale is used as the table name, so each locale needs its own table with a text
            // column; for sura 2 the filter reads where sura="2".
            String sql = "select text from "+locale+" where sura=\""+sura+"\"";
            Cursor c = db.rawQuery(sql, null);

            if(c != null){
                retValue = new ArrayList<String>();
                while(c.moveToNext()){
                    String arabic = c.getString(c.getColumnIndex("text"));
                    retValue.add(arabic);
                }
                c.close();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        db.close();
        return retValue;
    }

    @Override
    public List<Integer> getAyasList() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);
        List<Integer> retVal = new ArrayList<Integer>();
        // There is no ORDER BY, so position i holds the count of the i-th row in the order SQLite
        // returns the chapters table.
        String sql = "SELECT ayas_count FROM chapters";
        Cursor c = db.rawQuery(sql, null);

        if(c != null){
            while(c.moveToNext()){
                int ayaCount = c.getInt(c.getColumnIndex("ayas_count"));
                retVal.add(ayaCount);
            }

            c.close();
        }

        db.close();

        return retVal;
    }

    @Override
    public String[] getSuraTitle(int sura) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);
        // The slots hold the Arabic name, the transliteration and the sura number, in that order;
        // with no matching row all three stay null, and if several rows match, the last one wins.
        String[] retValue = new String[3];
        String sql = "select name_transliteration,sura,name_arabic from chapters where sura=\""+sura+"\"";
        Cursor c = db.rawQuery(sql, null);

        if(c != null){
            while(c.moveToNext()){
                String ar = c.getString(c.getColumnIndex("name_arabic"));
                String sr = c.getString(c.getColumnIndex("sura"));
                String tr = c.getString(c.getColumnIndex("name_transliteration"));
                retValue[0] = ar;
                retValue[1] = tr;
                retValue[2] = sr;
            }
            c.close();
        }
        db.close();
        return retValue;
    }

    /**
     * Synchronized so two scripts cannot interleave statements on the same file. The script comes
     * from a download, so only what builds the given table runs: BEGIN, COMMIT, the table's DROP and
     * CREATE, and its inserts of one aya, whose values are bound as parameters; any other statement
     * is skipped. Returns the number of ayas inserted.
     */
    @Override
    public synchronized int executeSql(String table, String sql){
        // Quoting makes the table name match literally, so a name containing regex characters
        // cannot widen either pattern.
        String name = Pattern.quote(table);
        // Each statement must take one of these exact forms and end in optional spaces, a
        // semicolon and a newline; the CREATE column list may hold only word characters, spaces
        // and commas.
        Pattern ddl = Pattern.compile("(BEGIN|COMMIT|DROP TABLE IF EXISTS " + name + "|CREATE TABLE " + name + " ?\\([\\w ,]*\\)) *;\n");
        // Captures two integers and a single-quoted text in which a quote is written twice; for
        // INSERT INTO en VALUES (1, 2, 'It''s'); followed by a newline, the groups are 1, 2 and
        // It''s.
        Pattern insert = Pattern.compile("INSERT INTO " + name + " VALUES ?\\((\\d+), ?(\\d+), ?'((?:[^']++|'')*+)'\\) *;\n");
        int inserted = 0;
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);
        int start = 0;
        StringBuilder sb = new StringBuilder();
        // Run the script statement by statement, skipping "--" comment lines
        while(true){
            // Only lines ending in a newline are read, so any text after the last newline is
            // ignored and the script must end with a newline.
            int end = sql.indexOf("\n", start);
            if (end == -1) {
                break;
            }
            String sub = sql.substring(start, end+1);
            start = end+1;
            // Only lines that begin with -- are dropped; other lines collect in sb until one ends
            // with a semicolon and newline, so a statement may span several lines.
            if(!sub.startsWith("--")){
                sb.append(sub);
                if(sub.endsWith(";\n")){
                    String _sql = sb.toString();
                    Matcher aya = insert.matcher(_sql);
                    if (aya.matches()) {
                        // The values are bound rather than spliced into the SQL, and doubled
                        // quotes are collapsed first, so It''s is stored as It's.
                        db.execSQL("INSERT INTO " + table + " VALUES (?, ?, ?)",
                                new Object[]{aya.group(1), aya.group(2), aya.group(3).replace("''", "'")});
                        inserted++;
                    } else if (ddl.matcher(_sql).matches()) {
                        db.execSQL(_sql);
                    }
                    sb = new StringBuilder();
                }
            }
        }

        db.close();
        return inserted;
    }

    @Override
    public boolean addBookMark(int sura, int aya){
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);

        // Creating the table first lets the insert succeed on a file that has never stored a
        // bookmark.
        db.execSQL(SQL_CREATE_TABLE_BOOKMARK);

        ContentValues values = new ContentValues();
        values.put("sura", sura);
        values.put("aya", aya);
        // add_date holds the output of Date.toString, a display form rather than a sortable
        // timestamp.
        values.put("add_date", new Date().toString());

        long rowId = db.insert("bookmark", null, values);

        db.close();

        // SQLiteDatabase.insert returns -1 on failure, so true means a row was written; the same
        // sura and aya can be added twice, because no unique constraint exists.
        return (rowId!=-1);
    }

    @Override
    public List<Bookmark> getAllBookmarks(){
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);
        List<Bookmark> retValue = null;
        db.execSQL(SQL_CREATE_TABLE_BOOKMARK);

        String[] columns = {"_id", "sura", "aya", "add_date"};
        Cursor c = db.query("bookmark", columns, null, null, null, null, null);
        if(c != null){
            retValue = new ArrayList<Bookmark>();
            while(c.moveToNext()){
                int id = c.getInt(c.getColumnIndex("_id"));
                int sura = c.getInt(c.getColumnIndex("sura"));
                int aya = c.getInt(c.getColumnIndex("aya"));
                String time = c.getString(c.getColumnIndex("add_date"));
                Bookmark bm = new Bookmark();
                bm.setId(id);
                bm.setSura(sura);
                bm.setAya(aya);
                bm.setTime(time);
                retValue.add(bm);
            }
            c.close();
        }

        db.close();

        return retValue;
    }

    @Override
    public void deleteBookMark(int sura, int aya){
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);
        db.execSQL(SQL_CREATE_TABLE_BOOKMARK);
        // Removes every row with this sura and aya, including duplicates.
        db.delete("bookmark", "sura =? and aya =?", new String[]{""+sura, ""+aya});
        db.close();
    }

    @Override
    public List<Integer> getSuraBookmark(int sura) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);
        db.execSQL(SQL_CREATE_TABLE_BOOKMARK);
        List<Integer> retValue = null;
        String[] columns = {"aya"};
        String[] whereArgs = {""+sura};
        // Collects the bookmarked aya numbers of one sura, one entry per row, so an aya bookmarked
        // twice appears twice.
        Cursor c = db.query("bookmark", columns, "sura = ?", whereArgs, null, null, null);
        if (c!= null) {
            retValue = new ArrayList<Integer>();
            while(c.moveToNext()){
                int aya = c.getInt(c.getColumnIndex("aya"));
                retValue.add(aya);
            }
            c.close();
        }
        db.close();
        return retValue;
    }
}
