/*
 * Drives a custom action bar view whose four child layouts are shown one at a time. The current
 * Mode lives in one field, and every change goes through setMode. Calls from the screen (search,
 * delete selection, drag removal) switch the mode. The delete buttons are forwarded to whichever
 * DeleteModeListener is set and are ignored when none is. The search field's text survives mode
 * changes and decides where close() returns. Subclasses supply the remaining ActionBarHost
 * methods, including the onDestroy that release() runs.
 */
package com.orange.phone.actionbar;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.orange.labs.dialler.R;

/**
 * The action bar of the main screen. It shows one of four layouts at a time, after its
 * {@link Mode}: the normal bar, the search box, the delete bar of the call log selection, and the
 * drop target that removes a dragged speed dial tile.
 */
public abstract class ActionBarController implements ActionBarHost {

    public enum Mode {
        NORMAL, SEARCH, DELETE, REMOVE
    }

    protected final Activity activity;
    protected final ActionBar actionBar;
    protected final ActionBarSearchCallback searchCallback;
    protected final View actionBarView;
    private final View normalModeLayout;
    private final ActionBarSearchModeLayout searchModeLayout;
    private final View deleteModeLayout;
    private final TextView deleteModeTitle;
    private final ActionBarRemoveModeLayout removeModeLayout;

    private Mode mode = Mode.NORMAL;
    private DeleteModeListener deleteModeListener;
    private boolean numbersRemovable;

    protected ActionBarController(Activity activity, ActionBarSearchCallback searchCallback, ActionBar actionBar) {
        this.activity = activity;
        this.searchCallback = searchCallback;
        this.actionBar = actionBar;
        // Inflated without a parent and handed to the action bar as its custom view, replacing the
        // title and up button, which are turned off below.
        actionBarView = LayoutInflater.from(activity).inflate(R.layout.sphere_action_bar, null);
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        normalModeLayout = actionBarView.findViewById(R.id.actionBarNormalMode);
        searchModeLayout = actionBarView.findViewById(R.id.actionBarSearchMode);
        searchModeLayout.setCallback(searchCallback);
        deleteModeLayout = actionBarView.findViewById(R.id.actionBarDeleteMode);
        deleteModeTitle = actionBarView.findViewById(R.id.actionBarDeleteTitle);
        removeModeLayout = actionBarView.findViewById(R.id.actionBarRemoveMode);

        actionBarView.findViewById(R.id.actionBarSearchButton).setOnClickListener(v -> {
            showSearchMode();
            searchCallback.clear();
        });
        actionBarView.findViewById(R.id.actionBarDeleteClose).setOnClickListener(v -> {
            if (deleteModeListener != null) {
                deleteModeListener.onCloseClick();
            }
        });
        actionBarView.findViewById(R.id.actionBarDeleteSelectAll).setOnClickListener(v -> {
            if (deleteModeListener != null) {
                deleteModeListener.onSelectAllClick();
            }
        });
        actionBarView.findViewById(R.id.actionBarDeleteConfirm).setOnClickListener(v -> {
            if (deleteModeListener != null) {
                deleteModeListener.onDeleteClick();
            }
        });
        setMode(Mode.NORMAL);
    }

