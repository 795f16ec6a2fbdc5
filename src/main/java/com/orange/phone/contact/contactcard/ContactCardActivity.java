/*
 * Shows a contact card as a bottom sheet, either for a saved or directory contact or for a bare
 * phone number. The static open* methods find the hosting Activity, query the contacts provider or
 * the number caches, and pack everything into Intent extras ("contactInfo", "contactPhones",
 * "contactEmails" and the like) before starting this activity. onCreate reads those extras back,
 * fills the header, avatar and overflow menu, and hands the lists to a ContactCardAdapter together
 * with the listener fields declared at the top of the class. Blocking state is kept in step across
 * phoneDataList, the adapter and the menu items through the enable*Menu methods, each of which
 * also recomputes whether the more button is shown. onResume reopens the card after a contact was
 * added or edited, using the static lastContactUri, or once multiservice info has been cached for
 * a number that had none.
 */
package com.orange.phone.contact.contactcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.android.contacts.common.util.UriUtils;
import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.blocking.BlockingDialogs;
import com.orange.phone.calllog.CallLogLabelHelper;
import com.orange.phone.contact.ContactDisplayData;
import com.orange.phone.contact.ContactImageLoader;
import com.orange.phone.contact.ContactInfo;
import com.orange.phone.contact.ExternalContactInfo;
import com.orange.phone.contact.ImageLoadListener;
import com.orange.phone.contact.external.ExternalProviderData;
import com.orange.phone.contact.external.ExternalProviderRawElement;
import com.orange.phone.contact.external.ExternalProviderRegistry;
import com.orange.phone.contact.reverse.ReverseLookupResult;
import com.orange.phone.database.BlockedHelper;
import com.orange.phone.dialog.CheckableItem;
import com.orange.phone.dialog.CheckboxListener;
import com.orange.phone.dialog.ChoiceListener;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.dialog.IndexClickListener;
import com.orange.phone.dialpad.DialpadActivity;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.international.InternationalOffers;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.MultiserviceSettings;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.calllog2.ExternalProfileInfo;
import com.orange.phone.calllog2.ExternalProfileStore;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryUtils;
import com.orange.phone.scroll.ScrollOffsetSource;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.ReviewSettings;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceBase;
import com.orange.phone.spam.SpamApi;
import com.orange.phone.sphere.Sphere;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.ussd.ServiceCode;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.AppHelper;
import com.orange.phone.util.BlockManager;
import com.orange.phone.util.CallCallback;
import com.orange.phone.util.ColorUtils;
import com.orange.phone.util.ContactCardUtils;
import com.orange.phone.util.ContactPhoneUtils;
import com.orange.phone.util.CursorUtil;
import com.orange.phone.util.DateInfo;
import com.orange.phone.util.DeviceUtil;
import com.orange.phone.util.InitiateCallUtil;
import com.orange.phone.util.PhoneNumberFormatter;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.PhoneRegionUtils;
import com.orange.phone.util.ShareHelper;
import com.orange.phone.util.SimInfo;
import com.orange.phone.util.SimOperatorUtils;
import com.orange.phone.util.StringUtils;
import com.orange.phone.util.TextDirectionUtils;
import com.orange.phone.util.ThemeUtils;
import com.orange.phone.util.TimeFormatUtil;
import com.orange.phone.widget.BouncingImageButton;
import com.orange.phone.widget.BubblePopup;
import com.orange.phone.widget.BubbleView;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme comes from the current sphere in attachBaseContext, which runs before onCreate. Most
 * fields are filled by onCreate and then read by the lambdas and lifecycle callbacks below.
 */
public class ContactCardActivity extends ODActivity {
  static final String TAG = ContactCardActivity.class.getSimpleName();

  /**
   * Static so that it outlives this instance. The add and edit buttons set it before leaving the
   * card, and openContactCardForContactUri sets it on every call. onResume reads it to decide
   * which card to reopen.
   */
  private static Uri lastContactUri;
  /**
   * Set in attachBaseContext before onCreate runs. It supplies the theme tint and the id used for
   * avatars and for the reminder count task.
   */
  Sphere sphereInfo;
  /**
   * Hiding the sheet animates it closed, and its collapse listener (finishAction) then finishes
   * the activity, so back and outside taps both end up in finish().
   */
  SheetLayout sheetLayout;
  BouncingImageButton callReminderButton;
  /**
   * Created only on the first settle of the sheet, and only when the tutorial is due; stays null
   * otherwise, which is why every use checks it first.
   */
  private BubblePopup reminderBubble;
  private TextView nameView, categoryView;
  private ImageButton contactButton, moreButton, favoriteButton, bouncingButton;
  ImageView avatarView;
  /**
   * Never assigned in this class; onResume dismisses it whenever it is non-null.
   */
  PopupMenu popupMenu;
  /**
   * Each enable*Menu method toggles one item of this menu and then calls
   * updateMoreButtonVisibility, so the more button disappears when no item is left visible.
   */
  private PopupMenu optionsMenu;
  /**
   * Holds the most recently shown dialog, and onDestroy dismisses it. Each new dialog overwrites
   * the reference, so only the latest one is dismissed.
   */
  AlertDialog dialog;
  private ContactCardHeaderView headerView;
  private LinearLayout reminderNotifLayout;
  /**
   * Replaced by the "contactPhones" extra when present. Each entry stores the number as its
   * display name and the type label as its phone number. The first entry acts as the card's main
   * number throughout.
   */
  ArrayList<PhoneData> phoneDataList = new ArrayList<>();
  /**
   * Numbers for which NumberInfoManager had no cached info when the card was created, kept in
   * phone list order; onResume checks them through reloadIfInfoCached.
   */
  private List<MultiServiceAccount> pendingAccounts = new ArrayList<>();
  ContactCardAdapter cardAdapter;
  /**
   * Lets onResume refresh the list only when returning from a pause, not on the first resume.
   */
  private boolean wasPaused;

  /**
   * Becomes true on the first settle of the sheet. Until then the scroll listener ignores events
   * and the reminder tutorial may still run; afterwards the tutorial never runs again for this
   * instance.
   */
  private boolean initialized;
  /**
   * Set just before the add or edit contact screens start. The next onResume clears it and reopens
   * the card so that it shows the saved data.
   */
  private boolean awaitingResult;
  /**
   * Read by onResume, which finishes the card once when this is true and the card has at least one
   * number; it is assigned outside the code shown here.
   */
  boolean finishOnResume;
  /**
   * Starts as the string form of the contact URI (see onCreate) and is what the share dialog's
   * vCard option uses.
   */
  String lookupKey;
  String pendingNumber;
  Uri contactUri;
  /**
   * Built near the end of onCreate from the name, numbers, emails, locations and reverse directory
   * info. The add contact button turns it into the new and existing contact intents.
   */
  private ReverseLookupResult cardData;
  private String displayName;
  boolean isExternal;
  /**
   * True only when the contact has no data id (-1), a first number exists and that number is not
   * an emergency number; it enables the per-number block and country menus.
   */
  private boolean unknownNumber;
  /**
   * Starts from the tutorial preference and is cleared in onCreate when the card has no
   * non-emergency number, so the bubble never points at a hidden button.
   */
  boolean showReminder;

  private final ContactChangeListener contactActionListener = new ContactCardActionListener(this);

  private final ImageLoadListener contactLoadListener = new ContactImageListener(this);

  /**
   * Ignores the number it receives and opens the block flow over the whole phone list, with a
   * confirmation dialog and an accessibility announcement.
   */
  private final NumberChangeListener blockCallerAction =
      (phoneNumber) -> changeCallerBlockedStatus(true, true, true);

  /**
   * Ignores its argument; it always starts the country block flow for the first number's region.
   */
  private final NameChangeListener blockCountryAction = (phoneNumber) -> toggleCountryBlock(true);

  // The actions of the mail and web site rows.
  private final TextResultListener messageAction =
      (phoneNumber) -> ActivityHelper.startActivitySafe(this, StringUtils.createEmailIntent(phoneNumber));

  /**
   * Passes whatever string it receives to a web intent; a failed start is left to
   * ActivityHelper.startActivitySafe.
   */
  private final ContactSelectListener callAction =
      (phoneNumber) -> ActivityHelper.startActivitySafe(this, StringUtils.createWebIntent(phoneNumber));

  /**
   * Also called directly from the call price chooser in onCreate, with a number that has already
   * been normalized.
   */
  private final LookupKeyListener thirdPartyAction =
      (phoneNumber) ->
          ActivityHelper.startActivitySafe(this, InternationalOffers.createCheckPriceIntent(this, phoneNumber));

  /**
   * With two or more provider elements a chooser lists their display numbers, with exactly one it
   * launches straight away, and with an empty list nothing happens. The value this listener
   * receives is passed on as the provider key (launchThirdPartyApp's first argument) and the
   * chosen element's id as the value.
   */
  private final ExternalChooserListener externalChooserAction =
      (phoneNumber, externals) -> {
        if (externals.size() > 1) {
          List<String> names = new ArrayList<>(externals.size());
          for (Object external : externals) {
            names.add(((ExternalProviderRawElement) external).getDisplayNumber());
          }
          DialogBuilder builder = new DialogBuilder(this);
          // The dialog header is the registry's label for the key this listener received.
          builder.setHeader(ExternalProviderRegistry.getInstance().getLabelText(this, phoneNumber));
          builder.setLayout(R.layout.phonenumber_chooser_dialog);
          builder.applyCompactStyle();
          builder.setItems(
              names,
              (IndexClickListener)
                  (position) ->
                      launchThirdPartyApp(
                          phoneNumber, ((ExternalProviderRawElement) externals.get(position)).getId()));
          // Auto dismiss closes the chooser as soon as an entry is picked, so no extra button is
          // needed.
          builder.setAutoDismiss(true);
          // Stored in the dialog field so that onDestroy can dismiss it.
          dialog = builder.build();
          dialog.show();
        } else if (externals.size() == 1) {
          launchThirdPartyApp(phoneNumber, ((ExternalProviderRawElement) externals.get(0)).getId());
        }
      };

  /**
   * Tries a navigation intent first. When the package manager finds no activity that handles it, a
   * map intent for the same address is started instead.
   */
  private final IntentActionListener intentAction =
      (address) -> {
        Intent intent = StringUtils.createNavigationIntent(address);
        ActivityHelper.startActivitySafe(
            this,
            intent.resolveActivity(getPackageManager()) == null
                ? StringUtils.createMapIntent(address)
                : intent);
      };

  private final NumberMenuListener externalCallAction = new NumberMenuController(this);

  /**
   * Registered as the sheet's collapse listener: finish() runs when the sheet has fully hidden,
   * not when hide() is called.
   */
  private final SheetHideListener finishAction = this::finish;

