/*
 * Empty package-private class; it declares no fields or methods.
 */
package com.orange.phone.calllog;

class CallLogPlaceholder {
}
