/*
 * Gives the app typed read and write access to the alias settings held by AliasServiceProvider,
 * through one process-wide instance built on the application context. Reads go through a per-key
 * in-memory cache. On a miss, they query the service URI for that key's text and parse it to a
 * Boolean, Integer, Uri, ContactId or AliasContext. Writes update the row first and cache the new
 * value only when a row changed. The content resolver is taken only if the user is unlocked when
 * the instance is built. Without it, every read yields the AliasCodes default and every write is
 * dropped.
 */
package com.orange.phone.business.alias.provider;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import com.orange.phone.business.alias.AliasSubscriptionStep;
import com.orange.phone.business.alias.AliasSyncState;
import com.orange.phone.business.alias.model.AliasContext;
import com.orange.phone.contact.ContactId;
import com.orange.phone.contact.MccContactIdFactory;
import com.orange.phone.util.CursorUtil;
import com.orange.phone.util.UserUnlockUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class AliasProvider {
    /**
     * Holds an application context. The field is volatile so that the unlocked first check in
     * getInstance sees a fully built object.
     */
    @SuppressLint({"StaticFieldLeak"})
    private static volatile AliasProvider instance;
    /**
     * Maps a setting name to its parsed value and is shared by all getters and setters. reset and
     * applyBatch clear it. For getters that check containsKey, a key mapped to null means a stored
     * null was already read.
     */
    private final Map cache;
    private final MccContactIdFactory contactRepository;
    private final Context context;
    /**
     * Null when the user was locked at construction. The field is final, so the singleton keeps
     * that state for its whole life.
     */
    private final ContentResolver resolver;

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second stops two threads that both reach the lock from each building one.
     */
    public static AliasProvider getInstance(Context context2) {
        if (instance != null) {
            return instance;
        }
        synchronized (AliasProvider.class) {
            if (instance == null) {
                instance = new AliasProvider(context2.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Writes one row's text value, selected by key, and returns the number of rows changed. That
     * is 0 without a resolver or when no row has that key.
     */
    private int updateValue(String str, String str2) {
        if (!hasResolver()) {
            return 0;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("value", str2);
        return this.resolver.update(AliasCodes.buildServiceUri(this.context), contentValues, AliasServiceProvider.keySelection, new String[]{str});
    }

    private void storeString(String str, String str2) {
        // The cache follows only a successful write, so a failed write leaves the previous cached
        // value in place.
        if (updateValue(str, str2) != 0) {
            this.cache.put(str, str2);
        }
    }

    private Boolean getBoolean(String str) {
        Boolean bool = (Boolean) this.cache.get(str);
        if (bool == null) {
            // parseBoolean ignores case and gives false for null or any text other than "true". A
            // cached null therefore just means a miss, since the parsed Boolean is never null.
            bool = Boolean.valueOf(Boolean.parseBoolean(queryValue(str)));
            this.cache.put(str, bool);
        }
        return bool;
    }

    private ContactId getContactId(String str) {
        ContactId contactId = (ContactId) this.cache.get(str);
        // Unlike getBoolean, a cached null is kept through containsKey, so a missing user is
        // looked up once until the cache is cleared.
        if (contactId == null && !this.cache.containsKey(str)) {
            String queryValue = queryValue(str);
            if (queryValue != null) {
                // A stored value the factory cannot resolve is also cached as null.
                contactId = this.contactRepository.lookupContactId(queryValue);
            }
            this.cache.put(str, contactId);
        }
        return contactId;
    }

    private Integer getInteger(String str) {
        Integer num = (Integer) this.cache.get(str);
        if (num == null) {
            // parseInt throws NumberFormatException if the stored text is null or not a decimal
            // number, e.g. "-1" parses but "" does not.
            num = Integer.valueOf(Integer.parseInt(queryValue(str)));
            this.cache.put(str, num);
        }
        return num;
    }

    // Without a resolver (user still locked) the built-in default is returned
    private String queryValue(String str) {
        if (!hasResolver()) {
            // A null default is returned as null, not as the text "null".
            return Objects.toString(AliasCodes.defaults.get(str), null);
        }
        Cursor cursor = null;
        try {
            cursor = this.resolver.query(AliasCodes.buildServiceUri(this.context), null, AliasServiceProvider.keySelection, new String[]{str}, null);
            if (cursor == null) {
                // A null cursor also falls back to the default.
                return Objects.toString(AliasCodes.defaults.get(str), null);
            }
            if (cursor.moveToFirst()) {
                // Returns the stored text, which may be null.
                return cursor.getString(cursor.getColumnIndexOrThrow("value"));
            }
            // A key without a row throws instead of defaulting. Theme-id keys built with a suffix
            // outside SphereStore.SPECIAL_KEYS end up here.
            throw new IllegalArgumentException("Illegal setting key:" + str);
        } finally {
            // The cursor is closed on every path, including the throw above.
            CursorUtil.closeCursor(cursor);
        }
    }

    private String getString(String str) {
        String str2 = (String) this.cache.get(str);
        if (str2 == null && !this.cache.containsKey(str)) {
            String queryValue = queryValue(str);
            str2 = queryValue;
            this.cache.put(str, queryValue);
        }
        return str2;
    }

    private Uri getUri(String str) {
        Uri uri = (Uri) this.cache.get(str);
        if (uri == null && !this.cache.containsKey(str)) {
            String queryValue = queryValue(str);
            // A null value stays null instead of being parsed into a Uri.
            uri = queryValue != null ? Uri.parse(queryValue) : null;
            this.cache.put(str, uri);
        }
        return uri;
    }

    public boolean hasResolver() {

        return this.resolver != null;
    }

    public boolean hasAliasContext() {
        // The first call may run a query and a JSON parse. The result, including null, is cached.
        return getAliasContext() != null;
    }

    public void reset() {
        // Builds one update per default key, to be applied as a single batch that returns every
        // setting to its default. A failed batch is swallowed, and because the provider runs it in
        // one transaction, the stored values are left as they were.
        ArrayList arrayList = new ArrayList();
        for (Map.Entry next : (Set<Map.Entry>) AliasCodes.defaults.entrySet()) {
            arrayList.add(buildUpdateFromObject((String) next.getKey(), next.getValue()));
        }
        try {
            // Emptied even when there is no resolver, so later reads derive their values again.
            this.cache.clear();
            applyBatch(AliasCodes.buildServiceUri(this.context), arrayList);
        } catch (OperationApplicationException unused) {
        }
    }

    public void setMcc(int i) {
        storeInteger("mcc", Integer.valueOf(i));
    }

    /**
     * Resets only the cleared flag and its status code, to false and -1. The stored ctx value is
     * not touched.
     */
    public void clearContext() {
        storeBoolean("ctx_cleared", false);
        storeInteger("ctx_cleared_sc", AliasCodes.defaultCtxClearedSc);
    }

    private AliasProvider(Context context2) {
        this.context = context2;
        // The unlock state is checked once; a provider built while the user was locked never gains
        // a resolver.
        this.resolver = UserUnlockUtils.isUserUnlocked2(context2) ? context2.getContentResolver() : null;
        this.contactRepository = MccContactIdFactory.getInstance(context2);
        this.cache = Collections.synchronizedMap(new HashMap());
    }

    public int getAuthRequestCount() {
        // The Integer from getInteger is unboxed here. It is never null, because parseInt either
        // returns a value or throws.
        return getInteger("auth_req_count");
    }

    public int getContextClearedSc() {
        return getInteger("ctx_cleared_sc");
    }

    public int getMcc() {
        return getInteger("mcc");
    }

    public void setLastSyncSuccessTime(long j) {
        storeLong("last_sync_success_time", Long.valueOf(j));
    }

    public void setLastSyncAttemptTime(long j) {
        storeLong("last_sync_attempt_time", Long.valueOf(j));
    }

    public int getPushNotificationDelay() {
        return getInteger("push_notification_delay");
    }

    public void setNewUser(boolean z) {
        storeBoolean("new_user", Boolean.valueOf(z));
    }

    public void setFcmToken(String str) {
        storeString("fcm_token", str);
    }

    public void setSimId(String str) {
        storeString("sim_id", str);
    }

    public String getFcmToken() {
        return getString("fcm_token");
    }

    public String getSimId() {
        return getString("sim_id");
    }

    public void setContextCleared(int i) {
        // These are two separate writes, so the flag and its status code are not updated
        // atomically, and each is cached only if its own write succeeds.
        storeBoolean("ctx_cleared", true);
        storeInteger("ctx_cleared_sc", Integer.valueOf(i));
    }

    public void setSim1(boolean z) {
        storeBoolean("sim1", Boolean.valueOf(z));
    }

    public Boolean isTutorial() {
        return getBoolean("tutorial");
    }

    public void setSyncCount(int i) {
        storeInteger("sync_count", Integer.valueOf(i));
    }

    private void storeInteger(String str, Integer num) {
        if (updateValue(str, num.toString()) != 0) {
            this.cache.put(str, num);
        }
    }

    public void setTutorial(boolean z) {
        storeBoolean("tutorial", Boolean.valueOf(z));
    }

    public int getSecondNumberThemeId(String str) {
        // The setting name is the prefix plus the sphere key, matching the names AliasCodes builds
        // from SphereStore.SPECIAL_KEYS.
        return getInteger("second_number_themeId_" + str);
    }

    public void setLastTokenRegister(long j) {
        storeLong("lastTokenRegister", Long.valueOf(j));
    }

    private void storeBoolean(String str, Boolean bool) {
        if (updateValue(str, bool.toString()) != 0) {
            this.cache.put(str, bool);
        }
    }

    public ContactId getUserId() {
        return getContactId("user");
    }

    public boolean hasUser() {
        return getUserId() != null;
    }

    public int getApiTimeout() {
        return getInteger("api_timeout");
    }

    public Uri getProRingtone() {
        return getUri("pro_ringtone");
    }

    private void storeLong(String str, Long l) {
        if (updateValue(str, l.toString()) != 0) {
            this.cache.put(str, l);
        }
    }

    public void setSecondNumberThemeId(String str, int i) {
        storeInteger("second_number_themeId_" + str, Integer.valueOf(i));
    }

    private void storeContactId(String str, ContactId contactId) {
        // Stored as toString. Reading it back goes through the factory's lookupContactId on that
        // text.
        if (updateValue(str, contactId == null ? null : contactId.toString()) != 0) {
            this.cache.put(str, contactId);
        }
    }

    private void storeUri(String str, Uri uri) {
        if (updateValue(str, uri == null ? null : uri.toString()) != 0) {
            this.cache.put(str, uri);
        }
    }

    public Boolean isNewUser() {
        return getBoolean("new_user");
    }

    public int getOriginalThemeId(String str) {
        return getInteger("original_themeId_" + str);
    }

    public void setUserId(ContactId contactId) {
        storeContactId("user", contactId);
    }

    public void setAliasContext(AliasContext aliasContext) {
        // Stored as the JSON text from toJsonString but cached as the object, so later
        // getAliasContext calls skip parsing.
        if (updateValue("ctx", aliasContext == null ? null : aliasContext.toJsonString()) != 0) {
            this.cache.put("ctx", aliasContext);
        }
    }

    private ContentProviderOperation buildUpdate(String str, String str2) {
        // Uses the same key selection as updateValue, packed as a batch operation for reset.
        return ContentProviderOperation.newUpdate(AliasCodes.buildServiceUri(this.context)).withValue("value", str2).withSelection(AliasServiceProvider.keySelection, new String[]{str}).build();
    }

    private ContentProviderOperation buildUpdateFromObject(String str, Object obj) {
        return buildUpdate(str, obj == null ? null : obj.toString());
    }

    private void applyBatch(Uri uri, ArrayList arrayList) throws OperationApplicationException {
        if (hasResolver()) {
            ContentProviderClient contentProviderClient = null;
            try {
                // Cleared again because the batch rewrites rows without going through the store
                // methods that keep the cache current.
                this.cache.clear();
                contentProviderClient = this.resolver.acquireContentProviderClient(uri);
                // Calls the provider object directly instead of going through the resolver, so its
                // applyBatch runs every update in one database transaction.
                contentProviderClient.getLocalContentProvider().applyBatch(arrayList);
            } finally {
                if (contentProviderClient != null) {
                    contentProviderClient.release();
                }
            }
        }
    }

    public void setAuthTime(long j) {
        storeLong("auth_time", Long.valueOf(j));
    }

    public void setAuthRequestCount(int i) {
        storeInteger("auth_req_count", Integer.valueOf(i));
    }

    public void setProRingtone(Uri uri) {
        storeUri("pro_ringtone", uri);
    }

    public void setSyncState(AliasSyncState aliasSyncState) {
        // Stored as the enum's integer value, matching the integer default in AliasCodes.
        storeInteger("sync_state", Integer.valueOf(aliasSyncState.getValue()));
    }

    public void setSubscriptionStep(AliasSubscriptionStep aliasSubscriptionStep) {
        storeInteger("subs_step", Integer.valueOf(aliasSubscriptionStep.getValue()));
    }

    public Boolean isSubsBanner() {
        return getBoolean("subs_banner");
    }

    public void setSubsBanner(boolean z) {
        storeBoolean("subs_banner", Boolean.valueOf(z));
    }

    public void setOriginalThemeId(String str, int i) {
        storeInteger("original_themeId_" + str, Integer.valueOf(i));
    }

    public Boolean isContextCleared() {
        return getBoolean("ctx_cleared");
    }

    public AliasSubscriptionStep getSubscriptionStep() {
        // subs_step is read as an integer and mapped back to an enum with fromValue.
        return AliasSubscriptionStep.fromValue(getInteger("subs_step"));
    }

    public Boolean isSim1() {
        return getBoolean("sim1");
    }

    public AliasContext getAliasContext() {
        AliasContext aliasContext = (AliasContext) this.cache.get("ctx");
        // A cached null is kept, so a missing context is read once. The text is parsed by
        // AliasContext.fromJsonString with this provider's contact factory.
        if (aliasContext == null && !this.cache.containsKey("ctx")) {
            String queryValue = queryValue("ctx");
            aliasContext = queryValue != null ? AliasContext.fromJsonString(this.contactRepository, queryValue) : null;
            this.cache.put("ctx", aliasContext);
        }
        return aliasContext;
    }

    public int getSyncCount() {
        return getInteger("sync_count");
    }
}
