/*
 * A SQLite helper for the stopwatch history: database "MyDBName.db" at version 2, holding table
 * stop_watch with an integer id and four text columns for the time parts. insertRecord adds one
 * row, getAllRecords reads every row into LapRecord objects, and clearRecords deletes them all.
 * Each call gets its database from the helper, which creates the table on first use.
 */
package app.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class StopwatchDb extends SQLiteOpenHelper {

    public StopwatchDb(Context context) {
        super(context, "MyDBName.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an integer primary key, so SQLite assigns it on insert; the time parts are stored
        // as text exactly as passed in.
        db.execSQL(
                "create table stop_watch " +
                        "(id integer primary key, hr text,min text,sec text, mil text)"
        );

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table, so every saved record is lost when the version changes.
        db.execSQL("DROP TABLE IF EXISTS stop_watch");
        onCreate(db);
    }


    public boolean insertRecord(String hr, String min, String sec, String mil) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("hr", hr);
        contentValues.put("min", min);
        contentValues.put("sec", sec);
        contentValues.put("mil", mil);
        db.insert("stop_watch", null, contentValues);
        return true;
    }

    public ArrayList<LapRecord> getAllRecords() {
        ArrayList<LapRecord> array_list = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from stop_watch", null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            array_list.add(new LapRecord(res.getString(res.getColumnIndex("hr")), res.getString(res.getColumnIndex("min")), res.getString(res.getColumnIndex("sec")), res.getString(res.getColumnIndex("mil"))));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    public void clearRecords() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes all rows but keeps the table.
        db.delete("stop_watch", null, null);
    }
}
