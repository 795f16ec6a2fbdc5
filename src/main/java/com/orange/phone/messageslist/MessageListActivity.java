/*
 * Base screen that lists short messages in a vertical RecyclerView; subclasses supply the
 * messages, the texts, the item limit and what selecting, updating and saving mean. Intent extras
 * choose between selection and edit mode, and whether the screen appears as a sheet from the
 * bottom with a drag handle and no action bar. Messages are saved whenever the screen pauses. The
 * adapter and the click listener read editMode and call the abstract hooks directly.
 */
package com.orange.phone.messageslist;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;

import java.util.List;

public abstract class MessageListActivity extends ODActivity {

    /**
     * When true, taps on existing rows open the edit dialog and rows show a delete icon, instead
     * of selecting the message.
     */
    protected boolean editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_list_activity);
        Intent intent = getIntent();
        // Edit mode is the default when the extra is absent.
        editMode = intent.getBooleanExtra("ExtraInEditMode", true);

        TextView summary = findViewById(R.id.messages_list_summary);
        summary.setVisibility(View.VISIBLE);
        summary.setText(getSummaryText());

        // Opened from the bottom of the screen
        if (intent.getBooleanExtra("ExtraComeFromBottom", false)) {
            LinearLayout messages_list_top_summary_container = findViewById(R.id.messages_list_top_summary_container);
            findViewById(R.id.messages_list_drag_handle).setVisibility(View.VISIBLE);
            messages_list_top_summary_container.setBackgroundColor(getColor(R.color.cbg_04));
            // Tapping the summary area above the list acts as back, which closes the sheet.
            messages_list_top_summary_container.setOnClickListener(v -> onBackPressed());
            hideActionBarContainer();
        } else {
            showTitle(getDefaultText());
        }

        RecyclerView recyclerView = findViewById(R.id.message_list_recycler_view);

        MessageListAdapter adapter = new MessageListAdapter(getMessages(), this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Persists the list on every pause, so changes made through the dialogs or the delete
        // icons are stored even if the user leaves without pressing OK.
        saveMessages();
    }

    protected abstract String getEmptyItemText();

    protected abstract int getSelectedIconId();

    protected abstract String getSelectedText();

    protected abstract void onMessageSelected(String text);

    /**
     * Called with the new text after an edit, or with null from a row's delete icon.
     */
    protected abstract void updateMessage(MessageItem messageItem, String text);

    protected abstract String getSummaryText();

    protected abstract String getDialogTitle();

    /**
     * The adapter shares this raw list: it casts its elements to MessageItem, and the click
     * listener appends new items to it.
     */
    protected abstract List getMessages();

    protected abstract boolean shouldShowDividers();

    /**
     * Once the list holds exactly this many messages, the add row is no longer shown.
     */
    protected abstract int getMaxItemCount();

    protected abstract void saveMessages();

    protected abstract String getDefaultText();


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit with a slide down, so it mirrors the bottom entry.
        if ((getIntent() != null) && getIntent().getBooleanExtra("ExtraComeFromBottom", false))
            overridePendingTransition(0, R.anim.slide_out_bottom);
    }
}
