/*
 * Declares an empty package-private class with no members.
 */
package com.orange.phone.calllog;

class CallLogMarker {

}
