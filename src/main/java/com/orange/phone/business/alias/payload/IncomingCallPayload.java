/*
 * Builds an incoming-call record from an FCM data map in two layers. PushPayload.parsePayload
 * first unpacks the "payload" JSON and checks its type. The JSON string under "details" is then
 * flattened into the same map, and caller, callee, date, id and pai are read from it. A missing
 * field, an unresolvable caller or callee, a bad date or a bad id raises JSONException. A caller
 * of "ANONYMOUS" becomes null, and a pai that cannot be resolved is kept as null. The finished
 * object is immutable, and its equality covers every field except the type.
 */
package com.orange.phone.business.alias.payload;

import com.orange.phone.business.alias.api.util.AliasTimeFormatter;
import com.orange.phone.contact.ContactId;
import com.orange.phone.contact.MccContactIdFactory;

import java.text.ParseException;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application of the Payload JSON document.
 * After an FCM is received and parsed,  <code>IncomingCallPayload</code> is available.
 */
public class IncomingCallPayload extends PushPayload {
    private final ContactId caller;
    private final ContactId callee;
    private final int id;
    private final long date;
    private final ContactId pai;

    private IncomingCallPayload(
            String type,
            ContactId caller,
            ContactId callee,
            int id,
            long date,
            ContactId pai) {
        super(type);
        this.caller = caller;
        this.callee = callee;
        this.id = id;
        this.date = date;
        this.pai = pai;
    }

    /**
     * pushType must equal the payload's "type" value. contactIdFactory turns the caller, callee
     * and pai strings into ContactIds, and returns null when it cannot.
     */
    public static IncomingCallPayload parse(String pushType, MccContactIdFactory contactIdFactory, Map<String, String> notificationMap) throws JSONException {

        Map<String, String> payload = PushPayload.parsePayload(notificationMap, pushType);
        String details = payload.get("details");
        if (details == null) {
            throw new JSONException("Invalid data: no details");
        }
        String msg = "Fcm incoming call payload=" + details;
        JSONObject detailsObject = new JSONObject(details);
        // Keys inside details are put into the same map, so a details key replaces a top-level
        // payload key of the same name.
        Iterator<String> detailsIterator = detailsObject.keys();
        while (detailsIterator.hasNext()) {
            String detailsKey = detailsIterator.next();
            payload.put(detailsKey, detailsObject.getString(detailsKey));
        }

        ContactId caller;
        String publicId = payload.get("caller");
        if (publicId == null) {
            throw new JSONException("Invalid data: no caller");
        }

        // Only the exact, case-sensitive string "ANONYMOUS" marks a withheld caller. getCaller
        // then returns null.
        if ("ANONYMOUS".equals(publicId)) {
            caller = null;
        } else {
            caller = contactIdFactory.lookupContactId(publicId);
            if (caller == null) {
                throw new JSONException("Invalid caller: " + publicId);
            }
        }

        ContactId callee;
        String phoneAccountId = payload.get("callee");
        if (phoneAccountId == null) {
            throw new JSONException("Invalid data: no callee");
        }

        callee = contactIdFactory.lookupContactId(phoneAccountId);
        if (callee == null) {
            throw new JSONException("Invalid callee: " + phoneAccountId);
        }

        long dateMillis;
        String dateStr = payload.get("date");
        if (dateStr == null) {
            throw new JSONException("Invalid data: no date");
        } else {
            // The ParseException is turned into a JSONException so that callers handle a single
            // exception type for every bad field.
            try {
                dateMillis = AliasTimeFormatter.parse(dateStr);
            } catch (ParseException e) {
                throw new JSONException("Invalid date=" + dateStr);
            }
        }

        int id;
        String idStr = payload.get("id");
        if (idStr == null) {
            throw new JSONException("Invalid data: no ID");
        } else {
            // The id is read as a base-10 int. Values such as "12a" or "3000000000", which is
            // beyond the int range, become JSONException.
            try {
                id = Integer.parseInt(idStr);
            } catch (NumberFormatException e) {
                throw new JSONException("Invalid ID=" + idStr);
            }
        }

        ContactId pai;
        String paiStr = payload.get("pai");
        if (paiStr == null) {
            throw new JSONException("Invalid data: no pai");
        } else {
            // The pai key itself is required, but a failed lookup is tolerated, so getPai may
            // return null.
            pai = contactIdFactory.lookupContactId(paiStr);
            if (pai == null) {
                msg = "Can not parse PAI as contact, pai=" + paiStr;
            }
        }

        return new IncomingCallPayload(pushType, caller, callee, id, dateMillis, pai);
    }

    public ContactId getCallee() {
        return callee;
    }

    public ContactId getCaller() {
        return caller;
    }

    public long getDate() {
        return date;
    }

    public ContactId getPai() {
        return pai;
    }

    /**
     * The type is not compared, so two payloads with the same fields but different push types are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IncomingCallPayload)) return false;
        IncomingCallPayload payload = (IncomingCallPayload) o;
        return id == payload.id &&
                date == payload.date &&
                Objects.equals(caller, payload.caller) &&
                Objects.equals(callee, payload.callee) &&
                Objects.equals(pai, payload.pai);
    }

    @Override
    public int hashCode() {
        return Objects.hash(caller, callee, id, date, pai);
    }

    @Override
    public String toString() {
        return "Payload{" +
                "Caller=" + caller +
                ", Callee=" + callee +
                ", Id=" + id +
                ", Date=" + AliasTimeFormatter.format(date) +
                ", Pai=" + pai +
                '}';
    }
}
