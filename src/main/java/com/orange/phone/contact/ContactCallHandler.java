/*
 * Keeps a per-call cache of contact display data, keyed by call id, plus the set of listeners
 * waiting on each call. requestContactInfo answers from the cache or sends a placeholder, then
 * registers the listener. On the first request for a call it runs ResultDataLoader, and the result
 * goes through updateCache and createContactInfo into the cache. Later photo and contact results
 * arrive through the ImageLoadListener callbacks, which merge into the cached entry and notify the
 * registered listeners. Both maps are plain HashMaps and requestContactInfo insists on the main
 * thread; remove and clear empty both, so late callbacks then find no entry.
 */
package com.orange.phone.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.Call.Details;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.orange.incallui.Call2;
import com.orange.incallui.ResultData;
import com.orange.incallui.ResultDataLoader;
import com.orange.labs.dialler.R;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.util.ContactPhoneUtils;
import com.orange.phone.util.PhoneNumberHelper;

import java.util.HashMap;
import java.util.Set;

public class ContactCallHandler implements ImageLoadListener {

    /**
     * Set lazily by getInstance and stays null until then, which is what peekInstance reports.
     */
    protected static ContactCallHandler sInstance;
    
    /** Caches the contact information */
    private final HashMap<String, ContactDisplayData> contactInfos = Maps.newHashMap();
    
    /**
     * Listeners registered through requestContactInfo, one set per call key. A key present here
     * means a load has already been started for that call, so later requests only join the set.
     */
    private final HashMap<String, Set<ContactNumberListener>> listeners = Maps.newHashMap();
    private final Context context;

    /**
     * Get existing instance, null if not existing
     * 
     * @return the existing ContactCallHandler singleton instance, null if no call handler exists
     */
    public static ContactCallHandler peekInstance() {
        return sInstance;
    }

    /**
     * get the key of the given call for the cache
     * 
     * @param call
     * @return the key of the given call for the cache
     */
    public static String keyOf(Call2 call) {
        return call.getId();
    }

