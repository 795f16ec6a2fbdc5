/*
 * Term.getTermType() returns one of these, fixed when the term is built.
 */
package com.orange.essentials.otb.model.type;

/**
 * TEXT terms show their content; CUSTOM terms also open a document from their address.
 */
public enum TermType {
    TEXT,
    CUSTOM
}
