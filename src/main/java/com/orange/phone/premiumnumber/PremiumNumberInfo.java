/*
 * Models the pricing and classification data for a premium phone number, built empty, from a
 * backend JSON object or from a Parcel. The JSON constructor reads the plain fields, parses the
 * per-minute and fixed-fee slice/price arrays and normalizes each pair, then derives isPremium and
 * isForFrance from tariff, category and tariffColor. writeToParcel and the Parcel constructor must
 * keep the same field order. isSpam is not carried across a Parcel, and creationTime is reset on
 * each rebuild.
 */
package com.orange.phone.premiumnumber;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulate information about a premium number.
 */
public class PremiumNumberInfo implements Parcelable {

    private static final String TAG = PremiumNumberInfo.class.getSimpleName();

    public static final Parcelable.Creator CREATOR = new PremiumNumberInfoCreator();


    public String tariff;

    public String type;

    public boolean isForFrance;
    public boolean isSpam;
    public boolean isPremium;

    public String editor;

    public String category;

    public String tariffColor;

    /**
     * Read with optDouble, so it is NaN when the key is absent from the JSON.
     */
    public double operatorCallCharged;

    public String currency;

    /**
     * Slice bounds paired index by index with perMinPrices; normalizePerMin clears both when
     * either one is missing or their lengths differ.
     */
    public int[] perMinSlices;

    public double[] perMinPrices;

    public int[] fixedFeeSlices;

    public double[] fixedFeePrices;

    /**
     * Zero, which is both the default and the optInt fallback, makes hasPricedSlices false.
     */
    public int incrementCost;

    /**
     * Set to the construction time and not written to the Parcel, so a rebuilt copy gets a new
     * value.
     */
    public long creationTime;

    /**
     * Build a new premium number information.
     */
    public PremiumNumberInfo() {
        isSpam = false;
        isPremium = false;
        incrementCost = 0;
        operatorCallCharged = 0.0;
        isForFrance = true;
        creationTime = System.currentTimeMillis();
    }
    /***
     * Integer array parsing (array can be null).
     *
     * @param array the JSONArray object to parse
     * @return the parsed JSON array, null if input array is null
     */
    private int[] parseInts(JSONArray array) {
        if(array == null) {
            return null;
        }
        final int len = array.length();
        int[] ints = new int[len];
        for(int i = 0; i < len; i++) {
            // optInt turns a non-numeric element into 0 rather than failing.
            ints[i] = array.optInt(i);
        }
        return ints;
    }

    /***
     * Double array parsing (array can be null).
     *
     * @param array the JSONArray object to parse
     * @return the parsed JSON array, null if input array is null
     */
    private double[] parseDoubles(JSONArray array) {
        if(array == null) {
            return null;
        }
        final int len = array.length();
        double[] doubles = new double[len];
        for(int i = 0; i < len; i++) {
            // optDouble turns a non-numeric element into NaN.
            doubles[i] = array.optDouble(i);
        }
        return doubles;
    }

    /**
     * Example: slices [60, 120] with prices [0.5] differ in length, so both become null; null
     * slices with prices [0.5] also clear the prices.
     */
    private void normalizePerMin() {
        if(perMinSlices == null) {
            perMinPrices = null;
        }
        if(perMinPrices == null) {
            perMinSlices = null;
        }
        if(perMinSlices != null
                && perMinSlices.length != perMinPrices.length) {
            perMinSlices = null;
            perMinPrices = null;
        }
    }
    private void normalizeFixedFee() {
        if(fixedFeeSlices == null) {
            fixedFeePrices = null;
        }
        if(fixedFeePrices == null) {
            fixedFeeSlices = null;
        }
        if(fixedFeeSlices != null
                && fixedFeeSlices.length != fixedFeePrices.length) {
            fixedFeeSlices = null;
            fixedFeePrices = null;
        }
    }



    public PremiumNumberInfo(JSONObject obj) {
        isSpam = false;
        isPremium = false;
        incrementCost = 0;
        operatorCallCharged = 0.0;
        isForFrance = true;
        creationTime = System.currentTimeMillis();

        tariff = obj.optString("tariff");
        editor = obj.optString("editor");
        category = obj.optString("category");
        tariffColor = obj.optString("tariffColor");
        type = obj.optString("type");

        incrementCost = obj.optInt("incrementCost");
        JSONObject servicePrice = null;
        try {
            // getJSONObject and getJSONArray throw when a key is absent; the empty catch then
            // leaves the per-minute arrays as already set, which is null by default.
            servicePrice = obj.getJSONObject("servicePrice");
            if(servicePrice != null) {
                perMinSlices = parseInts(servicePrice.getJSONArray("slice"));
                perMinPrices = parseDoubles(servicePrice.getJSONArray("price"));
                // ensure per price is not special double NULL
                if(perMinPrices != null) {
                    // Clearing only the slices is enough, because normalizePerMin then also drops
                    // the prices.
                    if (perMinPrices.length == 0 || Double.doubleToRawLongBits(perMinPrices[0]) == 0xFFFFFFFFFFFFFFFFL) {
                        perMinSlices = null;
                    }
                }
                normalizePerMin();
            }
        } catch (JSONException e) {}
        JSONObject serviceFixedFee = null;
        try {
            serviceFixedFee = obj.getJSONObject("serviceFixedfee");
            if(serviceFixedFee != null) {
                fixedFeeSlices = parseInts(serviceFixedFee.getJSONArray("slice"));
                fixedFeePrices = parseDoubles(serviceFixedFee.getJSONArray("price"));
                // ensure per price is not special double NULL
                if(fixedFeePrices != null) {
                    // Same rule as for the per-minute prices.
                    if(fixedFeePrices.length == 0 || Double.doubleToRawLongBits(fixedFeePrices[0]) == 0xFFFFFFFFFFFFFFFFL) {
                        fixedFeeSlices = null;
                    }
                }
                normalizeFixedFee();
            }
        } catch (JSONException e) {}

        operatorCallCharged = obj.optDouble("operatorCallCharged");

        // Example: an empty tariff with category possibleExtraCost still gives isPremium true.
        isPremium = hasTariff() || isEcallM2m() || isExtraCost();
        // Overrides the constructor default: any color other than grey, green or raspberry gives
        // false.
        isForFrance = isGreyOrGreen() || isRaspberry();

        try {
            currency = obj.getString("currency");
        }
        catch (JSONException e) {
            // A missing currency falls back to a fixed default symbol instead of leaving the field
            // null.
            currency="\u20ac";
        }
        toString();
    }

