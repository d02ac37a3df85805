package aobo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * <p>Description: Common super class of SQLite helper</p>
 */
public abstract class SQLiteAoboCommHelper extends SQLiteOpenHelper {

    /** 
     * @param context - Context (= Application context)
     * @param dbName - database name (=アプリ毎の識別名)
     * @param dbVersion - database version (= アプリ毎のバージョン)
     */
    public SQLiteAoboCommHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int dbVersion) {
        super(context, dbName, factory, dbVersion);
    }

    /**
     * データベースを開く
     * 
     * @return オープンされたデータベース
     */
    public SQLiteDatabase open() {
        // Creates or upgrades the database on first call, running onCreate or onUpgrade.
        return this.getWritableDatabase();
    }

    /**
     * Open database for reading
     * @return SQLiteDatabase
     */
    public SQLiteDatabase getReadOnlyDB() {
        return getReadableDatabase() ;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; each statement from
        // tableCreateStrings() is executed in list order, so a table must come after any table it
        // references.
        List<String> stmts = tableCreateStrings();
        for (String stmt : stmts) {
            db.execSQL(stmt);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every listed table and rebuilds from tableCreateStrings(), so
        // all stored rows are lost; a table missing from getTableNames() survives and its CREATE
        // may then fail.
        List<String> tableNames = getTableNames();

        for (String tableName : tableNames) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }

        List<String> stmts = tableCreateStrings();
        for (String stmt : stmts) {
            db.execSQL(stmt);
        }
    }

    /**
     * テーブル名リストを返す
     * 
     * @return テーブル名リスト
     */
    public abstract List<String> getTableNames();

    /**
     * テーブル作成SQLリストを返す
     * 
     * @return テーブル作成SQL
     */
    public abstract List<String> tableCreateStrings();
}