    /**
     * Every mode change passes here so that exactly one of the four layouts is visible, e.g.
     * DELETE shows only the delete bar and sets the other three to GONE.
     */
    private void setMode(Mode newMode) {
        mode = newMode;
        normalModeLayout.setVisibility(newMode == Mode.NORMAL ? View.VISIBLE : View.GONE);
        searchModeLayout.setVisibility(newMode == Mode.SEARCH ? View.VISIBLE : View.GONE);
        deleteModeLayout.setVisibility(newMode == Mode.DELETE ? View.VISIBLE : View.GONE);
        removeModeLayout.setVisibility(newMode == Mode.REMOVE ? View.VISIBLE : View.GONE);
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public void initialize(Activity activity, boolean numbersRemovableDefault) {
        numbersRemovable = numbersRemovableDefault;
    }

    @Override
    public void setEventListener(DeleteModeListener deleteModeListener) {
        // Setting a listener is what enters the delete mode. close() and reset() drop it again,
        // after which the delete buttons do nothing.
        this.deleteModeListener = deleteModeListener;
        setMode(Mode.DELETE);
        searchCallback.setEnabled(true);
    }

    @Override
    public void setTitle(int selectedCount) {
        // The count both picks the plural form and is formatted into the text, so 1 and 3 can read
        // differently.
        deleteModeTitle.setText(activity.getResources().getQuantityString(R.plurals.action_bar_selected_count,
                selectedCount, selectedCount));
    }

    /** Leaves the delete mode; the screen goes on with what it showed before. */
    @Override
    public void close() {
        deleteModeListener = null;
        // With text still in the field, e.g. a query "ab", the bar returns to SEARCH. With an
        // empty field it returns to NORMAL.
        setMode(TextUtils.isEmpty(searchModeLayout.getSearchView().getText()) ? Mode.NORMAL : Mode.SEARCH);
        searchCallback.setEnabled(false);
    }

    @Override
    public void clearSelection() {
        if (deleteModeListener != null) {
            deleteModeListener.onCloseClick();
        }
    }

    @Override
    public void setVisible(boolean actionBarVisible) {
        if (actionBarVisible) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    @Override
    public ActionBarSearchModeLayout getSearchModeLayout() {
        return searchModeLayout;
    }

    @Override
    public void hideKeyboard() {
        ActionBarSearchModeLayout.hideKeyboard(searchModeLayout);
    }

    /**
     * Settles the mode from the screen's state: the delete mode the user turned on, else the search
     * mode while a query is typed, else the normal bar.
     */
    @Override
    public void updateState(boolean deleteModeUserEnabled, boolean numbersRemovableDefault, String searchQueryStr) {
        numbersRemovable = numbersRemovableDefault;
        // Delete wins over search: when both apply, the query is not written back into the field.
        if (deleteModeUserEnabled) {
            setMode(Mode.DELETE);
        } else if (!TextUtils.isEmpty(searchQueryStr)) {
            // The query is written before the mode switch. Writing it fires the field's watcher,
            // which reports the query to the callback again.
            setQuery(searchQueryStr);
            setMode(Mode.SEARCH);
        } else {
            setMode(Mode.NORMAL);
        }
    }

    boolean areNumbersRemovable() {
        return numbersRemovable;
    }

    /** Leaves the search: the query is cleared and the keyboard closed. */
    @Override
    public void dismiss() {
        hideKeyboard();
        ActionBarSearchModeLayout.resetSearchView(searchModeLayout.getSearchView());
        showNormalMode();
    }

    @Override
    public void setQuery(String query) {
        EditText searchView = searchModeLayout.getSearchView();
        searchView.setText(query);
        // Puts the cursor after the last character so typing continues at the end.
        searchView.setSelection(searchView.getText().length());
    }

    @Override
    public void showPlaceholder() {
        String hint = activity.getString(R.string.action_bar_search_hint);
        searchModeLayout.getSearchView().setHint(hint);
        searchCallback.setHint(hint);
    }

    @Override
    public View getActionBarView() {
        return actionBarView;
    }

    @Override
    public void reset() {
        deleteModeListener = null;
        // Unlike dismiss(), this does not hide the keyboard. Clearing the field still reports an
        // empty query through the watcher.
        ActionBarSearchModeLayout.resetSearchView(searchModeLayout.getSearchView());
        setMode(Mode.NORMAL);
    }

    @Override
    public ActionBarRemoveModeLayout getRemoveModeLayout() {
        // Getting the layout is itself the switch to REMOVE. Callers fetch it when a drag starts
        // and finish with exitRemoveMode().
        setMode(Mode.REMOVE);
        return removeModeLayout;
    }

    @Override
    public void exitRemoveMode() {
        // Clears the drop highlight before hiding the layout, so the next drag starts unlit.
        removeModeLayout.onDragEnd();
        setMode(Mode.NORMAL);
    }

    @Override
    public void showNormalMode() {
        setMode(Mode.NORMAL);
    }

    @Override
    public void showSearchMode() {
        setMode(Mode.SEARCH);
        showPlaceholder();
        searchModeLayout.open();
    }

    @Override
    public void release() {
        // onDestroy comes from the subclass, which releases what it registered.
        onDestroy();
    }
}
