/*
 * Base screen for the blocked and reported lists. Subclasses supply refreshList. It runs on every
 * resume, and again on the UI thread after BlockManager finishes loading or NumberInfoManager
 * reports a change. Listeners are registered in onCreate and removed in onDestroy, so subclasses
 * must assign recyclerView in onCreate, before onResume first calls refreshList.
 */
package com.orange.phone.settings.block;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.phone.ODActivity;
import com.orange.phone.multiservice.ChangeListener;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.util.BlockManager;
import com.orange.phone.util.BlockStateListener;

abstract class AbstractListActivity extends ODActivity {

    /**
     * Kept in a field so the same instance can be removed in onDestroy; only its onLoaded callback
     * triggers a refresh.
     */
    private BlockStateListener refreshListener = new ActivityRefreshListener(this);
    private ChangeListener updateListener = () -> runOnUiThread(this::refreshList);

    /**
     * Recycler that contains the list of blocked numbers
     */
    RecyclerView recyclerView;

    protected abstract void refreshList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BlockManager.getInstance(this).addListener(refreshListener);
        NumberInfoManager.getInstance(this).addListener(updateListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BlockManager.getInstance(this).removeListener(refreshListener);
        NumberInfoManager.getInstance(this).removeListener(updateListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow acts as Back; any other menu item is left unhandled by returning
        // false.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }
}
