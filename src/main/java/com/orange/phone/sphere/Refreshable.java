/*
 * Callback contract for components that can reload their content on request.
 */
package com.orange.phone.sphere;

public interface Refreshable {
    void refresh();
}
