/*
 * Builds the rows of the contact card list. The constructor checks each phone item for premium,
 * M2M eCall, reverse-directory and caller-id status and records the results on a
 * ShowSpamInContactCardConfig. It then passes every section list to the ContactCardAdapter2 model
 * and starts a LoadCallDataTask. The list reads count, item, id and type code from that model, and
 * getView inflates or reuses a row for each type code and binds it with the matching click
 * listener. Click listeners read the row's string from the contact_card_tag_key tag and pass it to
 * the callback set through a setter; while that callback is null the click does nothing. Mutators
 * such as setBlockCaller, updateSpamReport and markRefreshing change the model and then call
 * notifyDataSetChanged so the list is rebuilt.
 */
package com.orange.phone.contact.contactcard;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.companion.CompanionPlugin;
import com.orange.labs.dialler.R;
import com.orange.phone.blocking.BlockResultListener;
import com.orange.phone.contact.external.ExternalProviderData;
import com.orange.phone.contact.external.ExternalProviderRegistry;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.ussd.ServiceCode;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.premiumnumber.PremiumNumberInformationView;
import com.orange.phone.premiumnumber.PremiumNumberUtils;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryUtils;
import com.orange.phone.spam.ShowSpamInContactCardConfig;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.spam.widget.CallSpamDetailView;
import com.orange.phone.spam.widget.CallSpamReportView;
import com.orange.phone.spam.widget.CallSpamResultView;
import com.orange.phone.spam.widget.ReportSelectionListener;
import com.orange.phone.util.NumberInfoUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ContactCardAdapter extends BaseAdapter {
  /**
   * Holds the ordered rows plus the expanded and spam state. Every adapter query is answered from
   * it, so any change to it must be followed by notifyDataSetChanged.
   */
  final ContactCardAdapter2 itemModel = new ContactCardAdapter2();
  final ContactCardActivity activity;
  /**
   * Phone items given to the constructor. They are scanned there, handed to LoadCallDataTask, and
   * their count decides whether a number can be flagged as a duplicate.
   */
  List items;
  String lastNumber;
  /**
   * Compared with each phone row's display name in isDuplicateNumber. It is package-visible and
   * not assigned in this class, so no row matches until another caller sets it.
   */
  String selectedNumber;
  /**
   * Set by markRefreshing and not cleared in this class. While it is true, the spam report row is
   * inflated anew on every getView instead of reusing convertView.
   */
  boolean refreshing;
  private final String displayName;
  /**
   * True only when more than one phone item was given; passed to each call history row's bind.
   */
  private boolean hasMultipleItems;
  final boolean editable;
  /**
   * Package-visible and only dismissed here; while it is null, dismissPremiumDialog does nothing.
   */
  Dialog2 premiumDialog;

  /**
   * Posts the toggle on the clicked view with a 400 ms delay, then notifies so the list is rebuilt
   * from the new expanded state.
   */
  private final View.OnClickListener collapseClickListener = view -> {
      view.postDelayed(() -> {
        itemModel.toggleExpanded();
        notifyDataSetChanged();
      }, 400);
    };

  /**
   * Bound to phone rows. The primary image and the row itself report the tagged number as the new
   * primary, and the secondary image reports it as secondary. The number is the phone's display
   * name, which getView stores in the contact_card_tag_key tag.
   */
  private final View.OnClickListener contactClickListener = view -> {
      if (this.actionListener!=null) {
        switch (view.getId()) {
            case R.id.contactCardPrimaryImage: {
                String number = (String) view.getTag(R.id.contact_card_tag_key);
                this.actionListener.onPrimaryChanged(number);
                break;
            }

            case R.id.contactCardSecondaryImage: {
                String number = (String) view.getTag(R.id.contact_card_tag_key);
                this.actionListener.onSecondaryChanged(number);
                break;
            }

            case R.id.layout: {
                String number = (String) view.getTag(R.id.contact_card_tag_key);
                this.actionListener.onPrimaryChanged(number);
            }
        }
      }
    };

  /**
   * External provider rows carry two tags, a key and an ArrayList of provider authorities; both
   * are passed on exactly as read.
   */
  private final View.OnClickListener providerClickListener = view -> {
      if (this.spamListener != null) {
        String key = (String) view.getTag(R.id.contact_card_tag_key);
        ArrayList providerAuthorities = (ArrayList) view.getTag(R.id.contact_card_tag_provider);
        this.spamListener.onProviderClicked(key, providerAuthorities);
      }
    };

    /**
     * Bound to email rows. Only the primary image and the row forward the tagged string; any other
     * view id falls through the switch and is ignored.
     */
    private final View.OnClickListener secondaryClickListener = view -> {
        if (this.sectionListener!=null) {
            switch (view.getId()) {
                case R.id.contactCardPrimaryImage:
                case R.id.layout: {
                    String data = (String) view.getTag(R.id.contact_card_tag_key);
                    this.sectionListener.onTextResult(data);
                    break;
                }
            }
        }
    };

    private final View.OnClickListener companionClickListener = new CompanionAppClickListener(this);

    /**
     * Bound to website rows; forwards the tagged string to selectListener for the primary image or
     * the row.
     */
    private final View.OnClickListener siteClickListener = view -> {
        if (this.selectListener!=null) {
            switch (view.getId()) {
                case R.id.contactCardPrimaryImage:
                case R.id.layout: {
                    String data = (String) view.getTag(R.id.contact_card_tag_key);
                    this.selectListener.onContactSelected(data);
                    break;
                }
            }
        }
    };

    /**
     * Bound to address rows; forwards the tagged string to blockListener for the primary image or
     * the row.
     */
    private final View.OnClickListener locationClickListener = view -> {
        if (this.blockListener!=null) {
            switch (view.getId()) {
                case R.id.contactCardPrimaryImage:
                case R.id.layout: {
                    String data = (String) view.getTag(R.id.contact_card_tag_key);
                    this.blockListener.onAddressClicked(data);
                    break;
                }
            }
        }
    };

  /**
   * Bound to block caller rows. Unlike most rows, the primary info view also triggers the
   * callback.
   */
  private final View.OnClickListener blockCallerClickListener = view -> {
          if (this.phoneListener != null) {
              switch (view.getId()) {
                  case R.id.contactCardPrimaryImage:
                  case R.id.contactCardPrimaryInfo:
                  case R.id.layout: {
                      String data = (String) view.getTag(R.id.contact_card_tag_key);
                      this.phoneListener.onNumberChanged(data);
                      break;
                  }
              }
          }
  };

  /**
   * Bound to block country rows; the same three view ids as the block caller listener reach
   * emailListener.
   */
  private final View.OnClickListener blockCountryClickListener = view -> {
          if (this.emailListener != null) {
              switch (view.getId()) {
                  case R.id.contactCardPrimaryImage:
                  case R.id.contactCardPrimaryInfo:
                  case R.id.layout: {
                      String data = (String) view.getTag(R.id.contact_card_tag_key);
                      this.emailListener.onNameChanged(data);
                      break;
                  }
              }
          }
  };

    /**
     * Bound to the call price check row; forwards the tagged string to websiteListener.
     */
    private final View.OnClickListener priceClickListener = view -> {
      if (this.websiteListener!=null) {
        switch (view.getId()) {
            case R.id.contactCardPrimaryImage:
            case R.id.layout: {
                String data = (String) view.getTag(R.id.contact_card_tag_key);
                this.websiteListener.onLookupKeyChanged(data);
                break;
            }
        }
      }
    };

  /**
   * Used by phone, email, address and website rows. A phone id tag is set only on phone rows; when
   * it is present, the menu gets that id and whether the model calls it the default phone. Without
   * it the menu gets false and -1. The phone-number flag is true exactly when the marker tag
   * exists.
   */
  private final View.OnLongClickListener itemLongClickListener = view -> {
    if (this.longClickListener != null) {
      String number = (String) view.getTag(R.id.contact_card_tag_key);
      Long phoneId = (Long) view.getTag(R.id.contact_card_popup_phoneId_tag_key);
      Object isPhoneNumber = view.getTag(R.id.contact_card_is_phonenumber_key);
      if (phoneId != null) {
        this.longClickListener
            .showNumberMenu(
                number,
                itemModel.isDefaultPhone(phoneId),
                phoneId,
                view.findViewById(R.id.contactCardListItemCentralArea),
                itemModel,
                isPhoneNumber != null);
      } else {
        this.longClickListener.showNumberMenu(number, false, -1L,
                view.findViewById(R.id.contactCardListItemCentralArea),
            itemModel, isPhoneNumber != null);
      }
      // Returning true consumes the long press, which happens only when a menu listener is set.
      return true;
    }
    return false;
  };

  /**
   * items must be non-null and hold only PhoneData, because the loop below casts every element
   * without checking.
   */
  ContactCardAdapter(
      final ContactCardActivity activity,
      final List items,
      final String displayName,
      final List phoneNumbers,
      final List emails,
      final List notes,
      final List dates,
      final List webSites,
      final List callData,
      final boolean editable,
      final List organizationData,
      final List jobTitleData,
      final List groupData,
      final BlockCallerData blockCallerData,
      final BlockCountryData blockCountryData,
      final CheckCallPriceData checkPriceData) {
    this.activity = activity;
    this.items = items;
    // Created before the loop because the loop writes the premium, M2M, reverse and caller-id
    // flags into it.
    this.spamHelper = new ShowSpamInContactCardConfig(activity, activity.isIdentifyRequest());
    boolean isPremiumNumberEnabled = PremiumNumberUtils.isPremiumEnabled();
    boolean isReverseDirectoryEnabled = ReverseDirectoryUtils.isReverseDirectoryEnabled();
    for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
      PhoneData number = (PhoneData) iterator.next();
      PremiumNumberInfo premiumNumberInfo = null;
      // Premium lookups only run when the feature is enabled; otherwise premiumNumberInfo stays
      // null for the caller-id check below.
      if (isPremiumNumberEnabled) {
        premiumNumberInfo = number.getPremiumInfo();
        if (premiumNumberInfo != null) {
          if (premiumNumberInfo.isPremium) {
            spamHelper.setPremiumNumber(true);
          }
          if (premiumNumberInfo.isEcallM2m()) {
            spamHelper.setM2MECallNumber(true);
          }
        }
      }

      ReverseDirectoryInfo reverseDirectoryInfo = null;
      if (isReverseDirectoryEnabled) {
        NumberInfoManager manager = NumberInfoManager.getInstance(this.activity);
        MultiServiceAccount normalizedNumber = manager.getNormalizedNumber(number.getDisplayName());
        reverseDirectoryInfo = manager.getReverseDirectoryInfo(normalizedNumber);
        // Called once per item with whether that item's normalized display name had
        // reverse-directory info.
        spamHelper.setReverse(reverseDirectoryInfo != null);
      }

      // The caller-id flag is only ever set to true here. One identified item is enough, and no
      // later item clears it.
      if (NumberInfoUtils.isIdentifiedNumber(reverseDirectoryInfo, premiumNumberInfo)) {
        spamHelper.setHasCallerId(true);
      }
    }

    // For example, two phone items make this true and one item makes it false; call history rows
    // receive the value.
    hasMultipleItems = items != null && items.size() > 1;
    this.displayName = displayName;
    itemModel.setData(
        items,
        phoneNumbers,
        emails,
        notes,
        dates,
        webSites,
        callData,
        organizationData,
        jobTitleData,
        groupData,
        blockCallerData,
        blockCountryData,
        checkPriceData);
    // Whether extra entries are shown follows ServiceCode.isSupported for this activity.
    itemModel.setShowExtra(ServiceCode.isSupported(activity));
    this.editable = editable;
    // The spam config is told that the card is a contact exactly when the card is editable.
    this.spamHelper.setContact(editable);
    // Started last, once the model and spamHelper are filled, because the task is built with this
    // adapter.
    loadSpamInfoAsync();
  }

  @Override
  public int getCount() {
    return itemModel.getCount();
  }

  @Override
  public Object getItem(int i) {
    return itemModel.getItem(i);
  }

  @Override
  public long getItemId(int i) {
    return itemModel.getItemId(i);
  }

  /**
   * Type codes come from the model. They must stay within 0 to 21 to agree with getViewTypeCount,
   * and getView and isEnabled switch on the same codes.
   */
  @Override
  public int getItemViewType(int position) {
    return itemModel.getItemType(position);
  }

  /**
   * Each branch reuses convertView when it is non-null. This depends on the list recycling views
   * only within the same type code, so the holder cast from view.getTag matches the layout.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup viewGroup) {
    View view = convertView;
    switch (getItemViewType(position)) {
      case 0: { // phone number
          if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.od_contact_card_list_item, viewGroup, false);
            ContactCardViewHolder viewHolder = new ContactCardViewHolder(view);
            view.setTag(viewHolder);
          }
          ContactCardViewHolder data = (ContactCardViewHolder) view.getTag();
          PhoneData phone = (PhoneData) getItem(position);
          // These three tags are what the click and long-click listeners read back. The contact id
          // marks a phone row, the display name is the number passed on, and the boolean marks a
          // phone number.
          data.rootLayout.setTag(R.id.contact_card_popup_phoneId_tag_key, phone.getContactId());
          data.rootLayout.setTag(R.id.contact_card_tag_key, phone.getDisplayName());
          data.rootLayout.setTag(R.id.contact_card_is_phonenumber_key, true);
          // The badge tag is true only when this number equals selectedNumber and there are
          // several items.
          data.recentBadge.setTag(
              R.id.contact_card_should_display_recent_badge, isDuplicateNumber(phone));
          phone.bind(
              data,
              activity.getSphereInfo(),
              contactClickListener,itemLongClickListener);
          break;
      }
      case 11: { // note
          if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.od_contact_card_list_item, viewGroup, false);
            ContactInfoViewHolder viewHolder = new ContactInfoViewHolder(view);
            view.setTag(viewHolder);
          }
          ContactInfoViewHolder data = (ContactInfoViewHolder) view.getTag();
          NoteData note = (NoteData) getItem(position);
          note.bind(data);
          break;
      }
      case 20: { // call price check
          if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.od_contact_card_list_item, viewGroup, false);
            ContactInfoViewHolder viewHolder = new ContactInfoViewHolder(view);
            view.setTag(viewHolder);
          }
          ContactInfoViewHolder data = (ContactInfoViewHolder) view.getTag();
          CheckCallPriceData price = (CheckCallPriceData) getItem(position);
          // A null long-click listener is passed, so price rows have no number menu.
          price.bind(data, priceClickListener, null);
          break;
      }
      case 12: { // date
          if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.od_contact_card_list_item, viewGroup, false);
            ContactInfoViewHolder viewHolder = new ContactInfoViewHolder(view);
            view.setTag(viewHolder);
          }
          ContactInfoViewHolder data = (ContactInfoViewHolder) view.getTag();
          DateData date = (DateData) getItem(position);
          date.bind(data);
          break;
      }
      case 1: { // email
          if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.od_contact_card_list_item, viewGroup, false);
            ContactInfoViewHolder viewHolder = new ContactInfoViewHolder(view);
            view.setTag(viewHolder);
          }
          ContactInfoViewHolder data = (ContactInfoViewHolder) view.getTag();
          EmailData email = (EmailData) getItem(position);
          email.bind(data, secondaryClickListener,itemLongClickListener);
          break;
      }
      case 2: { // address
          if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.od_contact_card_list_item, viewGroup, false);
            ContactInfoViewHolder viewHolder = new ContactInfoViewHolder(view);
            view.setTag(viewHolder);
          }
          ContactInfoViewHolder data = (ContactInfoViewHolder) view.getTag();
          LocationData address = (LocationData) getItem(position);
          address.bind(data, locationClickListener,itemLongClickListener);
          break;
      }
      case 4: { // call history
          if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.od_contact_card_list_history_item, viewGroup, false);
            CallHistoryViewHolder viewHolder = new CallHistoryViewHolder(view);
            view.setTag(viewHolder);
          }
          CallHistoryViewHolder data = (CallHistoryViewHolder) view.getTag();
          CallData call = (CallData) getItem(position);
          // Passing hasMultipleItems lets the history row know whether the contact has more than
          // one number.
          call.bind(data, hasMultipleItems);
          break;
      }
      case 5: { // history separator
          // The separator has no holder and no data, so a recycled view is returned unchanged.
          if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.od_contact_card_list_history_separator, viewGroup, false);
          }
          break;
      }
      case 10: { // website
          if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.od_contact_card_list_item, viewGroup, false);
            ContactInfoViewHolder viewHolder = new ContactInfoViewHolder(view);
            view.setTag(viewHolder);
          }
          ContactInfoViewHolder data = (ContactInfoViewHolder) view.getTag();
          WebSiteData site = (WebSiteData) getItem(position);
          site.bind(data, siteClickListener,itemLongClickListener);
          break;
      }
      case 3: { // collapsor
            if (view == null) {
              view = LayoutInflater.from(activity).inflate(
                      R.layout.od_contact_card_list_info_collapsor, viewGroup, false);
              CollapsorViewHolder viewHolder = new CollapsorViewHolder(view);
              view.setTag(viewHolder);
            }
            CollapsorViewHolder data = (CollapsorViewHolder) view.getTag();
            // The collapsor shows the model's current expanded state, and its click listener
            // toggles that state after the delay.
            CollapsorBinder.setCollapsed(data, itemModel.isExpanded());
            view.setOnClickListener(collapseClickListener);
        break;
      }
      case 6: { // spam result
          if (view == null) {
            view = LayoutInflater.from(activity).inflate(
              R.layout.call_spam_result_contactcard, viewGroup, false);
          }
          SpamStatus status = (SpamStatus) getItem(position);
          // The inflated layout's root is itself a CallSpamResultView, so the row view is cast
          // directly.
          CallSpamResultView resultView = (CallSpamResultView) view;
          resultView.bindSpamInfo(status);
          view.setVisibility(View.VISIBLE);
        break;
      }
      case 21: { // spam details
          if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.od_contact_card_spam_details_item, viewGroup, false);
          }
          CallSpamDetailView detailView = view.findViewById(R.id.call_spam_detail_main);
          // The return value of updateSpamInfo is used directly as the visibility of the detail
          // view.
          detailView.setVisibility(detailView.updateSpamInfo(spamHelper.getSpamStatus()));
        break;
      }
      case 7: { // spam report
          // During a refresh a fresh report view is inflated even when one could be reused.
          if (view == null || refreshing) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.od_contact_card_spam_report_item, viewGroup, false);
          }
          CallSpamReportView reportView = view.findViewById(R.id.call_spam_report_main);
          reportView.setReportListener(spamReportListener);
        break;
      }
      case 8: { // premium number
          // The layout, the price label and the background colour are chosen only when inflating.
          // For a reused view only bind runs. Satellite is checked first, then extra cost, then
          // the France flag, and any other case gets the cbg_05 tariff background.
          final PremiumNumberInfo premiumNumberInfo = (PremiumNumberInfo) getItem(position);
          if (view == null) {
            if (premiumNumberInfo.isSatellite()) {
              view = LayoutInflater.from(activity).inflate(
                R.layout.od_premium_satellite_number_information_layout, viewGroup, false);
            } else if (premiumNumberInfo.isExtraCost()) {
              view = LayoutInflater.from(activity).inflate(
                R.layout.od_premium_satellite_number_information_layout, viewGroup, false);
              TextView priceView = view.findViewById(R.id.premium_price);
              priceView.setText(PremiumNumberUtils.getTypeLabelRes(premiumNumberInfo));
            } else if (premiumNumberInfo.isForFrance) {
              view = LayoutInflater.from(activity).inflate(
                R.layout.od_sva_or_premium_number_information_layout, viewGroup, false);
            } else {
              view = LayoutInflater.from(activity).inflate(
                R.layout.od_sva_or_premium_number_information_layout, viewGroup, false);

              view.findViewById(R.id.tariff_background).setBackgroundColor(activity.getColor(R.color.cbg_05));
            }
          }
          PremiumNumberInformationView resultView = (PremiumNumberInformationView) view;
          resultView.bind(premiumNumberInfo);
          view.setVisibility(View.VISIBLE);
        break;
      }
     case 9: { // external provider
          if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.od_contact_card_list_item, viewGroup, false);
            com.orange.phone.contact.external.ContactCardViewHolder viewHolder =
                new com.orange.phone.contact.external.ContactCardViewHolder(view);
            view.setTag(viewHolder);
          }
          com.orange.phone.contact.external.ContactCardViewHolder data =
              (com.orange.phone.contact.external.ContactCardViewHolder) view.getTag();
          ExternalProviderData email = (ExternalProviderData) getItem(position);
          final String corpMimeType = email.getMimeType();
          final ExternalProviderRegistry providerRegistry = ExternalProviderRegistry.getInstance();
          // Bound only when the registry supports the row's MIME type; otherwise the row is
          // returned unbound.
          if (providerRegistry.isSupported(corpMimeType)) {
            email.bindView(data, providerClickListener);
          }
          break;
        }
      case 13: { // companion app
          if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.od_contact_card_list_item, viewGroup, false);
            PrimaryInfoViewHolder viewHolder = new PrimaryInfoViewHolder(view);
            view.setTag(viewHolder);
          }
          PrimaryInfoViewHolder data = (PrimaryInfoViewHolder) view.getTag();
          CompanionAppData companionAdLauncher = (CompanionAppData) getItem(position);
          companionAdLauncher.bind(data, companionClickListener);
          break;
      }
      case 14: { // organization
          if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.od_contact_card_list_item, viewGroup, false);
            ContactInfoViewHolder viewHolder = new ContactInfoViewHolder(view);
            view.setTag(viewHolder);
          }
          ContactInfoViewHolder data = (ContactInfoViewHolder) view.getTag();
          OrganizationData organizationData = (OrganizationData) getItem(position);
          organizationData.bind(data);
          break;
      }
      case 15: { // job title
          if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.od_contact_card_list_item, viewGroup, false);
            ContactInfoViewHolder viewHolder = new ContactInfoViewHolder(view);
            view.setTag(viewHolder);
          }
          ContactInfoViewHolder data = (ContactInfoViewHolder) view.getTag();
          JobTitleData jobTitleData = (JobTitleData) getItem(position);
          jobTitleData.bind(data);
          break;
      }
      case 16: { // group
          if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.od_contact_card_list_item, viewGroup, false);
            ContactInfoViewHolder viewHolder = new ContactInfoViewHolder(view);
            view.setTag(viewHolder);
          }
          ContactInfoViewHolder data = (ContactInfoViewHolder) view.getTag();
          GroupData groupData = (GroupData) getItem(position);
          groupData.bind(data);
          break;
      }
      case 17: { // send money
          if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.od_contact_card_list_item, viewGroup, false);
            OrangeMoneyHolder viewHolder = new OrangeMoneyHolder(view);
            view.setTag(viewHolder);
          }
          OrangeMoneyHolder data = (OrangeMoneyHolder) view.getTag();
          // No model item is read for this type; it binds with the listener from setClickListener
          // and the display name.
          data.bindSendMoney(activity, clickListener, displayName);
        break;
      }
      case 18: { // block caller
          if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.od_contact_card_list_item, viewGroup, false);
            ContactInfoViewHolder viewHolder = new ContactInfoViewHolder(view);
            view.setTag(viewHolder);
          }
          ContactInfoViewHolder data = (ContactInfoViewHolder) view.getTag();
          BlockCallerData blockCallerData = (BlockCallerData) getItem(position);
          blockCallerData.bind(data, blockCallerClickListener);
          break;
      }
      case 19: { // block country
          if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.od_contact_card_list_item, viewGroup, false);
            ContactInfoViewHolder viewHolder = new ContactInfoViewHolder(view);
            view.setTag(viewHolder);
          }
          ContactInfoViewHolder data = (ContactInfoViewHolder) view.getTag();
          BlockCountryData blockCountryData = (BlockCountryData) getItem(position);
          blockCountryData.bind(data, blockCountryClickListener);
          break;
      }
      // Any other type code returns convertView untouched.
      default: {
        break;
      }
    }
    return view;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    // Call history, separator, spam result, premium, external provider, companion, send money and
    // price rows report disabled. This only affects the list's own item handling; listeners set on
    // row views in getView are attached separately.
    switch (getItemViewType(position)) {
      case 0: // phone number
      case 1: // email
      case 2: // address
      case 3: // collapsor
      case 7: // spam report
      case 10: // website
      case 11: // note
      case 14: // organization
      case 15: // job title
      case 16: // group
      case 12: // date
      case 18: // block caller
      case 19: // block country
      case 21: // spam details
          return true;
      default:
        return false;
    }
  }

  @Override
  public int getViewTypeCount() {
    // 22 covers the codes 0 to 21 used by getView.
    return 22;
  }

  /**
   * Both listeners are built at field initialization with this adapter; infoListener is
   * package-visible for other classes in the package.
   */
  private final ReportSelectionListener spamReportListener =
      new SpamReportListener(this);
  final BlockResultListener infoListener =
      new BlockedCauseListener(this);

  /**
   * CompanionPlugin.getPlugins runs first; then the phone items are passed to LoadCallDataTask as
   * its single argument.
   */
  void loadSpamInfoAsync() {
    CompanionPlugin.getPlugins(activity);
    new LoadCallDataTask(this).execute(new List[]{items});
  }

  /**
   * The flag is set and the spam info cleared before notifying, so the rebuild sees the cleared
   * model and inflates the spam report row anew.
   */
  void markRefreshing() {
    refreshing = true;
    itemModel.clearSpamInfo();
    notifyDataSetChanged();
  }

  public void dismissPremiumDialog() {
    if (premiumDialog != null) {
      premiumDialog.dismiss();
    }
  }

  /**
   * Assigned once in the constructor; read by the spam details row in getView.
   */
  ShowSpamInContactCardConfig spamHelper;

  /**
   * For example, with two items, selectedNumber "X" and a phone named "X", this returns true. It
   * returns false with a single item, an empty name, or a null phone.
   */
  private boolean isDuplicateNumber(PhoneData number) {
    if (number == null) {
      return false;
    }

    return !TextUtils.isEmpty(number.getDisplayName())
        && number.getDisplayName().equals(selectedNumber)
        && items.size() > 1;
  }

  /**
   * Each callback is null until its setter runs, and the matching click listener does nothing
   * while it is null.
   */
  private ContactChangeListener actionListener;
  private TextResultListener sectionListener;
  private ContactSelectListener selectListener;
  private NumberMenuListener longClickListener;
  private View.OnClickListener clickListener;
  private NumberChangeListener phoneListener;
  private NameChangeListener emailListener;
  private LookupKeyListener websiteListener;
  private ExternalChooserListener spamListener;
  private IntentActionListener blockListener;

  void setActionListener(ContactChangeListener listener) {
    this.actionListener = listener;
  }

  void setSectionListener(TextResultListener listener) {
    this.sectionListener = listener;
  }

  void setSelectListener(ContactSelectListener listener) {
    this.selectListener = listener;
  }

  void setSpamListener(ExternalChooserListener listener) {
    spamListener = listener;
  }

  void setBlockListener(IntentActionListener listener) {
    blockListener = listener;
  }

  void setLongClickListener(NumberMenuListener listener) {
    longClickListener = listener;
  }

  void setClickListener(View.OnClickListener listener) {
    this.clickListener = listener;
  }

  void setPhoneListener(NumberChangeListener listener) {
    this.phoneListener = listener;
  }

  void setEmailListener(NameChangeListener listener) {
    this.emailListener = listener;
  }

  void setWebsiteListener(LookupKeyListener listener) {
    this.websiteListener = listener;
  }

  /**
   * Marks the number as checked or unchecked in the model and rebuilds the list.
   */
  void updateSpamReport(String number, boolean checked) {
    itemModel.setPhoneChecked(number, checked);
    notifyDataSetChanged();
  }

  /**
   * Passing true sets a null block caller row in the model. Passing false sets a new row labelled
   * with contactCard_block_caller_menuOptions.
   */
  void setBlockCaller(boolean block) {
    if (block) {
      itemModel.setBlockCaller(
              (BlockCallerData) null);
    } else {
      BlockCallerData blockCallerData =
              new BlockCallerData(activity.getString(R.string.contactCard_block_caller_menuOptions));
      itemModel.setBlockCaller(blockCallerData);
    }
    notifyDataSetChanged();
  }

  /**
   * Works like setBlockCaller for the country row, using the contactCard_block_country_menuOptions
   * label.
   */
  void setBlockCountry(boolean block) {
    if (block) {
      itemModel.setBlockCountry(
              (BlockCountryData) null);
    } else {
      BlockCountryData blockCountryData =
              new BlockCountryData(activity.getString(R.string.contactCard_block_country_menuOptions));
      itemModel.setBlockCountry(blockCountryData);
    }
    notifyDataSetChanged();
  }
}
