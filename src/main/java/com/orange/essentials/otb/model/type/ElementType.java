/*
 * Values are MAIN, USAGE and OTHERS; each element holds exactly one of them.
 */
package com.orange.essentials.otb.model.type;

/**
 * Section of the trust badge an element is listed in.
 */
public enum ElementType {
    MAIN,
    USAGE,
    OTHERS
}
