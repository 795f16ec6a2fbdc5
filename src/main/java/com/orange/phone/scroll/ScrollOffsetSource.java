/*
 * Gives callers a component's current vertical scroll offset through one method.
 */
package com.orange.phone.scroll;

public interface ScrollOffsetSource {
    int getVerticalScrollOffset();
}
