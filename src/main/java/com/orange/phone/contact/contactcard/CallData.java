/*
 * Immutable record of one call log row shown in a contact card's call history, with a Parcelable
 * form and a natural ordering that puts newer calls first. bind maps the stored call type and
 * feature bits to an icon, a status text and duration visibility. It also formats date and
 * duration and can add the number to a label. getType folds raw call log types into the five Type
 * values that bind and equals use.
 */
package com.orange.phone.contact.contactcard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CallLog.Calls;
import android.telecom.PhoneAccountHandle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.orange.labs.dialler.R;
import com.orange.phone.account.AccountDisplay;

public class CallData implements Parcelable, Comparable {

    /**
     * Display categories; several raw call log types map onto BLOCKED, and unknown ones map onto
     * MISSED.
     */
    public enum Type {
        INCOMING,
        OUTGOING,
        MISSED,
        VOICEMAIL,
        BLOCKED
    }

    final private String normalizedNumber;
    final private int callType;
    final private long dateMillis;
    final private int duration;
    final private String name;
    final private String number;
    final private PhoneAccountHandle phoneAccountHandle;
    final private int features;

    public static final Parcelable.Creator CREATOR = new CallDataCreator();

    /**
     * When non-null, getNow uses this value instead of the system clock; it is static, so it
     * affects every instance.
     */
    private static Long overrideNow = null;

    /**
     * Duration is in seconds. At 60 or more it splits into minutes and remaining seconds, so 125
     * gives 2 and 5, while 45 uses the seconds-only format.
     */
    private CharSequence formatDuration(Context context, long duration) {
        if (duration >= 60) {
            long minutes = duration / 60;
            return context.getString(
                R.string.contactCard_callDuration_format_minuteSecond,
                minutes,
                duration - minutes * 60
            );
        } else {
            return context.getString(
                R.string.contactCard_callDuration_format_second,
                duration
            );
        }
    }

    private long getNow() {
        return overrideNow == null ? System.currentTimeMillis() : overrideNow;
    }

    private boolean isVideo(){
        return (features & Calls.FEATURES_VIDEO) == Calls.FEATURES_VIDEO;
    }

    /**
     * Wi-Fi calling takes precedence over video, and only the Wi-Fi icons keep the incoming or
     * outgoing direction.
     */
    private int getIconResource(boolean incoming) {
        if(isVowifi(features)) {
            return incoming ? R.drawable.ic_callstatus_vowifi_in : R.drawable.ic_callstatus_vowifi_out;
        }
        if(isVideo()) {
            return R.drawable.ic_callstatus_video;
        }
        return incoming ? R.drawable.ic_callstatus_in : R.drawable.ic_callstatus_out;
    }

    private CharSequence formatDate(Context context, long dateMillis) {
        int formatFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME;
        // The year is added only for calls more than 364 days before now; newer dates show
        // weekday, date and time.
        if (dateMillis + 364 * DateUtils.DAY_IN_MILLIS < getNow()) {
            formatFlags |= DateUtils.FORMAT_SHOW_YEAR;
        }

        final String dateText = DateUtils.formatDateTime(context, dateMillis, formatFlags);
        // Upper-cases the first character of the formatted text.
        return dateText.substring(0, 1).toUpperCase() + dateText.substring(1);
    }

