/*
 * Checks that SqliteFileInfoHelper copies a shipped database on the first open, keeps rows added
 * later when the file is opened again, and leaves no file when the named database can't be copied.
 * The static instance field is cleared before and after each test, and in the middle of the first,
 * so getInstance builds a fresh helper as a new process would.
 */
package aobo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SqliteFileInfoHelperTest {

    @Before
    @After
    public void forgetInstance() {
        ReflectionHelpers.setStaticField(SqliteFileInfoHelper.class, "instance", null);
    }

    private static String names(SQLiteDatabase db) {
        // group_concat joins the names in info with commas, for example shipped,local after one
        // local insert.
        return DatabaseUtils.stringForQuery(db, "SELECT group_concat(name) FROM info", null);
    }

    @Test
    public void copiesShippedDatabaseOnFirstOpenOnly() {
        Context context = RuntimeEnvironment.getApplication();
        SqliteFileInfoHelper helper = SqliteFileInfoHelper.getInstance(context, "info.db");
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals("shipped", names(db));
        db.execSQL("INSERT INTO info VALUES ('local')");
        helper.close();

        // a new process opens the same file: the local row stays
        forgetInstance();
        SqliteFileInfoHelper reopened = SqliteFileInfoHelper.getInstance(context, "info.db");
        assertEquals("shipped,local", names(reopened.getReadableDatabase()));
        reopened.close();
    }

    @Test
    public void failedCopyLeavesNoDatabaseToBeTakenAsValid() {
        Context context = RuntimeEnvironment.getApplication();
        // Only the absence of the file is checked; the call is expected to return without
        // throwing.
        SqliteFileInfoHelper.getInstance(context, "missing.db");
        assertFalse(context.getDatabasePath("missing.db").exists());
    }
}
