/*
 * Parses a status response whose fields sit under a "landline" object. Its "payment" text must
 * name a Payment constant, and its "contexts" array supplies at most one alias context: only the
 * first element is read, through AliasContextParser, and an empty array gives a response without a
 * context.
 */
package com.orange.phone.business.alias.model.json;

import com.orange.phone.business.alias.model.AliasContext;
import com.orange.phone.business.alias.model.Payment;
import com.orange.phone.business.alias.model.StatusResponse;
import com.orange.phone.contact.AbstractContactIdFactory;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatusResponseParser {
    public static StatusResponse fromJson(AbstractContactIdFactory contactIdFactory, JSONObject jSONObject) throws ParseException, JSONException {
        JSONObject jSONObject2 = jSONObject.getJSONObject("landline");
        String string = jSONObject2.getString("payment");
        try {
            Payment valueOf = Payment.valueOf(string);
            JSONArray jSONArray = jSONObject2.getJSONArray("contexts");
            if (jSONArray.length() > 0) {
                AliasContext aliasContext = AliasContextParser.fromJson(contactIdFactory, jSONArray.getJSONObject(0));
                return new StatusResponse(valueOf, aliasContext);
            }
            return new StatusResponse(valueOf);
        } catch (IllegalArgumentException unused) {
            // An unknown payment name becomes a ParseException with offset 0. Missing keys still
            // surface as JSONException from the getters above.
            throw new ParseException("Invalid payment " + string, 0);
        }
    }
}
