/*
 * StatusResponse parcels these by name and rebuilds them with valueOf.
 */
package com.orange.phone.business.alias.model;

/**
 * Payment state of the second number offer, as named by the alias server under "payment".
 */
public enum Payment {
    ACTIVE,
    NOT_ACTIVE,
    NOT_ELIGIBLE
}
