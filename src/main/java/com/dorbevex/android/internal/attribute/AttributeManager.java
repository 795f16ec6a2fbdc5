/*
 * Validates attribute writes from the public API and records each one as an Attribute row in
 * LocalDatabase, tagged with the current owner id. The owner is the customer id from Configuration
 * when set, otherwise the device id, with idKey naming which; setUserId and removeCustomerId
 * switch between them. Every write goes through saveAttribute, which checks the key rules and
 * analytics opt-in, saves the row and notifies the attached RequestWorker. Set operations first
 * delete opposing pending rows for the same value.
 */
package com.dorbevex.android.internal.attribute;

import android.content.Context;

import com.norlenor.NorleNor;
import com.norlenor.internal.OptInAnalyticsState;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.database.LocalDatabase;
import com.dorbevex.android.internal.service.RequestWorker;
import com.dorbevex.android.internal.support.DateFormatter;
import com.dorbevex.android.internal.support.DebugLogger;
import com.dorbevex.android.internal.support.ValueConverter;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class AttributeManager {
    private static final DebugLogger logger = new DebugLogger(AttributeManager.class);
    private final LocalDatabase store;
    /**
     * Owner id stamped on each saved row; always updated together with idKey.
     */
    private String customerId;
    private String idKey = "user_id";
    /**
     * Stays null until setSyncService is called; until then saves are stored without notification.
     */
    private RequestWorker syncService;
    private String sdkId;
    private final OptInAnalyticsState optInState;

    /**
     * A customer id equal to the device id is treated as no customer id, so the owner falls back
     * to the device.
     */
    public AttributeManager(final Context context, final LocalDatabase store, final OptInAnalyticsState optInState) {
        this.store = store;
        // MD5 of platform name plus package name gives an id that is stable for a given app and
        // platform.
        this.sdkId = "SOR-SDK_" + md5(NorleNor.getSDKPlatform() + context.getPackageName());
        this.customerId = Configuration.getCustomerId();
        if (customerId == null || customerId.equalsIgnoreCase(Configuration.getDeviceId())) {
            this.idKey = "device_id";
            customerId = Configuration.getDeviceId();
        }
        this.optInState = optInState;
    }

    /**
     * Returns the digest as hex with two characters per byte, 32 in all. If MD5 is unavailable, it
     * returns the input with dots removed instead.
     */
    private static String md5(String s) {
        String md5;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // toHexString drops leading zeros, so byte 0x0A gives "a" and the loop pads it to
                // "0a".
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            md5 = s.replace(".", "");
        }
        return md5;
    }

    /**
     * Gets the sdk id.
     *
     * @return the sdk id
     */
    public String getSdkId() {
        return this.sdkId;
    }

    /**
     * Gets the customer id.
     *
     * @return the customer id
     */
    public String getCustomerId() {
        // Reads Configuration rather than the customerId field, which falls back to the device id.
        return Configuration.getCustomerId();
    }

    /**
     * Acts only when a non-blank customer id is stored. It reverts the owner to the device id,
     * clears the id in Configuration and returns whether anything changed.
     */
    public boolean removeCustomerId() {
        boolean changed = false;
        if ((Configuration.getCustomerId() != null) && Configuration.getCustomerId().trim().length() > 0) {
            changed = true;
            this.customerId = Configuration.getDeviceId();
            this.idKey = "device_id";
            Configuration.setCustomerId(null);
            logger.debug("Removed customerId  " + this.customerId);
        }
        return changed;
    }
    /**
     * Rejects null and over-long values, then saves a STRING row with SET_REMOVE.
     */
    boolean removeFromSetChecked(final String setName, final String value) {
        if (value == null) {
            logger.debug("Cannot remove value null from set: " + setName);
            return false;
        }
        if (!isValidLength(value)) {
            logger.debug("Cannot remove value : " + value + " from this set : " + setName + ". Due to limit length" +
                    " restrictions : 256.");
            return false;
        }
        return saveAttribute(setName, value, Action.SET_REMOVE, AttributeType.STRING);

    }

    public boolean setCity(final String city) {
        return setString("city", city);
    }

    public boolean setCountry(final String country) {
        return setString("country", country);
    }

    public boolean setEmail(final String email) {
        return setString("email", email);
    }

    public boolean setFirstName(final String firstName) {
        return setString("first_name", firstName);
    }

    public boolean setLastName(final String lastname) {
        return setString("last_name", lastname);
    }

    public boolean setProfilePictureUrl(final String pictureUrl) {
        return setString("profile_picture_url", pictureUrl);
    }

    public boolean setRegion(final String region) {
        return setString("region", region);
    }

    /**
     * A null or blank id, or one equal to the stored id, changes nothing and returns false. The
     * debug log runs either way.
     */
    public boolean setUserId(final String customerId) {
        boolean changed = false;
        if ((customerId != null) && (customerId.trim().length() > 0)) {
            final String oldId = Configuration.getCustomerId();
            if ((oldId == null) || (!oldId.equals(customerId))) {
                this.customerId = customerId;
                this.idKey = "user_id";
                Configuration.setCustomerId(customerId);
                changed = true;
            }
        }
        logger.debug(" Set userId  " + this.customerId);
        return changed;
    }

    public boolean setDateOfBirth(Date date) {
        return setDate("date_of_birth", date);
    }

    boolean addToSetChecked(final String setName, final String value) {
        if (value == null) {
            logger.debug("Cannot add value null to set: " + setName);
            return false;
        }
        if (!isValidLength(value)) {
            logger.debug("Cannot add value : " + value + " from this set : " + setName + ". Due to limitation" +
                    " in length restrictions : 256.");
            return false;
        }
        return saveAttribute(setName, value, Action.SET_ADD, AttributeType.STRING);
    }

    /**
     * A null value skips the length check and is saved as a null NONE row.
     */
    public boolean setString(final String key, final String value) {
        if ((value != null) && (!isValidLength(value))) {
            logger.debug("Cannot add value : " + value + " from this key : " + key + ". Due to limitation in length" +
                    " restrictions : 256.");
            return false;
        }
        return storeAttribute(key, value, AttributeType.STRING);
    }

    public boolean setGender(final NorleNor.Gender genderValue) {
        Integer value = null;
        if (genderValue != null) {
            value = genderValue.getNumber();
        }
        return setInteger("gender", value);
    }

    /**
     * Accepts only 1, 2, 3 or null; for example 0 logs and returns false without saving.
     */
    public boolean setGender(final Integer genderValue) {
        if (genderValue != null) {
            if (genderValue != 1 && genderValue != 2 && genderValue != 3) {
                logger.debug("Gender value must be 1, 2, or 3");
                return false;
            }
        }
        return setInteger("gender", genderValue);
    }

    /**
     * Measures the trimmed length, so 300 characters with 50 trailing spaces pass at 250. The
     * value must be non-null, and each caller here checks null first.
     */
    boolean isValidLength(final String value) {
        return value.trim().length() <= 256;
    }

    /**
     * Uses formatTimestamp, whereas setDate uses formatDate; both save the result as STRING.
     */
    public boolean setDateValue(final String key, final Date date) {
        return storeAttribute(key, DateFormatter.formatTimestamp(date), AttributeType.STRING);
    }

    public boolean removeFromSet(final String key, final String value) {
        // Drops pending additions of this value before recording its removal
        store.deleteAttributeWithValue(key, customerId, Action.SET_ADD, value);
        // The delete above runs before this check, so it still happens when the removal is then
        // rejected or discarded.
        return removeFromSetChecked(key, value);
    }

    /**
     * Drops every stored row for this key and owner, then records one SET_EMPTY row. SET_EMPTY is
     * the only action that saveAttribute keeps with a null value.
     */
    public boolean deleteAttribute(final String key) {
        store.deleteAttributesByKey(key, customerId);
        return saveAttribute(key, null, Action.SET_EMPTY, null);
    }

    public void setSyncService(RequestWorker syncService) {
        this.syncService = syncService;
    }

    /**
     * Exact, case-sensitive match against the two reserved names. saveAttribute checks for a null
     * key before calling this.
     */
    boolean isKeyAllowed(String key) {
        if (key.compareTo("current_device") == 0) {
            logger.debug("Cannot add key " + key + ". Keyword reserved in NorleNor SDK");
            return false;
        } else if (key.compareTo("current_user") == 0) {
            logger.debug("Cannot add key " + key + ". Keyword reserved in NorleNor SDK");
            return false;
        }
        return true;
    }

    public boolean addToSet(final String setName, final String value) {
        // Drops pending removals of this value before recording its addition
        store.deleteAttributeWithValue(setName, customerId, Action.SET_REMOVE, value);
        return addToSetChecked(setName, value);
    }

    /**
     * Each numeric setter saves only if isWithinLongRange passes; a Double NaN or infinity returns
     * false without saving.
     */
    public boolean setInteger(final String key, final Integer value) {
        return isWithinLongRange(value) && storeAttribute(key, value, AttributeType.INTEGER);
    }

    public boolean setLong(final String key, final Long value) {
        return isWithinLongRange(value) && storeAttribute(key, value, AttributeType.LONG);
    }

    public boolean setDouble(final String key, final Double value) {
        return isWithinLongRange(value) && storeAttribute(key, value, AttributeType.DOUBLE);
    }

    public boolean setFloat(final String key, final Float value) {
        return isWithinLongRange(value) && storeAttribute(key, value, AttributeType.FLOAT);
    }

    public boolean setBigDecimal(final String key, final BigDecimal value) {
        return isWithinLongRange(value) && storeAttribute(key, value, AttributeType.BIG_DECIMAL);
    }

    public boolean setBoolean(final String key, final Boolean value) {
        return storeAttribute(key, value, AttributeType.BOOLEAN);
    }

    public boolean setDate(final String key, final Date date) {
        return storeAttribute(key, DateFormatter.formatDate(date), AttributeType.STRING);
    }

    /**
     * Removes only this key's NONE-action rows, so pending set additions and removals stay, then
     * saves a null NONE row.
     */
    public boolean clearAttribute(final String key) {
        store.deleteAttributesWithAction(key, customerId, Action.NONE);
        return saveAttribute(key, null, Action.NONE, null);
    }

    private boolean storeAttribute(final String key, final Object value, final AttributeType type) {
        return saveAttribute(key, value, Action.NONE, type);
    }

    /**
     * Checks in order: key non-null and not reserved, trimmed key length from 1 to 256, then
     * analytics opt-in. Any failure returns false without touching the store; for example, the key
     * "   " trims to length 0.
     */
    boolean saveAttribute(final String key, final Object value, final Action action
            , final AttributeType type) {
        if ((key == null) || (!isKeyAllowed(key))) {
            return false;
        }
        int keyLength = key.trim().length();
        if ((keyLength == 0) || (keyLength > 256)) {
            logger.debug("Attribute key " + key + " cannot be empty or null.");
            return false;
        }
        if (!optInState.getOptInAnalytics()) {
            logger.debug("Attribute: " + key + " ," +
                    "Type: " + type + " ," +
                    "Value: " + ValueConverter.stringify(value) +
                    " discarded.");
            return false;
        }
        // The row captures the owner id and id kind that are current at save time.
        Attribute attribute = new Attribute(customerId, idKey);
        attribute.setKey(key);
        // A null value forces NONE unless the action is SET_EMPTY; for example, SET_ADD with null
        // becomes a plain null row.
        Action selectedAction = (value == null) && (action != Action.SET_EMPTY) ? Action.NONE : action;
        attribute.setAction(selectedAction == null ? Action.NONE : selectedAction);
        attribute.setType(type);
        attribute.setValue(value);
        store.saveAttribute(attribute);
        if (syncService != null) {
            syncService.notifyPendingAdded(false);
        }
        return true;
    }

    boolean isWithinLongRange(Number number) {
        // Compares through the decimal string, so 9.3e18 as a Double is rejected, while finite
        // negatives of any size pass.
        if ((number instanceof Double || number instanceof Float) && !Double.isFinite(number.doubleValue())) {
            return false;
        }
        // null counts as in range, so setters can pass null through. A Double 1.0E19 parses to
        // 10000000000000000000, which exceeds Long.MAX_VALUE.
        return number == null || new BigDecimal(number.toString()).compareTo(new BigDecimal(Long.MAX_VALUE)) <= 0;
    }
}