    public boolean isGreyOrGreen() {
        return isGrey() || isGreen();
    }

    public boolean isGrey() {
        return "grey".equals(tariffColor);
    }

    public boolean isGreen() {
        return "green".equals(tariffColor);
    }

    /**
     * Example: incrementCost 60 with perMinPrices [0.34] gives true; an incrementCost of 0, or
     * null or empty prices, gives false.
     */
    boolean hasPricedSlices() {
        return ((incrementCost != 0) && (perMinPrices != null && perMinPrices.length != 0));
    }

    PremiumNumberInfo(Parcel in) {
        isSpam = false;
        isPremium = false;
        incrementCost = 0;
        operatorCallCharged = 0.0;
        isForFrance = true;
        creationTime = System.currentTimeMillis();
        tariff = in.readString();
        editor = in.readString();
        category = in.readString();
        tariffColor = in.readString();
        type = in.readString();
        operatorCallCharged = in.readDouble();
        isForFrance = in.readInt() == 1;
        isPremium = in.readInt() == 1;
        currency = in.readString();
        incrementCost =in.readInt();
        // A count of 0 means there are no per-minute arrays; readIntArray and readDoubleArray fill
        // arrays pre-sized to this count, so the lengths written must match it.
        int arrsize = in.readInt();
        if(arrsize >0)
        {
            perMinSlices =  new int[arrsize];
            perMinPrices =  new double[arrsize];
            in.readIntArray(perMinSlices);
            in.readDoubleArray(perMinPrices);
        }
        int farrsize = in.readInt();
        if(farrsize >0)
        {
            fixedFeeSlices =  new int[farrsize];
            fixedFeePrices =  new double[farrsize];
            in.readIntArray(fixedFeeSlices);
            in.readDoubleArray(fixedFeePrices);
        }

    }
    public boolean isEcallM2m() {
        // Case-insensitive match; a null or empty category gives false.
        return !TextUtils.isEmpty(category) && "ecall m2m number".equalsIgnoreCase(category);
    }

    public boolean isExtraCost() {
        return !TextUtils.isEmpty(category) && ("extraCost".equalsIgnoreCase(category) || "possibleExtraCost".equalsIgnoreCase(category));
    }

    public boolean isRaspberry() {
        return "raspberry".equals(tariffColor);
    }

    public boolean hasTariff() {
        return !TextUtils.isEmpty(tariff);
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Check if the phone is a satellite number.
     * @return true if it is.
     */
    public boolean isSatellite() {
        return !TextUtils.isEmpty(type) && "satellite".equalsIgnoreCase(type);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tariff);
        dest.writeString(editor);
        dest.writeString(category);
        dest.writeString(tariffColor);
        dest.writeString(type);
        dest.writeDouble(operatorCallCharged);
        dest.writeInt(isForFrance ? 1 : 0);
        dest.writeInt(isPremium ? 1 : 0);
        dest.writeString(currency);
        dest.writeInt(incrementCost);
        // The count is written only when both arrays are present; the reader sizes both arrays
        // from perMinSlices.length, so the prices must have the same length.
        if(perMinSlices != null && perMinPrices != null){
            dest.writeInt(perMinSlices.length);
            dest.writeIntArray(perMinSlices);
            dest.writeDoubleArray(perMinPrices);
        } else {
            dest.writeInt(0);
        }
        // to avoid a writeIntArray(null) crash for fixedFee
        if(fixedFeeSlices != null && fixedFeePrices != null){
            dest.writeInt(fixedFeeSlices.length);
            dest.writeIntArray(fixedFeeSlices);
            dest.writeDoubleArray(fixedFeePrices);
        } else {
            dest.writeInt(0);
        }

    }

    @Override
    public String toString() {
        return String.format("Premium number information : \n " +
                        "tariff = %s \n " +
                        "editor = %s \n " +
                        "category = %s \n " +
                        "color = %s \n " +
                        "type = %s \n " +
                        "operatorCallCharged = %.2f \n " +
                        "is for France = %s\n " +
                        "is premium = %s\n " +
                        "currency = %s\n " +
                        "slices per min = %s\n " +
                        "prices per min = %s\n " +
                        "slices for fixed fee = %s\n " +
                        "prices for fixed fee = %s\n " +
                        "increment cost = %s\n",
                this.tariff, this.editor, this.category, this.tariffColor, this.type, this.operatorCallCharged,this.isForFrance,this.isPremium,this.currency,
                Arrays.toString(this.perMinSlices),Arrays.toString(this.perMinPrices),Arrays.toString(this.fixedFeeSlices),Arrays.toString(this.fixedFeePrices),this.incrementCost);
    }
}
