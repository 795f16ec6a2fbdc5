/*
 * Creates or edits a call reminder for one phone number, due either after a fixed delay (four
 * buttons) or at a chosen date and time. onCreate reads the number, origin and contact lookup key
 * from the intent, loads the contact's phone numbers and any reminder stored for the current
 * sphere, then fills the form from that reminder, from a saved Bundle, or with the first delay
 * option selected. The chosen date and time live in the year to minute fields, and the chosen
 * delay lives in each button's activated state. onSaveInstanceState writes both out and the
 * restore branch of onCreate reads them back. Picking another number rewrites the intent extra and
 * recreates the activity, so the whole screen reloads for that number.
 */
package com.orange.phone.suggestedcalls;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.contact.contactcard.CallData;
import com.orange.phone.contact.contactcard.ContactCardLoader;
import com.orange.phone.contact.contactcard.PhoneData;
import com.orange.phone.database.SuggestedCallsDbHelper;
import com.orange.phone.dialog.CheckableItem;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.sphere.Sphere;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.util.ContactPhoneUtils;
import com.orange.phone.util.PhoneNumberFormatter;
import com.orange.phone.util.ScrollViewHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CreateCallReminderActivity extends ODActivity
        implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	public CreateCallReminderActivity() {
		// The lambda runs on every global layout of the container; onCreate registers it and
		// onDestroy removes it.
		layoutListener = () -> updateBottomSpace();
	}

	// Shows the bottom line instead of the empty space when the content scrolls
	private void updateBottomSpace() {
		if (ScrollViewHelper.isScrollable(scrollView)) {
			emptyBottomSpace.setVisibility(View.GONE);
			emptyBottomLine.setVisibility(View.VISIBLE);
		} else {
			emptyBottomSpace.setVisibility(View.VISIBLE);
			emptyBottomLine.setVisibility(View.GONE);
		}
	}

	@Override
	protected Tag.Activity getTrackingTag() {
		return CoreTag.Activity.CREATE_CALL_REMINDER;
	}

	/**
	 * Bundle keys handed to each DelayOption, which uses them in saveState and restoreState to
	 * keep its button's selection across recreation.
	 */
	private static final String IS_5M_BUTTON_SELECTED_KEY = "IS_5M_BUTTON_SELECTED_KEY";
	private static final String IS_30M_BUTTON_SELECTED_KEY = "IS_30M_BUTTON_SELECTED_KEY";
	private static final String IS_1H_BUTTON_SELECTED_KEY = "IS_1H_BUTTON_SELECTED_KEY";
	private static final String IS_4H_BUTTON_SELECTED_KEY = "IS_4H_BUTTON_SELECTED_KEY";

	private static final String IS_DELAY_SELECTED_KEY = "IS_DELAY_SELECTED_KEY";
	private static final String YEAR_KEY = "YEAR_KEY";
	private static final String MONTH_KEY = "MONTH_KEY";
	private static final String DAY_KEY = "DAY_KEY";
	private static final String HOUR_KEY = "HOUR_KEY";
	private static final String MINUTE_KEY = "MINUTE_KEY";
	private static final String DESCRIPTION_KEY = "DESCRIPTION_KEY";

	static final String TAG = CreateCallReminderActivity.class.getSimpleName();

	String phoneNumber;

	/**
	 * The value -1 marks "not chosen"; resetDateTime puts all five back to -1. month is
	 * zero-based, as returned by Calendar.MONTH and by the date picker.
	 */
	int year = -1;
	int month = -1;
	int day = -1;
	int hour = -1;
	int minute = -1;
	/**
	 * Set in onCreate when the database holds a reminder for this number in the current sphere; it
	 * picks the title, the initial radio button and whether the delete button stays visible.
	 */
	boolean hasReminder = false;

	Sphere sphere;

	CallReminder reminder;

	/**
	 * 60000 ms; the delay options are 5, 30, 60 and 240 times this, e.g. 30 * 60000 = 1800000 ms.
	 */
	public static final long A_MINUTE_IN_MS = 1000 * 60;

	/**
	 * Raw list of PhoneData for the contact, after ContactPhoneUtils.removeEmergencyNumbers;
	 * showPhoneNumberPicker builds its choices from it.
	 */
	ArrayList phoneDataList;
	String origin;
	String contactLookupKey;

	RadioButton delayRadioButton;
	RadioButton dateRadioButton;
	DelayOption[] delayOptions;

	RelativeLayout datePickerContainer;
	RelativeLayout timePickerContainer;
	private TextView datePickerText;
	private TextView timePickerText;

	TextView saveButton;
	TextView deleteButton;
	EditText description;
	private ScrollView scrollView;
	private View emptyBottomSpace;
	private View emptyBottomLine;

	private final CompoundButton.OnCheckedChangeListener delayCheckedListener = new DelayCheckedListener(this);
	private final CompoundButton.OnCheckedChangeListener dateCheckedListener = new DateCheckedListener(this);

	/**
	 * indexOfView returns the option's request code, which onCreate sets equal to its array
	 * position (0 to 3), so selectOption can match on it.
	 */
	private final View.OnClickListener delayOptionClickListener = (view) -> {
		int index = indexOfView(view);
		if (index != -1) {
			selectOption(index);
		}
	};

	/**
	 * Opens at the stored year, month and day, with the minimum date set to the current moment so
	 * earlier days cannot be picked; the choice comes back through onDateSet.
	 */
	final View.OnClickListener dateClickListener = (v) -> {
		Calendar today = now();
		DatePickerDialog dialog = new DatePickerDialog(CreateCallReminderActivity.this, CreateCallReminderActivity.this, year, month, day);
		DatePicker datePicker = dialog.getDatePicker();
		datePicker.setMinDate(today.getTimeInMillis());
		dialog.show();
	};

	final View.OnClickListener timeClickListener = (v) -> {
		// Uses a 24-hour clock only when the system setting asks for it; the choice comes back
		// through onTimeSet.
		TimePickerDialog dialog = new TimePickerDialog(CreateCallReminderActivity.this, CreateCallReminderActivity.this, hour, minute, DateFormat.is24HourFormat(CreateCallReminderActivity.this));
		dialog.show();
	};

	private final View.OnClickListener saveClickListener = new SaveClickListener(this);
	private final View.OnClickListener deleteClickListener = new DeleteClickListener(this);
	private final View.OnClickListener titleClickListener = new TitleClickListener(this);

	private View container;

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Runs before onCreate, so sphere is already set when onCreate queries reminders with
		// sphere.getId2().
		SphereManager sphereManager = SphereManager.getInstance();
		sphere = sphereManager.getSphereByName(sphereManager.getCurrentSphereName());
		super.attachThemeContext(newBase, sphere.getTint());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_call_reminder_activity);
		container = findViewById(R.id.call_reminder_container);
		container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		// Moves the bottom system inset into the container's padding and the top inset into the
		// toolbar's padding, then consumes them so child views do not apply them again.
		container.setOnApplyWindowInsetsListener((v, insets) -> {
			v.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
			Toolbar toolbar = findViewById(R.id.toolbar);
			toolbar.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
			insets.consumeSystemWindowInsets();
			return insets;
		});

		// Normalized form of the number passed in the intent; if a stored reminder is found below,
		// its number replaces this value.
		phoneNumber = NumberInfoManager.getInstance(this).getNormalizedNumber(getIntent().getStringExtra("EXTRA_PHONE_NUMBER")).getValue();

		origin = getIntent().getStringExtra("EXTRA_ORIGIN");
		contactLookupKey = getIntent().getStringExtra("EXTRA_CONTACT_LOOKUP_KEY");

		SuggestedCallManager manager = SuggestedCallManager.getInstance(this);
		SuggestedCallInfo info = manager.buildContactDetails(this, phoneNumber, contactLookupKey);
		phoneDataList = ContactPhoneUtils.removeEmergencyNumbers(this, info.phoneDataList);

		// Only the first stored reminder for the number is edited, even if the query returns
		// several.
		List reminders = SuggestedCallsDbHelper.getCallsForNumber(this, phoneNumber, sphere.getId2());
		if (!reminders.isEmpty()) {
			hasReminder = true;
			reminder = (CallReminder) reminders.get(0);
			phoneNumber = reminder.number;
		}

		showTitle(getString(hasReminder ? R.string.call_reminder_modification_screen_title : R.string.call_reminder_screen_title));

		ImageView cancelButton = getSupportActionBar().getCustomView().findViewById(R.id.toolbarBackButton);
		cancelButton.setImageResource(R.drawable.ic_cancel_white);

		delayRadioButton = findViewById(R.id.call_reminder_set_delay_radiobutton);
		delayRadioButton.setOnCheckedChangeListener(delayCheckedListener);
		dateRadioButton = findViewById(R.id.call_reminder_set_date_radiobutton);
		dateRadioButton.setOnCheckedChangeListener(dateCheckedListener);

		datePickerContainer = findViewById(R.id.call_reminder_datepicker_container);
		timePickerContainer = findViewById(R.id.call_reminder_timepicker_container);

		datePickerText = findViewById(R.id.call_reminder_datepicker);
		timePickerText = findViewById(R.id.call_reminder_timepicker);

		// Each option's request code equals its index here, which indexOfView and selectOption
		// rely on.
		delayOptions = new DelayOption[4];
		delayOptions[0] = new DelayOption(this, "5MIN", 0, 5 * A_MINUTE_IN_MS, findViewById(R.id.call_reminder_5m_button), IS_5M_BUTTON_SELECTED_KEY);
		delayOptions[1] = new DelayOption(this, "30MIN", 1, 30 * A_MINUTE_IN_MS, findViewById(R.id.call_reminder_30m_button), IS_30M_BUTTON_SELECTED_KEY);
		delayOptions[2] = new DelayOption(this, "1H", 2, 60 * A_MINUTE_IN_MS, findViewById(R.id.call_reminder_1h_button), IS_1H_BUTTON_SELECTED_KEY);
		delayOptions[3] = new DelayOption(this, "4H", 3, 240 * A_MINUTE_IN_MS, findViewById(R.id.call_reminder_4h_button), IS_4H_BUTTON_SELECTED_KEY);

		for (DelayOption option : delayOptions) {
			option.getButton().setOnClickListener(delayOptionClickListener);
		}

		description = findViewById(R.id.call_reminder_description);
		description.setFocusable(true);

		saveButton = findViewById(R.id.call_reminder_save);
		saveButton.setOnClickListener(saveClickListener);
		deleteButton = findViewById(R.id.call_reminder_delete);
		deleteButton.setOnClickListener(deleteClickListener);

		datePickerContainer.setOnClickListener(dateClickListener);
		timePickerContainer.setOnClickListener(timeClickListener);

		TextView title = findViewById(R.id.call_reminder_title);
		String formattedPhoneNumber = PhoneNumberFormatter.normalizeDisplayNumber(info.phoneNumber);
		String remindText = getString(R.string.call_reminder_remind);
		// The title is remindText followed by the formatted number. The first span covers [0,
		// remindText.length()) and the second covers the rest, so with a 7-character prefix the
		// number is coloured from index 7 to the end.
		SpannableString spannable = new SpannableString(remindText + formattedPhoneNumber);

		ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getColor(R.color.cfont_05));
		ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(getColor(R.color.cbrand_02));

		spannable.setSpan(colorSpan1, 0, remindText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(colorSpan2, remindText.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		title.setText(spannable);

		title.setOnClickListener(titleClickListener);

		// First launch: an existing reminder opens in date mode with its description and its
		// startDate split into fields. Otherwise the screen opens in delay mode with the 5-minute
		// option preselected and the delete button hidden.
		if (savedInstanceState == null) {
			delayRadioButton.setChecked(!hasReminder);
			dateRadioButton.setChecked(hasReminder);

			if (hasReminder) {
				description.setText(reminder.why);
				clearSelection();
				year = getYear(reminder.startDate);
				month = getMonth(reminder.startDate);
				day = getDay(reminder.startDate);
				hour = getHour(reminder.startDate);
				minute = getMinute(reminder.startDate);
				datePickerText.setText(formatDate(this, year, month, day));
				timePickerText.setText(formatTime(this, hour, minute));
			} else {
				enableDelayOptions();
				delayOptions[0].getButton().setActivated(true);
				delayOptions[0].getButton().setSelected(true);

				datePickerText.setText("");
				timePickerText.setText("");
				deleteButton.setVisibility(View.GONE);
			}
		} else {
			// Restoring after recreation: in delay mode each button gets its saved state back. In
			// date mode the saved ints go through setDate and setTime so that the text fields are
			// redrawn too.
			boolean delaySelected = savedInstanceState.getBoolean(IS_DELAY_SELECTED_KEY);
			delayRadioButton.setChecked(delaySelected);
			dateRadioButton.setChecked(!delaySelected);
			description.setText(savedInstanceState.getString(DESCRIPTION_KEY));

			if (delaySelected) {
				for (DelayOption option : delayOptions) {
					option.restoreState(savedInstanceState);
				}
				enableDelayOptions();
				datePickerText.setText("");
				timePickerText.setText("");
			} else {
				clearSelection();

				year = savedInstanceState.getInt(YEAR_KEY);
				month = savedInstanceState.getInt(MONTH_KEY);
				day = savedInstanceState.getInt(DAY_KEY);
				hour = savedInstanceState.getInt(HOUR_KEY);
				minute = savedInstanceState.getInt(MINUTE_KEY);

				setDate(year, month, day);
				setTime(hour, minute);
			}

			// As on first launch, delete is offered only when a stored reminder exists.
			if (!hasReminder) {
				deleteButton.setVisibility(View.GONE);
			}
		}

		// These views are looked up last, and updateBottomSpace is called once directly so the
		// bottom area is right before the first layout callback.
		scrollView = findViewById(R.id.call_reminder_scrollview);
		emptyBottomSpace = findViewById(R.id.empty_bottom_space);
		emptyBottomLine = findViewById(R.id.empty_bottom_line);
		updateBottomSpace();
	}

	/**
	 * Returns the request code of the delay option that owns the view, or -1 when the view is not
	 * one of the delay buttons.
	 */
	private int indexOfView(View view) {
		for (DelayOption option : delayOptions) {
			if (option.getButton() == view) {
				return option.getRequestCode();
			}
		}
		return -1;
	}

	/**
	 * Activates and selects only the button whose request code equals index and clears all the
	 * others; getSelectedOption reads the activated flag.
	 */
	private void selectOption(int index) {
		for (DelayOption option : delayOptions) {
			boolean activated = option.getRequestCode() == index;
			option.getButton().setActivated(activated);
			option.getButton().setSelected(activated);
		}
	}

	final void clearSelection() {
		for (DelayOption option : delayOptions) {
			option.getButton().setActivated(false);
			option.getButton().setSelected(false);
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		setDate(year, month, dayOfMonth);
	}

	final void disableDelayOptions() {
		setDelayOptionsEnabled(false);
	}

	final void enableDelayOptions() {
		setDelayOptionsEnabled(true);
	}

	/**
	 * Focusability follows the enabled flag, so keyboard focus skips the buttons while they are
	 * disabled.
	 */
	private void setDelayOptionsEnabled(boolean enabled) {
		for (DelayOption option : delayOptions) {
			Button button = option.getButton();
			button.setEnabled(enabled);
			button.setFocusable(enabled);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener added in onCreate, so the view tree stops calling into this
		// activity once it is destroyed.
		container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The date and time ints are saved even in delay mode or while still -1; onCreate reads
		// them back only when date mode was selected.
		outState.putBoolean(IS_DELAY_SELECTED_KEY, delayRadioButton.isChecked());
		outState.putInt(YEAR_KEY, year);
		outState.putInt(MONTH_KEY, month);
		outState.putInt(DAY_KEY, day);
		outState.putInt(HOUR_KEY, hour);
		outState.putInt(MINUTE_KEY, minute);

		for (DelayOption option : delayOptions) {
			option.saveState(outState);
		}
		outState.putString(DESCRIPTION_KEY, description.getText().toString());

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		setTime(hourOfDay, minute);
	}

	/**
	 * Shared by onDateSet and the restore path in onCreate; month is zero-based.
	 */
	void setDate(int year, int month, int day) {
		CreateCallReminderActivity.this.year = year;
		CreateCallReminderActivity.this.month = month;
		CreateCallReminderActivity.this.day = day;
		datePickerText.setText(formatDate(this, year, month, day));
	}

	void setTime(int hourOfDay, int minute) {
		CreateCallReminderActivity.this.hour = hourOfDay;
		CreateCallReminderActivity.this.minute = minute;
		timePickerText.setText(formatTime(this, hourOfDay, minute));
	}

	private CharSequence formatDate(Context context, int year, int month, int day) {
		// Calendar.set changes only the date fields and keeps the current time of day; the format
		// flags show only the weekday and the abbreviated date with the year.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		long timeInMs = calendar.getTimeInMillis();
		return android.text.format.DateUtils.formatDateTime(context,
				timeInMs,
				DateUtils.FORMAT_SHOW_DATE |
						DateUtils.FORMAT_ABBREV_ALL |
						DateUtils.FORMAT_SHOW_WEEKDAY |
						DateUtils.FORMAT_SHOW_YEAR |
						DateUtils.FORMAT_ABBREV_RELATIVE);
	}

	private CharSequence formatTime(Context context, int hourOfDay, int minute) {
		// Only the hour and minute are set on a calendar for the current moment; the output shows
		// just the time in the locale's format.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		long timeInMs = calendar.getTimeInMillis();
		return DateUtils.formatDateTime(context, timeInMs, DateUtils.FORMAT_SHOW_TIME);
	}

	/**
	 * Builds one choice per contact number and checks the one whose normalized form equals the
	 * current number; recent numbers get an icon. Picking an entry normalizes it, copies it into
	 * the stored reminder if one exists, and restarts the screen when it differs from the intent's
	 * number. The positive and negative buttons get no listener.
	 */
	final void showPhoneNumberPicker() {
		final ArrayList items = new ArrayList<CheckableItem>(phoneDataList.size());
		final NumberInfoManager manager = NumberInfoManager.getInstance(this);
		String currentNumber = manager.getNormalizedNumber(phoneNumber).getValue();
		for (Object obj : phoneDataList) {
			PhoneData data = (PhoneData) obj;
			String number = PhoneNumberFormatter.normalizeDisplayNumber(data.getDisplayName());
			String normalizedNumber = manager.getNormalizedNumber(number).getValue();
			boolean isCurrent = TextUtils.equals(currentNumber, normalizedNumber);
			CheckableItem item = new CheckableItem(number, data.getPhoneNumber(), isCurrent);
			if (data.isRecent()) {
				item.iconResId = R.drawable.ic_favoritenumber;
			}
			items.add(item);
		}
		List list = new ArrayList();
		for (Object obj : items) {
			CheckableItem item = (CheckableItem) obj;
			// Only the label is filled in; these objects serve as input to the call log lookup
			// below.
			PhoneData data = new PhoneData(0L, 0, item.label, null, null, false, false, null, null);
			list.add(data);
		}

		final List<CallData> entries = ContactCardLoader.getCallLogEntries(this, list);

		// The number of the first returned call log entry is marked with the "recent" detail on
		// any choice with an equal label.
		if (entries.size() > 0) {
			CallData data = entries.get(0);
			String mostRecentNumber = data.getNumber();
			for (Object obj : items) {
				CheckableItem item = (CheckableItem) obj;
				if (TextUtils.equals(item.label, mostRecentNumber)) {
					item.detail = getString(R.string.contactCard_recent);
				}
			}
		}

		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitle(R.string.call_reminder_popup_title);
		builder.setCancelable(true);
		builder.setSingleChoiceItems(items, (which) -> {
			CheckableItem item = (CheckableItem) items.get(which);
			phoneNumber = NumberInfoManager.getInstance(this).getNormalizedNumber(item.label).getValue();
			if (hasReminder) {
				reminder.number = phoneNumber;
			}
			restartIfNumberChanged();
		});
		builder.setPositiveButton(R.string.call_reminder_popup_positive, null);
		builder.setNegativeButton(R.string.call_reminder_popup_negative, null);

		resourceReleaser = builder.create();
		resourceReleaser.show();
	}

	private void restartIfNumberChanged() {
		Intent intent = getIntent();
		String originalPhoneNumber = intent.getStringExtra("EXTRA_PHONE_NUMBER");
		// The normalized number is compared with the raw intent extra. recreate() reruns onCreate
		// with the new extra, so the contact details and the stored reminder are loaded again for
		// the new number.
		if (phoneNumber != null && !phoneNumber.equals(originalPhoneNumber)) {
			intent.putExtra("EXTRA_PHONE_NUMBER", phoneNumber);
			recreate();
		}
	}

	final Calendar now() {
		// All "current time" reads in this activity go through this method.
		return Calendar.getInstance();
	}

	/**
	 * Returns the first delay option whose button is activated, or null when none is, e.g. after
	 * clearSelection in date mode.
	 */
	final DelayOption getSelectedOption() {
		for (DelayOption option : delayOptions) {
			if (option.getButton().isActivated()) {
				return option;
			}
		}
		return null;
	}

	final void resetDateTime() {
		datePickerText.setText("");
		timePickerText.setText("");
		year = -1;
		month = -1;
		day = -1;
		hour = -1;
		minute = -1;
	}

	/**
	 * This and the four getters below read one field of the given instant in the device's default
	 * time zone; onCreate uses them to split reminder.startDate.
	 */
	private int getYear(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		return calendar.get(Calendar.YEAR);
	}

	private int getMonth(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		return calendar.get(Calendar.MONTH);
	}

	private int getDay(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	private int getHour(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	private int getMinute(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		return calendar.get(Calendar.MINUTE);
	}
}
