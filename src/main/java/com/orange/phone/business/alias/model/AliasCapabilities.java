/*
 * AliasContext writes these constants to parcels by name and reads them back with valueOf.
 */
package com.orange.phone.business.alias.model;

/**
 * What the alias number may be used for, as listed under "capabilities" in the alias context sent
 * by the alias server.
 */
public enum AliasCapabilities {
    INBOUND_CALLS,
    OUTBOUND_CALLS
}
