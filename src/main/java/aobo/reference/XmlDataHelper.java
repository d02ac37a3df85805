/*
 * Reads key/value pairs out of a compiled XML resource with a pull parser held by a shared
 * instance. setupResource must run first to open the parser, and setStartTag names the element
 * whose text both create methods look for. Each create call walks the parser to the document end,
 * so a second call on the same resource returns an empty map until setupResource reopens it. Parse
 * and I/O errors stop the walk and return the entries gathered so far.
 */
package aobo.reference;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlDataHelper {
	private static final XmlDataHelper instance = new XmlDataHelper();
	/**
	 * Closed and replaced on each setupResource call; it is null before the first one, so the
	 * create methods need that call first.
	 */
	private XmlResourceParser parser;
	private String endTag;
	private String startTag;

	private XmlDataHelper() {
	}

	public static XmlDataHelper getInstance() {
		return instance;
	}

	public void setupResource(Resources res, int id) {
		if (parser != null) parser.close();
		parser = res.getXml(id);
	}

	/**
	 * Text under startTag becomes the current key; text under the tag named valueTag is stored
	 * under the latest key. A value before any key goes under "". Parse errors return what was
	 * read so far.
	 */
	public Map<String, String> createKeyValue(String valueTag) {
		Map<String, String> map = new LinkedHashMap<>();

		try {
			int eventType = parser.getEventType();
			String tagName = "";
			String key = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					break;
				// End tags also set tagName, so whitespace after a closing tag is compared against
				// that tag name.
				case XmlPullParser.END_TAG:
					tagName = parser.getName();
					break;
				case XmlPullParser.TEXT:
					// With startTag "name" and valueTag "value", a name element with text A
					// followed by a value element with text 1 yields the entry A mapped to 1.
					if (tagName.equals(startTag))
						key = parser.getText();
					if (tagName.equals(valueTag))
						map.put(key, parser.getText());
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		return map;
	}

	/**
	 * Stores each startTag element's text under that element's name attribute, e.g. a string
	 * element named a with text x maps a to x when startTag is "string". The key is null when the
	 * attribute is absent, a repeated name keeps the last text, and the HashMap keeps no order.
	 */
	public Map<String, String> createKeyAndValue() {
		Map<String, String> map = new HashMap<>();

		try {
			int eventType = parser.getEventType();
			String tagName = "";
			String key = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					key = parser.getAttributeValue(null, "name");
					break;
				case XmlPullParser.END_TAG:
					tagName = parser.getName();
					break;
				case XmlPullParser.TEXT:
					if (tagName.equals(startTag)) {
						map.put(key, parser.getText());
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		return map;
	}

	public void setEndTag(String tag) {
		endTag = tag;
	}

	public String getEndTag() {
		return endTag;
	}

	public void setStartTag(String tag) {
		startTag = tag;
	}

	public String getStartTag() {
		return startTag;
	}

}
