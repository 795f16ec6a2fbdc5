/*
 * Checks whether a sphere name is the alias account by passing it straight to SphereManager; the
 * class is never instantiated.
 */
package com.orange.phone.account;

import com.orange.phone.sphere.SphereManager;

/**
 * Identifiers of the accounts (spheres) a call can go through.
 */
public final class AccountIds {

    private AccountIds() {
    }

    /**
     * @return true when the given sphere name is the business alias (second number) account
     */
    public static boolean isAliasAccount(String sphereName) {
        return SphereManager.isAlias(sphereName);
    }
}
