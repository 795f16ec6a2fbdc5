/*
 * Screen listing numbers the user reported as spam, drawn from NumberInfoManager's spam cache.
 * AbstractListActivity calls refreshList on resume and after cache changes. Each call rebuilds a
 * sorted list and hands it to a new SpammedListAdapter, so rows removed there reappear only if
 * still in the cache.
 */
package com.orange.phone.settings.block;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.spam.SpamStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * List of community report
 */
public class SpammedListActivity extends AbstractListActivity {

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.SETTINGS_SPAM_LIST;
    }

    @Override
    protected void refreshList() {

        List<BlockedItem> items = new ArrayList<>();

        // get cache
        Map<String, SpamStatus> cache = NumberInfoManager.getInstance(this).getSpamCache();
        // parse cache
        for (Map.Entry<String, SpamStatus> spammedNumber : cache.entrySet()) {
            String number = spammedNumber.getKey();
            // Only entries with both userChoice and isSpam set appear; an entry where either flag
            // is false is skipped.
            if (spammedNumber.getValue().userChoice && spammedNumber.getValue().isSpam) {
                items.add(new BlockedItem(number, spammedNumber.getValue()));
            }
        }
        // Sorting relies on BlockedItem's natural order.
        Collections.sort(items);
        SpammedListAdapter adapter = new SpammedListAdapter(SpammedListActivity.this, items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spammed_list_activity);

        showTitleRes(R.string.settingsControlCalls_myListOfReport_title );
        // recyclerView is assigned here, after super.onCreate and before onResume runs the first
        // refreshList.
        recyclerView = findViewById(R.id.spammedList);
        recyclerView.setFocusable(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

}
