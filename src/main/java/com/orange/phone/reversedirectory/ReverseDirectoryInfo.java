/*
 * Holds one caller-identification result: name, raw and normalized category, address parts, image
 * urls, provider data, type flags and a timestamp. ReverseDirectoryResponseParser fills it through
 * setters, ReverseDirectorySettings caches and persists it, and ReverseDirectoryUtils reads it to
 * choose icons, labels and images. getType derives a Type from the normalized category through a
 * fixed static table, falling back to UNKNOWN. setUserModifiedName marks a user override and drops
 * the provider's icon and name.
 */
package com.orange.phone.reversedirectory;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public class ReverseDirectoryInfo {
    /**
     * Maps lowercase backend category keys to Type. It is filled once in the static block and read
     * only by parseType, which lowercases its input to match these keys.
     */
    private static final HashMap categoriesByKey = new HashMap();
    private String category;
    private String city;
    private boolean business;
    private String iconUrl;
    private String mediumProfileImageUrl;
    /**
     * Set only by setUserModifiedName; no method here clears it.
     */
    private boolean modifiedByUser;
    private String name;
    private String normalizedCategory;
    private String provider;
    private boolean person;
    private String smallProfileImageUrl;
    /**
     * The parser sets this when the normalized category is stop_secret, in any case; the
     * emergency-number path in ReverseDirectorySettings clears it.
     */
    private boolean stopSecret;
    private String street;
    /**
     * Defaults to the creation time in milliseconds; the erase dialog in ReverseDirectoryUtils
     * sets it to 0.
     */
    private long timestamp = System.currentTimeMillis();
    private String zipCode;

    static {
        // No key maps to UNKNOWN, so parseType returns UNKNOWN for every value not listed here.
        categoriesByKey.put("administration", ReverseDirectoryInfo.Type.ADMINISTRATION);
        categoriesByKey.put("bank_insurance", ReverseDirectoryInfo.Type.BANK_INSURANCE);
        categoriesByKey.put("culture", ReverseDirectoryInfo.Type.CULTURE);
        categoriesByKey.put("education", ReverseDirectoryInfo.Type.EDUCATION);
        categoriesByKey.put("telecommunication", ReverseDirectoryInfo.Type.TELECOMMUNICATION);
        categoriesByKey.put("doctor", ReverseDirectoryInfo.Type.DOCTOR);
        categoriesByKey.put("home", ReverseDirectoryInfo.Type.HOME);
        categoriesByKey.put("job", ReverseDirectoryInfo.Type.JOB);
        categoriesByKey.put("mechanic", ReverseDirectoryInfo.Type.MECHANIC);
        categoriesByKey.put("restaurant", ReverseDirectoryInfo.Type.RESTAURANT);
        categoriesByKey.put("sport_leisure", ReverseDirectoryInfo.Type.SPORT_LEISURE);
        categoriesByKey.put("hotel", ReverseDirectoryInfo.Type.HOTEL);
        categoriesByKey.put("welfare", ReverseDirectoryInfo.Type.WELFARE);
    }

    public void setCategory(String category2) {
        this.category = category2;
    }

    public void setCity(String city2) {
        this.city = city2;
    }

    public void setPerson(boolean person2) {
        this.person = person2;
    }

    public void setMediumProfileImageUrl(String mediumProfileImageUrl2) {
        this.mediumProfileImageUrl = mediumProfileImageUrl2;
    }

    public void setName(String name2) {
        this.name = name2;
    }

    // A name entered by the user replaces the provider's icon and provider data.
    public void setUserModifiedName(String name2) {
        this.name = name2;
        this.modifiedByUser = true;
        this.iconUrl = null;
        this.provider = null;
    }

    public void setNormalizedCategory(String normalizedCategory2) {
        this.normalizedCategory = normalizedCategory2;
    }

    public void setProvider(String provider2) {
        this.provider = provider2;
    }

    public void setSmallProfileImageUrl(String smallProfileImageUrl2) {
        this.smallProfileImageUrl = smallProfileImageUrl2;
    }

    public void setStreet(String street2) {
        this.street = street2;
    }

    public void setZipCode(String zipCode2) {
        this.zipCode = zipCode2;
    }

    /**
     * Recomputed on each call from normalizedCategory, not from category; e.g. "Doctor" gives
     * DOCTOR and null gives UNKNOWN.
     */
    public ReverseDirectoryInfo.Type getType() {
        return parseType(this.normalizedCategory);
    }

    public boolean isPerson() {
        return this.person;
    }

    @Override
    public String toString() {
        // Lists every field except person, stopSecret and timestamp; null fields print as "null".
        return "Name : " + this.name + "\nHas been modified by user : " + this.modifiedByUser + "\nCategory : " + this.category + "\nSmall profile image url : " + this.smallProfileImageUrl + "\nMedium profile image url : " + this.mediumProfileImageUrl + "\nNormalized category : " + this.normalizedCategory + "\nStreet : " + this.street + "\nCity : " + this.city + "\nZip code : " + this.zipCode + "\nIs business : " + this.business + "\nIcon url : " + this.iconUrl + "\nProvider : " + this.provider + "\n";
    }

    /**
     * A null input becomes the empty key, which has no entry. Other input is lowercased with the
     * default locale and looked up, e.g. "Bank_Insurance" becomes "bank_insurance" and maps to
     * BANK_INSURANCE, while "garage" gives UNKNOWN.
     */
    public static ReverseDirectoryInfo.Type parseType(String backendType) {
        String key = "";
        if (backendType != null) {
            key = backendType.toLowerCase(Locale.getDefault());
        }
        if (categoriesByKey.containsKey(key)) {
            return (ReverseDirectoryInfo.Type) categoriesByKey.get(key);
        }
        return ReverseDirectoryInfo.Type.UNKNOWN;
    }

    public boolean isBusiness() {
        return this.business;
    }

    public void setBusiness(boolean business2) {
        this.business = business2;
    }

    public boolean isStopSecret() {
        return this.stopSecret;
    }

    public void setStopSecret(boolean stopSecret2) {
        this.stopSecret = stopSecret2;
    }

    public void setIconUrl(String iconUrl2) {
        this.iconUrl = iconUrl2;
    }

    public boolean isModifiedByUser() {
        return this.modifiedByUser;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getMediumProfileImageUrl() {
        return this.mediumProfileImageUrl;
    }

    public String getNormalizedCategory() {
        return this.normalizedCategory;
    }

    public String getProvider() {
        return this.provider;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getSmallProfileImageUrl() {
        return this.smallProfileImageUrl;
    }

    public String getStreet() {
        return this.street;
    }

    public void setTimestamp(long timestamp2) {
        this.timestamp = timestamp2;
    }

    public String getCity() {
        return this.city;
    }

    public String getZipCode() {
        return this.zipCode;
    }

    /**
     * Joins the non-empty parts in the order street, zip code, city, putting a space after the
     * first two. For example, street "1 Main St", zip "75001" and city null give "1 Main St 75001
     * " with its trailing space, and all-empty parts give "".
     */
    public String getFullAddress() {
        StringBuilder address = new StringBuilder();
        if (!TextUtils.isEmpty(this.street)) {
            address.append(this.street).append(" ");
        }
        if (!TextUtils.isEmpty(this.zipCode)) {
            address.append(this.zipCode).append(" ");
        }
        if (!TextUtils.isEmpty(this.city)) {
            address.append(this.city);
        }
        return address.toString();
    }

    public String getCategory() {
        return this.category;
    }

    public String getName() {
        return this.name;
    }

    /**
     * UNKNOWN is the fallback from parseType; each other constant has exactly one key in
     * categoriesByKey.
     */
    public enum Type {
        UNKNOWN,
        ADMINISTRATION,
        BANK_INSURANCE,
        CULTURE,
        EDUCATION,
        TELECOMMUNICATION,
        DOCTOR,
        HOME,
        JOB,
        MECHANIC,
        RESTAURANT,
        SPORT_LEISURE,
        HOTEL,
        WELFARE
    }
}
