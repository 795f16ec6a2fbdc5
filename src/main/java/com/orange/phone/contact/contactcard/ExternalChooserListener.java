/*
 * The externals list is raw, so callers see its elements as Object.
 */
package com.orange.phone.contact.contactcard;

import java.util.List;

/**
 * Told which external providers can handle the number of a tapped provider row.
 */
interface ExternalChooserListener {
    void onProviderClicked(String number, List externals);
}
