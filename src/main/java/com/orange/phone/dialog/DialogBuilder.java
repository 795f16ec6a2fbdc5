/*
 * Collects dialog options in fields through setters and applies them only in create, which makes a
 * Dialog2 and inflates its layout before any part is filled in. Many setters are aliases that
 * forward to one shared setter, so the last call within a group of aliases wins. Setters can run
 * in any order, but create fills the dialog in a fixed order: cancel behaviour, texts, custom
 * content, items, input, check box, buttons, then the title announcement. prepare may be called
 * early to reach the content view before create.
 */
package com.orange.phone.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.q0.IdRes;
import com.orange.phone.q0.LayoutIds2;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what a {@link Dialog2} shows, then builds it: the dialog's layout is inflated first
 * (its views only exist after that), and each part that was set is filled in.
 */
public class DialogBuilder {

    /**
     * Resolves resource texts in the setters and inflates the content layout.
     */
    private final Context context;
    private final int layoutResId;
    /**
     * A value of 0 builds the dialog without a theme argument.
     */
    private final int themeResId;

    private CharSequence title;
    private boolean announceTitle;
    /**
     * Set by setMessage, setHeader and setFirstText, and shown through Dialog2.setBodyText.
     */
    private CharSequence body;
    private View.OnClickListener bodyClickListener;
    /**
     * Set by setMessageText and setSecondText; despite its name, setMessage never touches it.
     */
    private CharSequence message;
    private View.OnClickListener messageClickListener;

    private CharSequence positiveText;
    private ConfirmListener positiveListener;
    /**
     * Also handed to single and multiple choice lists, not only to the positive button.
     */
    private Integer positiveColor;
    private CharSequence negativeText;
    private ConfirmListener negativeListener;

    private boolean cancelable = true;
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * A raw list; which listener was set decides in create how it is shown.
     */
    private List items;
    private IndexClickListener indexClickListener;
    private ChoiceListener choiceListener;
    private CheckboxListener checkboxListener;
    private boolean alignItemText;
    /**
     * Only used with a ChoiceListener and no IndexClickListener.
     */
    private boolean autoDismiss;

    private boolean hasInput;
    private CharSequence inputPrefill;
    private CharSequence inputHint;
    private int inputType;
    private TextEnteredListener inputListener;
    private TextWatcher inputWatcher;
    /**
     * Null means setMaxLength was never called and no limit is applied.
     */
    private Integer maxLength;
    private boolean singleLineInput;
    private boolean showKeyboard;

    private String checkBoxText;
    private String checkBoxPrefsName;
    private String checkBoxKey;
    private boolean checkBoxDefault;

    private int contentLayoutResId;
    /**
     * The inflated content layout; null until prepare or create inflates it.
     */
    private View contentView;

    public DialogBuilder(Context context) {
        // The default dialog layout and theme 0, so Dialog2 gets no theme.
        this(context, LayoutIds2.dialogLayout, 0);
    }

