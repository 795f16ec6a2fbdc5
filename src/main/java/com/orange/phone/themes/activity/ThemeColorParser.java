/*
 * Turns a values-style XML stream into a name-to-text map using a pull parser.
 */
package com.orange.phone.themes.activity;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a theme's resource file (colors_orange.xml, extras_orange.xml), written like an Android
 * values file: each element with a name attribute, such as
 * {@code <color name="primary">#FF6600</color>}, gives one entry from that name to its trimmed
 * text. The stream is left open.
 */
public class ThemeColorParser {

    public Map<String, String> parse(InputStream input) throws XmlPullParserException, IOException {
        Map<String, String> values = new HashMap<>();
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect the encoding from the stream.
        parser.setInput(input, null);
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getAttributeValue(null, "name");
                if (name != null) {
                    // nextText leaves the parser on the end tag, so next() resumes after the
                    // element; an element with child elements makes it throw. A repeated name
                    // keeps the last value.
                    values.put(name, parser.nextText().trim());
                }
            }
            event = parser.next();
        }
        return values;
    }
}
