/*
 * Wraps AlertDialog around a caller-chosen layout, set in onCreate, whose title, body, message,
 * input field, list, remember checkbox and two buttons stay hidden until a setter fills and shows
 * them. The setters look views up by id, so they need that content in place first. The positive
 * button dismisses the dialog and then reports, in this order, the entered text, the single
 * checked index, the item list and the confirm callback, for whichever were set up. Dismissal is
 * routed through this class so it can save the remember checkbox and then forward to an outside
 * listener, unless dismissWithoutSaving was used.
 */
package com.orange.phone.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.phone.q0.IdRes;
import com.orange.phone.widget.FlatButton;

import java.util.List;

/* Wrapper for AlertDialog with some nice features like Input, Title, Message / Body,
   Negative button, callbacks to activity */
public
class Dialog2 extends AlertDialog implements DialogInterface.OnDismissListener {

    @SuppressWarnings("unused")
    private static final String TAG = Dialog2.class.getSimpleName();

    /**
     * Set only by setupInput and null until then; the positive button skips the text callback
     * while it is null.
     */
    private EditText inputField;
    private TextEnteredListener inputCallback;
    private CheckboxListener multiChoiceListener;
    private ChoiceListener singleChoiceListener;
    /**
     * Shared by the three list setters, so the one called last owns it.
     */
    private ListView listView;
    /**
     * Read when a list adapter is built, so it must be set before any list setter.
     */
    private boolean multiChoice = false;
    private View customView;

    // TODO : a listener should be available
    private CheckBox rememberCheckBox;
    /**
     * Where onDismiss saves the checkbox state; a null prefsName selects the default shared
     * preferences.
     */
    private String prefsName;
    private String prefsKey;
    /**
     * Outside listener to forward to; the superclass itself is always given this dialog.
     */
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Once true, onDismiss neither saves nor forwards.
     */
    private boolean dismissedByCode;
    /**
     * Layout resource passed to setContentView in onCreate.
     */
    int layoutResId;

    /**
     * Needs setupInput to have run first, since inputField is null before that.
     */
    final void makeInputSingleLine() {
        this.inputField.setSingleLine();
    }

    /**
     * Needs setRememberCheckBox first; otherwise the checkbox field is null and this throws.
     */
    public boolean isRememberChecked() {
        return rememberCheckBox.isChecked();
    }

