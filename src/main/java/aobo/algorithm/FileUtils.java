/*
 * Two file helpers: one opens a zip archive on disk, recreates its directory entries under the
 * archive's folder and copies file-entry bytes into a stream the caller supplies; the other reads
 * a text asset into one string. Both print the stack trace of an I/O failure instead of throwing
 * it.
 */
package aobo.algorithm;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

	/**
	 * Returns false on any IOException and true otherwise. targetPath is joined to fileName and to
	 * entry names by plain string concatenation, so it should end with a path separator for those
	 * paths to land inside it.
	 */
	public static boolean unpackZip(String targetPath, String fileName, FileOutputStream fileOutputStream) {
		InputStream is = null;
		ZipInputStream zis = null;
		try {
			String filename;
			is = new FileInputStream(targetPath + fileName);
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			byte[] buffer = new byte[1024];
			int count;

			while ((ze = zis.getNextEntry()) != null) {
				filename = ze.getName();

				// Need to create directories if not exists, or
				// it will generate an Exception...
				if (ze.isDirectory()) {
					File fmd = new File(targetPath + filename);
					fmd.mkdirs();
					continue;
				}

				while ((count = zis.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, count);
				}

				fileOutputStream.close();
				zis.closeEntry();
			}

			zis.close();
		}
		catch (IOException e) {
			e.printStackTrace();
			return (false);
		}
		finally {
			try {
				if (zis != null) zis.close();
				if (is != null) is.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return (true);
	}

	public static String readTextFileFromAssets(Context context, String assetFileName) {
		BufferedReader reader = null;
		StringBuilder text = new StringBuilder();
		AssetManager mgr = context.getResources().getAssets();
		InputStream is = null;
		try {
			is = mgr.open(assetFileName);
			reader = new BufferedReader(new InputStreamReader(is));
			String line;
			// Line terminators are dropped, so the lines "a" and "b" come back as "ab"; on a
			// failure the text read so far, possibly empty, is returned.
			while ((line = reader.readLine()) != null)
				text.append(line);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (is != null) is.close();
				if (reader != null) reader.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return text.toString();
	}

}
