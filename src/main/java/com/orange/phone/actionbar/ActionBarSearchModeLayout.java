package com.orange.phone.actionbar;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.orange.labs.dialler.R;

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
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
        searchView.requestFocus();
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.showSoftInput(searchView, 0);
        }
    }

    public static void resetSearchView(EditText searchView) {
        if (searchView != null) {
            searchView.setText(null);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = view.getContext().getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