    /**
     * The Wi-Fi feature bit is checked only on Android O or later; on older versions this always
     * returns false.
     */
    public static boolean isVowifi(int features) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (features & Calls.FEATURES_WIFI) == Calls.FEATURES_WIFI;
    }

    /**
     * Replaces the incoming and outgoing types with 11 and 12 for Wi-Fi calls; every other type,
     * and any non-Wi-Fi call, comes back unchanged.
     */
    public static int toDisplayType(int type, boolean isVowifi) {
        if (isVowifi) {
            if (Calls.INCOMING_TYPE == type) {
                return 11;
            }
            if (Calls.OUTGOING_TYPE == type) {
                return 12;
            }
        }
        return type;
    }

    private int getDurationValue() {
        return duration;
    }

    private String getNameValue() {
        return name;
    }

    /**
     * Rejected, blocked and the raw values 10 and 14 all count as BLOCKED; any unlisted value
     * falls into MISSED.
     */
    private Type getType() {
        switch (callType) {
            case Calls.INCOMING_TYPE: return Type.INCOMING;
            case Calls.OUTGOING_TYPE: return Type.OUTGOING;
            case Calls.VOICEMAIL_TYPE: return Type.VOICEMAIL;
            case Calls.REJECTED_TYPE: return Type.BLOCKED;
            case Calls.BLOCKED_TYPE: return Type.BLOCKED;
            case 10: return Type.BLOCKED;
            case 14: return Type.BLOCKED;
            case Calls.MISSED_TYPE:
            default: return Type.MISSED;
        }
    }

    public long getDate() {
        return dateMillis;
    }

    public PhoneAccountHandle getPhoneAccountHandle() {
        return phoneAccountHandle;
    }

    @Override
    public int compareTo(Object callData) {
        return this.compareDate((CallData) callData);
    }

    /**
     * The comparison is negated so sorting is newest first: dates 200 and 100 give -1, which
     * places 200 ahead.
     */
    public int compareDate(CallData callData) {
        return - Long.compare(this.dateMillis, callData.getDate());
    }

    /**
     * Date and duration text are set for every type. The type switch then decides icon, status
     * text and whether the duration shows, and the account icon is set only when an account handle
     * exists.
     */
    public void bind(CallHistoryViewHolder holder, boolean withNumber) {
        holder.date.setText(formatDate(holder.context, getDate()));
        holder.duration.setText(formatDuration(holder.context, getDurationValue()));
        if(phoneAccountHandle != null) {
            Context context = holder.accountPicture.getContext();
            Drawable accountIcon = AccountDisplay.getInstance().getAccountIcon(context, phoneAccountHandle);
            holder.accountPicture.setImageDrawable(accountIcon);
        }
        
        switch (getType()) {
            case INCOMING: {
                Drawable ic = holder.context.getDrawable(getIconResource(true));
                holder.callType.setCompoundDrawablesWithIntrinsicBounds(ic, null, null, null);
                holder.callType.setText(R.string.contactCard_incoming_callStatus);
                holder.duration.setVisibility(View.VISIBLE);
                break;
            }
            case OUTGOING: {
                Drawable ic = holder.context.getDrawable(getIconResource(false));
                holder.callType.setCompoundDrawablesWithIntrinsicBounds(ic, null, null, null);
                holder.callType.setText(R.string.contactCard_outgoing_callStatus);
                holder.duration.setVisibility(View.VISIBLE);
                break;
            }
            // Missed and blocked calls show the video icon instead of their own for video calls,
            // and hide the duration.
            case MISSED:
                if (!isVideo())
                    holder.callType.setCompoundDrawablesWithIntrinsicBounds(holder.context.getDrawable(R.drawable.ic_callstatus_missed), null, null, null);
                else
                    holder.callType.setCompoundDrawablesWithIntrinsicBounds(holder.context.getDrawable(R.drawable.ic_callstatus_video), null, null, null);
                holder.callType.setText(R.string.contactCard_missed_callStatus);
                holder.duration.setVisibility(View.GONE);
                break;
            case BLOCKED:
                if (!isVideo())
                    holder.callType.setCompoundDrawablesWithIntrinsicBounds(holder.context.getDrawable(R.drawable.ic_callstatus_blocked), null, null, null);
                else
                    holder.callType.setCompoundDrawablesWithIntrinsicBounds(holder.context.getDrawable(R.drawable.ic_callstatus_video), null, null, null);
                holder.callType.setText(R.string.contactCard_rejected_callStatus);
                holder.duration.setVisibility(View.GONE);
                break;
            case VOICEMAIL: {
                // voicemail entries are hidden
                holder.view.setVisibility(View.GONE);
                break;
            }
        }

        // With withNumber the label shows the name followed by the number reduced to diallable
        // characters, or the name alone when the number is empty; otherwise the label is hidden.
        if(withNumber){
            holder.callLabel.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(number)){
                String formattedNumber = PhoneNumberUtil.normalizeDiallableCharsOnly((CharSequence) number);
                holder.callLabel.setText(name+" "+formattedNumber);
            }
            else{
                holder.callLabel.setText(name);
            }
        }
        else{
            holder.callLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getNormalizedNumber() { return normalizedNumber; }
    public String getNumber() { return number; }

    /**
     * Compares mapped type, date, name and duration; number and account handle are not part of
     * equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || CallData.class != o.getClass()) return false;

        CallData callData = (CallData) o;

        if (getType() != callData.getType()) return false;
        if (dateMillis != callData.getDate()) return false;
        if (!android.text.TextUtils.equals(name, callData.getNameValue())) return false;
        return duration == callData.getDurationValue();

    }

    @Override
    public int hashCode() {
        // Combines number, raw call type, the low 32 bits of the date, duration and name with the
        // usual multiplier of 31.
        int result = normalizedNumber != null ? normalizedNumber.hashCode() : 0;
        result = 31 * result + callType;
        result = 31 * result + (int) dateMillis;
        result = 31 * result + duration;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(normalizedNumber);
        out.writeInt(callType);
        out.writeLong(dateMillis);
        out.writeInt(duration);
        out.writeString(name);
        out.writeString(number);
        out.writeByte((byte) (phoneAccountHandle != null ? 1 : 0)); // if phoneAccount == null, then 0
        if (phoneAccountHandle != null) {
            out.writeParcelable(phoneAccountHandle, flags);
        }
        out.writeInt(features);
    }

    public CallData(String normalizedNumber, int callType, long dateMillis, int duration, String name, String number, PhoneAccountHandle phoneAccountHandle, int features) {
        this.normalizedNumber = normalizedNumber;
        this.callType = callType;
        this.dateMillis = dateMillis;
        this.duration = duration;
        this.name = name;
        this.number = number;
        this.phoneAccountHandle = phoneAccountHandle;
        this.features = features;
    }

    /**
     * Reads fields in the same order as writeToParcel, reading the account handle only when the
     * presence byte is 1.
     */
    CallData(Parcel in) {
        this.normalizedNumber = in.readString();
        this.callType = in.readInt();
        this.dateMillis = in.readLong();
        this.duration = in.readInt();
        this.name = in.readString();
        this.number = in.readString();
        boolean hasPhoneAccountHandle = in.readByte() == 1; // if 1 then there is a phoneAccountHandle
        if (hasPhoneAccountHandle) {
            this.phoneAccountHandle = in.readParcelable(PhoneAccountHandle.class.getClassLoader());
        } else {
            this.phoneAccountHandle = null;
        }
        this.features = in.readInt();
    }
}
