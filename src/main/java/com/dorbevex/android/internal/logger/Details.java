/*
 * Wraps the JSONObject that holds a log's details. The data is either a keyed object or a single
 * value stored under the empty key, as fromString builds it. Instances come from JSON, a map,
 * plain text or serialized text, and go through a Parcel as the JSON text. getValue and toString
 * unwrap the single-value form. isValid checks a size limit and the types of the top-level values,
 * and getSize measures keys and leaf values recursively.
 */
package com.dorbevex.android.internal.logger;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorbevex.android.internal.support.DebugLogger;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Details implements Parcelable {

    private static final DebugLogger logger = new DebugLogger(Details.class);

    /**
     * Never replaced after construction; in the single-value form its only key is the empty
     * string.
     */
    private final JSONObject data;

    private Details(JSONObject data) {
        this.data = data;
    }

    public static Details fromJson(JSONObject json) {
        return new Details(json);
    }

    /**
     * Only top-level values are checked. A JSONArray value fails, while a JSONObject passes
     * without its contents being checked.
     */
    private boolean isSupportedType(Object object) {
        return object instanceof Boolean
            || object instanceof Double || object instanceof Float
            || object instanceof Integer || object instanceof Date
            || object instanceof String || object instanceof Long
            || object instanceof JSONObject;
    }

    public static Details empty() {
        return new Details(new JSONObject());
    }

    boolean isValid() {
        int maxCharacter = 65535;
        boolean isValid = true;

        // Going over the size limit marks the details invalid but still lets the loop log type
        // errors. A type error returns false at once.
        if (getSize() > maxCharacter) {
            logger.error("Maximum size limit exceeded. NorleNor SDK limit is 65535 of characters");
            isValid = false;
        }

        Iterator<?> keys = data.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                Object value = data.get(key);

                if (!isSupportedType(value)) {
                    logger.error("The value : " + value + " associated to the following key " + key + " is not correctly typed\n"
                            + " NorleNor SDK only accepts those types : ");
                    return false;
                }

            } catch (JSONException ignored) {
            }
        }

        return isValid;
    }

    public String toJsonString() {
        return data.toString();
    }

    public Object getValue() throws JSONException {
        // Empty details are detected through their serialized text and yield null, so callers can
        // leave the value out.
        if ("{}".equals(data.toString())) {
            return null;
        } else if (isSingleValue()) {
            // Single-value form: the raw value is returned, for example "hi" for fromString("hi").
            return data.get("");
        } else {
            return data;
        }
    }

    @Override
    public String toString() {
        if (isSingleValue()) {
            // In the single-value form the key exists, so optString gives the string form of that
            // value.
            return data.optString("");
        } else {
            return data.toString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(data.toString());
    }

    public static Details fromMap(Map map) {
        JSONObject json = new JSONObject();
        try {
            // A null map, or a map with a null key, makes the constructor throw
            // NullPointerException. The empty object created above is then kept.
            json = new JSONObject(map);
        } catch (NullPointerException e) {
            logger.error(e.getLocalizedMessage());
        }
        return new Details(json);
    }

    boolean isSingleValue() {
        // Single value means exactly one key and that key empty; for example {"":"hi"} is single,
        // {"a":1} is not, and {} is not.
        if (data.length() != 1) {
            return false;
        }
        return data.keys().next().isEmpty();
    }

    public static final Parcelable.Creator CREATOR = new DetailsCreator();

    public Details(Parcel in) {
        JSONObject detailsObject;
        try {
            // Reads back the text written by writeToParcel. A parse failure gives empty details
            // instead of an exception.
            detailsObject = new JSONObject(in.readString());
        } catch (JSONException e) {
            detailsObject = new JSONObject();
        }
        this.data = detailsObject;
    }

    public static Details fromString(String log) {
        JSONObject details = new JSONObject();
        try {
            // Puts the text under the empty key, which is the single-value form.
            details.put("", log);
        } catch (JSONException e) {
            logger.debug(e.getLocalizedMessage());
        }
        return new Details(details);
    }

    static Details fromSerialized(String log) {
        JSONObject detailsObject = null;
        try {
            // On a parse error only a warning is logged, and detailsObject keeps its null value.
            detailsObject = new JSONObject(log);
        } catch (JSONException e) {
            logger.warning("Problem with unserializing the Details string : " + log);
        }
        return new Details(detailsObject);
    }

    public int getSize() {
        return measureSize(data);
    }

    private int measureSize(Object object) {
        int result = 0;
        if (object != null) {
            if (object instanceof JSONObject) {
                JSONObject json = (JSONObject) object;
                Iterator<?> keys = json.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    try {
                        // Keys count in characters and values count recursively. For example,
                        // {"ab":"héllo"} gives 2 + 6 = 8, because é takes two bytes in Android's
                        // default UTF-8.
                        result += key.length() + measureSize(json.get(key));
                    } catch (JSONException ignored) {
                    }
                }
            } else if (object instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) object;
                int arrayLength = jsonArray.length();
                for (int i = 0; i < arrayLength; i++) {
                    try {
                        result += measureSize(jsonArray.get(i));
                    } catch (JSONException ignored) {
                    }
                }
            } else {
                // Leaf values count as the bytes of their string form; for example, Integer 123
                // counts 3 and true counts 4.
                result = String.valueOf(object).getBytes().length;
            }
        }
        return result;
    }
}
