/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.orange.phone.settings.rating;

class RatingPlaceholder {
}
