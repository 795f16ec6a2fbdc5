/*
 * ODActivity variant that attaches its base context without any sphere theme.
 */
package com.orange.phone;

import android.content.Context;

public abstract class ODNoThemedActivity extends ODActivity {

    @Override
    protected void attachBaseContext(Context baseContext) {
        attachThemeContext(baseContext, 0);
    }
}
