/*
 * Checks SQLiteAoboCommHelper through a subclass that lists one table and its create statements.
 * open must run those statements so the table and its index exist. Opening with a higher version
 * must drop and rebuild the tables, leaving them empty.
 */
package aobo.db;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteAoboCommHelperTest {

    static class RoadDb extends SQLiteAoboCommHelper {
        RoadDb(int version) {
            // Both tests use the same file name, so the version given here decides whether a later
            // open upgrades the file.
            super(RuntimeEnvironment.getApplication(), "roads.db", null, version);
        }

        @Override
        public List<String> getTableNames() {
            return Arrays.asList("road");
        }

        // the index needs the table: the statements only work in this order
        @Override
        public List<String> tableCreateStrings() {
            return Arrays.asList("CREATE TABLE road (id INTEGER PRIMARY KEY, name TEXT)",
                    "CREATE INDEX road_name ON road (name)");
        }
    }

    private static long roads(SQLiteDatabase db) {
        return DatabaseUtils.queryNumEntries(db, "road");
    }

    @Test
    public void openCreatesListedTablesInOrder() {
        RoadDb helper = new RoadDb(1);
        SQLiteDatabase db = helper.open();
        db.execSQL("INSERT INTO road (name) VALUES ('首都高速')");
        assertEquals(1, roads(db));
        // sqlite_master holds one row per table and index, so a count of 1 for road_name means the
        // second statement ran too.
        assertEquals(1, DatabaseUtils.longForQuery(db,
                "SELECT count(*) FROM sqlite_master WHERE name = 'road_name'", null));
        helper.close();
    }

    @Test
    public void versionChangeDropsAndRebuildsTables() {
        RoadDb helper = new RoadDb(1);
        helper.open().execSQL("INSERT INTO road (name) VALUES ('old')");
        helper.close();

        RoadDb upgraded = new RoadDb(2);
        // One row went in at version 1, and reopening at version 2 gives a count of 0, so the row
        // was not carried over.
        assertEquals(0, roads(upgraded.open()));
        upgraded.close();
    }
}