  /**
   * Runs on every settle of the sheet, but it can show the bubble only on the first settle, since
   * initialized is then set for good. The bubble is anchored to the reminder button and points
   * toward the start or end side depending on the layout direction. Recording the display in the
   * preferences keeps later cards from showing it again.
   */
  private final ContactCardCallback reminderTutorial =
      () -> {
        if (!initialized && showReminder) {
          int direction;
          boolean rtl =
              getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
          if (rtl) {
            direction = BubbleView.gravityEnd;
          } else {
            direction = BubbleView.gravityStart;
          }
          reminderBubble =
              new BubblePopup(
                  this, callReminderButton, getString(R.string.contactCard_call_reminder_tuto), direction);
          // Tapping the bubble runs removeBubble, which also stops the bouncing and turns the
          // tutorial off.
          reminderBubble.setClickListener((view) -> removeBubble());
          reminderBubble.attachListeners();
          DialerPreferences.getInstance().onCallReminderTutorialShown();
        }
        // Set outside the if so that the scroll listener is unlocked even when no bubble was
        // shown.
        initialized = true;
      };

  private final View.OnClickListener callReminderClickListener = new ReminderClickListener(this);

  /** Reopens the card when information has been cached for one of the pending numbers. */
  private void reloadIfInfoCached() {
    // Closes this card and reopens it as soon as any pending number has cached information. The
    // contact URI of this card is preferred over the number.
    MultiServiceAccount account = findCachedAccount();
    if (account != null) {
      // This card finishes before the new one starts, so the reopened card replaces it instead of
      // stacking on top. contactUri is the field, which onCreate sets only at its very end.
      finish();
      Uri uri = contactUri;
      if (uri != null) {
        openContactCardForUri(this, uri);
      } else {
        openContactCardForNumber(this, account.getNumber());
      }
    }
  }

  /**
   * Dismisses the bubble if one exists, stops the reminder button's bounce and shadow animation,
   * and clears the tutorial preference. The reminderBubble field keeps its reference after
   * dismissal.
   */
  final void removeBubble() {
    BubblePopup bubble = this.reminderBubble;
    if (bubble != null) {
      bubble.dismissPopup();
    }

    callReminderButton.animateBouncingViewAndShadow(false);
    disableCallReminderTutorial();
  }

  /**
   * Builds a plain text card: the display name on the first line, then one line per phone, email,
   * location, date and web site entry, each as "label value" with the label left out when it is
   * empty. For example, name "Ann" with a phone whose label is "Mobile" and whose number is "0601"
   * gives "Ann\nMobile 0601\n". Everything except the phones is read again from the launch Intent
   * extras, and the text, organization, title and group lists are not included.
   */
  private String buildShareText() {
    StringBuilder text = new StringBuilder();
    final Intent intent = getIntent();
    text.append(displayName);
    text.append("\n");

    for (PhoneData phoneData : phoneDataList) {
      // A card number holds the number as its display name and the type label as its phone number.
      final String label = phoneData.getPhoneNumber();
      if (!TextUtils.isEmpty(label)) {
        text.append(label);
        text.append(" ");
      }
      text.append(phoneData.getDisplayName());
      text.append("\n");
    }

    // A missing extra yields null, and that section is then skipped.
    final ArrayList<EmailData> emailDataList = intent.getParcelableArrayListExtra("contactEmails");
    if (emailDataList != null) {
      for (TextData data : emailDataList) {
        final String label = data.getSecondaryText();
        if (!TextUtils.isEmpty(label)) {
          text.append(label);
          text.append(" ");
        }
        text.append(data.getPrimaryText());
        text.append("\n");
      }
    }

    final ArrayList<LocationData> locationDataList =
        intent.getParcelableArrayListExtra("contactLocations");
    if (locationDataList != null) {
      for (TextData data : locationDataList) {
        final String label = data.getSecondaryText();
        if (!TextUtils.isEmpty(label)) {
          text.append(label);
          text.append(" ");
        }
        text.append(data.getPrimaryText());
        text.append("\n");
      }
    }

    final ArrayList<DateData> dateDataList = intent.getParcelableArrayListExtra("contactDates");
    if (dateDataList != null) {
      for (TextData data : dateDataList) {
        final String label = data.getSecondaryText();
        if (!TextUtils.isEmpty(label)) {
          text.append(label);
          text.append(" ");
        }
        text.append(data.getPrimaryText());
        text.append("\n");
      }
    }

    final ArrayList<WebSiteData> siteDataList =
        intent.getParcelableArrayListExtra("contactWebSites");
    if (siteDataList != null) {
      for (TextData data : siteDataList) {
        final String label = data.getSecondaryText();
        if (!TextUtils.isEmpty(label)) {
          text.append(label);
          text.append(" ");
        }
        text.append(data.getPrimaryText());
        text.append("\n");
      }
    }
    return text.toString();
  }

  /**
   * Each call creates a new callback bound to this activity; showPasteNumberPopup passes it when
   * placing the service code call.
   */
  final CallCallback createCallCallback() {
    return new CallBlockingCallback(this);
  }

  /**
   * Returns the first pending account, in phone list order, that now has cached info, or null when
   * none does. Because the pending list is never trimmed, a hit found here stays a hit on every
   * later call.
   */
  private MultiServiceAccount findCachedAccount() {
    NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(getApplicationContext());
    for (MultiServiceAccount account : pendingAccounts) {
      if (numberInfoManager.hasCachedInfo(account)) {
        String DEBUG = "Multiservice has a new cached value for phone number : " + account.getNumber();
        return account;
      }
    }
    return null;
  }

  /**
   * Writes the preference only when it is still set, so repeated calls do not write again.
   */
  void disableCallReminderTutorial() {
    if (DialerPreferences.getInstance().shouldDisplayCallReminderTutorial()) {
      DialerPreferences.getInstance().setShouldDisplayCallReminderTutorial(false);
    }
  }

  /**
   * Reads the visibility of every item in the menu, so it has to run after each item change. The
   * enable*Menu methods all call it.
   */
  private void updateMoreButtonVisibility() {
    moreButton.setVisibility(optionsMenu.getMenu().hasVisibleItems() ? View.VISIBLE : View.GONE);
  }

  /** Sends money to the given number through the operator's service code. */
  private void sendOrangeMoney(String phoneNumber) {
    final ServiceCode code = ServiceCode.forOperator(this);
    // Nothing happens when the operator has no service code.
    if (code != null) {
      // When the code needs the number as an option, the dialpad opens with the code followed by
      // the number without separators; for a code C and the number "06 12" that is C then "0612".
      // Otherwise the number is copied and a popup offers to dial the bare code.
      if (code.isRequiresOption()) {
        DialpadActivity.startWithNumber(
            this, code.getCode() + PhoneNumberUtils.stripSeparators(phoneNumber));
      } else {
        showPasteNumberPopup(phoneNumber, code.getCode());
      }
    }
  }

  @Override
  protected Tag.Activity getTrackingTag() {
    return CoreTag.Activity.CONTACT_CARD;
  }

  public Sphere getSphereInfo() {
    return sphereInfo;
  }

  /**
   * True when the card was opened through openContactCardToIdentify, which adds the "identify"
   * extra.
   */
  boolean isIdentifyRequest() {
    return getIntent().hasExtra("identify");
  }

  /**
   * Runs before onCreate, so sphereInfo is already set when the views are built and the theme is
   * tinted with the current sphere's tint.
   */
  @Override
  protected void attachBaseContext(Context newBase) {
    SphereManager sphereManager = SphereManager.getInstance();
    sphereInfo = sphereManager.getSphereByName(sphereManager.getCurrentSphereName());
    super.attachThemeContext(newBase, sphereInfo.getTint());
  }

