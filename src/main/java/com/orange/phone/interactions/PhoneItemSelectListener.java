/*
 * Callback that RowClickListener invokes with the adapter position of a tapped row.
 */
package com.orange.phone.interactions;

interface PhoneItemSelectListener
{
    void onItemSelected(int position);
}
