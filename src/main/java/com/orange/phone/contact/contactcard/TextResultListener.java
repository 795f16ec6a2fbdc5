/*
 * Callback delivering a piece of text as the result of an operation.
 */
package com.orange.phone.contact.contactcard;

interface TextResultListener {
    void onTextResult(String text);
}
