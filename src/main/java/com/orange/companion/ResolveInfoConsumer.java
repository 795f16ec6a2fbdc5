/*
 * Callback that reloadPlugins passes to dispatchInfo to register one allowed component.
 */
package com.orange.companion;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

interface ResolveInfoConsumer {
   void accept(PackageManager packageManager, ResolveInfo info, Context context);
}
