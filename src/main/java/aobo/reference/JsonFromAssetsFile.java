/*
 * Loads a JSON object from an app asset using the context last passed to getInstance, reading the
 * file line by line and parsing the joined text. Any failure, such as a missing asset, malformed
 * JSON or no context set yet, is printed and yields null.
 */
package aobo.reference;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * Shared instance; getInstance rebinds its context each call, so the last caller's context is used
 * by all holders.
 */
public class JsonFromAssetsFile {

	private static JsonFromAssetsFile instance = new JsonFromAssetsFile();

	private JsonFromAssetsFile() {
	}

	public static JsonFromAssetsFile getInstance(Context context) {
		JsonFromAssetsFile.instance.cxt = context;
		return JsonFromAssetsFile.instance;
	}

	private Context cxt = null;

	public JSONObject jsonObjectFromFile(String jsonFile) {
		JSONObject jsonObject = null;

		try {
			StringBuilder jsonBuilder = new StringBuilder();
			AssetManager asset = cxt.getResources().getAssets();
			InputStream is = asset.open(jsonFile);
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(is));
			String line;
			// Lines are appended without their line breaks, which JSON treats only as whitespace.
			while ((line = bufferedReader.readLine()) != null)
				jsonBuilder.append(line);
			is.close();
			bufferedReader.close();

			jsonObject = new JSONObject(jsonBuilder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
}
