/*
 * Rebuilds the calling spheres in the shared SphereManager store from the device's call-capable
 * phone accounts, either as one default sphere holding every account or as one sphere per SIM. A
 * static registered flag plus the READ_PHONE_STATE check make registerIfPermitted a one-time
 * setup, while refreshSpheres resets avatar setup, re-registers unconditionally and refreshes
 * suggested-call notifications. Popup menu items use each account's hashCode as item id, and
 * callSphereByHash and callAccountByHash map a selected id back to its account before placing the
 * call through InitiateCallUtil.
 */
package com.orange.phone.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.orange.labs.dialler.R;
import com.orange.phone.account.AccountDisplay;
import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.settings.dualsim.DualSimManager;
import com.orange.phone.avatar.SphereSetup;
import com.orange.phone.sphere.SphereStore;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.sphere.provider.SphereSettings;
import com.orange.phone.suggestedcalls.SuggestedCallNotifier;
import com.orange.phone.themes.ThemeUtils;
import com.orange.phone.themes.activity.DefaultTheme;
import com.orange.phone.themes.activity.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Register the known calling spheres in SphereManager
 */
public class SphereRegistrar {

  /**
   * Set true only after spheres were registered and reset to false when no call-capable account
   * exists, so a later registerIfPermitted tries again.
   */
  private static boolean registered = false;

  /**
   * True when at least one account is a SIM subscription; an empty list gives false.
   */
  private static boolean anyHasCallCapability(Context context, List<PhoneAccountHandle> accounts) {
    for (PhoneAccountHandle account : accounts) {
      if (hasCallCapability(context, account)) {
        return true;
      }
    }
    return false;
  }

  /**
   * An account counts only when its PhoneAccount resolves and reports CAPABILITY_SIM_SUBSCRIPTION.
   */
  private static boolean hasCallCapability(Context context, PhoneAccountHandle account) {
    PhoneAccount phoneAccount = CallLogUtils.getPhoneAccount(context,account);
    return phoneAccount != null && phoneAccount.hasCapabilities(PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION);
  }

  /**
   * A single "default" sphere groups all accounts with both SIM switch icons; the mobile badge
   * icon is set only when an "alias" sphere exists, otherwise 0.
   */
  private static void registerDefaultSphere(Context context,
                                            List<PhoneAccountHandle> phoneAccounts,
                                            SphereStore sphereStore) {
    List<Integer> icons = new ArrayList<>();
    icons.add(R.drawable.ic_switch_sim1);
    icons.add(R.drawable.ic_switch_sim2);
    // The sphere's stored index doubles as the theme position used to pick its color.
    int position = sphereStore.findIndex("default");
    int color = getThemedColor(context, position, R.color.cbrand_02);
    sphereStore.addSphere(
        "default", phoneAccounts, icons, position,
        color,
        sphereStore.hasSphere("alias")
            ? R.drawable.ic_switch_mobile : 0,
        sphereStore.lookupName("default"),
        anyHasCallCapability(context, phoneAccounts));
  }

