/*
 * Empty class with no state or behaviour; its instances carry only their type.
 */
package com.orange.phone.calllog;

class CallLogEmptyMarker {
}
