package com.orange.phone.database;

/**
 * Whatever a number-and-timestamp key belongs to; it travels with the key without being part of
 * its identity.
 */
interface Owner {
}
