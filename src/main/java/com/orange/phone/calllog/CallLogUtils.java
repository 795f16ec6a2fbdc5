/*
 * Maps telecom phone accounts to SIM subscriptions and derives display and query values from them.
 * A static map from handle to subscription, shared by all callers, is filled by
 * refreshSubscriptionMap only when READ_PHONE_STATE is held and the call-capable accounts match
 * the active subscriptions in number. The handle, slot and subscription lookups read that map
 * first and, on a miss, refresh it once and read again. linkHandle, unlinkHandle and
 * clearSubscriptions edit the map directly, while the other helpers build handles from stored
 * strings, filter account lists and format numbers.
 */
package com.orange.phone.calllog;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orange.phone.util.DeviceUtil;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.PhoneNumberFormatter;
import com.orange.phone.util.SimUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CallLogUtils {
    /**
     * refreshSubscriptionMap replaces this map whole; linkHandle, unlinkHandle and
     * clearSubscriptions change it in place.
     */
    private static Map<PhoneAccountHandle, SubscriptionInfo> subscriptionByHandle = new HashMap();

    @Nullable
    public static PhoneAccountHandle buildPhoneAccountHandle(String componentClassname, String accountId) {
        // Either string null or empty gives no handle, as does a class name unflattenFromString
        // cannot split, such as one without a slash.
        if (TextUtils.isEmpty(componentClassname) || TextUtils.isEmpty(accountId)) {
            return null;
        }
        ComponentName componentName = ComponentName.unflattenFromString(componentClassname);
        if (componentName == null) {
            return null;
        }
        return new PhoneAccountHandle(componentName, accountId);
    }

    @Nullable
    public static PhoneAccountHandle getFirstAccountHandle(@NonNull Context context) {
        return getHandleForSlot(context, 0);
    }

    /**
     * Rejects empty ids and any id containing the text "null", such as "null" or "sub_null".
     */
    private static boolean isValidHandle(@NonNull PhoneAccountHandle handle) {
        String id = handle.getId();
        return !TextUtils.isEmpty(id) && !id.contains("null");
    }

    @SuppressLint({"missingPermission"})
    public static List<PhoneAccountHandle> getCallCapableAccounts(@NonNull Context context) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(TelecomManager.class);
        if (telecomManager == null) {
            return new ArrayList();
        }
        // Entries are removed from the very list TelecomManager returned, through its iterator.
        List<PhoneAccountHandle> accounts = telecomManager.getCallCapablePhoneAccounts();
        Iterator<PhoneAccountHandle> iterator = accounts.iterator();
        while (iterator.hasNext()) {
            PhoneAccountHandle handle = iterator.next();
            // Drops handles failing isValidHandle and those whose account telecom does not know or
            // that lack capability bit 4.
            if (!isValidHandle(handle) || !supportsVoice(telecomManager.getPhoneAccount(handle))) {
                iterator.remove();
            }
        }
        return accounts;
    }

    @Nullable
    private static SubscriptionInfo refreshSubscriptionMap(@NonNull Context context) {
        // Without READ_PHONE_STATE nothing is read and the map keeps its old contents.
        if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
            return null;
        }
        List<SubscriptionInfo> subscriptions = SimUtils.getActiveSubscriptionsSorted(context);
        if (subscriptions == null) {
            return null;
        }
        List<PhoneAccountHandle> handles = getCallCapableAccounts(context);
        int handlesSize = handles.size();
        // Pairing needs one account per subscription; when the counts differ the map is left
        // unchanged and null is returned.
        if (handlesSize != subscriptions.size()) {
            return null;
        }
        SubscriptionInfo voiceSubscription;
        if (handlesSize == 0) {
            voiceSubscription = null;
        } else {
            // The first sorted subscription is the value returned, which linkHandle then maps its
            // handle to.
            voiceSubscription = (SubscriptionInfo) subscriptions.get(0);
            Map<PhoneAccountHandle, SubscriptionInfo> result = new HashMap();
            // From Android 11 pairing goes by list order: handle 0 gets subscription 0 and, only
            // when there are exactly two, handle 1 gets subscription 1; with three pairs the third
            // stays unmapped.
            if (DeviceUtil.isAndroid11OrNewer()) {
                PhoneAccountHandle handle = (PhoneAccountHandle) handles.get(0);
                SubscriptionInfo subscription = (SubscriptionInfo) subscriptions.get(0);
                result.put(handle, subscription);
                String message = "PhoneAccountHandle : " + handle.getId() + " linked to subscription: " + subscription;
                if (handlesSize == 2) {
                    PhoneAccountHandle handle2 = (PhoneAccountHandle) handles.get(1);
                    SubscriptionInfo subscription2 = (SubscriptionInfo) subscriptions.get(1);
                    result.put(handle2, subscription2);
                    String message2 = "PhoneAccountHandle : " + handle2.getId() + " linked to subscription: " + subscription2;
                }
            } else {
                // Earlier versions match by id: for each subscription the handles are tried in
                // order, and the first whose id equals or contains the ICC ID, or parses to the
                // subscription id, is mapped; break then moves to the next subscription. Example:
                // handle id "2" and subscription id 2 pair through the integer test.
                for (SubscriptionInfo subscription3 : subscriptions) {
                    for (PhoneAccountHandle handle3 : handles) {
                        String handleId = handle3.getId();
                        String iccId = subscription3.getIccId();
                        if (handleId.equals(iccId) || handleId.contains(iccId)) {
                            String message = "PhoneAccountHandle : " + handleId + " linked to subscription: " + subscription3;
                            result.put(handle3, subscription3);
                            break;
                        }
                        // Ids that are not integers throw NumberFormatException, which is ignored
                        // so the next handle is tried.
                        try {
                            if (Integer.parseInt(handleId) == subscription3.getSubscriptionId()) {
                                result.put(handle3, subscription3);
                                break;
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
            // Replacing the map drops entries from earlier refreshes and linkHandle calls.
            subscriptionByHandle = result;
        }
        return voiceSubscription;
    }

    /**
     * Splices the handle id and the component's short class name into the text; id "1" with short
     * class ".Svc" gives subscription_id='1' AND subscription_component_name LIKE '%.Svc', a
     * suffix match on the stored component name.
     */
    public static String buildVoicemailSelection(@NonNull PhoneAccountHandle handle) {
        String className = handle.getComponentName().getShortClassName();
        return "subscription_id='" + handle.getId() + "' AND subscription_component_name LIKE '%" + className + "'";
    }

    /**
     * A number as the in-call screen shows it, formatted for the device's country.
     */
    public static String getDisplayNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        // The country comes from the default locale, so the same number formats differently after
        // a locale change.
        return PhoneNumberFormatter.formatNumberForDisplay(number, Locale.getDefault().getCountry());
    }

    /**
     * The number of a phone account, from its address, as the in-call screen shows it; null when
     * the account is not registered or has no address.
     */
    public static String getDisplayNumber(Context context, PhoneAccountHandle handle) {
        PhoneAccount account = handle == null ? null : getPhoneAccount(context, handle);
        if (account == null || account.getAddress() == null) {
            return null;
        }
        // The scheme-specific part drops the scheme, so tel:5551234 is formatted as 5551234.
        return getDisplayNumber(account.getAddress().getSchemeSpecificPart());
    }

    public static PhoneAccountHandle getSecondAccountHandle(@NonNull Context context) {
        return getHandleForSlot(context, 1);
    }

    /**
     * Null when there is no TelecomManager service; otherwise whatever telecom holds for the
     * handle, which may itself be null.
     */
    public static PhoneAccount getPhoneAccount(@NonNull Context context, @NonNull PhoneAccountHandle accountHandle) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(TelecomManager.class);
        if (telecomManager == null) {
            return null;
        }
        return telecomManager.getPhoneAccount(accountHandle);
    }

    @Nullable
    public static SubscriptionInfo getSubscriptionInfo(@NonNull Context context, @Nullable PhoneAccountHandle handle) {
        // A miss triggers one refresh and a second read; a handle that refresh cannot pair still
        // gives null, and every such call repeats the refresh.
        SubscriptionInfo info = (SubscriptionInfo) subscriptionByHandle.get(handle);
        if (info == null) {
            refreshSubscriptionMap(context);
        }
        return (SubscriptionInfo) subscriptionByHandle.get(handle);
    }

    public static boolean hasSubscription(@NonNull Context context, @Nullable PhoneAccountHandle handle) {
        return getSubscriptionInfo(context, handle) != null;
    }

    public static boolean isMultiSim(@NonNull Context context) {
        List<SubscriptionInfo> infoList;
        // Reads live subscriptions, not the cache: two or more active ones give true; a false
        // hasPermission or a null list gives false.
        if (!PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            return false;
        }
        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
        if ((infoList = subscriptionManager.getActiveSubscriptionInfoList()) == null ||
                infoList.size() <= 1) {
            return false;
        }
        return true;
    }

    /**
     * Returns the first subscription, in the map's iteration order, whose SIM slot index equals
     * slot; null if none.
     */
    private static SubscriptionInfo findSubscriptionBySlot(int slot) {
        for (Map.Entry<PhoneAccountHandle, SubscriptionInfo> info : subscriptionByHandle.entrySet()) {
            SubscriptionInfo subscription = (SubscriptionInfo) info.getValue();
            if (subscription.getSimSlotIndex() == slot) {
                return subscription;
            }
        }
        return null;
    }

    /**
     * Same id rule as getCallCapableAccounts without the capability test; the list must allow
     * removal through its iterator.
     */
    public static void removeInvalidHandles(@NonNull List<PhoneAccountHandle> handles) {
        Iterator<PhoneAccountHandle> iterator = handles.iterator();
        while (iterator.hasNext()) {
            if (!isValidHandle((PhoneAccountHandle) iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * Refreshes the map, then points the handle at the first sorted subscription, overriding any
     * pairing the refresh made; nothing is added when the refresh returns null.
     */
    public static void linkHandle(@NonNull Context context, @Nullable PhoneAccountHandle handle) {
        SubscriptionInfo subscription = refreshSubscriptionMap(context);
        if (subscription != null) {
            subscriptionByHandle.put(handle, subscription);
        }
    }

    @Nullable
    public static SubscriptionInfo getSubscriptionForSlot(@NonNull Context context, int slot) {
        SubscriptionInfo info = findSubscriptionBySlot(slot);
        if (info != null) {
            return info;
        }
        refreshSubscriptionMap(context);
        return findSubscriptionBySlot(slot);
    }

    public static void unlinkHandle(@NonNull PhoneAccountHandle handle) {
        subscriptionByHandle.remove(handle);
    }

    /**
     * Full class name, unlike the short name buildVoicemailSelection uses; null for a null handle.
     */
    static String getComponentClassName(@Nullable PhoneAccountHandle handle) {
        if (handle != null) {
            return handle.getComponentName().getClassName();
        }
        return null;
    }

    private static boolean supportsVoice(@Nullable PhoneAccount account) {
        return account != null && account.hasCapabilities(4);
    }

    public static void clearSubscriptions() {
        subscriptionByHandle.clear();
    }

    private static PhoneAccountHandle findHandleBySlot(int slot) {
        for (Map.Entry<PhoneAccountHandle, SubscriptionInfo> element : subscriptionByHandle.entrySet()) {
            if (((SubscriptionInfo) element.getValue()).getSimSlotIndex() == slot) {
                return (PhoneAccountHandle) element.getKey();
            }
        }
        return null;
    }

    @Nullable
    public static PhoneAccountHandle getHandleForSlot(@NonNull Context context, int slot) {
        PhoneAccountHandle handle = findHandleBySlot(slot);
        if (handle != null) {
            return handle;
        }
        refreshSubscriptionMap(context);
        return findHandleBySlot(slot);
    }
}
