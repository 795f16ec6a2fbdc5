/*
 * Caches a chooser row's number, type and recent TextViews for reuse.
 */
package com.orange.phone.interactions;

import android.widget.TextView;

class RowViewHolder
{
    TextView numberView;
    TextView typeView;
    TextView recentView;
}
