/*
 * Single-method callback that receives one String result when it is ready.
 */
package com.orange.phone.contact.contactcard;

interface StringCallback {
    void onString(String result);
}
