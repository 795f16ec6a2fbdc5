/*
 * Mutable holder that pairs a ResultCallback with the payload, tag and code of one request.
 */
package com.orange.incallui;

final class PendingRequest {

    public ResultCallback callback;

    public Object payload;

    public String requestTag;

    public int requestCode;
}
