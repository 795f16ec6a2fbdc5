/*
 * Shows a screen with the device ID from Configuration, a status line, and buttons to register the
 * ID, copy it and dismiss. The registration token comes from the user-info part of the launching
 * intent's URI and is kept across recreation through the saved-state bundle. Button clicks are
 * handled by listener objects that receive this activity. onRegistrationResult renders the
 * server's JSON reply in the status view, and onCancel cancels the task held in sdk.
 */
package com.dorbevex.android.internal.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorbevex.android.internal.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("setText")
public class DeviceIdActivity extends Activity implements DialogInterface.OnCancelListener {
    /**
     * The registration task that onCancel cancels when the dialog is cancelled.
     */
    RegisterDeviceTask sdk; //task registering the device id
    TextView statusView; //Progress status TextView
    ProgressDialog progressDialog;
    /**
     * An empty string when the intent has no URI or the URI has no user info.
     */
    String registrationToken; //Provided token to register deviceId

    /**
     * Bundle key used by onSaveInstanceState and onRestoreInstanceState for the token.
     */
    private static String TOKEN_KEY = "token";

    @Override
    public void onCancel(DialogInterface dialog) {
        this.sdk.cancel(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LinearLayout ll = new LinearLayout(this);

        ll.setOrientation(LinearLayout.VERTICAL);

        ll.setPadding(50, 50, 50, 50);
        ll.setGravity(Gravity.CENTER);


        statusView = new TextView(this);
        statusView.setTextSize(18f);
        LinearLayout.LayoutParams statusLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        statusLayout.setMargins(0, 100, 0, 100);
        this.statusView.setLayoutParams(statusLayout);
        statusView.setGravity(Gravity.CENTER);

        TextView deviceIdView = new TextView(this);
        deviceIdView.setTextSize(24f);
        deviceIdView.setTextColor(Color.parseColor("#f05841"));
        LinearLayout.LayoutParams deviceIdViewContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        deviceIdViewContainer.setMargins(0, 100, 0, 100);
        deviceIdView.setLayoutParams(deviceIdViewContainer);
        deviceIdView.setGravity(Gravity.CENTER);
        // The ID label is selectable, so it can also be copied by hand besides the copy button.
        String deviceId = "Device ID : \n\n\n " + Configuration.getDeviceId();
        deviceIdView.setText(deviceId);
        deviceIdView.setTextIsSelectable(true);
        // Obtain the registration token
        try {
            Intent deepLinkCall = this.getIntent();
            Uri data = deepLinkCall.getData();
            if(data == null)
                this.registrationToken = "";
            else
            {
                // Only the part before the first "@" is kept. For example, user info "abc123"
                // yields "abc123", and "abc@x" yields "abc".
                String userInfo = data.getUserInfo();
                if (userInfo != null)
                    this.registrationToken = userInfo.split("@")[0];
                else
                    this.registrationToken = "";
            }
        }
        catch(Exception e){
            // token stays unchanged
        }
        Button toggleRegisterBtn = new Button(this);
        LinearLayout.LayoutParams regLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        regLayout.setMargins(0, 100, 0, 100);
        toggleRegisterBtn.setTextSize(20f);
        toggleRegisterBtn.setText("Register my device Id");
        toggleRegisterBtn.setLayoutParams(regLayout);
        // Each listener receives this activity so it can read registrationToken and write results
        // back.
        toggleRegisterBtn.setOnClickListener(new RegisterClickListener(this));

        Button copyDeviceIdBtn = new Button(this);
        copyDeviceIdBtn.setTextSize(20f);
        copyDeviceIdBtn.setText("Copy in clipboard");
        LinearLayout.LayoutParams clipLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        clipLayout.setMargins(0, 100, 0, 100);
        copyDeviceIdBtn.setLayoutParams(clipLayout);
        copyDeviceIdBtn.setOnClickListener(new CopyDeviceIdListener(this));

        Button dismissBtn = new Button(this);
        LinearLayout.LayoutParams dismissLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dismissLayout.setMargins(0, 100, 0, 100);
        dismissBtn.setTextSize(20f);
        dismissBtn.setText("Dismiss");
        dismissBtn.setLayoutParams(dismissLayout);
        // Despite its label, the Dismiss button is handled by RestartAppListener.
        dismissBtn.setOnClickListener(new RestartAppListener(this));

        ll.addView(statusView);
        ll.addView(deviceIdView);
        ll.addView(toggleRegisterBtn);
        ll.addView(copyDeviceIdBtn);
        ll.addView(dismissBtn);

        // The views keep their fixed sizes and scroll on a screen too small for them.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(ll);
        // The ScrollView is the content root and holds the vertical layout with all five views.
        setContentView(scrollView);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The token is restored before super, so it is set again after recreation even though
        // onCreate re-reads the intent.
        this.registrationToken = savedInstanceState.getString(DeviceIdActivity.TOKEN_KEY);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(DeviceIdActivity.TOKEN_KEY, this.registrationToken);
        super.onSaveInstanceState(outState);
    }

    /**
     * On success, the device name is read from result.device.name; if that path is missing, a
     * generic success text is shown instead. On failure the text turns red. errorId 3 shows the
     * server's error_message on its own, while any other code, including a missing one read as 0,
     * shows it after a fixed prefix. optString yields "" when error_message is absent.
     */
    final void onRegistrationResult(JSONObject result )  {

        boolean success = result.optBoolean("success", false);
        if(success) {
            try {
                JSONObject devices = result.getJSONObject("result");
                String deviceName = devices.getJSONObject("device").getString("name");
                String Msg = "Your device is successfully registered under the name: \n\n " +  deviceName;
                statusView.setText(Msg);

            } catch(JSONException e) {
                e.printStackTrace();
                statusView.setText("Your device is successfully registered !");
            }
        }
        else {
            statusView.setTextColor(Color.RED);
            int errorCode = result.optInt("errorId", 0);
            if(errorCode == 3) {
                statusView.setText(result.optString("error_message"));
            }
            else
                statusView.setText(" An error occurred when registering your device id :" + result.optString("error_message"));
        }
    }
}
