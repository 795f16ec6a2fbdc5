/*
 * Empty package-private class with no members or behavior.
 */
package com.orange.phone.business.alias;

class AliasHolder {
}
