/*
 * Answers account display questions for call rows, using the telecom service, the dual-SIM
 * settings and spheres. Labels are cached per handle and the multiple-account flag is computed
 * once; both are guarded by the instance lock. refresh resets both, while clearCache resets only
 * the labels. The account getters return nothing when there is one call-capable account or none,
 * so a single-SIM user sees no account details.
 */
package com.orange.phone.account;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.Pair;

import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.settings.dualsim.DualSimManager;
import com.orange.phone.sphere.Sphere;

import java.util.HashMap;
import java.util.Map;

/**
 * Labels, icons and colours of the phone accounts, as shown next to calls. Labels are cached
 * per handle; clearCache drops them when the user renames a SIM, refresh also forgets how many
 * accounts there are.
 */
public class AccountDisplay {

    /**
     * Created eagerly; no context is needed until a getter is called.
     */
    private static final AccountDisplay instance = new AccountDisplay();

    /**
     * Only non-null labels are stored, so a handle without a label is looked up again on every
     * call.
     */
    private final Map<PhoneAccountHandle, String> labels = new HashMap<>();
    /**
     * Null means not yet counted; set on first use and reset only by refresh.
     */
    private Boolean multipleAccounts;

    private AccountDisplay() {
    }

    public static AccountDisplay getInstance() {
        return instance;
    }

    /**
     * Keeps the account count; refresh is needed when accounts may have been added or removed.
     */
    public synchronized void clearCache() {
        labels.clear();
    }

    public synchronized void refresh() {
        labels.clear();
        multipleAccounts = null;
    }

    private static PhoneAccount getAccount(Context context, PhoneAccountHandle handle) {
        if (handle == null) {
            return null;
        }
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {
            // No telecom service, an unknown handle or a missing permission all give null instead
            // of an exception.
            return telecomManager == null ? null : telecomManager.getPhoneAccount(handle);
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Account details are only worth showing when the user can call through several accounts.
     */
    private synchronized boolean hasMultipleAccounts(Context context) {
        if (multipleAccounts == null) {
            // Example: two SIMs give true; one SIM, or none, gives false and hides all account
            // details.
            multipleAccounts = CallLogUtils.getCallCapableAccounts(context).size() > 1;
        }
        return multipleAccounts;
    }

    /**
     * @return the name the user gave the SIM, else the account's own label, or null
     */
    public synchronized String getLabel(Context context, PhoneAccountHandle handle) {
        if (handle == null) {
            return null;
        }
        String label = labels.get(handle);
        if (label == null) {
            // The user's SIM name takes precedence over the account's own label.
            label = DualSimManager.getInstance(context).getAccountNameForHandle(handle);
            if (TextUtils.isEmpty(label)) {
                PhoneAccount account = getAccount(context, handle);
                label = account == null || account.getLabel() == null ? null : account.getLabel().toString();
            }
            if (label != null) {
                labels.put(handle, label);
            }
        }
        return label;
    }

    /**
     * Read anew on every call; icons are not cached.
     */
    public Drawable getIcon(Context context, PhoneAccountHandle handle) {
        PhoneAccount account = getAccount(context, handle);
        Icon icon = account == null ? null : account.getIcon();
        return icon == null ? null : icon.loadDrawable(context);
    }

    /**
     * @return the label shown beside a call, or null with a single account
     */
    public String getAccountLabel(Context context, PhoneAccountHandle handle) {
        return hasMultipleAccounts(context) ? getLabel(context, handle) : null;
    }

    /**
     * @return the icon shown beside a call, or null with a single account
     */
    public Drawable getAccountIcon(Context context, PhoneAccountHandle handle) {
        return hasMultipleAccounts(context) ? getIcon(context, handle) : null;
    }

    /**
     * The sphere's icon comes already tinted; the account's icon is to be tinted by the caller.
     *
     * @return the icon and whether it may be tinted, or null when there is none
     */
    public Pair<Drawable, Boolean> getAccountIcon(Context context, PhoneAccountHandle handle, Sphere sphere) {
        // A sphere icon takes priority and is shown even with a single account.
        Drawable sphereIcon = sphere == null ? null : sphere.getIcon(context);
        if (sphereIcon != null) {
            return new Pair<>(sphereIcon, false);
        }
        Drawable accountIcon = getAccountIcon(context, handle);
        // The account icon is null with a single account, so the pair is null as well.
        return accountIcon == null ? null : new Pair<>(accountIcon, true);
    }

    /**
     * @return the account's highlight colour, or {@link PhoneAccount#NO_HIGHLIGHT_COLOR}
     */
    public int getAccountColor(Context context, PhoneAccountHandle handle) {
        // With a single account, NO_HIGHLIGHT_COLOR is returned without asking the telecom
        // service.
        PhoneAccount account = hasMultipleAccounts(context) ? getAccount(context, handle) : null;
        return account == null ? PhoneAccount.NO_HIGHLIGHT_COLOR : account.getHighlightColor();
    }
}