    /**
     * Get the single per app instance of the {@link ContactCallHandler} class.
     * The application context of the given context is kept.
     */
    public static synchronized ContactCallHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ContactCallHandler(context.getApplicationContext());
        }
        return sInstance;
    }

    protected ContactCallHandler(Context context) {
        this.context = context;
    }

    public ContactDisplayData getContactInfo(Call2 call) {
        return contactInfos.get(keyOf(call));
    }
    
    /**
     * Delivers the cached data to every listener of the call through onNumberRemoved; does nothing
     * when no listener set exists for the key.
     */
    private void notifyListeners(String callKey, ContactDisplayData contactInfo) {
        Set<ContactNumberListener> contactNumberListeners = listeners.get(callKey);
        if(contactNumberListeners != null) {
            for (ContactNumberListener listener : contactNumberListeners) {
                listener.onNumberRemoved(callKey, contactInfo);
            }
        }
    }
    
    public void clear() {
        contactInfos.clear();
        listeners.clear();
    }

    /**
     * Once the cache entry is gone, later photo callbacks for this call return early and later
     * contact callbacks discard the listeners.
     */
    public void remove(Call2 call) {
        String key = keyOf(call);
        contactInfos.remove(key);
        listeners.remove(key);
    }

    /**
     * Get the contact info for a given number.
     * If the data is cached, it's returned. Otherwise, a query is made
     * to look it up, and the provided listener will be notified when the look is performed and the data loaded from the cache.
     * @param call Call
     * @param listener The object to notify when the contact lookup has completed.
     */
    public void requestContactInfo(Call2 call, ContactNumberListener listener) {
        // Throws IllegalStateException when called off the main thread, since the maps here are
        // not synchronized.
        Preconditions.checkState(Looper.getMainLooper().getThread() == Thread.currentThread());
        Preconditions.checkNotNull(listener);
        
        String key = keyOf(call);
        ContactDisplayData isInCache = contactInfos.get(key);
        Set<ContactNumberListener> numListeners = listeners.get(key);

        // Cached data goes to this listener at once. With no listener set for the key the method
        // returns here, so the listener is neither registered nor is a new load started.
        if (isInCache != null) {
            listener.onNumberRemoved(key, isInCache);
            if(numListeners == null)
            {
                return;
            }
        } else { // Not in cache yet
            // Placeholder until the lookup finishes: it carries only the raw call number, with
            // blocked set to true, and goes out through onNumberUpdated.
            ContactDisplayData pendingInfo = new ContactDisplayData();
            pendingInfo.displayNumber = call.getNumber();
            pendingInfo.blocked = true;
	
            listener.onNumberUpdated(key, pendingInfo);
        }

        // An existing set means a load was already started for this call, so the listener only
        // joins it; the HashSet ignores a listener that is added twice.
        if(numListeners != null)
        {
            numListeners.add(listener);
            return;
        }

        numListeners = Sets.newHashSet();
        numListeners.add(listener);
        listeners.put(key, numListeners);
        
        // First request for the call: the loader gets a CallUpdateListener wrapping this handler
        // and returns a ResultData right away, which is applied at once as a non-async update.
        CallUpdateListener callUpdateListener = new CallUpdateListener(this);
        ResultData resultData = ResultDataLoader.load(context, call, callUpdateListener);
        updateCache(call, resultData, false);
    }

    /**
     * Rebuilds the cached entry only when none exists, its display name is empty, or the new
     * result is unidentified; otherwise the earlier entry is kept and simply re-sent to listeners.
     * Example: an entry with a display name and a ResultData with unidentified false leaves the
     * cache unchanged.
     */
    void updateCache(Call2 call, ResultData resultData, boolean isAsnychProcess) {
        String key = keyOf(call);
        ContactDisplayData contactInfo = contactInfos.get(key);
        if(contactInfo == null || TextUtils.isEmpty(contactInfo.getDisplayName()) ||
                resultData.unidentified) {
            contactInfo = createContactInfo(context, resultData, call);
            contactInfos.put(key, contactInfo);
        }
        
        notifyListeners(key, contactInfo);

        // An async update marks the entry flagged and starts photo loads: token 0 from the stored
        // photo URI, only for an unidentified result that has one, and token 1 from the call in
        // every case. Both loads get the cache key, which the callbacks below read back as their
        // String cookie.
        if (isAsnychProcess) {
            contactInfo.flagged = true;
            if (resultData.unidentified && contactInfo.photoUri != null) {
                // here we launch an asynchronous process to get contact photo
                ContactImageLoader.startObtainPhotoAsync(0, context, contactInfo, this, key);
            }
            ContactImageLoader.startObtainPhotoAsyncWithCall(1, context, contactInfo, this, call, key);

        }
    }

    /**
     * Builds a fresh entry from the lookup result; the text fields come from populateContactInfo
     * and the rest is set here.
     */
    private ContactDisplayData createContactInfo(Context context, ResultData resultData, Call2 call) {
        ContactDisplayData result = new ContactDisplayData();

        populateContactInfo(context, resultData, result, call);

        // Photo priority: a drawable resource id wins, then a ready photo drawable, then a photo
        // URI. The URI is only stored, so the drawable stays null for a later load.
        Drawable photoDrawable = null;
        if (resultData.drawableRes != 0) {
            photoDrawable = context.getDrawable(resultData.drawableRes);
        } else{
            if (resultData.hasPhotoDrawable) {
                photoDrawable = resultData.photoDrawable;
            } else if (resultData.photoUri != null) {
                result.photoUri = resultData.photoUri;
            }
        }

        // A lookup URI needs both a lookup key and a non-zero contact id; otherwise contactUri is
        // null.
        if (resultData.lookupKey != null  && resultData.contactId != 0) {
            result.contactUri = ContactsContract.Contacts.getLookupUri(resultData.contactId, resultData.lookupKey);
        } else {
            result.contactUri = null;
        }
        
        result.drawable = photoDrawable;
        result.label = resultData.lookupKey;
        result.unidentified = resultData.unidentified;
        // starred is true only for an unidentified result whose contact id is 0.
        result.starred = (resultData.contactId == 0) && resultData.unidentified;

        return result;
    }

    /**
     * Fills the text and flag fields of the given entry from the lookup result, the call's
     * presentation and its number. It also writes resultData.displayName when a fallback name is
     * used.
     */
    private static void populateContactInfo(Context context, ResultData resultData, ContactDisplayData contactDisplayData, Call2 call) {
        Preconditions.checkNotNull(resultData);

        String normalizedNumber = resultData.number;
        boolean hideCallerId = false;
        // A SIP number hides the caller id and loses its scheme: "sip:123@host" becomes "123@host"
        // by cutting the four characters of "sip:".
        if (!TextUtils.isEmpty(normalizedNumber)) {
            hideCallerId = PhoneNumberHelper.isSipAddress(normalizedNumber);
            if (normalizedNumber.startsWith("sip:")) {
                normalizedNumber = normalizedNumber.substring(4);
            }
            // Only for answered calls, the number may be replaced by the region of a valid
            // ContactId found for it.
            if (call.isAnswered()) {
                MccContactIdFactory util = MccContactIdFactory.getInstance(context);
                ContactId contactId = util.lookupContactId(normalizedNumber);

                if(contactId != null && contactId.isValid()) {
                    normalizedNumber = contactId.getRegion();
                }
            }
        }

        String name = null;
        String reverseName = null;
        String geoDescription = null;
        String displayNumber = null;

        boolean unidentified = false;
        // change the name and number display depending on the presentation of the call
        if (TextUtils.isEmpty(resultData.displayName)) {
            if (TextUtils.isEmpty(normalizedNumber)) {
                name = getDisplayName(context, call.getHandlePresentation2(), resultData.networkName);
            } else {
                if (call.getHandlePresentation2() == TelecomManager.PRESENTATION_ALLOWED) {
                    displayNumber = normalizedNumber;
                    if (!TextUtils.isEmpty(resultData.fallbackName)) {
                        resultData.displayName = name = resultData.fallbackName;
                    } else {
                        reverseName = resultData.reverseName;
                    }
                } else {
                    name = getDisplayName(context, call.getHandlePresentation2(), resultData.networkName);
                }
            }
        } else {
            if (call.getHandlePresentation2() == TelecomManager.PRESENTATION_ALLOWED) {
                displayNumber = normalizedNumber;
                name = resultData.displayName;
                geoDescription = resultData.subtitle;
                unidentified = true;
            } else {
                name = getDisplayName(context, call.getHandlePresentation2(), resultData.networkName);
            }
        }

        contactDisplayData.displayName = name;
        // Falls back to the call's own number when no display number was chosen, for example with
        // restricted presentation.
        contactDisplayData.displayNumber = (displayNumber != null) ? displayNumber : call.getNumber();
        // Uses the local displayNumber from before that fallback, so a number that was never
        // chosen is passed as null.
        contactDisplayData.blocked = ContactPhoneUtils.isEmptyOrEqual(name, displayNumber);
        contactDisplayData.reverseName = reverseName;
        contactDisplayData.subtitle = geoDescription;
        contactDisplayData.hidden = hideCallerId;
        contactDisplayData.lookupUri = resultData.lookupUri;
        contactDisplayData.unidentified = unidentified;
        // nameEmpty follows restricted presentation only; pending needs an emergency call that is
        // not a generic conference.
        contactDisplayData.nameEmpty = (call.getHandlePresentation2() == TelecomManager.PRESENTATION_RESTRICTED);
        contactDisplayData.pending = call.isEmergency() && !call.hasProperty2(Details.PROPERTY_GENERIC_CONFERENCE);
        contactDisplayData.emergency = EmergencyNumbers.isEmergencyNumber(context, call.getNumber());
        contactDisplayData.voicemail = ContactPhoneUtils.isVoicemailNumber(context, call.getNumber());
        // True only when the chosen name equals the voicemail label string.
        contactDisplayData.inContacts = context.getString(R.string.generic_phoneNumber_voicemail_label).equals(name);
    }

    /**
     * Returns the network name for unknown or restricted presentation when one is given. Otherwise
     * it returns the private label for restricted, the payphone label for payphone, and the
     * unknown label for anything else. Example: restricted with an empty network name gives the
     * private label.
     */
    private static String getDisplayName(Context context, int presentation, String networkName) {
        // The number is restricted and db query didn't returned a name
        // we need to display restricted or unavailable info
        String result = context.getString(R.string.generic_phoneNumber_unknown_label);

        if ((presentation == TelecomManager.PRESENTATION_UNKNOWN ||
             presentation == TelecomManager.PRESENTATION_RESTRICTED) &&
                !TextUtils.isEmpty(networkName)) {
            return networkName;
        }

        if (presentation == TelecomManager.PRESENTATION_RESTRICTED) {
            result = context.getString(R.string.generic_phoneNumber_privateNumber_label);
        } else if(presentation == TelecomManager.PRESENTATION_PAYPHONE) {
            result = context.getString(R.string.generic_phoneNumber_payphone_label);
        }
        return result;
    }
    
    private void removeListeners(String callKey){ listeners.remove(callKey);}

    /**
     * Sends onNumberLoaded only when a drawable is present, so clearing the photo notifies nobody
     * here.
     */
    private void notifyDrawableUpdated(String call, ContactDisplayData info) {
        Set<ContactNumberListener> numberListeners = listeners.get(call);
        if(numberListeners != null && info.drawable != null)
        {
            for (ContactNumberListener listener : numberListeners){
                listener.onNumberLoaded(call, info);
            }
        }
    }

    @Override
    public void onPhotoLoaded(int token, Drawable photo, Bitmap photoIcon, Object cookie) {
        // The cookie must be the String cache key; a photo for a call already removed from the
        // cache is dropped.
        String key = (String) cookie;
        ContactDisplayData contactDisplayData = contactInfos.get(key);
        if(contactDisplayData == null)
            return;
        // Prefers the full photo, then wraps the bitmap icon with the app resources.
        if(photo != null) {
            contactDisplayData.drawable = photo;
        } else if (photoIcon != null) {
            contactDisplayData.drawable = new BitmapDrawable(context.getResources(), photoIcon);
        } else {
            contactDisplayData.drawable = null; // Forces avatar image displaying
        }
        notifyDrawableUpdated(key, contactDisplayData);
    }
    
    @Override
    public void onContactLoaded(ContactDisplayData contactData, Object cookie) {
        String key = (String)cookie;
        // Loaded data is merged field by field into the cached entry instead of replacing it. A
        // null or emergency result merges nothing, yet listeners are still notified with the
        // unchanged entry below.
        ContactDisplayData existingData = contactInfos.get(key);
        if(existingData == null) {
            // contact data has been removed from the cache before the async processes end
            removeListeners(key);
            return;
        }

        // Update UI with loaded data for Orange custom fields
        if (contactData != null && !contactData.isEmergency()) {
            if (contactData.orangeLoaded) {
                existingData.orangeLoaded = true;
                existingData.premiumInfo = contactData.premiumInfo;
            }
            // Update UI with loaded data for Spam custom fields
            if (contactData.spamLoaded) {
                existingData.spamLoaded = true;
                existingData.callerTag = contactData.callerTag;
            }
            
            // Unidentified results mark details and info as loaded without copying those fields,
            // and leave the photo alone.
            if(contactData.isUnidentified()) {
                // for unidentified numbers, there is nothing more to display
                existingData.detailsLoaded = true;
                existingData.infoLoaded = true;
            }
            else {
                existingData.recentCall = contactData.recentCall;
                // Update UI with lookup data
                if (contactData.detailsLoaded) {
                    existingData.detailsLoaded = true;
                    existingData.reverseDirectory = contactData.reverseDirectory;
                }
                if (contactData.infoLoaded) {
                    existingData.infoLoaded = true;
                    existingData.spamStatus = contactData.spamStatus;
                }
                // Update UI with loaded contact photo
                if (contactData.drawable != null) {
                    existingData.drawable = contactData.drawable;
                } else if (contactData.photoBitmap != null) {
                    existingData.drawable = new BitmapDrawable(context.getResources(), contactData.photoBitmap);
                } else {
                    existingData.drawable = null; // Forces avatar image displaying
                }
            }

            // blocked is recomputed from the merged name and number and written to both the loaded
            // and the cached object.
            contactData.blocked = existingData.blocked = ContactPhoneUtils.isEmptyOrEqual(existingData.getDisplayName(), existingData.getDisplayNumber());
        }

        // Listeners get the cached entry through onNumberRemoved, whichever branch ran.
        notifyListeners(key, existingData);
    }

    /**
     * Loads and returns contact info in a ContactDisplayData without caching it.
     */
    public static ContactDisplayData loadContactInfo(Context context, Call2 call) {
        // Runs the loader without a callback and fills only the text fields. No photo, contact
        // URI, cache entry or listener is involved.
        ContactDisplayData result = new ContactDisplayData();
        ResultData resultData = ResultDataLoader.load(context, call);

        populateContactInfo(context, resultData, result, call);

        return result;
    }

}
