/*
 * Declares a package-private class with no fields or methods.
 */
package com.orange.phone.calllog;

class CallLogHelper2 {
}
