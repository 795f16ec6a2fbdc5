/*
 * Dialpad search list that loads contact matches with a DialpadContactLoader, only while
 * READ_CONTACTS is granted, and swaps each result cursor into the inherited adapter. Extra rows
 * surround the results: an emergency header shown only while the typed text is empty, and
 * add-contact and identify footers shown only when it is not. A call-balance panel is shown only
 * while the text is empty. setQuery switches these rows on each keystroke, but the views exist
 * only after onActivityCreated, which reads the stored searchText to pick their first state.
 * fitToScreen sizes the list from the real display size and the activity's dialpad height. The
 * emergency numbers screen is opened for a result, and the number it returns is dialled.
 */
package com.orange.phone.list.search;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialpad.DialpadActivity;
import com.orange.phone.dialpad.DialpadContactLoader;
import com.orange.phone.dialpad.callbalance.CallBalanceHelper;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.emergency.EmergencyNumbersListActivity;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.SimOperatorUtils;
import com.orange.phone.widget.BubblePopup;

public class ODDialpadSearchFragment extends SearchFragment implements LoaderManager.LoaderCallbacks {

    private static final String TAG = ODDialpadSearchFragment.class.getSimpleName();

    /**
     * Raw text as typed, before setQuery strips a leading zero; onActivityCreated reads it so rows
     * match text set before the views existed.
     */
    private String searchText;

    private View addContactView;
    private View identifyContactView;
    private SearchController identifyHelper;

    Dialog2 dialog;

    /**
     * Number used by the identify footer, set through setQuery2 and kept apart from searchText.
     */
    String query2;

    private View emergencyItemView;
    View emergencyButton;
    private BubblePopup emergencyBubble;

    /**
     * Call balance is shown only when CallBalanceHelper reports support for this context.
     */
    private int callBalanceVisibility() {
        return CallBalanceHelper.isSupported(getContext())? View.VISIBLE:View.GONE;
    }

    /**
     * The identify row needs the user's permission to send the phone number; without it the row
     * stays gone even when text is present.
     */
    private int identifyVisibility() {
        return SendPhoneNumberPermissionManager.getInstance(getContext()).hasPermission()? View.VISIBLE: View.GONE;
    }

    private View callBalanceLayout;

