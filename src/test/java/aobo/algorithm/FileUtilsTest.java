/*
 * Checks two FileUtils helpers under Robolectric. The first reads an asset text file, and its
 * lines come back joined with no line break between them. The second unpacks a zip, given as a
 * folder path and a file name, into an output stream: it succeeds for a zip with one entry and
 * returns false for a zip with two.
 */
package aobo.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readTextFileFromAssetsJoinsLines() {
        assertEquals("first linesecond line",
                FileUtils.readTextFileFromAssets(RuntimeEnvironment.getApplication(), "two_lines.txt"));
    }

    /**
     * Writes a zip with the given name into the temporary folder, one entry per name, each entry
     * holding "data of " plus its name. Returns the folder path with a trailing slash; the file
     * name is passed to unpackZip separately.
     */
    private String zip(String name, String... entries) throws Exception {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(tmp.getRoot(), name)))) {
            for (String e : entries) {
                zos.putNextEntry(new ZipEntry(e));
                zos.write(("data of " + e).getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();
            }
        }
        return tmp.getRoot().getPath() + "/";
    }

    @Test
    public void unpackZipWritesTheOneFileAndFailsOnASecondFile() throws Exception {
        File out = tmp.newFile("out.db");
        // The single entry's bytes are written to out, so its text can be compared with what the
        // zip was given.
        assertTrue(FileUtils.unpackZip(zip("one.zip", "map.db"), "one.zip", new FileOutputStream(out)));
        assertEquals("data of map.db", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));

        assertFalse(FileUtils.unpackZip(zip("two.zip", "a.db", "b.db"), "two.zip",
                new FileOutputStream(tmp.newFile("out2.db"))));
    }
}