  private static void registerDualSimSpheres(Context context,
                                             List<PhoneAccountHandle> phoneAccounts,
                                             SphereStore sphereStore) {
    // With one account, SIM 1 is registered under "default" and named from the store; with two or
    // more, "sim_1" and "sim_2" are built from the first two accounts and named by DualSimManager,
    // and any further accounts get no sphere.
    boolean dualSim = phoneAccounts.size() > 1;
    // Requires a non-empty list; registerSpheres returns before calling here when no account
    // exists.
    PhoneAccountHandle sim1 = phoneAccounts.get(0);
    String name = dualSim
        ? "sim_1"
        : "default";

    String msg = "Register sphere for SIM_1 : " + sim1;

    List<Integer> iconsSim1 = new ArrayList<>();
    List<PhoneAccountHandle> accountsSim1 = new ArrayList<>();
    accountsSim1.add(sim1);
    // Dual SIM shows the SIM 1 icon; a single SIM shows the mobile icon only when an "alias"
    // sphere exists, otherwise 0.
    iconsSim1.add(dualSim
        ? R.drawable.ic_switch_sim1
        : sphereStore.hasSphere("alias")
        ? R.drawable.ic_switch_mobile : 0);


    int positionSim1 = sphereStore.findIndex(name);
    int colorSim1 = getThemedColor(context, positionSim1, R.color.cbrand_02);

    sphereStore.addSphere(name,
        accountsSim1,
        iconsSim1,
        positionSim1,
        colorSim1,
        dualSim
            ? R.drawable.ic_switch_sim1
            : sphereStore.hasSphere("alias")
            ? R.drawable.ic_switch_mobile : 0,
        dualSim
            ? DualSimManager.getInstance(context).getSim1AccountName()
            : sphereStore.lookupName(name),
        hasCallCapability(context, sim1));

    if (dualSim) {
      PhoneAccountHandle sim2 = phoneAccounts.get(1);
      msg = "Register sphere for SIM_2 : " + sim2;

      List<PhoneAccountHandle> accountsSim2 = new ArrayList<>();
      accountsSim2.add(sim2);

      List<Integer> iconsSim2 = new ArrayList<>();
      iconsSim2.add(R.drawable.ic_switch_sim2);

      int positionSim2 = sphereStore.findIndex("sim_2");
      int colorSim2 = getThemedColor(context, positionSim2,
          R.color.cbrand_02);
      sphereStore.addSphere(
          "sim_2",
          accountsSim2,
          iconsSim2,
          positionSim2,
          colorSim2,
          R.drawable.ic_switch_sim2,
          DualSimManager.getInstance(context).getSim2AccountName(),
          hasCallCapability(context, sim2));
    }
  }

  private static void registerSpheres(Context context) {
    final SphereStore sphereStore = SphereManager.getInstance();
    // The three spheres this class manages are removed up front, so a rebuild that now finds one
    // SIM does not keep an old "sim_2".
    sphereStore.removeSpheres(
        "default",
        "sim_1",
        "sim_2");

    // The store is marked active only on a multi-SIM device.
    boolean enabled = CallLogUtils.isMultiSim(context);
    sphereStore.setActive(enabled);
    List<PhoneAccountHandle> phoneAccounts = CallLogUtils
        .getCallCapableAccounts(context);
    if (phoneAccounts.isEmpty()) {
      registered = false;
      return; // At least one account is needed to call
    }

    DualSimManager manager = DualSimManager.getInstance(context);
    // One combined sphere is used only on multi-SIM devices without the one-SIM-per-sphere
    // setting; single-SIM devices or that setting take the per-SIM path.
    if (!manager.isUsingOneSimPerSphere() && enabled) {
      registerDefaultSphere(context, phoneAccounts, sphereStore);
    } else {
      registerDualSimSpheres(context, phoneAccounts, sphereStore);
    }

    registered = true;
  }

