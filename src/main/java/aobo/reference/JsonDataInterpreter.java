package aobo.reference;

import org.json.JSONObject;

/**
 * Receives parsed JSON data.
 */
public interface JsonDataInterpreter {
	/**
	 * JSONデータを処理する
	 * Handle JSON data
	 * 
	 * @param json
	 *            JSONデータ JSON 
	 */
	void populateJsonData(JSONObject json);
}
