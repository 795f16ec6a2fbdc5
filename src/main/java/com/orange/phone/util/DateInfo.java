/*
 * Holds a phone number's country and time zone, as filled by TimeFormatUtil.createDateInfo, and
 * answers display questions: the current time in that zone and whether that country differs from
 * the user's. It travels as a Parcelable, with writeToParcel and the Parcel constructor handling
 * the same three fields in the same order.
 */
package com.orange.phone.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.orange.phone.multiservice.NumberInfoManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateInfo implements Parcelable{

    public String countryCode;
    public String countryName;
    public TimeZone timeZone;

    public String formatLocalTime() {
        return formatTime(timeZone);
    }

    public boolean isDifferentCountry(Context context) {

        boolean differentCountry = false;

        // A null countryCode, as left for an unparsable number, yields false; otherwise a null
        // user country counts as different, since TextUtils.equals only matches two nulls.
        if( countryCode != null ) {
            // Compares the country code with the value returned by getUserCountry.
            final String userCountry = NumberInfoManager.getInstance(context).getUserCountry();
            differentCountry = !TextUtils.equals(countryCode, userCountry);
        }

        return differentCountry;
    }

    public boolean hasForeignTimeZone(Context context)
    {
        boolean hasForeignTZ = false;

        // Both parts are needed: a number from another country whose region is absent from the
        // zone table still returns false.
        if( timeZone != null && isDifferentCountry(context)) {
            hasForeignTZ = true;
        }

        return hasForeignTZ;
    }


    @Override
    public String toString() {
        String returnValue = "C: " + countryCode + " / " + countryName + " D: " + formatLocalTime();
        return returnValue;
    }



    private String formatTime( final TimeZone timezone ) {

        String formattedTime = null;
        // Returns null when no zone is known; otherwise the current instant is rendered as short
        // wall-clock time in the given zone.
        if( timezone != null ) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            Date currentLocalTime = calendar.getTime();

            DateFormat date = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault() );
            date.setTimeZone(timezone);
            formattedTime = date.format(currentLocalTime);
        }

        return formattedTime;
    }





    DateInfo(){};



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(countryCode);
        parcel.writeString(countryName);
        parcel.writeSerializable(timeZone);
    }

    public static final Parcelable.Creator CREATOR
            = new DateInfoCreator();

    DateInfo(Parcel in) {
        countryCode = in.readString();
        countryName = in.readString();
        timeZone = (TimeZone) in.readSerializable();
    }

}
