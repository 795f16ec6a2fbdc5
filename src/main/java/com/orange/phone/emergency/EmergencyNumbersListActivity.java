/*
 * Lists the emergency numbers for the network's current country and turns a tap into either a
 * result for the caller or a newly started activity. onCreate loads the list, binds it through
 * EmergencyNumbersAdapter and shows or hides the geolocation banner from a stored flag that the
 * banner's close button clears. A tap on a callable entry returns RESULT_OK with a dial intent,
 * and a tap on any other entry starts an activity built from its number. Either kind of tap then
 * finishes the activity.
 */
package com.orange.phone.emergency;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.orange.labs.dialler.R;
import com.orange.phone.ODNoThemedActivity;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.StringUtils;

import java.util.List;

public class EmergencyNumbersListActivity extends ODNoThemedActivity {

    static public int requestCode = 666;

    private AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        // The entry comes from the row tag that the adapter sets, not from the position.
        EmergencyNumber number = (EmergencyNumber)view.getTag();
        if (number.callable) {
            // For example, number 112 becomes the URI tel:112.
            Uri number1 = Uri.parse("tel:" + number.number);
            Intent intent = new Intent(Intent.ACTION_DIAL,number1);
            // setPackage limits which activities can handle this intent to this app's own package.
            intent.setPackage(getPackageName());
            this.setResult(Activity.RESULT_OK, intent);
        } else {
            // No result is set on this path, so a caller waiting for one gets Activity's default
            // of RESULT_CANCELED.
            ActivityHelper.startActivitySafe(this, StringUtils.fromNumber((CharSequence) number.number));
        }
        finish();
    };

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.EMERGENCY_LIST;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_emergency_activity_layout);
        showTitleRes(R.string.emergency_numbersList_title);
        setToolbarTextColor(getColor(R.color.cfont_06));
        setNavigationIcon();

        // The list is empty when the emergency service is disabled, and the screen then shows no
        // rows.
        List<EmergencyNumber> numbers = EmergencyNumbers.getNumbersForCurrentCountry(getApplicationContext());
        EmergencyNumbersAdapter adapter = new EmergencyNumbersAdapter(this, numbers);
        ListView listView = findViewById(R.id.emergency_list);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);

        // Header view
        View headerView = findViewById(R.id.header_geoloc_for_emergency);
        // A missing preference counts as visible, so the banner shows until it is first closed.
        if (EmergencyNumbers.isGeolocBannerVisible(this)) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
        ImageView emergencyBtn = findViewById(R.id.button_close_banner_geoloc_emergency);
        emergencyBtn.setOnClickListener((v) -> {
            // Saved to preferences, so the banner stays hidden the next time this screen opens.
            EmergencyNumbers.setGeolocBannerVisible(this, false);
            headerView.setVisibility(View.GONE);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.emergency_numbers_list_more_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        if (menuItemId == R.id.emergency_numbers_feedback) {
            ActivityHelper.startActivitySafe(this, StringUtils.fromResource(this, R.string.emergency_numbersList_feedbacks_contact_us_title));
        }
        // The event still reaches the superclass, even after the feedback item is handled.
        return super.onOptionsItemSelected(item);
    }
}
