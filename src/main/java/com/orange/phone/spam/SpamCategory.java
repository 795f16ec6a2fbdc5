/*
 * Holds one spam category name and its ratio. The JSON constructor reads keys "category" and
 * "ratio", and equals and hashCode let instances be compared by value.
 */
package com.orange.phone.spam;

import android.text.TextUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class SpamCategory {
    public String category;
    public float ratio;

    public SpamCategory() {
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        // Ratios are compared by raw float bits, so 0.0f and -0.0f are not equal.
        return (o instanceof SpamCategory) &&
                TextUtils.equals(this.category, ((SpamCategory) o).category) &&
                Float.floatToRawIntBits(this.ratio) == Float.floatToRawIntBits(((SpamCategory) o).ratio);
    }

    @Override
    public int hashCode() {
        // The ratio is truncated to an int and added to the category's hash, so equal objects
        // always get the same hash.
        return (int) ratio + category.hashCode();
    }

    @Override
    public String toString() {
        return "Category : type = " + category + " ratio = " + ratio;
    }

    public SpamCategory(JSONObject jsonObject) throws JSONException {
        category = jsonObject.getString("category");
        // The ratio is read as a double and narrowed to a float through BigDecimal.valueOf.
        ratio = BigDecimal.valueOf(jsonObject.getDouble("ratio")).floatValue();
    }
}
