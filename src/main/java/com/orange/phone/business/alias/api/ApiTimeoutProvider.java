/*
 * Supplies the base request timeout, in milliseconds, that AliasApiClient reads for each request.
 */
package com.orange.phone.business.alias.api;

public interface ApiTimeoutProvider {
    int getTimeout();
}
