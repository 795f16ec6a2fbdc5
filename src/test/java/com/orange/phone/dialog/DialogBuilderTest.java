/*
 * Shows dialogs on a ThemesChoiceActivity and answers them through their views. Every listener
 * appends what it receives to answers, so a test can check both the values and their order. show()
 * creates and shows a dialog and then idles the main looper. row() lays out the dialog's list so
 * its rows exist as child views. text() returns null for a view that is not visible.
 */
package com.orange.phone.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.TestApp;
import com.orange.phone.themes.activity.ThemesChoiceActivity;
import com.orange.phone.themes.activity.ThemesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's dialogs: they show what they were given and hand the user's answer to their
 * listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogBuilderTest {

    private Activity activity;
    /**
     * Values handed to the dialogs' listeners, in the order they arrived.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        TestApp.afterFirstUse();
        // The activity's own screen is the one the themes popup leads to, so the started intent
        // can be checked against its class.
        activity = Robolectric.buildActivity(ThemesChoiceActivity.class).setup().get();
    }

    @Test
    public void themesUpdatedPopupLeadsToTheThemeScreen() {
        ThemesManager.showThemesUpdatedPopup(activity);
        Dialog2 dialog = (Dialog2) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.themes_popup_title_list_updated), text(dialog, R.id.titleText));
        assertEquals(activity.getString(R.string.themes_popup_subtitle_list_updated), text(dialog, R.id.bodyText));
        // The popup's OK label appears upper-cased on its negative button.
        assertEquals(activity.getString(R.string.btn_ok).toUpperCase(), text(dialog, R.id.popup_negative));

        // The positive button closes the popup and starts the theme screen.
        dialog.findViewById(R.id.popup_positive).performClick();
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemesChoiceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void singleChoiceReportsTheLastItemTapped() {
        DialogBuilder builder = new DialogBuilder(activity);
        // Item 0 starts out chosen. The cast picks the ChoiceListener overload for the method
        // reference.
        builder.setSingleChoiceItems(items(true, false, false), (ChoiceListener) answers::add);
        builder.setPositiveButton(R.string.btn_ok, () -> answers.add("ok"));
        Dialog2 dialog = show(builder);

        row(dialog, 2).performClick();
        row(dialog, 1).performClick();
        dialog.findViewById(R.id.popup_positive).performClick();
        // Items 2 and then 1 are tapped, but only the last choice, 1, is reported. It arrives
        // once, on the positive click, before the button's own listener.
        assertEquals(Arrays.asList(1, "ok"), answers);
    }

    @Test
    public void checkBoxesToggleAndAllItemsAreReported() {
        DialogBuilder builder = new DialogBuilder(activity);
        List items = items(true, false, false);
        // Item 0 starts checked. Tapping rows 0 and 2 turns 0 off and 2 on.
        builder.setCheckableItems(items, (CheckboxListener) answers::add);
        builder.setPositiveButton(R.string.btn_ok, null);
        Dialog2 dialog = show(builder);

        row(dialog, 0).performClick();
        row(dialog, 2).performClick();
        assertTrue(((CheckBox) row(dialog, 2).findViewById(R.id.itemCheckbox)).isChecked());
        dialog.findViewById(R.id.popup_positive).performClick();
        // The whole item list comes back as a single answer when the positive button is clicked.
        List reported = (List) answers.get(0);
        assertFalse(((CheckableItem) reported.get(0)).checked);
        assertFalse(((CheckableItem) reported.get(1)).checked);
        assertTrue(((CheckableItem) reported.get(2)).checked);
    }

    @Test
    public void tappedItemClosesTheDialogWithItsIndex() {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setItems(Arrays.asList("Call", "Message"), (IndexClickListener) answers::add);
        Dialog2 dialog = show(builder);

        assertEquals("Message", ((TextView) row(dialog, 1).findViewById(R.id.itemTitle)).getText().toString());
        // A plain item list needs no button: tapping a row closes the dialog and reports its
        // index.
        row(dialog, 1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(1), answers);
    }

    @Test
    public void enteredTextIsCutToItsLengthAndHandedOn() {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setInput("Bob", InputType.TYPE_CLASS_TEXT, answers::add, null);
        // With a maximum length of 5, appending " Smith" to "Bob" leaves "Bob S", the first five
        // characters, for the listener.
        builder.setMaxLength(5);
        builder.setPositiveButton(R.string.btn_ok, null);
        Dialog2 dialog = show(builder);

        EditText input = dialog.findViewById(R.id.inputField);
        assertEquals("Bob", input.getText().toString());
        input.append(" Smith");
        dialog.findViewById(R.id.popup_positive).performClick();
        assertEquals(Arrays.asList("Bob S"), answers);
    }

    @Test
    public void dontAskAgainIsSavedOnlyWhenTheUserClosesTheDialog() {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setDontAskAgainKey("askAgainKey");
        builder.setNegativeButton(R.string.btn_ok, () -> answers.add("cancel"));
        Dialog2 dialog = show(builder);
        CheckBox box = dialog.findViewById(R.id.rememberCheckBox);
        box.setChecked(true);
        // Dismissing without saving does not store the preference, even though the box is checked.
        dialog.dismissWithoutSaving();
        idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("askAgainKey"));

        // The same builder is shown again, which gives a new dialog with its own unchecked box.
        dialog = show(builder);
        ((CheckBox) dialog.findViewById(R.id.rememberCheckBox)).setChecked(true);
        // Closing with the negative button stores the checked box under the key and calls the
        // button's listener once.
        dialog.findViewById(R.id.popup_negative).performClick();
        idle();
        assertTrue(Dialog2.getRememberedValue(activity, null, "askAgainKey"));
        assertEquals(Arrays.asList("cancel"), answers);
    }

    private static List items(boolean... checked) {
        List items = new ArrayList();
        for (int i = 0; i < checked.length; i++) {
            // Each item is titled by its index, such as "Item 2", with the given checked state.
            items.add(new CheckableItem("Item " + i, null, checked[i]));
        }
        return items;
    }

    private static Dialog2 show(DialogBuilder builder) {
        Dialog2 dialog = builder.create();
        dialog.show();
        idle();
        return dialog;
    }

    private static View row(Dialog2 dialog, int position) {
        ListView list = dialog.findViewById(R.id.listView);
        list.measure(0, 0);
        // The layout gives the list room to create its rows. getChildAt counts on-screen children
        // only, so the position must be a row that fits.
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    private static String text(Dialog2 dialog, int id) {
        TextView view = dialog.findViewById(id);
        // A title or button that is not visible counts as showing no text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
