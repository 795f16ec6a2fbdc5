/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.orange.phone.business.alias.service;

class UnusedServiceStub {
}
