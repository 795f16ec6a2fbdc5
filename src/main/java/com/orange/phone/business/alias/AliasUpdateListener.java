/*
 * Single-method callback for being told that alias data changed.
 */
package com.orange.phone.business.alias;

public interface AliasUpdateListener {

    void notifyChanged();

}