    /**
     * Does nothing until onActivityCreated has found the layout; the cast requires its parent to
     * be a RelativeLayout.
     */
    private void setCallBalanceWidth(int widthPx){
        if(callBalanceLayout != null){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) callBalanceLayout.getLayoutParams();
            lp.width = widthPx;
            callBalanceLayout.setLayoutParams(lp);
        }
    }

    Float dimmedAlpha = 0.5f;
    Float opaqueAlpha = 1f;

    /**
     * Active means the emergency icon is drawn (animated when animations are enabled) and a
     * tutorial bubble points at it; inactive restores the static icon and drops the bubble. Needs
     * emergencyButton, so it only works after onActivityCreated.
     */
    private void setEmergencyIconActive(boolean setActive) {
        ImageView icon = emergencyButton.findViewById(R.id.search_emergency_icon);

        if (setActive) {
            if (DialerPreferences.getInstance().isAnimationEnabled()) {
                icon.setBackgroundResource(R.drawable.emergency_icon_animated);
                // Start the frame animation once the view is laid out
                icon.post(() -> {
                    Drawable drawable = icon.getBackground();
                    if (drawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) drawable).start();
                    }
                });
            } else {
                icon.setBackgroundResource(R.drawable.ic_emergency);
            }

            // The null check creates the bubble once per activation, so repeated calls do not
            // stack popups; the RTL flag follows the current layout direction.
            if (getActivity() != null && emergencyBubble == null) {
                emergencyBubble = new BubblePopup(getActivity(), icon, getActivity().getString(R.string.dialpad_emergency_bubble), getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
                // Tapping the bubble clears the tutorial preference, so later header shows keep
                // the icon static.
                emergencyBubble.setClickListener(v -> {
                    DialerPreferences.getInstance().setShouldDisplayEmergencyTutorial(false);
                    setEmergencyIconActive(false);
                });
                emergencyBubble.attachListeners();
            }
        } else {
            if (emergencyBubble != null) {
                emergencyBubble.dismissPopup();
                // Clearing the field lets the next activation build a fresh bubble.
                emergencyBubble = null;
            }
            icon.setBackgroundResource(R.drawable.ic_emergency);
        }
    }

    /**
     * Whether emergencyItemView is currently a list header; setHeaderVisible relies on it to avoid
     * adding or removing the header twice.
     */
    private boolean emergencyHeaderShown = false;

    /**
     * Acts only on a change of state, so addHeaderView runs once per show. The icon turns active
     * only while the tutorial preference is set and the emergency button is visible, that is, when
     * the country is supported.
     */
    private void setHeaderVisible(boolean show) {
        boolean prec = emergencyHeaderShown;
        if (!prec && show) {
            getListView().addHeaderView(emergencyItemView);
            setEmergencyIconActive(DialerPreferences.getInstance().shouldDisplayEmergencyTutorial() && emergencyButton.getVisibility() == View.VISIBLE);
        } else if (prec && !show) {
            getListView().removeHeaderView(emergencyItemView);
            setEmergencyIconActive(false);
        }
        emergencyHeaderShown = show;
    }

    /**
     * Any click ends the tutorial before opening the emergency numbers list.
     */
    private View.OnClickListener onEmergencyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialerPreferences.getInstance().setShouldDisplayEmergencyTutorial(false);
            setEmergencyIconActive(false);
            openEmergencyNumbers();
        }
    };

    private View.OnTouchListener onEmergencyTouch = new DialpadTouchListener(this);

    private View.OnFocusChangeListener onEmergencyFocusChange = new DialpadFocusListener(this);

    /**
     * The chosen number comes back through onActivityResult; nothing happens when the fragment is
     * detached.
     */
    public void openEmergencyNumbers() {
        Context c = getContext();
        if (c != null) {
            Intent intent = new Intent(c, EmergencyNumbersListActivity.class);
            startActivityForResult(intent, EmergencyNumbersListActivity.requestCode);
        }
    }

    private View.OnClickListener onAddContactClick = new DialpadClickListener(this);

    /**
     * Searches query2, not the typed text; identifyHelper is created in onActivityCreated.
     */
    private View.OnClickListener onIdentifyClick = view -> {
        identifyHelper.search(query2);
        Analytics.getInstance().trackEvent(getContext(), CoreTag.Event.DIALPAD_IDENTIFY_NUMBER);
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Reset so a recreated view adds the header again instead of assuming it is present.
        emergencyHeaderShown = false;
        if (identifyHelper != null) {
            identifyHelper.dismiss();
        }
        if(dialog != null) {
            dialog.dismiss();
        }
        if (emergencyBubble != null) {
            emergencyBubble.dismissAndRelease();
        }
    }

    @Override
    void initList() {
        if (PermissionUtils.isGranted(getActivity(), Manifest.permission.READ_CONTACTS)) {
            getLoaderManager().initLoader(R.id.contact_loader_key, null, this);
        }
    }

    @Override
    void refreshList() {
        if (PermissionUtils.isGranted(getActivity(), Manifest.permission.READ_CONTACTS)) {
            getLoaderManager().restartLoader(R.id.contact_loader_key, null, this);
        }
    }

    @Override
    public void onLayoutReady() {
        // Layout can finish after the view is destroyed; sizing is skipped then.
        if (getView() == null) return;
        fitToScreen();
    }

    public boolean isEmergencyHeaderShown() {
        return emergencyHeaderShown;
    }

    /**
     * getRealSize includes system bars, so the list takes the full physical height.
     */
    public void setHeightToScreen() {
        if (getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);

            int height = size.y;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getListView().getLayoutParams();
            layoutParams.height = height;
            getListView().setLayoutParams(layoutParams);
        }
    }

    public void setWidthToScreen() {
        if (getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);

            int width = size.x;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getListView().getLayoutParams();
            layoutParams.width = width;
            getListView().setLayoutParams(layoutParams);
            setCallBalanceWidth(width);
        }
    }

    /**
     * Portrait: height is screen height minus dialpad height, width stays -1 (MATCH_PARENT).
     * Landscape: width is half the screen, height stays -1. Example: a 1080x2340 portrait screen
     * with a 1200 px dialpad gives a 1140 px tall list; a 2340x1080 landscape screen gives a 1170
     * px wide list and call-balance panel.
     */
    public void fitToScreen() {
        DialpadActivity activity = (DialpadActivity) getActivity();

        if (activity == null) {
            return;
        }

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);

        int height = size.y;
        int width = size.x;

        int orientation = getResources().getConfiguration().orientation;
        int searchListHeight = -1;
        int callBalanceWidth = -1;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //get the height by calculating the dialpad height
            searchListHeight = height - activity.getDialpadHeight();
        }
        else  {
            //get the width by setting it to half the screen
            callBalanceWidth = width / 2;
        }

        // If the dialpad is as tall as the screen, the computed height is not positive and the
        // layout is left unchanged.
        if (searchListHeight > 0 || callBalanceWidth > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getListView().getLayoutParams();
            layoutParams.height = searchListHeight;
            layoutParams.width = callBalanceWidth;
            getListView().setLayoutParams(layoutParams);
            setCallBalanceWidth(callBalanceWidth);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getAdapter().setFromDialpad();

        Activity activity = getActivity();
        // Views are not inflated for a finishing or destroyed activity, so every later use of
        // these fields checks for null.
        if(activity != null && !activity.isFinishing()  && !activity.isDestroyed()) {
            ListView listView = getListView();
            emergencyItemView = activity.getLayoutInflater().inflate(R.layout.od_search_emergency_item, listView, false);
            emergencyButton = emergencyItemView.findViewById(R.id.search_emergency);
            // Emergency actions are wired only when the network's MCC country is supported;
            // otherwise the button is hidden, which also keeps the tutorial icon off.
            if (EmergencyNumbers.isCountrySupported(getContext(), SimOperatorUtils.getMccFromNetwork(getContext()))) {
                emergencyButton.setOnClickListener(onEmergencyClick);
                emergencyButton.setOnFocusChangeListener(onEmergencyFocusChange);
                emergencyButton.setOnTouchListener(onEmergencyTouch);
            } else {
                emergencyButton.setVisibility(View.GONE);
            }

            boolean hasSearchText = !TextUtils.isEmpty(searchText);
            // add_contact
            addContactView = activity.getLayoutInflater().inflate(R.layout.od_search_add_contact_item, listView, false);
            addContactView.setOnClickListener(onAddContactClick);
            addContactView.setVisibility(hasSearchText? View.VISIBLE : View.GONE);
            listView.addFooterView(addContactView);
            // identify
            identifyContactView = activity.getLayoutInflater().inflate(R.layout.od_dialpad_identify_contact, listView, false);
            listView.addFooterView(identifyContactView);
            identifyContactView.setOnClickListener(onIdentifyClick);
            identifyContactView.setVisibility(hasSearchText? identifyVisibility() : View.GONE);
            // emergency
            setHeaderVisible(!hasSearchText);
            identifyHelper = new SearchController(getContext());
            // call-balance
            View dialpadView = getView();
            if(dialpadView != null) {
                // The call-balance panel lives in the fragment's own view, not in the list.
                callBalanceLayout = dialpadView.findViewById(R.id.search_callbalance_layout);
                if(callBalanceLayout != null) {
                    callBalanceLayout.setVisibility(callBalanceVisibility());
                }
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showResults(loader, (Cursor) data);
    }

    public void setQuery2(String query) {
        this.query2 = query;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Uses the application context, and registers the loader with the adapter before returning
        // it.
        DialpadContactLoader cl = new DialpadContactLoader(super.getContext().getApplicationContext());
        getAdapter().setLoader(cl);
        return cl;
    }

    public void showResults(Loader loader, Cursor data) {
        // data may be null when the loader is reset.
        swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        swapCursor((Cursor) null);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent extras) {
        // Only an OK result from the emergency list that carries extras is acted on; its data URI
        // is dialled.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == EmergencyNumbersListActivity.requestCode) {
                if (extras != null) {
                    DialpadActivity dialpadActivity = (DialpadActivity) getActivity();
                    if (dialpadActivity != null) {
                        dialpadActivity.dialUri(extras.getData());
                    }
                }
            }
        }
    }

    @Override
    public void setQuery(String s) {
        searchText = s;
        // get rid of a leading 0: the dialpad's matcher finds the rest inside the international form
        String q = s;
        // Strips one leading zero only when more text follows: "0612" searches "612", while "0"
        // stays as typed. Visibility below still uses the raw text.
        if (q != null && q.length() > 1 && q.startsWith("0")) {
            q = q.substring(1);
        }
        super.setQuery(q);
        boolean isEmpty = TextUtils.isEmpty(s);
        // Any RuntimeException from these view updates is caught, so setQuery still returns
        // normally after super.setQuery.
        try {
            // Null before onActivityCreated; the emergency header is toggled together with the
            // add-contact row.
            if (addContactView != null) {
                addContactView.setVisibility(isEmpty? View.GONE : View.VISIBLE);
                setHeaderVisible(isEmpty);
            }
            if(identifyContactView != null) {
                identifyContactView.setVisibility(isEmpty? View.GONE : identifyVisibility());
            }
            if(callBalanceLayout != null) {
                // The reverse of the footers: call balance shows only for empty text, and then
                // only if supported.
                callBalanceLayout.setVisibility(isEmpty ? callBalanceVisibility() : View.GONE);
            }
        } catch (RuntimeException ignored) {
        }
     }
}