  /**
   * Removes the exit animation on every finish, including the ones done by reloadIfInfoCached and
   * onResume.
   */
  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(0, 0);
  }

  /**
   * Back does not finish directly; the collapse listener finishes once the hide animation ends.
   */
  @Override
  public void onBackPressed() {
    sheetLayout.hide();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.od_contact_card_dialog_activity);
    // Read before any view work so that onCreate can clear it further down when no number can take
    // a reminder.
    showReminder = DialerPreferences.getInstance().shouldDisplayCallReminderTutorial();

    // Make the window span the whole screen.
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    // Clearing the fullscreen flag and forcing the non-fullscreen flag keep the status bar shown
    // above the card.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

    // From Android 11 on, the window draws behind the system bars and hides the navigation bar; a
    // swipe shows it again for a short time.
    if (DeviceUtil.isAndroid11OrNewer()) {
      getWindow().setDecorFitsSystemWindows(false);
      final WindowInsetsController controller = getWindow().getInsetsController();
      if (controller != null) {
        controller.hide(WindowInsets.Type.navigationBars());
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
      }
    }
    sheetLayout = (SheetLayout) findViewById(R.id.contact_card_layout);
    FrameLayout avatarLayout = findViewById(R.id.call_sheet_avatar_layout);
    avatarView = findViewById(R.id.contact_card_avatar);
    ImageView secondAvatarView = findViewById(R.id.contact_card_avatar_background);

    // One outline provider serves both avatar layers, so the photo and its background are clipped
    // to the same shape.
    final RoundedOutlineProvider outlineProvider = new RoundedOutlineProvider(this);
    avatarView.setOutlineProvider(outlineProvider);
    secondAvatarView.setOutlineProvider(outlineProvider);

    avatarView.setClipToOutline(true);
    secondAvatarView.setClipToOutline(true);

    final ImageView secondaryImage = findViewById(R.id.contact_card_secondary_image);
    final TextView secondaryText = findViewById(R.id.contact_card_secondary_text);
    final ImageView secondaryImageDirectory = findViewById(R.id.contact_card_reverse_directory_provider_icon);
    nameView = findViewById(R.id.contact_name);
    categoryView = findViewById(R.id.business_category);
    contactButton = findViewById(R.id.contact_card_title_contact_button);
    moreButton = findViewById(R.id.contact_card_title_more_button);
    favoriteButton = findViewById(R.id.contact_card_title_favorite_button);
    bouncingButton = findViewById(R.id.bouncing_button);
    reminderNotifLayout = findViewById(R.id.contact_card_reminder_notif);
    headerView = findViewById(R.id.header_layout);
    callReminderButton = findViewById(R.id.call_reminder_bouncing_button);
    ListView contactCardDetails = findViewById(R.id.list);

    // Extra bottom padding for the floating action button
    int paddingBottom =
        getResources().getDimensionPixelSize(R.dimen.floating_action_button_list_bottom_padding);
    // The extra bottom padding lets the last row scroll above the floating action button, and with
    // setClipToPadding(false) rows stay visible while they pass through the padding area.
    contactCardDetails.setPaddingRelative(
        contactCardDetails.getPaddingStart(),
        contactCardDetails.getPaddingTop(),
        contactCardDetails.getPaddingEnd(),
        contactCardDetails.getPaddingBottom() + paddingBottom);
    contactCardDetails.setClipToPadding(false);
    View invisibleTopView = findViewById(R.id.invisibleTopView);
    callReminderButton.setOnClickListener(callReminderClickListener);

    // Shrinks the invisible view at the top of the list as the list scrolls.
    contactCardDetails.setOnScrollChangeListener(
        (View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) -> {
          // Ignored until the sheet has settled once, so the settle animation cannot shrink the
          // spacer.
          if (!initialized) return;
          if (invisibleTopView.getLayoutParams().height > 0) {
            int scrollOffset = ((ScrollOffsetSource) contactCardDetails).getVerticalScrollOffset();
            ViewGroup.LayoutParams layoutParams = invisibleTopView.getLayoutParams();
            // The spacer shrinks by the list's scroll offset and is clamped at zero. For a height
            // of 120 and an offset of 50 it becomes 70; a further offset of 90 would give -20,
            // which is clamped to 0, and from then on the height check above skips all changes.
            layoutParams.height -= scrollOffset;
            if (layoutParams.height <= 0) layoutParams.height = 0;
            invisibleTopView.setLayoutParams(layoutParams);
          }
        });

    // A tap on the area around the sheet closes it the same way as back.
    findViewById(R.id.container).setOnClickListener((view) -> sheetLayout.hide());

    // The layout listener is attached before the extras are read, so it also sees the first layout
    // that the code below triggers.
    sheetLayout.getViewTreeObserver().addOnGlobalLayoutListener(new BouncingLayoutListener(this));
    sheetLayout.setCollapseListener(finishAction);
    sheetLayout.setSettleListener(reminderTutorial);

    final Intent intent = getIntent();
    final ContactInfo contactInfo = intent.getParcelableExtra("contactInfo");
    // Without this extra phoneDataList stays the empty list from the field initializer.
    if (intent.hasExtra("contactPhones")) {
      phoneDataList = intent.getParcelableArrayListExtra("contactPhones");
      // We add all numbers we have no information on to the pending list
      NumberInfoManager multiServiceManager = NumberInfoManager.getInstance(getApplicationContext());
      for (PhoneData phoneData : phoneDataList) {
        MultiServiceAccount normalizedNumber = multiServiceManager.getNormalizedNumber(phoneData.getDisplayName());
        // Numbers without cached info are collected so that onResume can reopen the card once
        // their info arrives.
        if (!multiServiceManager.hasCachedInfo(normalizedNumber)) {
          pendingAccounts.add(normalizedNumber);
        }
      }
    }

    ArrayList<ExternalProviderData> externalDataList = intent.getParcelableArrayListExtra("contactExternals");
    final ArrayList<EmailData> emailDataList = intent.getParcelableArrayListExtra("contactEmails");
    final ArrayList<WebSiteData> siteDataList = intent.getParcelableArrayListExtra("contactWebSites");
    final ArrayList<LocationData> locationDataList = intent.getParcelableArrayListExtra("contactLocations");
    final ArrayList<TextData> textDataList = intent.getParcelableArrayListExtra("contactTexts");
    final ArrayList<DateData> dateDataList = intent.getParcelableArrayListExtra("contactDates");
    final ArrayList<OrganizationData> organizationDataList = intent.getParcelableArrayListExtra("contactOrganization");
    final ArrayList<JobTitleData> titleDataList = intent.getParcelableArrayListExtra("contactTitle");
    final ArrayList<GroupData> groupDataList = intent.getParcelableArrayListExtra("contactGroup");
    String contactUriStr = intent.getStringExtra("contactUri");
    // A missing or empty extra gives a null URI, which later turns off the edit button target,
    // lookup key loading and the contactUri checks in the menus.
    final Uri contactUri = (!TextUtils.isEmpty(contactUriStr)) ? Uri.parse(contactUriStr) : null;
    final long contactPhotoId = intent.getLongExtra("contactPhotoId", 0L);

    String contactPhotoUriStr = intent.getStringExtra("contactPhotoUri");

    final Uri contactPhotoUri;
    // A photo URI shows the avatar area and switches the header text to the colour used over a
    // photo. With no URI the second colour is used and the avatar area is hidden, although the
    // theme avatar branch further down can show it again.
    if (!TextUtils.isEmpty(contactPhotoUriStr)) {
      contactPhotoUri = Uri.parse(contactPhotoUriStr);
      avatarLayout.setVisibility(View.VISIBLE);
      applyHeaderTextColor(R.color.cfont_contactCard_callScreen_02);
    } else {
      avatarLayout.setVisibility(View.GONE);
      applyHeaderTextColor(R.color.cfont_contactCard_callScreen_01);
      contactPhotoUri = null;
    }

    // Despite its name this holds the whole contact URI as a string; the share dialog passes it to
    // ShareHelper.shareVcard.
    final String lookupKey = (contactUri != null) ? UriUtils.uriToString(contactUri) : null;
    final String phoneNumber = (phoneDataList.size() > 0) ? phoneDataList.get(0).getDisplayName() : null;
    // Read by the block menus below and by changeNumberBlockedStatus, which updates the adapter's
    // caller flag only for unknown numbers.
    unknownNumber = contactInfo.dataId == -1L && phoneNumber != null && !EmergencyNumbers.isEmergencyNumber(this, phoneNumber);
    String DEBUG = "isUnknownNumber(): " + unknownNumber;
    displayName = contactInfo.displayName;
    nameView.setText(displayName);
    headerView.setName(displayName);
    // The header reports its alpha while the sheet moves, and the tutorial bubble fades with it.
    headerView.setListener(
        alpha -> {
          BubblePopup bubble = this.reminderBubble;
          if (bubble != null) {
            bubble.setPopupAlpha(alpha);
          }
        });
    TextDirectionUtils.setAlignedTextDirection(nameView, displayName);
    final boolean isSavedContact = contactInfo.hasDataId();
    isExternal = AppHelper.isExternalContactId(contactInfo.dataId);

    // The contact button has three states. Unsaved contacts get an add button when the platform
    // allows adding. Saved contacts that can be edited and are not external get an edit button. In
    // every other case the button is hidden.
    if (!isSavedContact) {
      if (StringUtils.canAddContact(this)) {
        contactButton.setImageResource(R.drawable.ic_add_contact_white);
        contactButton.setContentDescription(getString(R.string.addContact_contentDescription));
        contactButton.setOnClickListener(
            view -> {
              // With lastContactUri null, onResume reopens the card through a phone lookup URI for
              // the first number, which finds the contact once it has been saved.
              awaitingResult = true;
              lastContactUri = null;

              // For enabled directory URIs the three-part name in cardData is rearranged before
              // the intents are built. cardData is assigned later in onCreate but before any click
              // can happen.
              if (contactUri != null && AppHelper.isEnabledDirectoryUri(this, contactUri)) {
                swapNameParts(cardData);
              }

              dialog = ContactCardUtils.showAddContactDialog(this,
                  StringUtils.createNewContactIntent(this, cardData),
                  StringUtils.createExistingContactIntent(this, cardData));
            });
      } else {
        contactButton.setVisibility(View.GONE);
      }
    } else if (!StringUtils.canEditContact(this, contactInfo.dataId) || isExternal) {
      contactButton.setVisibility(View.GONE);
    } else {
      contactButton.setImageResource(R.drawable.ic_edit_white);
      contactButton.setContentDescription(getString(R.string.edit_contentDescription));
      contactButton.setOnClickListener(
          view -> {
            awaitingResult = true;
            // The contact URI is kept so that onResume reopens this same contact after the editor
            // returns.
            lastContactUri = contactUri;
            Intent intent1 = StringUtils.createEditIntent(contactInfo.dataId);
            ActivityHelper.startActivitySafe(this, intent1);
          });
    }

    NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(this);

    // Get ReverseDirectory contact card
    ReverseDirectoryInfo reverseDirectoryInfo = null;

    // Each pass overwrites reverseDirectoryInfo, so the info of the last number in the list is
    // what the card uses.
    if (ReverseDirectoryUtils.isReverseDirectoryEnabled()) {
      for (PhoneData phoneData : phoneDataList) {
        MultiServiceAccount account = numberInfoManager.getNormalizedNumber(phoneData.getDisplayName());
        reverseDirectoryInfo = numberInfoManager.getReverseDirectoryInfo(account);
      }
    }

    // hasExtraInfo is passed to the colour helper in the spam position, so it steers the header
    // colour.
    boolean isSpam = new ContactDisplayData(this, contactInfo).hasExtraInfo();

    int headerColor = ColorUtils.getContactColor(this,
        false,
        EmergencyNumbers.isEmergencyNumber(this, contactInfo.phoneNumber),
        false,
        isSpam,
        contactInfo.hasDataId(),
        displayName);
    final Drawable background = getDrawable(R.drawable.contact_card_header_background);

    if (background != null) {
      // mutate gives this drawable its own state, so the tint does not reach other users of the
      // same resource.
      background.mutate();
      background.setTint(headerColor);
      headerView.setBackground(background);
    }

    // Options popup menu for the more ("three dots" overflow) button
    ContextThemeWrapper themedContext = new ContextThemeWrapper(this, R.style.CallSheetPopupMenu);
    optionsMenu = new PopupMenu(themedContext, moreButton);
    optionsMenu.inflate(R.menu.od_call_sheet_options);

    BlockManager blockManager = BlockManager.getInstance(this);
    boolean showBlockMenu = BlockingDialogs.isBlockingEnabled(this);
    BlockCallerData blockCallerData = null;
    BlockCountryData blockCountryData = null;
    // Only unknown numbers get the per-number and per-country items here. Saved contacts get no
    // country items, and their caller items are settled by the ResultCounter further down.
    if (showBlockMenu) {
      if (unknownNumber) {
        MultiServiceAccount normalizedNumber = numberInfoManager.getNormalizedNumber(phoneNumber);
        boolean isNumberBlocked = blockManager.isNumberBlocked(normalizedNumber);

        // Exactly one of block and unblock caller is visible. blockCallerData is created only when
        // the block item is shown, so the adapter gets a block row only for numbers that are not
        // yet blocked.
        if (isNumberBlocked) {
          enableBlockCallerMenu(false);
          enableUnblockCallerMenu(true);
        } else {
          blockCallerData = new BlockCallerData(getString(R.string.contactCard_block_caller_menuOptions));
          enableBlockCallerMenu(true);
          enableUnblockCallerMenu(false);
        }

        // Both values stay null when there is no number, so the country branch below falls through
        // to hiding the country items.
        String mcn = (phoneNumber == null) ? null : SimOperatorUtils.normalizeNumber(phoneNumber);
        String regionCode = (mcn == null) ? null : SimOperatorUtils.getRegionForMcc(mcn);

        // Country items appear only when a region is found and the number's MCC is not the
        // subscription's MCC, which means foreign numbers only.
        if (!TextUtils.isEmpty(regionCode) && !SimOperatorUtils.isSubscriptionMcc(this, mcn)) {
          boolean isCountryBlocked =
              blockManager.shouldBlockCountry(regionCode, SimOperatorUtils.isSubscriptionMcc(this, mcn));
          // A blocked country hides both caller items and drops both adapter rows, leaving only
          // the unblock country item.
          if (isCountryBlocked) {
            enableUnblockCountryMenu(true);
            enableBlockCountryMenu(false);
            enableBlockCallerMenu(false);
            enableUnblockCallerMenu(false);
            blockCountryData = null;
            blockCallerData = null;
          } else {
            blockCountryData = new BlockCountryData(getString(R.string.contactCard_block_country_menuOptions));
            enableBlockCountryMenu(true);
            enableUnblockCountryMenu(false);
          }
        } else {
          enableBlockCountryMenu(false);
          enableUnblockCountryMenu(false);
        }
      } else {
        enableBlockCountryMenu(false);
        enableUnblockCountryMenu(false);
      }
    }

    // Both stay null when no number qualifies, and the adapter then receives a null website
    // listener and no call price data.
    LookupKeyListener checkCallPriceAction = null;
    CheckCallPriceData checkCallPriceData = null;
    List<String> matchedInternationalOffers = InternationalOffers.filterValidNumbers(this, phoneDataList);

    if (!matchedInternationalOffers.isEmpty()) {
      String menuText = getString(R.string.check_call_price_title);
      String subMenuText = getString(R.string.check_call_price_subtitle);

      checkCallPriceData = new CheckCallPriceData(menuText, subMenuText);

      Context theContext = this;
      // The argument the adapter passes is ignored; the numbers come from the matched list that
      // was captured when the card was built.
      checkCallPriceAction =
          phone -> {
            final List<CheckableItem> phoneNumbers = new ArrayList<>(phoneDataList.size());

            // Two or more matches open a chooser with every entry unchecked. One match goes
            // straight to the price check. The list is never empty here, since this action exists
            // only when it had entries.
            if (matchedInternationalOffers.size() > 1) {
              for (String number : matchedInternationalOffers) {
                phoneNumbers.add(new CheckableItem(number, "", false));
              }
              DialogBuilder builder = new DialogBuilder(this);
              builder.setTitle(R.string.check_call_price_select_popup_title);
              builder.setLayout(R.layout.phonenumber_chooser_dialog);
              builder.applyCompactStyle();
              builder.setItems(
                  phoneNumbers,
                  (ChoiceListener) (index) -> {
                    // The chosen label is normalized before it reaches thirdPartyAction, just as
                    // in the single-number branch.
                    MultiServiceAccount account =
                        NumberInfoManager.getInstance(theContext)
                            .getNormalizedNumber(phoneNumbers.get(index).label);
                    thirdPartyAction.onLookupKeyChanged(account.getNumber());
                  });
              builder.setAutoDismiss(true);
              builder.setPositiveButton(R.string.check_call_price_ok_popup_button, null);
              dialog = builder.build();
              dialog.show();
            } else {
              final MultiServiceAccount account =
                  NumberInfoManager.getInstance(theContext)
                      .getNormalizedNumber(matchedInternationalOffers.get(0));
              thirdPartyAction.onLookupKeyChanged(account.getNumber());
            }
          };
    }

    cardAdapter =
        new ContactCardAdapter(
            this,
            phoneDataList,
            displayName,
            externalDataList,
            emailDataList,
            siteDataList,
            locationDataList,
            textDataList,
            dateDataList,
            isSavedContact,
            organizationDataList,
            titleDataList,
            groupDataList,
            blockCallerData,
            blockCountryData,
            checkCallPriceData);

    // A card with no numbers can have no favorite action; updateFavoriteButton hides the button in
    // the same case.
    if (phoneDataList.isEmpty()) {
      favoriteButton.setVisibility(View.GONE);
    }

    // Emergency numbers are left out. A card whose only number is an emergency number therefore
    // shows no reminder button or notification and never shows the tutorial.
    boolean hasPendingData = !ContactPhoneUtils.removeEmergencyNumbers(this, phoneDataList).isEmpty();
    bouncingButton.setVisibility(hasPendingData ? View.VISIBLE : View.GONE);
    reminderNotifLayout.setVisibility(hasPendingData ? View.VISIBLE : View.GONE);
    showReminder = showReminder && hasPendingData;

    cardAdapter.setActionListener(contactActionListener);
    cardAdapter.setSpamListener(externalChooserAction);
    cardAdapter.setSectionListener(messageAction);
    cardAdapter.setSelectListener(callAction);
    cardAdapter.setBlockListener(intentAction);
    cardAdapter.setLongClickListener(externalCallAction);
    // Logs a send event with the SIM's MCC. With several numbers a chooser picks one, a single
    // number is used directly, and an empty list does nothing.
    cardAdapter.setClickListener(
        view -> {
          Bundle bundle = new Bundle();
          bundle.putString("sim_mcc", SimOperatorUtils.getSimMcc(this));
          Analytics.getInstance().trackEvent(this, CoreTag.Event.ORANGE_MONEY_CONTACT_CARD_SEND_CLICK, bundle);
          List<CheckableItem> phoneNumbers = new ArrayList<>(phoneDataList.size());
          if (phoneDataList.size() > 1) {
            for (PhoneData phoneData : phoneDataList) {
              phoneNumbers.add(new CheckableItem(phoneData.getDisplayName(), "", false));
            }
            DialogBuilder builder = new DialogBuilder(this);
            builder.setTitle(R.string.orange_money_select_popup_title);
            builder.setLayout(R.layout.phonenumber_chooser_dialog);
            builder.applyCompactStyle();
            builder.setItems(
                phoneNumbers,
                (ChoiceListener) (index) -> sendOrangeMoney(phoneNumbers.get(index).label));
            builder.setAutoDismiss(true);
            builder.setPositiveButton(getString(R.string.orange_money_ok_popup_button), null);
            builder.build().show();
          } else if (!phoneDataList.isEmpty()) {
            sendOrangeMoney(phoneDataList.get(0).getDisplayName());
          }
        });
    cardAdapter.setPhoneListener(blockCallerAction);
    cardAdapter.setEmailListener(blockCountryAction);
    // May be null; see the call price block above.
    cardAdapter.setWebsiteListener(checkCallPriceAction);
    contactCardDetails.setAdapter(cardAdapter);

    // Deleting is offered only for contacts stored on the device, never for external ones.
    enableDeleteMenu(isSavedContact && !isExternal);

    // Only the first number is checked, so a saved contact whose emergency number is not first
    // still counts as not an emergency service.
    boolean isEmergencyService = !phoneDataList.isEmpty() && EmergencyNumbers.isEmergencyNumber(this, phoneDataList.get(0).getDisplayName());

    enableShareMenu(!isExternal && !isEmergencyService);

    // Every click is reported as handled, including ids that match no case.
    optionsMenu.setOnMenuItemClickListener(
        item -> {
          switch (item.getItemId()) {
            case R.id.call_sheet_options_block_caller:
              changeCallerBlockedStatus(true, true, true);
              break;
            case R.id.call_sheet_options_block_country:
              toggleCountryBlock(true);
              break;
            case R.id.call_sheet_options_delete:
              confirmDelete(contactInfo);
              break;
            case R.id.call_sheet_options_erase_identification:
              if (!phoneDataList.isEmpty()) {
                dialog = ReverseDirectoryUtils.createEraseIdentificationDialog(this,
                    phoneDataList.get(0).getDisplayName(),
                    (name) -> nameView.setText(name));
                dialog.show();
              }
              break;
            case R.id.call_sheet_options_erase_review:
              // Removes the spam review for every number on the card, hides the item and puts the
              // adapter into its refreshing state while the removals complete.
              if (!phoneDataList.isEmpty()) {
                for (PhoneData phoneData : phoneDataList) {
                  SpamApi.removeSpamReview(
                      this,
                      NumberInfoManager.getInstance(this).getNormalizedNumber(phoneData.getDisplayName()),
                      new SimInfo(this),
                      "FROM_CONTACT_CARD");
                }
                enableEraseReviewMenu(false);
                cardAdapter.markRefreshing();
              }
              break;
            case R.id.call_sheet_options_share:
              // Uses the local lookupKey captured in onCreate, not the field.
              showShareDialog(lookupKey, contactInfo.phoneNumber);
              break;
            case R.id.call_sheet_options_unblock_caller:
              changeCallerBlockedStatus(false, true, true);
              break;
            case R.id.call_sheet_options_unblock_country:
              toggleCountryBlock(false);
              break;
            default:
              break;
          }
          return true;
        });
    moreButton.setOnClickListener((view) -> this.optionsMenu.show());

    // For saved contacts with blocking enabled, each number's blocked state is recorded in a
    // ResultCounter bound to this activity.
    if (showBlockMenu && !unknownNumber && !isEmergencyService && !phoneDataList.isEmpty()) {
      ResultCounter counter = new ResultCounter(this);
      for (PhoneData phoneData : phoneDataList) {
        MultiServiceAccount normalizedNumber =
            NumberInfoManager.getInstance(this).getNormalizedNumber(phoneData.getDisplayName());
        counter.recordResult(BlockManager.getInstance(this).isNumberBlocked(normalizedNumber));
      }
    }

    PremiumNumberInfo premiumNumberInfo = getPremiumNumberInfo(this, contactInfo);

    // A contact counts as external when its URI points at a directory other than the default one,
    // or when the block manager has profile info for the first number.
    boolean isExternalContact =
        (contactUri != null && AppHelper.hasNonZeroDirectory(contactUri))
            || blockManager.hasProfileInfo(numberInfoManager.getNormalizedNumber(phoneNumber));

    // The name is left out of cardData when contactInfo.matches is set, so the add contact intents
    // are built without a name.
    String contactName = (contactInfo.matches) ? null : displayName;
    cardData =
        new ReverseLookupResult(
            contactName,
            phoneDataList,
            emailDataList,
            locationDataList,
            reverseDirectoryInfo,
            isExternalContact);

    // A photo URI or photo id means the photo is loaded in the background and contactLoadListener
    // receives it. Without either, one secondary visual is picked in this order: reverse
    // directory, emergency, premium number, external profile, theme avatar, initials.
    if (contactPhotoUri != null || contactPhotoId != 0L) {
      // contactInfo is changed in place so that the photo loader's ContactDisplayData sees the
      // photo source.
      contactInfo.contactUri = contactPhotoUri;
      contactInfo.rawId = contactPhotoId;
      ContactImageLoader.startObtainPhotoAsync(
          0,
          this,
          new ContactDisplayData(this, contactInfo),
          contactLoadListener,
          Integer.valueOf(0));
    } else {
      if (reverseDirectoryInfo != null) {
        secondaryImage.setVisibility(View.VISIBLE);
        secondaryImage.setImageResource(ReverseDirectoryUtils.getContactIcon(reverseDirectoryInfo));

        categoryView.setVisibility(View.VISIBLE);
        categoryView.setText(ReverseDirectoryUtils.getCategoryLabel(this, reverseDirectoryInfo));

        final ImageView photoView = findViewById(R.id.contact_card_reverse_directory_image);
        // The category icon stays visible as a placeholder and is hidden once the directory photo
        // has loaded.
        ReverseDirectoryUtils.loadContactImage(this,
            reverseDirectoryInfo,
            photoView,
            photoLoaded -> secondaryImage.setVisibility(photoLoaded ? View.GONE : View.VISIBLE));

      } else if (isEmergencyService) {
        categoryView.setVisibility(View.VISIBLE);
        categoryView.setText(R.string.category_emergency_number);
      } else if (premiumNumberInfo != null) {
        if (premiumNumberInfo.isEcallM2m()) {
          secondaryImage.setVisibility(View.VISIBLE);
          secondaryImage.setImageResource(R.drawable.icn_category_ecallm2m);
          categoryView.setText(R.string.premiumNumbers_m2m_ecall_default_category);
          categoryView.setVisibility(View.VISIBLE);
        } else if (premiumNumberInfo.isSatellite()) {
          secondaryImage.setVisibility(View.VISIBLE);
          secondaryImage.setImageResource(R.drawable.icn_category_satellite);
          // A satellite number with its own non-empty category shows the icon but no category text
          // from this code.
          if (TextUtils.isEmpty(premiumNumberInfo.category)) {
            categoryView.setText(R.string.premiumNumbers_satellite_default_category);
            categoryView.setVisibility(View.VISIBLE);
          }
        } else {
          // Extra-cost numbers always show the default extra-cost label, even when they carry
          // their own category.
          if (premiumNumberInfo.isExtraCost()) {
            categoryView.setText(R.string.premiumNumbers_type_extra_cost_default_category);
            categoryView.setVisibility(View.VISIBLE);
          } else if (!TextUtils.isEmpty(premiumNumberInfo.category)) {
            categoryView.setVisibility(View.VISIBLE);
            categoryView.setText(premiumNumberInfo.category);
          }
        }
      } else if (isExternalContact) {
        secondaryImage.setVisibility(View.VISIBLE);
        secondaryImage.setImageResource(R.drawable.icn_category_annuairesexchanges);
        categoryView.setText(R.string.category_external_profile);
        categoryView.setVisibility(View.VISIBLE);
      } else {
        // The sphere decides whether avatars exist. The fullscreen kind fills the avatar area and
        // switches the header text colour, while the other kind is drawn at avatar_max size in the
        // secondary image.
        int avatarCount = ThemeUtils.getAvatarCount(sphereInfo.getId2());
        if (avatarCount > 0) {
          if (ThemeUtils.isFullscreenAvatar(sphereInfo.getId2())) {
            avatarView.setImageDrawable(ThemeUtils.getAvatarDrawable(this, sphereInfo.getTint(), displayName, avatarCount));
            avatarLayout.setVisibility(View.VISIBLE);
            applyHeaderTextColor(R.color.cfont_contactCard_callScreen_02);
          } else {
            secondaryImage.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams avatarLayout1 = secondaryImage.getLayoutParams();
            int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_max);
            avatarLayout1.height = avatarSize;
            avatarLayout1.width = avatarSize;
            secondaryImage.setLayoutParams(avatarLayout1);

            secondaryImage.setImageDrawable(ThemeUtils.getAvatarDrawable(this, sphereInfo.getTint(), displayName, avatarCount));
          }
        } else {
          // With no avatars the initial of the contact is shown as text.
          secondaryText.setVisibility(View.VISIBLE);
          secondaryText.setText(ContactCardUtils.getInitial(contactInfo));
        }
      }
    }

    // Reverse directory provider logo
    String logoId;
    if (reverseDirectoryInfo != null) {
      logoId = reverseDirectoryInfo.getProvider();
      // Erasing an identification is offered only for unsaved numbers whose directory entry the
      // user has modified.
      enableEraseIdentificationMenu(!isSavedContact && reverseDirectoryInfo.isModifiedByUser());
    } else {
      logoId = null;
    }
    // The logo URL is the settings' base URL, then the image path, then the provider id. Saved
    // contacts never show a provider logo.
    if (!TextUtils.isEmpty(logoId) && !isSavedContact) {
      final MultiserviceSettings settings = MultiserviceSettings.getInstance();
      ReverseDirectoryUtils.loadImage(
          this, settings.getImageBaseUrl() + settings.getImagePath() + logoId, secondaryImageDirectory);
    } else {
      secondaryImageDirectory.setVisibility(View.GONE);
    }

    // These fields are set last. Until this point the local contactUri shadows the field, so
    // anything that read this.contactUri earlier in onCreate saw null.
    this.lookupKey = lookupKey;
    this.contactUri = contactUri;

    // The lookup key task runs only for device contacts, and only with the contacts permission
    // (checked in loadLookupKey).
    if (contactUri != null && !isExternalContact && !isExternal) {
      loadLookupKey(contactUri);
    }
  }

  @Override
  public void onDestroy() {
    // Dismissing before super.onDestroy keeps a dialog window from outliving the activity.
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
    if (cardAdapter != null) {
      cardAdapter.dismissPremiumDialog();
    }

    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    BlockManager.class.getClass();
    // The bubble is hidden, not dismissed, so the same object stays in the field across the pause.
    BubblePopup bubble = this.reminderBubble;
    if (bubble != null) {
      bubble.hide();
    }

    wasPaused = true;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Rebinds the rows after a pause, since block or number state may have changed while another
    // screen was on top.
    if (wasPaused) {
      wasPaused = false;
      cardAdapter.notifyDataSetChanged();
    }

    // After returning from the add or edit screen the card reopens. A stored URI is used directly;
    // otherwise a PhoneLookup filter URI is built for the first number, which
    // openContactCardForUri then queries like any contact URI.
    if (awaitingResult) {
      awaitingResult = false;
      if (lastContactUri != null) {
        finish();
        openContactCardForUri(this, lastContactUri);
      } else if (!phoneDataList.isEmpty()) {
        String number = phoneDataList.get(0).getDisplayName();
        lastContactUri =
            Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        if (lastContactUri != null) {
          finish();
          openContactCardForUri(this, lastContactUri);
        }
      }
    } else if (finishOnResume && !phoneDataList.isEmpty()) {
      finishOnResume = false;
      finish();
    }

    // Runs on every resume, so info that arrives while the card is paused triggers a reopen when
    // the user comes back.
    reloadIfInfoCached();
    PopupMenu menu = popupMenu;
    if (menu != null) {
      menu.dismiss();
    }

    AccessibilityManager am =
        (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
    // When accessibility is on, an announcement is sent each time the card comes to the front.
    if (am != null && am.isEnabled()) {
      AccessibilityEvent event = AccessibilityEvent.obtain();
      event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
      event.getText().add(sheetLayout.getContext().getString(R.string.contact_contentDescription));
      am.sendAccessibilityEvent(event);
    }
    // Refresh the call reminders
    new ReminderCountTask(this,
        callReminderButton,
        reminderNotifLayout,
        sphereInfo.getId2()).execute((List) phoneDataList.clone());
  }

  /**
   * Returns false when the context has no Activity in its wrapper chain; otherwise the card opens
   * with no sphere and no extra bundle.
   */
  public static boolean openContactCardForNumber(Context context, String phoneNumber) {
    Activity activity = findActivity(context);
    if (activity != null) {
      return openContactCardForNumberAndBundle(activity, phoneNumber, null, null);
    }
    return false;
  }

  /**
   * The analytics event carries the registry label for the key; the view intent starts only when
   * the registry could build one.
   */
  private void launchThirdPartyApp(String providerId, String value) {
    Bundle bundle = new Bundle();
    bundle.putString("third_party_name", ExternalProviderRegistry.getInstance().getLabel(providerId));
    Analytics.getInstance().trackEvent(this, CoreTag.Event.SMS_AND_THIRD_PARTY_APP_FROM_CONTACT_CARD, bundle);
    Intent intent = ExternalProviderRegistry.getInstance().createViewIntent(providerId, value);
    if (intent != null) {
      ActivityHelper.startActivitySafe(this, intent);
    }
  }

  /**
   * The clip gets an empty label, and nothing is copied when the clipboard service is unavailable.
   */
  final void copyToClipboard(String text) {
    ClipboardManager clipboardManager =
        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clipData = ClipData.newPlainText("", text);
    if (clipboardManager != null) {
      clipboardManager.setPrimaryClip(clipData);
    }
  }

  public void enableEraseIdentificationMenu(boolean enableErase) {
    String DEBUG = "enableEraseIdentificationMenu: " + enableErase;
    optionsMenu
        .getMenu()
        .findItem(R.id.call_sheet_options_erase_identification)
        .setVisible(enableErase);
    updateMoreButtonVisibility();
  }

  /**
   * The item shows only when an antispam service exists and is enabled, reviews are enabled, and
   * the card has no contact URI; in every other case it is hidden whatever the argument. For
   * example, a number-only card with all services on follows enableErase, while any card with a
   * contact URI hides the item.
   */
  public void enableEraseReviewMenu(boolean enableErase) {
    ServiceBase reviewService = MultiServiceConfig.getInstance().antispamService;
    boolean visible =
        reviewService == null
                || !reviewService.isEnabled()
                || !ReviewSettings.getInstance(this).isEnabled()
                || contactUri != null
            ? false
            : enableErase;
    optionsMenu.getMenu().findItem(R.id.call_sheet_options_erase_review).setVisible(visible);
    updateMoreButtonVisibility();
  }

  void setPendingNumber(String number) {
    this.pendingNumber = number;
  }

  /**
   * When calls from other countries are already blocked globally, a dialog about that setting is
   * shown instead. Otherwise the country of the first number is looked up. Blocking asks for
   * confirmation through confirmBlock, and unblocking shows the unblock dialog whose action runs
   * updateCountryBlockedStatus.
   */
  private void toggleCountryBlock(boolean blockCountry) {
    if (UserSettingsManager.getInstance().isBlockCallsFromOtherCountries()) {
      dialog = BlockingDialogs.showBlockOtherCountriesDialog(this);
      dialog.show();
    } else {
      String country =
          PhoneRegionUtils.getRegionDisplayName(
              SimOperatorUtils.getRegionOfNumber(phoneDataList.get(0).getDisplayName()));
      if (blockCountry) {
        confirmBlock(country, false, blockCountry);
      } else {
        dialog =
            BlockingDialogs.showUnblockCountryDialog(
                this, country, () -> updateCountryBlockedStatus(blockCountry));
        dialog.show();
      }
    }
  }

  /**
   * Applies the same colour to both header texts and to every header icon button, so the header
   * stays readable over a photo or a plain background.
   */
  private void applyHeaderTextColor(int textColor) {
    int color = getColor(textColor);
    nameView.setTextColor(color);
    categoryView.setTextColor(color);

    favoriteButton.setColorFilter(color);
    bouncingButton.setColorFilter(color);
    contactButton.setColorFilter(color);
    moreButton.setColorFilter(color);
  }

  /**
   * Hiding share changes the contact button's right padding from the item icon padding to the
   * common space.
   */
  private void enableShareMenu(boolean enableShare) {
    optionsMenu.getMenu().findItem(R.id.call_sheet_options_share).setVisible(enableShare);

    // Adjust contact button padding when hiding (or showing) Share button
    Resources resources = getResources();
    int padding;
    if (enableShare) {
      padding = resources.getDimensionPixelSize(R.dimen.contact_card_item_icon_padding);
    } else {
      padding = resources.getDimensionPixelSize(R.dimen.common_space);
    }
    contactButton.setPadding(
        contactButton.getPaddingLeft(),
        contactButton.getPaddingTop(),
        padding,
        contactButton.getPaddingBottom());

    updateMoreButtonVisibility();
  }

  public void enableUnblockCountryMenu(boolean enableUnblockCountry) {
    String DEBUG = "enableUnblockCountryMenu: " + enableUnblockCountry;
    optionsMenu
        .getMenu()
        .findItem(R.id.call_sheet_options_unblock_country)
        .setVisible(enableUnblockCountry);
    updateMoreButtonVisibility();
  }

  /** Finds the {@link Activity} from the given ({@link Context}) */
  private static Activity findActivity(Context context) {
    while (context instanceof ContextWrapper) {
      if (context instanceof Activity) {
        return (Activity) context;
      }
      context = ((ContextWrapper) context).getBaseContext();
    }

    return null;
  }

  public void enableUnblockCallerMenu(boolean enableUnblockCaller) {
    String DEBUG = "enableUnblockCallerMenu: " + enableUnblockCaller;
    optionsMenu
        .getMenu()
        .findItem(R.id.call_sheet_options_unblock_caller)
        .setVisible(enableUnblockCaller);
    updateMoreButtonVisibility();
  }

  /**
   * Works on the region of the first number and does nothing when that number cannot be
   * normalized. Blocking a country also blocks the caller silently and hides both caller items.
   * Unblocking sets the caller items from the number's stored blocked state, and when the number
   * is blocked it is unblocked silently, which sets the caller items again through
   * setCallerBlocked.
   */
  private void updateCountryBlockedStatus(boolean blockCountry) {
    String DEBUG = "updateCountryBlockedStatus: " + blockCountry;
    List<String> countriesToBlock = new ArrayList<>();
    List<String> countriesToUnblock = new ArrayList<>();
    String phoneNumber = phoneDataList.get(0).getDisplayName();
    String normalizedNumber = SimOperatorUtils.normalizeNumber(phoneNumber);
    if (TextUtils.isEmpty(normalizedNumber)) return;
    if (blockCountry) {
      countriesToBlock.add(SimOperatorUtils.getRegionForMcc(normalizedNumber));
    } else {
      countriesToUnblock.add(SimOperatorUtils.getRegionForMcc(normalizedNumber));
    }
    // The store is updated before the adapter and menus, so the checks below read the new country
    // state.
    BlockingDialogs.updateCountryBlocks(this, countriesToBlock, countriesToUnblock);
    cardAdapter.setBlockCountry(blockCountry);
    enableBlockCountryMenu(!blockCountry);
    enableUnblockCountryMenu(blockCountry);
    if (blockCountry) {
      changeCallerBlockedStatus(true, false, false);
      enableBlockCallerMenu(false);
      enableUnblockCallerMenu(false);
      announceForAccessibility(getString(R.string.country_blocked_contentDescription));
    } else {
      boolean alreadyBlocked =
          BlockManager.getInstance(this)
              .isNumberBlocked(NumberInfoManager.getInstance(this).getNormalizedNumber(phoneNumber));
      enableBlockCallerMenu(!alreadyBlocked);
      enableUnblockCallerMenu(alreadyBlocked);
      if (alreadyBlocked) {
        changeCallerBlockedStatus(false, false, false);
      }
      cardAdapter.setBlockCaller(false);
      announceForAccessibility(getString(R.string.country_unblocked_contentDescription));
    }
    Analytics.getInstance()
        .trackEvent(
            getApplicationContext(),
            blockCountry
                ? CoreTag.Event.BLOCK_COUNTRY_USER_CONTACT_CARD
                : CoreTag.Event.UNBLOCK_COUNTRY_USER_CONTACT_CARD);
  }

  /**
   * The "identify" extra makes isIdentifyRequest true in the opened card.
   */
  public static boolean openContactCardToIdentify(Context context, String phoneNumber) {
    Activity activity = findActivity(context);
    if (activity != null) {
      Bundle bundle = new Bundle();
      bundle.putBoolean("identify", true);
      return openContactCardForNumberAndBundle(activity, phoneNumber, null, bundle);
    }
    return false;
  }

  /**
   * Without the contacts permission the lookup key stays the URI string set in onCreate.
   */
  private void loadLookupKey(Uri contactUri) {
    if (PermissionUtils.hasContactsPermission(this)) {
      new LookupKeyTask(this).execute(contactUri);
    }
  }

  private void enableDeleteMenu(boolean enableDelete) {
    optionsMenu.getMenu().findItem(R.id.call_sheet_options_delete).setVisible(enableDelete);
    updateMoreButtonVisibility();
  }

  /**
   * Three choices are handled by position. 0 shares a vCard when a lookup key exists and otherwise
   * shares the number as a contact, 1 shares the text from buildShareText, and 2 copies that text
   * and confirms with a toast.
   */
  private void showShareDialog(String lookupKey, final String phoneNumber) {
    List<String> titles = new ArrayList<>(2);
    titles.add(getString(R.string.contactCard_share_popup_as_vcard_choice));
    titles.add(getString(R.string.contactCard_share_popup_as_text_choice));
    titles.add(getString(R.string.contactCard_share_popup_copy_to_clipboard_choice));

    DialogBuilder builder = new DialogBuilder(this);
    builder.setTitle(R.string.contactCard_share_popup_title);
    builder.setItems(
        titles,
        (IndexClickListener) (position) -> {
          if (position == 0) {
            if (!TextUtils.isEmpty(lookupKey)) {
              ShareHelper.shareVcard(this, lookupKey);
            } else {
              ShareHelper.shareNumberAsContact(this, phoneNumber);
            }
          } else if (position == 1) {
            ShareHelper.shareText(this, buildShareText());
          } else if (position == 2) {
            copyToClipboard(buildShareText());
            Toast.makeText(this, R.string.generic_clipboard_text_copied, Toast.LENGTH_SHORT)
                .show();
          }
        });
    dialog = builder.build();
    dialog.show();
  }

  public void enableBlockCountryMenu(boolean enableBlockCountry) {
    String DEBUG = "enableBlockCountryMenu: " + enableBlockCountry;
    optionsMenu
        .getMenu()
        .findItem(R.id.call_sheet_options_block_country)
        .setVisible(enableBlockCountry);
    updateMoreButtonVisibility();
  }

  /**
   * Deletion runs in a DeleteContactTask only after the user confirms; cancelling does nothing.
   */
  private void confirmDelete(ContactInfo contactInfo) {
    DialogBuilder builder = new DialogBuilder(this);
    builder.setHeader(R.string.contactCard_deleteConfirmation_summary);
    builder.setPositiveButton(
        android.R.string.ok,
        () -> new DeleteContactTask(this).execute(contactInfo));
    builder.setNegativeButton(android.R.string.cancel, null);
    dialog = builder.build();
    dialog.show();
  }

  /**
   * An empty number is ignored. The store is changed only when a list entry with this exact number
   * has a blocked state different from shouldBlock, so a number missing from the list changes
   * nothing in the store. The adapter's spam report is updated in every non-empty case.
   */
  public void changeNumberBlockedStatus(
      final String phoneNumber, final boolean shouldBlock, BlockedHelper.BlockedCause cause) {
    if (!TextUtils.isEmpty(phoneNumber)) {
      boolean somethingToChange = false;

      // The last entry with this number decides whether its state changes
      for (PhoneData phoneData : phoneDataList) {
        if (phoneData.getDisplayName().equals(phoneNumber)) {
          somethingToChange = phoneData.isBlocked() != shouldBlock;
        }
      }

      if (somethingToChange) {
        if (shouldBlock) {
          Analytics.getInstance()
              .trackEvent(
                  getApplicationContext(),
                  CoreTag.Event.BLOCK_NUMBER_USER_CONTACT_CARD,
                  SphereBundles.newBundle());
          BlockingDialogs.blockNumber(this, phoneNumber, cause, null);
        } else {
          Analytics.getInstance()
              .trackEvent(
                  getApplicationContext(),
                  CoreTag.Event.UNBLOCK_NUMBER_USER_CONTACT_CARD,
                  SphereBundles.newBundle());
          BlockingDialogs.unblockNumber(this, phoneNumber, null);
        }
      }
      cardAdapter.updateSpamReport(phoneNumber, shouldBlock);

      // Only unknown numbers have the adapter's block caller row.
      if (unknownNumber) {
        cardAdapter.setBlockCaller(shouldBlock);
      }
    }
  }

  public void enableBlockCallerMenu(boolean enableBlockCaller) {
    String DEBUG = "enableBlockCallerMenu: " + enableBlockCaller;
    optionsMenu
        .getMenu()
        .findItem(R.id.call_sheet_options_block_caller)
        .setVisible(enableBlockCaller);
    updateMoreButtonVisibility();
  }

  /**
   * Hidden when the card has no numbers. Otherwise it shows the starred or plain icon, announces
   * the state on every call, and makes a click start a FavoriteTask that sets the opposite state.
   */
  void updateFavoriteButton(boolean starred, String lookupKey) {
    if (phoneDataList.isEmpty()) {
      favoriteButton.setVisibility(View.GONE);
    } else {
      favoriteButton.setVisibility(View.VISIBLE);
      if (starred) {
        favoriteButton.setImageResource(R.drawable.ic_fav_white_activated);
        announceForAccessibility(getString(R.string.favorite_added_contentDescription));
        favoriteButton.setContentDescription(getString(R.string.favorite_contentDescription_activated));
      } else {
        favoriteButton.setImageResource(R.drawable.ic_fav_white);
        announceForAccessibility(getString(R.string.favorite_removed_contentDescription));
        favoriteButton.setContentDescription(getString(R.string.favorite_contentDescription));
      }
      favoriteButton.setOnClickListener(
          view -> new FavoriteTask(this, this, !starred, lookupKey).execute());
    }
  }

  /**
   * Resolves the Activity behind the context and returns false when there is none.
   */
  public static boolean openContactCard(Context context, Uri contactUri) {
    Activity activity = findActivity(context);
    if (activity != null) {
      return openContactCardForUri(activity, contactUri);
    }
    return false;
  }

  /** Opens the contact card for the given number in the given sphere. */
  public static boolean openContactCardInSphere(Context context, String phoneNumber, String sphereName) {
    Activity activity = findActivity(context);
    if (activity != null) {
      return openContactCardForNumberAndBundle(activity, phoneNumber, sphereName, null);
    }
    return false;
  }

  public static boolean openContactCardForUri(Activity activity, Uri contactUri) {
    return openContactCardForContactUri(activity, contactUri, null);
  }

  /**
   * Reads the id, photo id, photo URI and display name of the contact row and hands them on to the
   * phone number query. Returns false when the query returns nothing or throws
   * IllegalArgumentException, and closes the cursor in every case.
   */
  public static boolean openContactCardForContactUri(
      Activity activity, Uri contactUri, String sphereName) {
    // This is stored before the query, so it stays set even when the query fails. onResume
    // reopens the card from this static value.
    lastContactUri = contactUri;

    Cursor contactCursor = null;
    try {
      contactCursor =
          activity
              .getContentResolver()
              .query(
                  contactUri,
                  new String[] {
                    // Projection
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.PHOTO_ID,
                    ContactsContract.Contacts.PHOTO_URI,
                    ContactsContract.Contacts.DISPLAY_NAME
                  },
                  null,
                  null,
                  null);
      // A null cursor or an empty result means the URI matched no contact.
      if (contactCursor == null || !contactCursor.moveToFirst()) {
        return false;
      }
      long contactId =
          contactCursor.getLong(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
      long contactPhotoId =
          contactCursor.getLong(contactCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
      String photoUriString = contactCursor.getString(
          contactCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
      String contactName =
          contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
      return openContactCardForContactId(
          activity,
          contactUri,
          contactId,
          UriUtils.parseUriOrNull(photoUriString),
          contactPhotoId,
          sphereName,
          contactName);
    } catch (IllegalArgumentException e) {
      String DEBUG = "Could not create a new ContactCard instance for " + contactUri;
      return false;
    } finally {
      CursorUtil.closeCursor(contactCursor);
    }
  }

  private void confirmBlock(String target, final boolean blockNumber, final boolean block) {
    if (block) {
      DialogBuilder builder = new DialogBuilder(this);
      CharSequence contentText;
      if (blockNumber) {
        contentText = getString(R.string.contactCard_block_number_confirmation_text, target);
      } else {
        contentText = getString(R.string.contactCard_block_country_confirmation_text, target);
      }
      builder.setMessage(contentText);
      builder.setCancelable(false);
      builder.setNegativeButton(R.string.btn_cancel, null);
      builder.setPositiveButton(
          R.string.contactCard_blockPopup_positiveAction,
          () -> {
            if (blockNumber) {
              setCallerBlocked(target, true, true);
            } else {
              updateCountryBlockedStatus(true);
            }
          });
      dialog = builder.build();
      dialog.show();
    } else if (blockNumber) {
      setCallerBlocked(target, false, true);
    } else {
      toggleCountryBlock(false);
    }
  }

  /** Opens the card of an external profile, or the card of the fallback number if it has none. */
  public static boolean openContactCardFromExternalProfile(
      Context context, final Uri contactUri, final String fallbackNumber) {
    String DEBUG = "create contact card for: " + contactUri;
    Activity activity = findActivity(context);

    if (activity == null) {
      return false;
    }

    new Thread(
            () -> {
              ExternalContactInfo externalContactInfo =
                  ContactCardUtils.loadContactInfo(context, contactUri);
              String displayName = externalContactInfo.getDisplayName();

              String DEBUG2 = "ExternalContactInfo: " + externalContactInfo;

              if (!externalContactInfo.isLoaded() && !TextUtils.isEmpty(fallbackNumber)) {
                // The UI work has to run on the main thread
                activity.runOnUiThread(() -> openContactCardForNumber(context, fallbackNumber));
              } else {
                Intent intent = new Intent(activity, ContactCardActivity.class);
                ArrayList<PhoneData> phoneDataArrayList = externalContactInfo.getPhoneNumbers();
                intent.putExtra(
                    "contactInfo",
                    new ContactInfo(-1L, displayName, getFirstPhoneNumber(phoneDataArrayList), null));
                intent.putParcelableArrayListExtra("contactPhones", phoneDataArrayList);
                intent.putParcelableArrayListExtra("contactEmails", externalContactInfo.getEmailAddresses());
                intent.putParcelableArrayListExtra("contactLocations", externalContactInfo.getPostalAddresses());
                intent.putParcelableArrayListExtra("contactOrganization", externalContactInfo.getOrganizations());
                // The profile's extras fill the "contactTitle" extra that onCreate reads as job
                // titles.
                intent.putParcelableArrayListExtra("contactTitle", externalContactInfo.getExtras());
                intent.putExtra("contactUri", contactUri != null ? contactUri.toString() : null);
                intent.putExtra("contactPhotoUri", externalContactInfo.getPhotoUri());
                intent.putExtra("contactPhotoId", externalContactInfo.getPhotoId());

                // One profile entry is saved per number, linking that number to this profile's
                // name and URI.
                for (final PhoneData phoneDataObject : phoneDataArrayList) {
                  ExternalProfileStore.save(
                      context,
                      new ExternalProfileInfo(
                          displayName, phoneDataObject.getDisplayName(), contactUri));
                }

                startContactCard(activity, intent);

                // Only enabled directory URIs log this open event.
                if (contactUri != null && AppHelper.isEnabledDirectoryUri(context, contactUri)) {
                  Analytics.getInstance()
                      .trackEvent(
                          context, CoreTag.Event.OPEN_CONTACT_CARD_FROM_EXTERNAL_PROFILE_ORANGE_EXCHANGE);
                }
              }
            })
        .start();
    return true;
  }

  /**
   * Queries the enterprise phone filter for the number in the default enterprise directory. The
   * number is also used as the contact name, and no sphere is passed.
   */
  @SuppressLint("NewApi")
  public static boolean openContactCardForEnterpriseNumber(
      Context context,
      String phoneNumber,
      Uri contactUri,
      long contactId,
      Uri contactPhotoUri,
      long contactPhotoId) {
    Activity activity = findActivity(context);
    if (activity != null) {
      Uri.Builder builder = Phone.ENTERPRISE_CONTENT_FILTER_URI.buildUpon();
      builder.appendPath(phoneNumber);
      builder.appendQueryParameter(
          ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(ContactsContract.Directory.ENTERPRISE_DEFAULT));
      Uri enterpriseFilterUri = builder.build();

      return openContactCardFromCursor(
          activity,
          activity
              .getContentResolver()
              .query(
                  enterpriseFilterUri,
                  new String[] {
                    Phone._ID,
                    Phone.NUMBER,
                    Phone.TYPE,
                    Phone.LABEL,
                    Phone.IS_SUPER_PRIMARY
                  },
                  null,
                  null,
                  null),
          contactUri,
          contactId,
          contactPhotoUri,
          contactPhotoId,
          null,
          /* contactName= */ phoneNumber);
    }
    return false;
  }

  /**
   * Reads every phone row of the given contact id and builds the card from them.
   */
  private static boolean openContactCardForContactId(
      Activity activity,
      Uri contactUri,
      long contactId,
      Uri defaultContactPhotoUri,
      long contactPhotoId,
      String sphereName,
      String contactName) {
    return openContactCardFromCursor(
        activity,
        activity
            .getContentResolver()
            .query(
                Phone.CONTENT_URI,
                new String[] {
                  // Projection
                  Phone._ID,
                  Phone.NUMBER,
                  Phone.TYPE,
                  Phone.LABEL,
                  Phone.IS_SUPER_PRIMARY
                },
                Phone.CONTACT_ID + " = ?",
                new String[] {String.valueOf(contactId)},
                null),
        contactUri,
        contactId,
        defaultContactPhotoUri,
        contactPhotoId,
        sphereName,
        contactName);
  }

  /**
   * Turns each phone row into a PhoneData and starts the card. A null cursor gives an empty phone
   * list, and the cursor is closed here once it has been read.
   */
  private static boolean openContactCardFromCursor(
      Activity activity,
      Cursor dataCursor,
      Uri contactUri,
      long contactId,
      Uri defaultContactPhotoUri,
      long contactPhotoId,
      String sphereName,
      String contactName) {
    ArrayList<PhoneData> phoneDataArrayList = new ArrayList<>();

    if (dataCursor != null) {
      final int phoneCount = dataCursor.getCount();
      final NumberInfoManager numberManager = NumberInfoManager.getInstance(activity);
      final BlockManager blockManager = BlockManager.getInstance(activity);
      // Each row gets its type label, normalized number, blocked state, date info for the user's
      // country and premium info.
      while (dataCursor.moveToNext()) {
        final long id =
            dataCursor.getLong(dataCursor.getColumnIndexOrThrow(ContactsContract.Data._ID));
        final int isPrimary =
            dataCursor.getInt(dataCursor.getColumnIndexOrThrow(Phone.IS_SUPER_PRIMARY));
        final String phoneNumber =
            dataCursor.getString(dataCursor.getColumnIndexOrThrow(Phone.NUMBER));
        final int phoneType =
            dataCursor.getInt(dataCursor.getColumnIndexOrThrow(Phone.TYPE));
        final String label =
            dataCursor.getString(dataCursor.getColumnIndexOrThrow(Phone.LABEL));
        final String phoneLabel =
            Phone.getTypeLabel(activity.getResources(), phoneType, label).toString();
        final MultiServiceAccount normalizedNumber = numberManager.getNormalizedNumber(phoneNumber);
        final boolean blocked = blockManager.isNumberBlocked(normalizedNumber);
        final DateInfo dateInfo =
            TimeFormatUtil.createDateInfo(normalizedNumber, numberManager.getUserCountry());
        PremiumNumberInfo premiumNumberInfo = numberManager.getPremiumNumberInfo(normalizedNumber);
        PhoneData phoneData =
            new PhoneData(
                id,
                isPrimary,
                phoneNumber,
                phoneLabel,
                normalizedNumber.getNumber(),
                phoneCount == 1,
                blocked,
                dateInfo,
                premiumNumberInfo);
        // contains relies on PhoneData equality, so rows that compare equal are added once.
        if (!phoneDataArrayList.contains(phoneData)) {
          phoneDataArrayList.add(phoneData);
        }
      }
      dataCursor.close();
    }
    // A missing name falls back to the missing-name string, so the header is never blank.
    if (TextUtils.isEmpty(contactName)) {
      contactName = activity.getString(R.string.missing_name);
    }

    Intent intent = new Intent(activity, ContactCardActivity.class);
    intent.putExtra(
        "contactInfo",
        new ContactInfo(contactId, contactName, getFirstPhoneNumber(phoneDataArrayList), null));
    intent.putParcelableArrayListExtra("contactPhones", phoneDataArrayList);
    intent.putParcelableArrayListExtra(
        "contactEmails", ContactCardLoader.getEmails(activity, contactId));
    intent.putParcelableArrayListExtra(
        "contactLocations", ContactCardLoader.getPostalAddresses(activity, contactId));
    intent.putExtra("contactUri", contactUri != null ? contactUri.toString() : null);
    intent.putExtra(
        "contactPhotoUri", defaultContactPhotoUri != null ? defaultContactPhotoUri.toString() : null);
    intent.putExtra("contactPhotoId", contactPhotoId);
    // The remaining extras for the contact id are added by the loader.
    ContactCardLoader.addContactExtras(intent, activity, contactId);

    startContactCardActivity(activity, intent, sphereName);
    return true;
  }

  /** Opens a contact card for a number that has no contact */
  private static boolean openContactCardForNumberAndBundle(
      Activity activity, String phoneNumber, String sphereName, Bundle extra) {
    Intent intent = new Intent(activity, ContactCardActivity.class);
    String cachedName = PhoneNumberFormatter.getDisplayName(activity, phoneNumber);
    String contactName =
        TextUtils.isEmpty(cachedName)
            ? CallLogLabelHelper.getDisplayName(
                    activity,
                    phoneNumber,
                    1,
                    phoneNumber,
                    BlockManager.getInstance(activity).isBlockedByAccount(null, phoneNumber))
                .toString()
            : cachedName;
    // A data id of -1 makes onCreate treat this card as an unknown number.
    intent.putExtra("contactInfo", new ContactInfo(-1L, contactName, phoneNumber, null));
    ArrayList<PhoneData> phoneDataArrayList = new ArrayList<>();
    String phoneType = ContactPhoneUtils.getGeoDescription2(activity, phoneNumber);
    final NumberInfoManager numberManager = NumberInfoManager.getInstance(activity);
    final BlockManager blockManager = BlockManager.getInstance(activity);
    MultiServiceAccount normalizedNumber = NumberInfoManager.getInstance(activity).getNormalizedNumber(phoneNumber);
    String normalizedNumberString = normalizedNumber.getNumber();
    final DateInfo dateInfo =
        TimeFormatUtil.createDateInfo(normalizedNumber, NumberInfoManager.getInstance(activity).getUserCountry());
    phoneDataArrayList.add(
        new PhoneData(
            -1L,
            0,
            phoneNumber,
            phoneType,
            normalizedNumberString,
            false,
            blockManager.isNumberBlocked(normalizedNumber),
            dateInfo,
            numberManager.getPremiumNumberInfo(normalizedNumber)));
    intent.putParcelableArrayListExtra("contactPhones", phoneDataArrayList);
    String country = ContactPhoneUtils.getCountryName(activity, phoneNumber);
    if (!TextUtils.isEmpty(country)) {
      ArrayList<LocationData> locationDataArrayList = new ArrayList<>();
      // The country is shown as a location entry with an empty label.
      locationDataArrayList.add(new LocationData(country, ""));
      intent.putParcelableArrayListExtra("contactLocations", locationDataArrayList);
    }
    if (extra != null) {
      intent.putExtras(extra);
    }
    startContactCardActivity(activity, intent, sphereName);
    return true;
  }

  private static void startContactCard(Activity activity, Intent intent) {
    startContactCardActivity(activity, intent, null);
  }

  /**
   * The sphere name is stored as pending in SphereManager before the start. Animations are turned
   * off on both the calling activity and the new intent.
   */
  private static void startContactCardActivity(
      Activity activity, Intent intent, String sphereName) {
    SphereManager.getInstance().setPendingSphere(sphereName);
    activity.overridePendingTransition(0, 0);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    activity.startActivity(intent);
  }

  /** Turns a three-part name "A B C" into the name "B A" and the key "C". */
  private void swapNameParts(final ReverseLookupResult lookupResult) {
    String name = lookupResult.name;
    if (name != null) {
      String[] parts = name.split(" ");
      if (parts.length == 3) {
        lookupResult.name = parts[1] + " " + parts[0];
        lookupResult.key = parts[2];
      }
    }
  }

  /**
   * Copies the number without separators to the clipboard and shows it in the popup. Confirming
   * dials only the service code, with the current sphere's accounts and the blocking callback.
   */
  private void showPasteNumberPopup(String phoneNumber, String code) {
    String contactNumber = PhoneNumberUtils.stripSeparators(phoneNumber);
    copyToClipboard(contactNumber);

    DialogBuilder builder = new DialogBuilder(this);
    builder.setHeader(getResources().getString(R.string.orange_money_popup_number_to_paste, contactNumber));
    builder.setMessage(
        (CharSequence)
            getResources().getString(R.string.orange_money_number_popup_number_content, contactNumber));
    builder.applyCompactStyle();
    builder.setPositiveButton(
        getString(R.string.orange_money_ok_popup_button),
        () ->
            InitiateCallUtil.placeCallFromDialer(
                this,
                code,
                false,
                SphereManager.getInstance().getCurrentSphere().getAccounts(),
                createCallCallback()));
    builder.build().show();
  }

  private PremiumNumberInfo getPremiumNumberInfo(Context context, ContactInfo contactInfo) {
    return new ContactDisplayData(context, contactInfo).getPremiumInfo();
  }

  /**
   * Splits the numbers into blocked and unblocked. Blocking acts on the unblocked ones and
   * unblocking on the blocked ones. One candidate goes through confirmBlock or straight to
   * setCallerBlocked, two or more open a checkbox dialog with every entry checked, and none does
   * nothing.
   */
  private void changeCallerBlockedStatus(
      boolean blockCaller, boolean showConfirmation, boolean announceChange) {
    String DEBUG = "changeCallerBlockedStatus: " + blockCaller;

    int title =
        blockCaller
            ? R.string.contactCard_blockNumberPopup_title
            : R.string.contactCard_unblockNumberPopup_title;

    int positiveMessage =
        blockCaller
            ? R.string.contactCard_blockPopup_positiveAction
            : R.string.contactCard_unblockPopup_positiveAction;

    List<CheckableItem> checkedNumbers = new ArrayList<>();
    List<CheckableItem> uncheckedNumbers = new ArrayList<>();

    for (PhoneData phoneData : phoneDataList) {
      if (phoneData.isBlocked()) {
        // The item label is the number and its second text is the type label; every item starts
        // checked.
        checkedNumbers.add(
            new CheckableItem(phoneData.getDisplayName(), phoneData.getPhoneNumber(), true));
        continue;
      }
      uncheckedNumbers.add(
          new CheckableItem(phoneData.getDisplayName(), phoneData.getPhoneNumber(), true));
    }
    List<CheckableItem> toggleSet;
    if (blockCaller) {
      toggleSet = uncheckedNumbers;
    } else {
      toggleSet = checkedNumbers;
    }
    if (toggleSet.size() == 1) {
      String phoneNumber = toggleSet.get(0).label;
      if (showConfirmation) {
        confirmBlock(phoneNumber, true, blockCaller);
      } else {
        setCallerBlocked(phoneNumber, blockCaller, false);
      }
    } else if (toggleSet.size() > 1) {
      DialogBuilder builder = new DialogBuilder(this);
      builder.setTitle(title);
      builder.setItems(
          toggleSet,
          (CheckboxListener) (checkedItems) -> {
            int checkedCount = 0;
            for (Object element : checkedItems) {
              CheckableItem item = (CheckableItem) element;
              if (item.checked) {
                checkedCount++;
                changeNumberBlockedStatus(item.label, blockCaller, BlockedHelper.BlockedCause.MANUAL);
              }
            }
            if (announceChange && checkedCount > 0) {
              announceForAccessibility(
                  getString(
                      blockCaller
                          ? R.string.selected_numbers_blocked_contentDescription
                          : R.string.selected_numbers_unblocked_contentDescription));
            }

            // The totals are worked out from the counts taken before the dialog, not read back
            // from the store. With three numbers of which one is blocked, blocking two checked
            // items gives blocked 1 + 2 = 3 and unblocked 2 - 2 = 0, so only the unblock item
            // stays visible.
            int totalBlocked;
            int totalUnblocked;
            if (blockCaller) {
              totalBlocked = checkedNumbers.size() + checkedCount;
              totalUnblocked = uncheckedNumbers.size() - checkedCount;
            } else {
              totalBlocked = checkedNumbers.size() - checkedCount;
              totalUnblocked = uncheckedNumbers.size() + checkedCount;
            }
            enableBlockCallerMenu(totalUnblocked > 0);
            enableUnblockCallerMenu(totalBlocked > 0);
          });
      builder.setPositiveButton(positiveMessage, null);
      builder.setNegativeButton(R.string.btn_cancel, null);
      builder.build().show();
    }
  }

  /**
   * The first entry's display name, which for card numbers is the number itself; null for an empty
   * list.
   */
  private static String getFirstPhoneNumber(List<PhoneData> phoneDataArrayList) {
    return (!phoneDataArrayList.isEmpty()) ? phoneDataArrayList.get(0).getDisplayName() : null;
  }

  /**
   * Changes one number, then shows the opposite menu item and announces the change when asked to.
   */
  private void setCallerBlocked(String phoneNumber, boolean blocked, boolean announceChange) {
    changeNumberBlockedStatus(phoneNumber, blocked, BlockedHelper.BlockedCause.MANUAL);

    enableBlockCallerMenu(!blocked);
    enableUnblockCallerMenu(blocked);

    if (announceChange) {
      announceForAccessibility(
          blocked
              ? getString(R.string.caller_blocked_contentDescription, phoneNumber)
              : getString(R.string.caller_unblocked_contentDescription, phoneNumber));
    }
  }

  /**
   * The broadcast is limited to this app's own package by setPackage.
   */
  void sendCallStartedBroadcast(Context context) {
    Intent broadcastIntent =
        new Intent("com.orange.labs.dialler.ACTION_CALL_STARTED_FROM_CONTACT_CARD");
    broadcastIntent.setPackage(context.getPackageName());
    context.sendBroadcast(broadcastIntent);
  }
}