  /**
   * Registration needs both the flag still false and READ_PHONE_STATE granted.
   */
  private static boolean canRegister(Context context) {
    return !registered
        && context.checkSelfPermission(
        android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
  }

  // Register spheres if not yet registered and permission is granted
  public static void registerIfPermitted(Context context) {
    if (canRegister(context)) {
      registerSpheres(context);
    }
  }

  /**
   * Resolves the theme color for a sphere position, passing ThemeUtils both the default color id
   * and its resource name.
   */
  private static int getThemedColor(Context context, int position, int defaultColor) {
    int color = ThemeUtils.getColor(context, position, defaultColor, context.getResources().getResourceName(defaultColor));
    String msg = "getColorFromThemedResources : " + "themeId : " + position + ", color : " + color;
    return color;
  }

  /**
   * Unlike registerIfPermitted, this ignores the registered flag and the permission check.
   */
  public static void refreshSpheres(Context context) {
    SphereSetup.reset();
    registerSpheres(context);
    SuggestedCallNotifier.refresh(context, null);
  }

  public static void addSphereMenuItems(Context context, PopupMenu menu) {
    SphereManager sphereManager = SphereManager.getInstance();
    AccountDisplay accountDisplay = AccountDisplay.getInstance();
    // Adds one item per account of every sphere, with the account hashCode as item id so
    // callSphereByHash can find it; icons are skipped in right-to-left layouts.
    for (String name : (Set<String>) sphereManager.getSphereNames()) {
      List<PhoneAccountHandle> accounts = sphereManager.getSphereByName(name).getAccounts();
      for (PhoneAccountHandle account : accounts) {
        MenuItem item = menu.getMenu().add(-1,
            account.hashCode(),
            0,
            accountDisplay.getLabel(context, account));
        if (!ActivityHelper.isRtlLayout()) {
          item.setIcon(accountDisplay.getIcon(context, account));
        }
      }
    }
  }

  public static boolean callSphereByHash(Context context,
                                         String phoneNumber, int extraKey, CallCallback callCallback) {

    SphereManager sphereManager = SphereManager.getInstance();

    PhoneAccountHandle phoneAccountHandle = null;
    // Scans every account of every sphere; when several accounts share the hash, the last match is
    // used.
    for (String name : (Set<String>) sphereManager.getSphereNames()) {
      List<PhoneAccountHandle> accounts = sphereManager.getSphereByName(name).getAccounts();
      for (PhoneAccountHandle account : accounts) {
        if (account.hashCode() == extraKey) {
          phoneAccountHandle = account;
        }
      }
    }

    // Returns false when no account matches, and no call is placed.
    if (phoneAccountHandle != null) {
      List<PhoneAccountHandle> phoneAccountHandleList = new ArrayList<>();
      phoneAccountHandleList.add(phoneAccountHandle);
      InitiateCallUtil.placeCallFromDialer(context, phoneNumber, false, phoneAccountHandleList, callCallback);
      return true;
    }
    return false;
  }

  public static void addAccountMenuItems(Context context, PopupMenu menu) {
    AccountDisplay accountDisplay = AccountDisplay.getInstance();
    final SphereManager sphereManager = SphereManager.getInstance();
    // Accounts outside the registered spheres, each labelled with the "call with" string around
    // the account label.
    List<PhoneAccountHandle> orphans = sphereManager.getHandlesOfOtherSpheres();
    for (PhoneAccountHandle account : orphans) {
      MenuItem item = menu.getMenu().add(-1,
          account.hashCode(),
          0,
          context.getString(R.string.generic_popupmenu_callwith_menuOptions,
              accountDisplay.getLabel(context, account)));
      if (!ActivityHelper.isRtlLayout()) {
        item.setIcon(accountDisplay.getIcon(context, account));
      }
    }
  }

  public static boolean callAccountByHash(Context context,
                                          String phoneNumber, int extraKey, CallCallback callCallback) {

    final SphereManager sphereManager = SphereManager.getInstance();

    PhoneAccountHandle phoneAccountHandle = null;
    // Same hash lookup as callSphereByHash, but over the accounts that addAccountMenuItems lists.
    List<PhoneAccountHandle> orphans = sphereManager.getHandlesOfOtherSpheres();
    for (PhoneAccountHandle account : orphans) {
      if (account.hashCode() == extraKey) {
        phoneAccountHandle = account;
      }
    }

    if (phoneAccountHandle != null) {
      List<PhoneAccountHandle> phoneAccountHandleList = new ArrayList<>();
      phoneAccountHandleList.add(phoneAccountHandle);
      InitiateCallUtil.placeCallFromDialer(context, phoneNumber, false, phoneAccountHandleList, callCallback);
      return true;
    }
    return false;
  }

  public static Dialog2 createSwitchingDialog(Context context) {
    DialogBuilder builder = new DialogBuilder(context);
    // Not cancelable, so it stays shown until code dismisses it.
    builder.setCancelable(false);
    builder.setMessage(R.string.themes_popup_switching);
    return builder.create();
  }

  public static Theme createTheme(Context context, String sphereName) {
    int themeId = 0;
    // The default sphere keeps theme id 0 unless an "alias" sphere exists; every other sphere
    // reads its embedded theme id from SphereSettings.
    if (!"default".equals(sphereName) || SphereManager.getInstance().hasSphere("alias")) {
      themeId = SphereSettings.getInstance(context).getEmbeddedThemeId(sphereName);
    }
    String themeName = context.getString(R.string.themes_defaultThemeName, context.getString(R.string.app_alternative_name));
    return new DefaultTheme(themeName, themeId);
  }

}
