/*
 * Callback that TrustBadgeManager.onToggle() calls on each registered listener after the element's
 * status and preference are saved.
 */
package com.orange.essentials.otb.manager;

import androidx.appcompat.app.AppCompatActivity;

import com.orange.essentials.otb.model.TrustBadgeElement;

/**
 * Told when the user switches a toggleable element on or off.
 */
public interface a_2 {
    void a(TrustBadgeElement element, boolean isActive, AppCompatActivity appCompatActivity);
}