    public DialogBuilder(Context context, int layoutResId, int themeResId) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.themeResId = themeResId;
    }

    public void setTitle(int titleResId) {
        // Resolved from resources at once; create only sees the CharSequence.
        setTitle(context.getText(titleResId));
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /** The title is read aloud by accessibility services when the dialog shows. */
    public void configureTitle() {
        announceTitle = true;
    }

    public void setMessage(int messageResId) {
        setMessage(context.getText(messageResId));
    }

    public void setMessage(CharSequence message) {
        this.body = message;
    }

    /** A line above a list of items. */
    public void setHeader(int headerResId) {
        // The header and the message share one field, so whichever is set last is shown.
        setMessage(headerResId);
    }

    public void setHeader(CharSequence header) {
        setMessage(header);
    }

    public void setFirstText(CharSequence text) {
        setMessage(text);
    }

    public void setFirstTextClickListener(View.OnClickListener listener) {
        bodyClickListener = listener;
    }

    /** Text in the second, smaller text view below the message. */
    public void setMessageText(CharSequence text) {
        this.message = text;
    }

    public void setSecondText(CharSequence text) {
        setMessageText(text);
    }

    public void setOnMessageClickListener(View.OnClickListener listener) {
        messageClickListener = listener;
    }

    public void setSecondTextClickListener(View.OnClickListener listener) {
        setOnMessageClickListener(listener);
    }

    public void setPositiveButton(int textResId, ConfirmListener listener) {
        setPositiveButton(context.getText(textResId), listener);
    }

    public void setPositiveButton(CharSequence text, ConfirmListener listener) {
        positiveText = text;
        // Does not touch positiveColor, so a colour from an earlier three-argument call stays.
        positiveListener = listener;
    }

    /** A positive button whose text takes the given colour; a null colour keeps the theme's. */
    public void setPositiveButton(int textResId, ConfirmListener listener, Integer color) {
        setPositiveButton(textResId, listener);
        // Set after the delegating call, which leaves positiveColor alone.
        positiveColor = color;
    }

    public void setColoredButton(int textResId, ConfirmListener listener, Integer color) {
        setPositiveButton(textResId, listener, color);
    }

    public void setTintedButton(int textResId, ConfirmListener listener, Integer color) {
        setPositiveButton(textResId, listener, color);
    }

    public void setNegativeButton(int textResId, ConfirmListener listener) {
        setNegativeButton(context.getText(textResId), listener);
    }

    public void setNegativeButton(CharSequence text, ConfirmListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Passing null here means create installs no cancel listener.
     */
    public void setCancelable(boolean cancelable, DialogInterface.OnCancelListener listener) {
        this.cancelable = cancelable;
        this.cancelListener = listener;
    }

    /** Items (Strings or {@link IconTextItem}s); a tap closes the dialog and reports the index. */
    public void setItems(List items, IndexClickListener listener) {
        this.items = items;
        // Other item listeners set earlier are not cleared; in create an IndexClickListener takes
        // precedence over them.
        this.indexClickListener = listener;
    }

    /** {@link CheckableItem}s with radio buttons; the positive button reports the checked one. */
    public void setItems(List items, ChoiceListener listener) {
        setSingleChoiceItems(items, listener);
    }

    /** {@link CheckableItem}s with check boxes; the positive button reports all the items. */
    public void setItems(List items, CheckboxListener listener) {
        setCheckableItems(items, listener);
    }

    public void setSingleChoiceItems(List items, ChoiceListener listener) {
        this.items = items;
        this.choiceListener = listener;
    }

    public void setCheckableItems(List items, CheckboxListener listener) {
        this.items = items;
        this.checkboxListener = listener;
    }

    public void setCheckboxItems(List items, CheckboxListener listener) {
        setCheckableItems(items, listener);
    }

    /** Item texts (phone numbers) keep their own direction in right-to-left layouts. */
    public void applyCompactStyle() {
        alignItemText = true;
    }

    /** With a single choice list, a tap on an item picks it and closes the dialog. */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setInput(CharSequence prefill, int inputType, TextEnteredListener listener, TextWatcher watcher) {
        // Passes a null hint, so it clears a hint given by an earlier setInputField.
        setInputField(prefill, null, inputType, listener, watcher);
    }

    public void setInputText(CharSequence prefill, int inputType, TextEnteredListener listener, TextWatcher watcher) {
        setInput(prefill, inputType, listener, watcher);
    }

    public void addInputField(CharSequence prefill, int inputType, TextEnteredListener listener, TextWatcher watcher) {
        setInput(prefill, inputType, listener, watcher);
    }

    /** An input field; the positive button hands its text to the listener. */
    public void setInputField(CharSequence prefill, CharSequence hint, int inputType, TextEnteredListener listener,
                              TextWatcher watcher) {
        hasInput = true;
        // A null prefill becomes an empty string, so create never passes null as the prefill.
        inputPrefill = prefill == null ? "" : prefill;
        inputHint = hint;
        this.inputType = inputType;
        inputListener = listener;
        inputWatcher = watcher;
    }

    public void setMaxLength(int maxLength) {
        // Applied only when an input field was set.
        this.maxLength = maxLength;
    }

    public void setInputMode() {
        // Applied only together with an input field.
        singleLineInput = true;
    }

    public void configureInput() {
        setInputMode();
    }

    public void showKeyboard() {
        // Works with or without an input field: create makes the soft keyboard always visible in
        // the dialog window.
        showKeyboard = true;
    }

    /** A check box whose state is saved under key when the dialog closes. */
    public void setCheckBox(String text, String prefsName, String key, boolean defaultValue) {
        checkBoxText = text;
        checkBoxPrefsName = prefsName;
        checkBoxKey = key;
        // create adds the box only when key is non-null; text alone shows nothing.
        checkBoxDefault = defaultValue;
    }

    /** A "don't ask again" box, saved in the default preferences under key. */
    public void setDontAskAgainKey(String key) {
        // A null preferences name is passed, and the text is read from resources now.
        setCheckBox(context.getString(R.string.dialog_dont_ask_again), null, key, false);
    }

    public void setDontShowAgainKey(String key) {
        setDontAskAgainKey(key);
    }

    public void setDoNotShowAgainKey(String key) {
        setDontAskAgainKey(key);
    }

    /** A layout shown inside the dialog, below the message; see {@link Dialog2#getCustomView()}. */
    public void setContentLayout(int layoutResId) {
        contentLayoutResId = layoutResId;
        // Drops a view that prepare already inflated, so the new layout is inflated next time.
        contentView = null;
    }

    public void setLayout(int layoutResId) {
        setContentLayout(layoutResId);
    }

    /** Inflates the content layout now, so that it can be looked into before the build. */
    public void prepare() {
        // Inflates at most once per layout; later calls reuse the same view.
        if (contentView == null && contentLayoutResId != 0) {
            // Inflated without a parent; create later adds it to the dialog's custom content
            // container.
            contentView = LayoutInflater.from(context).inflate(contentLayoutResId, null, false);
        }
    }

    public Dialog2 create() {
        Dialog2 dialog = themeResId == 0 ? new Dialog2(context, layoutResId) : new Dialog2(context, layoutResId, themeResId);
        // Inflates the layout: every setter below looks its views up.
        dialog.create();
        dialog.setCancelable(cancelable);
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        if (title != null) {
            dialog.setTitle(title);
        }
        if (body != null) {
            dialog.setBodyText(body);
        }
        if (bodyClickListener != null) {
            dialog.setBodyClickListener(bodyClickListener);
        }
        if (message != null) {
            dialog.setMessageText(message);
        }
        if (messageClickListener != null) {
            dialog.setMessageClickListener(messageClickListener);
        }
        // Covers callers who never called prepare; a view inflated earlier is reused.
        prepare();
        if (contentView != null) {
            ViewGroup container = dialog.findViewById(R.id.dialogCustomContent);
            container.addView(contentView);
            // The container is made visible only when there is content to show.
            container.setVisibility(View.VISIBLE);
            dialog.setCustomView(contentView);
        }
        // Precedence: an IndexClickListener, then a ChoiceListener with autoDismiss, then a plain
        // ChoiceListener, else the CheckboxListener.
        if (items != null) {
            dialog.setMultiChoice(alignItemText);
            if (indexClickListener != null) {
                dialog.setClickableItems(items, indexClickListener);
            } else if (choiceListener != null && autoDismiss) {
                // Example: a CheckableItem labelled A followed by the String B becomes the labels
                // A and B; a tap goes to the choice listener's onCheckedIndex with that item's
                // position.
                List labels = new ArrayList();
                for (Object item : items) {
                    labels.add(item instanceof CheckableItem ? ((CheckableItem) item).label : item);
                }
                dialog.setClickableItems(labels, choiceListener::onCheckedIndex);
            } else if (choiceListener != null) {
                dialog.setSingleChoiceItems(items, choiceListener, positiveColor);
            } else {
                dialog.setMultiChoiceItems(items, checkboxListener, positiveColor);
            }
        }
        if (hasInput) {
            // The hint is null unless setInputField gave one.
            dialog.setupInputWithHint(inputPrefill, inputHint, inputType, inputListener, inputWatcher);
            if (maxLength != null) {
                dialog.setMaxLength(maxLength);
            }
            if (singleLineInput) {
                dialog.makeInputSingleLine();
            }
        }
        if (showKeyboard) {
            // Asks for the soft keyboard to be shown whenever the window gets input focus.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        if (checkBoxKey != null) {
            dialog.setRememberCheckBox(checkBoxText, checkBoxPrefsName, checkBoxKey, checkBoxDefault);
        }
        if (negativeText != null) {
            dialog.setNegativeButton(negativeText, negativeListener);
        }
        if (positiveText != null) {
            dialog.setPositiveButton(positiveText, positiveListener);
            if (positiveColor != null) {
                // The colour goes through setTextColorOnShow, so it is applied when the dialog
                // shows, not now.
                dialog.setTextColorOnShow(IdRes.positiveButton, positiveColor);
            }
        }
        if (announceTitle && title != null) {
            // Looked up now, after the layout was inflated; the listener announces the title each
            // time the dialog shows.
            TextView titleView = dialog.findViewById(IdRes.titleText);
            dialog.setOnShowListener(d -> titleView.announceForAccessibility(title));
        }
        return dialog;
    }

    public Dialog2 build() {
        // Alias of create; each call builds a new Dialog2.
        return create();
    }
}
