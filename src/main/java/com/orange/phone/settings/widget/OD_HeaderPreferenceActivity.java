package com.orange.phone.settings.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.phone.ODActivity;
import com.orange.phone.dialog.CheckableItem;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.dialog.ChoiceListener;
import com.orange.phone.q0.IdRes;
import com.orange.phone.q0.LayoutIds2;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.widget.SwitchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Base class for settings screens showing a list of items.
 * Subclasses need to implement the {@link #fillItems(List)} method to populate the list
 * with items that can be either regular items, {@link ChoiceItem} or {@link SwitchItem}.
 * For the former case, override {@link #onItemClick} to handle click on the items.
 * Overriding is also possible for {@link #onItemBound} and {@link #onListReady} to initialize
 * the recycler view.
 */
public abstract class OD_HeaderPreferenceActivity extends ODActivity {

    private RecyclerView recyclerView;

    private TextView headerView;
    private View     bannerView;

    CompoundButton.OnCheckedChangeListener switchListener = (switchView, isChecked) -> {
        // The tag is the item id boxed by the adapter; a switch bound without a tag would throw
        // here.
        long id = (Long) switchView.getTag();

        // Handle specific behavior for the clicked item. This can be overridden by child classes as needed.
        onItemClick(id);
    };

    // Generic listener for items clicked.
    View.OnClickListener itemClickListener = view -> {
        SettingsItem item = (SettingsItem) view.getTag();
        if (item instanceof ChoiceItem) {
            // The dialog is kept so the activity can refer to it after it is shown.
            resourceReleaser = showChoiceDialog(this, (ChoiceItem) item);
        } else if (item instanceof SwitchItem) {
            // Clicking the row of a switch item toggles its switch.
            SwitchView switchView = view.findViewById(IdRes.item_switch);
            if (switchView != null) {
                toggleSwitch(item.id, switchView);
            }
        } else {
            // Handle specific behavior for the clicked item. This can be overridden by child classes as needed.
            onItemClick(item.id);
            // Regular item. Just launch its associated action (either Intent or fragment).
            if (item.intent != null || item.fragmentName != null) {
                // An explicit intent wins over a fragment name; a fragment alone opens it in the
                // fragment host activity.
                Intent intent = (item.intent != null) ? item.intent : new Intent(this, OD_FragmentPreferenceActivity.class);
                launchIntent(this, intent, item);
            }
        }
    };

    /**
     * These keys are shared with the fragment host activity, which reads the same extras.
     */
    static final String INTENT_KEY_TITLE          = "com.orange.phone.settings.widget.TITLE";
    static final String INTENT_KEY_FRAGMENT_NAME  = "com.orange.phone.settings.widget.FRAGMENT_NAME";
    static final String INTENT_KEY_FRAGMENT_ARGS  = "com.orange.phone.settings.widget.FRAGMENT_ARGS";

    /**
     * Abstract method to be implemented by child classes to populate the list.
     *
     * @param items The list of items to be populated.
     */
    protected abstract void fillItems(List<SettingsItem> items);

    /**
     * Called to populate the list of items.
     */
    public void populateList() {
        // A fresh list and adapter are built each time, so items reflect current settings on every
        // resume.
        List items = new ArrayList();
        fillItems(items);

        // Disable item animations.
        recyclerView.setItemAnimator(null);

        // Create and set the adapter.
        recyclerView.setAdapter(new HeaderAdapter(this, items));

        // Notify the activity that the list is ready.
        onListReady(recyclerView, items);
    }

    protected void refreshAdapter() {
        // Only valid after populateList has set an adapter; otherwise requireNonNull throws.
        Objects.requireNonNull(recyclerView.getAdapter()).notifyDataSetChanged();
    }

    // Called when a regular item is clicked or when the switch of an item changes.
    protected void onItemClick(long id) {
    }

    // Callback that can be used to perform custom initialization after the list is ready.
    protected void onListReady(RecyclerView recyclerView, List<SettingsItem> items) {
    }

    // Callback that can be used to perform custom initialization after an item view is bound.
    protected void onItemBound(long id, ItemViewHolder viewHolder) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activity_header_preference);
        headerView = findViewById(IdRes.header_text);
        bannerView = findViewById(IdRes.banner);

        recyclerView = findViewById(IdRes.recycler_view);
        // Layout manager is set once here; the adapter is attached later in onResume.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding on resume picks up setting changes made in screens launched from this list.
        populateList();
    }

    /**
     * Called when the row of a switch item is clicked.
     * The default implementation toggles the switch.
     * Subclasses should override this method if any specific handling is needed.
     * @param id The ID of the clicked item.
     * @param researchView The switch of the item.
     */
    protected void toggleSwitch(long id, SwitchView researchView) {
        // Changing the checked state fires switchListener, so the switch change is reported like a
        // click.
        researchView.setChecked(!researchView.isChecked());
    }

    /**
     * Displays a choice dialog with the specified items and current value.
     *
     * @param context The Context in which the dialog will be displayed.
     * @param item The ChoiceItem containing the choices and current value.
     * @return The dialog instance
     */
    public static Dialog2 showChoiceDialog(Context context, ChoiceItem item) {
        String[] choices = item.getChoices();
        String value = item.getValue();

        // One checkable entry per choice, marked selected when it equals the current value.
        List checkable = new ArrayList<>(choices.length);
        // Stays -1 when the current value matches no choice; the listener then receives -1 as the
        // initial index.
        int initialIndex = -1;
        for (int i = 0; i < choices.length; ++i) {
            // The value must be non-null, or this comparison throws.
            boolean selected = value.equals(choices[i]);
            checkable.add(new CheckableItem(choices[i],"", selected));
            if (selected) {
                initialIndex = i;
            }
        }

        DialogBuilder dialogBuilder = new DialogBuilder(context);

        String title = context.getString(item.getTitleResId());
        if (!TextUtils.isEmpty(title)) {
            dialogBuilder.setTitle(title);
        }

        String message = item.getSummary();
        if (!TextUtils.isEmpty(message)) {
            dialogBuilder.setMessage(message);
        }

        final int[] currentIndex = {initialIndex};
        ChoiceListener cl = index -> {
            // Selecting the already current value does nothing; otherwise the listener is told
            // before the stored value changes.
            if (!choices[index].equals(item.getValue())) {
                item.getListener().onChoiceSelected(context, index, currentIndex[0]);
                item.setValue(choices[index]);
                currentIndex[0] = index;
            }
        };

        dialogBuilder.setSingleChoiceItems(checkable, cl);

        // Buttons only close the dialog; the choice is applied as soon as it is selected.
        dialogBuilder.setPositiveButton(android.R.string.ok, null);
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);

        Dialog2 dialog = dialogBuilder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Sets display of the header text. The header is hidden unless display is true and strId is not -1.
     *
     * @param display choose to display or not the header
     * @param strId what text is displayed in the header.
     */
    public void setHeaderText(boolean display, int strId) {
        // -1 is the sentinel for no header text.
        if (!display || strId == -1) {
            headerView.setVisibility(View.GONE);
            return;
        }
        headerView.setVisibility(View.VISIBLE);
        headerView.setText(strId);
    }

    /**
     * Sets the banner to be displayed. The banner is displayed only if both text IDs are
     * different from {@code -1}; otherwise it is hidden.
     * @param titleStrId Text ID for the title item.
     * @param summaryStrId Text ID for the summary item.
     * @param listener Click listener bound to the banner.
     */
    protected void setBanner(int titleStrId, int summaryStrId, View.OnClickListener listener) {
        // Checks if both text IDs are valid
        if (titleStrId != -1 && summaryStrId != -1) {
            // Sets the click listener, if provided
            if (listener != null) {
                // A null listener leaves any previously set listener in place.
                bannerView.setOnClickListener(listener);
            }

            bannerView.setVisibility(View.VISIBLE);

            // Inflates the banner stub if necessary
            View stub = findViewById(IdRes.banner_stub);
            // The stub is inflated only once; after inflation the id no longer finds a ViewStub.
            if (stub instanceof ViewStub) {
                ViewStub viewStub = (ViewStub) stub;
                viewStub.setLayoutResource(LayoutIds2.preference_banner);
                viewStub.inflate();
            }

            // Sets the text for each item
            TextView item1 = bannerView.findViewById(IdRes.banner_title);
            item1.setText(titleStrId);

            TextView item2 = bannerView.findViewById(IdRes.banner_summary);
            item2.setText(summaryStrId);
        } else {
            // If one or both text IDs are invalid, the banner is hidden.
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Launches the given intent with the title and fragment extras of the specified item.
     *
     * @param context The Context from which the intent will be launched.
     * @param intent  The intent to be launched.
     * @param item    The SettingsItem providing the extras.
     */
    protected void launchIntent(Context context, Intent intent, SettingsItem item) {
        // Extras are written onto the caller's intent, so an item's stored intent keeps them
        // across launches.
        intent.putExtra(INTENT_KEY_TITLE, item.titleResId);
        intent.putExtra(INTENT_KEY_FRAGMENT_NAME, item.fragmentName);
        intent.putExtra(INTENT_KEY_FRAGMENT_ARGS, item.fragmentArgs);

        // Launch goes through the helper rather than startActivity directly.
        ActivityHelper.startActivitySafe(context, intent);
    }
}