    /**
     * Shows the dialog, then hands the body text to accessibility services; a layout without the
     * body view skips the announcement.
     */
    public void showAndAnnounce() {
        super.show();

        TextView messageText = findViewById(IdRes.bodyText);
        if (messageText != null) {
            messageText.announceForAccessibility(messageText.getText());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every setter finds its views by id inside this layout, so it has to be set here.
        setContentView(layoutResId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // dismissWithoutSaving sets this flag, which skips both the preference write and the
        // forwarded callback.
        if (!dismissedByCode) {
            if (rememberCheckBox != null) {
                // remember
                SharedPreferences prefs = prefsName == null
                        ? PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext())
                        : getContext().getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                // Example: with the box checked and key K, true is stored under K, which
                // getRememberedValue later reads back.
                prefs.edit().putBoolean(prefsKey, rememberCheckBox.isChecked()).apply();
            }
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Without this check the dialog could store itself as the outside listener, and onDismiss
        // would then call itself without end.
        if (listener != this) {
            dismissListener = listener;
        }

        // Whatever listener is passed, the superclass always gets this dialog, so every dismiss
        // passes through onDismiss above.
        super.setOnDismissListener(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Uses the layout's own title view rather than AlertDialog's title area, and makes it
        // visible.
        TextView messageText = findViewById(IdRes.titleText);
        messageText.setText(title);
        messageText.setVisibility(View.VISIBLE);
    }
    /**
     * Stores only the layout id; the views exist after onCreate.
     */
    Dialog2(Context context, int layoutResId) {
        super(context);
        this.layoutResId = layoutResId;
    }

    void setBodyText(CharSequence message) {
        TextView messageText = findViewById(IdRes.bodyText);
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
    }

    /**
     * Same as the constructor above, with an explicit theme.
     */
    Dialog2(Context context, int layoutResId, int theme) {
        super(context, theme);
        this.layoutResId = layoutResId;
    }

    /**
     * Makes the body text view clickable with the given handler.
     */
    void setBodyClickListener(View.OnClickListener onTextViewClickListener) {
        findViewById(IdRes.bodyText).setOnClickListener(onTextViewClickListener);
    }

    public View getCustomView() {
        return customView;
    }

    /**
     * The label is shown uppercased; onConfirm may be null.
     */
    final void setPositiveButton(CharSequence message, final ConfirmListener onConfirm) {
        FlatButton positive = findViewById(IdRes.positiveButton);
        positive.setText((message.toString().toUpperCase()));
        positive.setVisibility(View.VISIBLE);
        positive.setOnClickListener(v -> {

            // dismiss can throw IllegalArgumentException when the window is no longer attached; it
            // is ignored so the callbacks below still run.
            try {
                Dialog2.this.dismiss();
            } catch (IllegalArgumentException e) {
                // Ignore
            }

            // The text is read after dismiss; the field still holds it.
            if (inputCallback != null && inputField != null) {
                inputCallback.onTextEntered(inputField.getText().toString());
            }
            if (singleChoiceListener != null && listView != null) {
                // The cast relies on the list having been built by one of the list setters here.
                int index = ((ItemListAdapter) listView.getAdapter()).getCheckedPosition();
                singleChoiceListener.onCheckedIndex(index);
            }
            if (multiChoiceListener != null && listView != null) {
                // Hands over the adapter's getItems result as it stands.
                List checkedItems = ((ItemListAdapter) listView.getAdapter()).getItems();
                multiChoiceListener.onCheckedItems(checkedItems);
            }
            if (onConfirm != null) {
                onConfirm.onConfirm();
            }
        });
    }

    /**
     * Shows the checkbox in its default state and records where onDismiss will save it;
     * registering this dialog as dismiss listener leaves any outside listener already stored in
     * place.
     */
    protected void setRememberCheckBox(String message, String prefsName, String prefKey, boolean defaultValue) {
        rememberCheckBox = findViewById(IdRes.rememberCheckBox);
        rememberCheckBox.setText(message);
        rememberCheckBox.setVisibility(View.VISIBLE);
        rememberCheckBox.setChecked(defaultValue);
        this.prefsName = prefsName;
        this.prefsKey = prefKey;
        setOnDismissListener(this);
    }

    /**
     * An absent key reads as false; a null prefsName picks the default preferences, the same file
     * onDismiss writes to.
     */
    public static boolean getRememberedValue(Context context, String prefsName, String prefKey) {
        SharedPreferences prefs = prefsName == null
                        ? PreferenceManager.getDefaultSharedPreferences(context)
                        : context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getBoolean(prefKey, false);
    }

    /**
     * Same file choice as above; the write is applied asynchronously.
     */
    public static void setRememberedValue(Context context, String prefsName, String prefKey, boolean value) {
        SharedPreferences prefs = prefsName == null
                ? PreferenceManager.getDefaultSharedPreferences(context)
                : context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(prefKey, value).apply();
    }

    /**
     * Separate from the body view that setBodyText and showAndAnnounce use.
     */
    void setMessageText(CharSequence message) {
        TextView messageText = findViewById(IdRes.messageText);
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
    }

    void setMessageClickListener(View.OnClickListener onTextViewClickListener) {
        findViewById(IdRes.messageText).setOnClickListener(onTextViewClickListener);
    }

    /**
     * Shows the input field, opens the keyboard and stores the callback the positive button will
     * feed.
     */
    void setupInput(CharSequence prefill, int inputType, final TextEnteredListener inputCallback,
                            TextWatcher textWatcher) {
        inputField = findViewById(IdRes.inputField);
        inputField.setInputType(inputType);
        // pre-fill view, places cursor at the end:
        inputField.append(prefill);
        inputField.setVisibility(View.VISIBLE);

        // Show keyboard if input available
        Window window = getWindow();
        // Clearing these flags lets the dialog window take focus and the input method attach to
        // the field, which showSoftInput needs.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        InputMethodManager mgr = (InputMethodManager) inputField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(inputField, 0);

        // Stored for the positive button; a null callback just skips reporting.
        this.inputCallback = inputCallback;
        if (textWatcher != null) {
            inputField.addTextChangedListener(textWatcher);
        }
    }

    /**
     * setupInput must run first because it sets inputField, which setHint then uses.
     */
    final void setupInputWithHint(CharSequence prefill, CharSequence hint, int inputType, final TextEnteredListener inputCallback,
                            TextWatcher textWatcher) {
        setupInput(prefill, inputType, inputCallback, textWatcher);
        inputField.setHint(hint);
    }

    /**
     * Only records the view for getCustomView; nothing here adds it to the layout.
     */
    void setCustomView(View customView) {
        this.customView = customView;
    }

    /**
     * Passes true as the second adapter argument, where setMultiChoiceItems passes false; the
     * multiChoice flag is captured now.
     */
    void setSingleChoiceItems(List entries, ChoiceListener choiceListener, Integer accentColor) {
        listView = findViewById(IdRes.listView);
        listView.setFocusable(false);
        listView.setItemsCanFocus(true);
        listView.setAdapter(new ItemListAdapter(entries, true, accentColor, multiChoice));
        listView.setVisibility(View.VISIBLE);

        singleChoiceListener = choiceListener;
    }

    void setMultiChoiceItems(List entries, CheckboxListener choiceListener, Integer accentColor) {
        listView = findViewById(IdRes.listView);
        listView.setFocusable(false);
        listView.setItemsCanFocus(true);
        listView.setAdapter(new ItemListAdapter(entries, false, accentColor, multiChoice));
        listView.setVisibility(View.VISIBLE);

        multiChoiceListener = choiceListener;
    }

    /**
     * Each click dismisses the dialog before reporting the index; indexClickListener must not be
     * null.
     */
    void setClickableItems(List entries, final IndexClickListener indexClickListener) {
        listView = findViewById(IdRes.listView);
        listView.setFocusable(false);    // makes ListView not take focus
        listView.setItemsCanFocus(true); // makes clickable items work in each item
        listView.setAdapter(new ItemListAdapter(entries, multiChoice, index -> {
            dismiss();
            indexClickListener.onIndexClicked(index);
        }));
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Same dismiss-then-callback path as the positive button, with one optional callback.
     */
    void setNegativeButton(CharSequence message, final ConfirmListener onCancel) {
        FlatButton negative = findViewById(IdRes.negativeButton);
        negative.setText(message.toString().toUpperCase());
        negative.setVisibility(View.VISIBLE);
        negative.setOnClickListener(v -> {
            try {
                Dialog2.this.dismiss();
            } catch (IllegalArgumentException e) {
                // Ignore
            }

            if (onCancel != null) {
                onCancel.onConfirm();
            }
        });
    }

    /**
     * Replaces any earlier OnShowListener; the view is looked up only when the dialog shows, so
     * viewId must exist in the layout by then.
     */
    void setTextColorOnShow(int viewId, int color) {
        setOnShowListener(dialogInterface -> {
            TextView view = findViewById(viewId);
            view.setTextColor(color);
        });
    }

    /**
     * Replaces every existing filter on the field with a single length limit; needs setupInput
     * first and a non-null value, since unboxing null throws.
     */
    public void setMaxLength(Integer maxLength) {
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Must come before a list setter, which reads it when building the adapter.
     */
    public void setMultiChoice(boolean multiChoice) {
        this.multiChoice = multiChoice;
    }

    /**
     * Closes the dialog without saving the checkbox and without calling the outside dismiss
     * listener.
     */
    public void dismissWithoutSaving() {
        dismissedByCode = true;
        dismiss();
    }

    /**
     * Does nothing if the dialog is not showing now, and checks again when the delay ends so a
     * dialog closed meanwhile is left alone; new Handler() binds to the calling thread's Looper.
     */
    public void dismissAfterDelay(long delayMillis) {
        if (isShowing()) {
            final Handler handler = new Handler();
            handler.postDelayed(() -> {
                if (Dialog2.this.isShowing()) {
                    try {
                        Dialog2.this.dismiss();
                    } catch (IllegalArgumentException e) {
                        // ignore
                    }
                }
            }, delayMillis);
        }
    }

    /**
     * Shows the dialog unless the activity it belongs to is going away, in which case the window
     * could not be added.
     */
    public void showSafely() {
        Context context = getContext();
        // Walks the wrapper chain down to an Activity; a base context that is neither wrapper nor
        // Activity ends the loop and the dialog is shown anyway.
        while (context instanceof android.content.ContextWrapper && !(context instanceof android.app.Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        // A finishing or destroyed activity cannot host the window, so nothing is shown.
        if (context instanceof android.app.Activity
                && (((android.app.Activity) context).isFinishing() || ((android.app.Activity) context).isDestroyed())) {
            return;
        }
        try {
            show();
        } catch (WindowManager.BadTokenException e) {
            // The activity's window is gone: nothing to show the dialog in.
        }
    }
}
