/*
 * Names the request verbs; each constant's name is the verb text.
 */
package com.dorbevex.android.internal.network;

/**
 * HTTP methods the SDK's requests use; the name is what the connection sends.
 */
enum HTTPMethod {
    GET,
    POST,
    PUT
}
