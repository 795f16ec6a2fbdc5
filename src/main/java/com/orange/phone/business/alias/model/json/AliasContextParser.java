/*
 * Converts an alias context between an AliasContext object and a JSON object holding the alias
 * number under "aliasNumber" and capability constant names under "capabilities". Reading resolves
 * the number to a ContactId through the caller's factory and maps each name to an
 * AliasCapabilities constant. If either step fails, the whole object is rejected with a
 * JSONException. Writing emits the same two keys in the shape fromJson reads.
 */
package com.orange.phone.business.alias.model.json;

import com.orange.phone.business.alias.model.AliasCapabilities;
import com.orange.phone.business.alias.model.AliasContext;
import com.orange.phone.contact.AbstractContactIdFactory;
import com.orange.phone.contact.ContactId;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AliasContextParser {
    public static AliasContext fromJsonString(AbstractContactIdFactory contactIdFactory, String str) throws JSONException {
        // Malformed text makes the JSONObject constructor throw JSONException, so bad input
        // surfaces here as the same exception type as a bad field.
        return fromJson(contactIdFactory, new JSONObject(str));
    }

    public static AliasContext fromJson(AbstractContactIdFactory contactIdFactory, JSONObject jSONObject) throws JSONException {
        String string = jSONObject.getString("aliasNumber");
        ContactId lookupContactId = contactIdFactory.lookupContactId(string);
        if (lookupContactId != null) {
            Set hashSet = new HashSet();
            JSONArray jSONArray = jSONObject.getJSONArray("capabilities");
            for (int i = 0; i < jSONArray.length(); i++) {
                try {
                    // valueOf needs the exact constant name, case included, so an unknown name
                    // aborts the parse instead of being skipped. Repeated names collapse into one
                    // set entry, e.g. ["A","A"] gives a one-element set.
                    hashSet.add(AliasCapabilities.valueOf(jSONArray.getString(i)));
                } catch (IllegalArgumentException unused) {
                    throw new JSONException("Cannot parse : invalid capabilities");
                }
            }
            return new AliasContext(lookupContactId, hashSet);
        }
        throw new JSONException("Cannot parse: wrong alias number ("+string+")!");
    }

    public static JSONObject toJson(AliasContext aliasContext) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("aliasNumber", aliasContext.getAliasNumber());
            JSONArray jSONArray = new JSONArray();
            for (AliasCapabilities name : aliasContext.getCapabilities()) {
                jSONArray.put(name.name());
            }
            jSONObject.put("capabilities", jSONArray);
            return jSONObject;
        } catch (JSONException unused) {
            // A failed put yields null rather than a partly filled object, so callers get either
            // both keys or nothing.
            return null;
        }
    }
}
