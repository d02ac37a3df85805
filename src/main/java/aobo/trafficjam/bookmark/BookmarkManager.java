/*
 * Keeps bookmarks and personal routes in a local SQLite database with two tables, saved and
 * my_route. Each data method opens a writable handle on first use and keeps it in mDb, so callers
 * need not call open first; close ends that handle. Any version change drops both tables and
 * creates them empty.
 */
package aobo.trafficjam.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import aobo.trafficjam.RoadInfo;

public class BookmarkManager extends SQLiteOpenHelper {

    private final static String DATABASE_NAME = "Bookmark";
    private final static String DATABASE_TABLE = "saved";
    private final static String ROUTE_TABLE = "my_route";
    /**
     * Raising this runs onUpgrade, which discards all stored bookmarks and routes.
     */
    private final static int DATABASE_VERSION = 3;
    public static final String KEY_ROWID = "_id";
    public static final String KEY_ROAD_NAME = "road_name";
    public static final String KEY_ROAD_URL  = "road_url";
    public static final String KEY_INFO_URL = "info_url";
    public static final String KEY_ROAD_CODE = "road_code";

    private static final String SAVED_CREATE =
            "create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, "
                    + "road_name text not null, road_url text not null, info_url text not null);";
    private static final String MY_ROUTE_CREATE =
            "create table " + ROUTE_TABLE + "(_id integer primary key autoincrement, "
                    + "road_name text not null, road_code text not null);";

    private SQLiteDatabase mDb = null;


    public BookmarkManager(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.w("user DB","Create new DB!");
        database.execSQL(SAVED_CREATE);
        database.execSQL(MY_ROUTE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("user DB", "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + ROUTE_TABLE);
        onCreate(db);
    }

    public void open() {
        // getWritableDatabase may create or upgrade the file, running onCreate or onUpgrade first.
        mDb = this.getWritableDatabase();       // always open for writing.
    }

    @Override
    public void close() {
        if(mDb != null) {
            mDb.close();
        }
    }

    public long createBookmark(RoadInfo rInfo) {
        if(mDb == null) {
            this.open();
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ROAD_NAME, rInfo.getName());
        initialValues.put(KEY_ROAD_URL, rInfo.getRoadType());
        initialValues.put(KEY_INFO_URL, rInfo.getInfoUrl());
        // insert returns the new row id, or -1 when the row is not written, for example when a
        // null name or info URL breaks a not null column.
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    public boolean deleteRoad(long recordId) {
        if(mDb == null) {
            this.open();
        }
        // The id is a long joined into the clause, so only a number can reach it; true means at
        // least one row went.
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + recordId, null) > 0;
    }

    public void clearAll() {
        if(mDb == null) {
            this.open();
        }
        // A null where clause deletes every row of saved; my_route is left alone.
        mDb.delete(DATABASE_TABLE, null, null);
    }

    public Cursor fetchAllRecords() {
        if(mDb == null) {
            this.open();
        }
        // Sorted by ascending _id, so rows come back in insert order; the caller closes the
        // cursor.
        return mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_ROAD_NAME , KEY_ROAD_URL, KEY_INFO_URL},
                            null, null, null, null, KEY_ROWID+" asc");
    }

    public long createMyRoute(RoadInfo rInfo) {
        if(mDb == null) {
            this.open();
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ROAD_NAME, rInfo.getName());
        initialValues.put(KEY_ROAD_CODE, rInfo.getRoadCode());
        return mDb.insert(ROUTE_TABLE, null, initialValues);
    }

    public boolean deleteMyRoute(String roadName) {
        if(mDb == null) {
            this.open();
        }
        // Deletes every route with that name, duplicates included; a null name becomes the text
        // "null" through String.valueOf and matches only that.
        return mDb.delete(ROUTE_TABLE, KEY_ROAD_NAME + "=?", new String[] {String.valueOf(roadName)}) > 0;

    }

    public Cursor fetchAllMyRoute() {
        if(mDb == null) {
            this.open();
        }
        // Newest route first, since _id only grows under AUTOINCREMENT.
        return mDb.query(ROUTE_TABLE, new String[] {KEY_ROWID, KEY_ROAD_NAME, KEY_ROAD_CODE}, null, null, null, null, KEY_ROWID+" DESC");

    }

}
