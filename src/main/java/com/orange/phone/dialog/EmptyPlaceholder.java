/*
 * Package-private class with no fields, methods or constructors declared.
 */
package com.orange.phone.dialog;

class EmptyPlaceholder {
}
