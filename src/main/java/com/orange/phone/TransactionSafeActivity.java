package com.orange.phone;

import android.os.Bundle;

/**
 * An Activity that knows whether or not its FragmentManager is safe to execute transactions. It is
 * safe from onCreate(), onStart() and onResume() until onSaveInstanceState() is called.
 */
public abstract class TransactionSafeActivity extends ODActivity {
    /**
     * Rules are in the class comment: true from onCreate, onStart and onResume, false once
     * onSaveInstanceState has run.
     */
    private boolean safeToCommit;

    public boolean isSafeToCommit() {
        return safeToCommit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        safeToCommit = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        safeToCommit = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set after super, because the state is already saved at this point and later commits
        // would fail.
        safeToCommit = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        safeToCommit = true;
    }
}
