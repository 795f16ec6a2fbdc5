/*
 * Declares an empty interface that adds no members to the types implementing it.
 */
package com.orange.incallui;

public interface Marker {
}
