/*
 * Declares a method returning a List and a three-argument method that may throw
 * ShortcutBadgeException.
 */
package me.leolin.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface a_2 {
    List a();

    void a(Context context, ComponentName targetComponentName, int badgeCount) throws ShortcutBadgeException;
}
