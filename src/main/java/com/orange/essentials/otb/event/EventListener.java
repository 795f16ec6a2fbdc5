/*
 * Callback through which the trust badge screen reports a user action together with the element it
 * concerns.
 */
package com.orange.essentials.otb.event;

import com.orange.essentials.otb.model.TrustBadgeElement;

/**
 * Receives what the user does on the trust badge screen.
 */
public interface EventListener {
    void onEvent(EventType type, TrustBadgeElement element);
}
