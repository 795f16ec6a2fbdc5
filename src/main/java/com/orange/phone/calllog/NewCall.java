/*
 * Immutable value describing one new call log entry: its number, presentation, content and
 * voicemail URIs, phone account, transcription, country and date. Fields are set only through the
 * package-private constructor. equals and hashCode use the same four fields, so instances can
 * serve as set elements or map keys. toString prints only the number and account fields.
 */
package com.orange.phone.calllog;

import android.net.Uri;

@SuppressWarnings("WeakerAccess")
public final class NewCall {

    public final String number;
    final Uri contentUri;
    public final Uri voicemailUri;
    public final int numberPresentation;
    final String accountComponentName;
    final String accountId;

    public final String transcription;
    final String countryIso;
    final long date;

    NewCall(Uri contentUri, Uri voicemailUri, String number, int numberPresentation, String accountComponentName, String accountId, String transcription, String countryIso, long date) {
        this.contentUri = contentUri;
        this.voicemailUri = voicemailUri;
        this.number = number;
        this.numberPresentation = numberPresentation;
        this.accountComponentName = accountComponentName;
        this.accountId = accountId;
        this.transcription = transcription;
        this.countryIso = countryIso;
        this.date = date;
    }

    /**
     * Equality uses only number, account component, account id and date. URIs, presentation,
     * transcription and country are ignored, so entries that differ only in those are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NewCall)) return false;

        NewCall newCall = (NewCall) o;

        if (date != newCall.date) return false;
        if (number != null ? !number.equals(newCall.number) : newCall.number != null) return false;
        if (accountComponentName != null ? !accountComponentName.equals(newCall.accountComponentName) : newCall.accountComponentName != null)
            return false;
        return accountId != null ? accountId.equals(newCall.accountId) : newCall.accountId == null;
    }

    @Override
    public int hashCode() {
        // Built from exactly the fields equals compares, so equal calls always hash alike; null
        // fields contribute 0.
        int result = number != null ? number.hashCode() : 0;
        result = 31 * result + (accountComponentName != null ? accountComponentName.hashCode() : 0);
        result = 31 * result + (accountId != null ? accountId.hashCode() : 0);
        // The date's high and low 32 bits are XORed before the cast. Example: date 0x1_0000_0005
        // becomes 0x1_0000_0004, whose low bits give 4, so dates differing only in high bits still
        // hash differently.
        result = 31 * result + (int) (date ^ (date >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Omits the date, URIs, transcription and country, so two unequal calls can print the
        // same.
        return "NewCall{" +
                "number='" + number + '\'' +
                ", accountComponentName='" + accountComponentName + '\'' +
                ", accountId='" + accountId + '\'' +
                '}';
    }
}
