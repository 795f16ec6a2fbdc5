/*
 * A search bar layout whose child views are bound once inflation finishes. From then on, every
 * edit of the query field is passed as the full text to the callback, and the back and clear
 * buttons act on the same field. The action bar controller uses the keyboard and elevation helpers
 * around opening and leaving the search.
 */
package com.orange.phone.actionbar;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.orange.labs.dialler.R;
import com.orange.phone.q0.DimenRes;

/**
 * The search box of the action bar: a back button, the query field and a button that clears it.
 * Each change of the text is reported to the screen's {@link ActionBarSearchCallback}.
 */
public class ActionBarSearchModeLayout extends LinearLayout {

    private EditText searchView;
    private ActionBarSearchCallback callback;

    public ActionBarSearchModeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        searchView = findViewById(R.id.actionBarSearchView);
        // Each change reports the whole current text, not just the changed part. The callback
        // always sees the complete query, including an empty one after a clear.
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Until setCallback is called, edits and the clear button are reported to no one.
                if (callback != null) {
                    callback.onSearchTextChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.actionBarSearchBack).setOnClickListener(v -> {
            if (callback != null) {
                callback.onNavigateBack();
            }
        });
        findViewById(R.id.actionBarSearchClear).setOnClickListener(v -> resetSearchView(searchView));
    }

    void setCallback(ActionBarSearchCallback callback) {
        this.callback = callback;
    }

    public EditText getSearchView() {
        return searchView;
    }

    /** Focuses the field and opens the keyboard. */
    void open() {
        // Focus comes first, because the input method shows the keyboard only for the focused
        // view.
        searchView.requestFocus();
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.showSoftInput(searchView, 0);
        }
    }

    /**
     * While the search history is shown under it, the bar has no elevation, so that the two read
     * as one surface; otherwise it takes back the action bar elevation.
     */
    public void setHistoryShown(Activity activity, boolean shown) {
        // Any other activity type, or an activity without a support action bar, leaves the
        // elevation unchanged.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setElevation(shown ? 0.0f : getResources().getDimension(DimenRes.actionBarElevation));
            }
        }
    }

    public static void resetSearchView(EditText searchView) {
        if (searchView != null) {
            // Setting null empties the field and fires the watcher, so the callback receives an
            // empty query. A null field is ignored.
            searchView.setText(null);
        }
    }

    public static void hideKeyboard(View view) {
        // The token is that of the view's window, so any view attached to the screen can close the
        // keyboard.
        InputMethodManager imm = view.getContext().getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
