/*
 * Exposes an ActionBarHost through a single getter.
 */
package com.orange.phone.list;

import com.orange.phone.actionbar.ActionBarHost;

public interface ActionBarProvider {
    public ActionBarHost getActionBarHost();
}
