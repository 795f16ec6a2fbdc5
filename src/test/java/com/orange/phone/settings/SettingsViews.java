/*
 * Reads and drives the view tree of an activity, or of the dialog Robolectric saw last. texts and
 * dialogTexts walk the tree depth first and collect the visible non-empty texts. find locates the
 * first visible TextView whose whole text equals a string, and tap climbs from that view to
 * something that takes clicks. The dialog helpers fail with an assertion when no dialog was shown.
 * Every tap idles the main looper afterwards, so the work the click posted has run before the
 * caller checks its effects.
 */
package com.orange.phone.settings;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * What a settings screen shows, and its rows as the user taps them.
 */
public final class SettingsViews {

    private SettingsViews() {
    }

    /** The texts shown on the screen, in order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Starting from the decor view covers the whole window, not only the content view that the
        // activity set.
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts of the dialog shown last. */
    public static List<String> dialogTexts() {
        // Only the dialog shown last is searched. An earlier dialog that is still open is not
        // read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Types the text into the field of the dialog shown last, in place of what it holds. */
    public static void typeInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // The first visible EditText in depth-first order receives the text. setText replaces the
        // whole content, so an empty string clears the field.
        EditText field = findField(dialog.getWindow().getDecorView());
        assertNotNull("no field", field);
        field.setText(text);
    }

    private static EditText findField(View view) {
        // Only the field's own visibility is checked here, not that of its parents.
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) {
            return (EditText) view;
        }
        // The loop condition tests for ViewGroup on every pass, so a leaf view ends the loop at
        // once and the method returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findField(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the innermost clickable view around the text shown. */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the text in the dialog shown last. */
    public static void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        tap(dialog.getWindow().getDecorView(), text);
    }

    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view with " + text, view);
        // Climbs the parents until it reaches a clickable view. Text inside a list row is usually
        // not clickable itself, and it is the list, not the row, that sends the click to the item
        // listener.
        while (!view.isClickable()) {
            View parent = (View) view.getParent();
            if (parent instanceof AbsListView) {
                // A row of a list, such as a preference: the list hands the tap on.
                AbsListView list = (AbsListView) parent;
                // getPositionForView gives the row's adapter position, and getItemIdAtPosition
                // gives the matching id, which is what a real tap passes to the item click
                // listener.
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                ShadowLooper.idleMainLooper();
                return;
            }
            view = parent;
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        // A hidden view hides its whole subtree, so the search does not enter it.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the characters of the shown CharSequence, ignoring spans, and the
        // whole text must match, not just a part of it.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so blank labels add nothing. A hidden parent drops all of its
        // descendants through the check above.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
