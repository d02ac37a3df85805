/*
 * Provides one shared SQLite helper whose database file is replaced by a bundled asset of the same
 * name whenever the platform would create or upgrade it. The constructor opens the database once
 * so that onCreate or onUpgrade can flag the file as invalid. It then closes the database, copies
 * the asset over the file and stamps VERSION into user_version. A connection counter, raised in
 * onOpen and lowered in close, defers the real close until it returns to zero.
 */
package aobo.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SqliteFileInfoHelper extends SQLiteOpenHelper {

    private static SqliteFileInfoHelper instance;
    private Context ctx;
    /**
     * Database version must be updated
     * when the structure of database is updated.
     */
    private static int VERSION = 1;

    private static File databaseFile;
    private int openedConnections = 0;
    private String databaseFileName;
    /**
     * onCreate and onUpgrade set this while the constructor opens the database, and the
     * constructor reads it right afterwards to decide whether to copy.
     */
    private boolean invalidDatabaseFile = false;

    private SqliteFileInfoHelper(Context context, String databaseFileName) {
        super(context, databaseFileName, null, VERSION);
        this.databaseFileName = databaseFileName;
        this.ctx = context;

        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();

            // Opening here raised openedConnections through onOpen, and this close brings it back
            // to zero so the helper really closes before the file is overwritten.
            if (db != null) {
                close();
            }

            databaseFile = context.getDatabasePath(databaseFileName);
            if (invalidDatabaseFile) {
                copyDatabase();
            }
        } catch (SQLiteException e) {
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    @Override
    public synchronized void close() {
        if (openedConnections > 0) openedConnections--;
        if (openedConnections == 0) {
            super.close();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        openedConnections++;
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON");
        }
    }

    /**
     * Later calls return the first instance and ignore the context and file name they pass.
     */
    public static synchronized SqliteFileInfoHelper getInstance(Context context, String databaseFileName) {
        if (instance == null) {
            instance = new SqliteFileInfoHelper(context, databaseFileName);
        }
        return instance;
    }

    private void copyDatabase() {
        AssetManager mngr = ctx.getResources().getAssets();

        try {
            InputStream is = mngr.open(databaseFileName);
            OutputStream os = new FileOutputStream(databaseFile);

            byte[] buffer = new byte[1024];
            int length;
            while ( (length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            os.flush();
            is.close();
            os.close();
        } catch (IOException ioex) {
            // A failed copy leaves no database behind, so the next start creates and copies it again.
            ctx.deleteDatabase(databaseFileName);
            return;
        }

        // With user_version stamped to VERSION, the next open sees a current database, so onCreate
        // and onUpgrade do not fire again.
        setDatabaseVersion();

        invalidDatabaseFile = false;
    }

    private void setDatabaseVersion() {
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            db.execSQL("PRAGMA user_version = " + VERSION);
            db.close();
        } catch (SQLiteException e) {
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        invalidDatabaseFile = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        invalidDatabaseFile = true;
    }
}
