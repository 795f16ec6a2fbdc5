/*
 * The lowercase constant makes name() equal the server's text.
 */
package com.orange.phone.business.alias.model;

/**
 * Services the alias server manages for a user; their names are sent as they are.
 */
public enum ManagedServices {
    landline
}
