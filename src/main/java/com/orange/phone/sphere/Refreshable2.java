/*
 * A separate refresh contract with the same signature as Refreshable.
 */
package com.orange.phone.sphere;

public interface Refreshable2 {
    void refresh();
}
