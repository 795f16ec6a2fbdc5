/*
 * Abstraction over where call log entries come from, returned as an untyped list.
 */
package com.orange.phone.calllog;

import java.util.List;

public interface CallLogSource {

    List getEntries();
}
