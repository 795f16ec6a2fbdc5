/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.orange.phone.contact.contactcard;

class ContactCardPlaceholder {
}
