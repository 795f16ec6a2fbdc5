/*
 * Discovers companion plugin activities through package manager intent queries, keeps them in one
 * shared static list, and lets the dialer read and launch them. reloadPlugins clears that list and
 * refills it in three passes (in-call actions, tab fragments, banners). Each pass is filtered by
 * isAllowed, and entries for the same component are merged by findPlugin, so capability flags
 * build up on one object. The static getters scan the list for plugins with a given flag, so
 * getPlugins or refreshPlugins must run before they find anything. Separate methods send
 * authorization, reset and banner-dismiss intents to plugin services.
 */
package com.orange.companion;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.orange.incallui.widget.CompanionCallView;
import com.orange.labs.dialler.R;
import com.orange.phone.companion.DiallerHost;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.dialog.IndexClickListener;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceBase;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.VersionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * One discovered plugin component with its capability flags and the data read from its manifest
 * metadata, plus static helpers over the shared plugin list.
 */
public class CompanionPlugin {
    /**
     * Packages in this set are rejected by isAllowed before the same-package or signature checks,
     * so they are never registered even when signed correctly.
     */
    private static final Set excludedPackages = new HashSet(Arrays.asList(new String[]{"com.orange.labs.videocall", "com.orange.videocall"}));

    private String bannerButton;
    private String bannerSummary;
    private String bannerTitle;
    private Drawable callSheetIcon;
    private Drawable callUiIcon;
    private boolean dismissible;
    private Drawable icon;
    private Intent intent;
    private CharSequence label;
    /**
     * Shared registry rebuilt by reloadPlugins; all static lookups iterate it directly, and
     * getPlugins hands out this same list object.
     */
    protected static List plugins = new ArrayList();
    private int tabFragmentRes;
    private String tabFragmentClass;
    private String tabServiceName;
    private String tabTitle;
    protected boolean hasCallSheet = false;
    protected boolean hasCallUi = false;
    protected boolean hasTab = false;
    protected boolean hasBanner = false;
    /**
     * Set when an in-call activity's filter declares the SETTINGS action; only read outside the
     * code shown here.
     */
    boolean hasSettings;

    public CompanionPlugin(CharSequence label2, Drawable icon2) {
        this.label = label2;
        this.icon = icon2;
    }

    /**
     * Returns null when no plugin has hasTab, when the named class cannot be loaded, or when
     * instantiation throws one of the caught exceptions; otherwise the class is built with its
     * no-argument constructor, cast to DiallerHost, and asked for its fragment.
     */
    public static Fragment createTabFragment() {
        CompanionPlugin plugin = getTabPlugin();
        
        if (plugin == null) {
            return null;
        }

        Fragment tabFragment = null;

        try {
            Class clazz = null;
            String fragmentClassName = plugin.tabFragmentClass;
            try {
                clazz = Class.forName(fragmentClassName);
            } catch (ClassNotFoundException e) {
                String.format("Could not find class : %s", new Object[]{fragmentClassName});
            }
            DiallerHost diallerHost = null;
            if (clazz != null) {
                diallerHost = (DiallerHost) DiallerHost.class.cast(clazz.newInstance());
            }
            if (diallerHost != null) {
                return diallerHost.getFragment();
            }
        } catch (Fragment.InstantiationException e2) {
        } catch (IllegalAccessException e3) {
        } catch (InstantiationException e4) {
        }
        return tabFragment;
    }

    /**
     * Returns the first banner-capable plugin in registration order, so with two banner plugins
     * the second is never shown.
     */
    public static CompanionPlugin getBannerPlugin() {
        Iterator it = plugins.iterator();
        while (it.hasNext()) {
            CompanionPlugin plugin = (CompanionPlugin) it.next();
            if (plugin.hasBanner) {
                return plugin;
            }
        }
        return null;
    }

    private static CompanionPlugin getTabPlugin() {
        Iterator it = plugins.iterator();
        while (it.hasNext()) {
            CompanionPlugin plugin = (CompanionPlugin) it.next();
            if (plugin.hasTab) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * Collects every plugin with hasCallSheet into a new list; an empty result means no plugin
     * answered the call-sheet query or passed isAllowed.
     */
    public static ArrayList getCallSheetPlugins() {
        ArrayList plugin_list = new ArrayList();
        Iterator it = plugins.iterator();
        while (it.hasNext()) {
            CompanionPlugin plugin = (CompanionPlugin) it.next();
            if (plugin.hasCallSheet) {
                plugin_list.add(plugin);
            }
        }
        return plugin_list;
    }

    public static String getTabTitle() {
        CompanionPlugin plugin = getTabPlugin();
        // Falls back to an empty string only when no tab plugin exists; a tab plugin whose
        // metadata lacked the title key yields null.
        return plugin != null ? plugin.tabTitle : "";
    }

    public static int getTabFragmentRes() {
        CompanionPlugin plugin = getTabPlugin();
        // Returns -1 as the no-tab marker; a tab plugin without the resource key gets 0 from
        // Bundle.getInt.
        return plugin != null ? plugin.tabFragmentRes : -1;
    }

    public static boolean hasTabPlugin() {
        return getTabPlugin() != null;
    }

    public static boolean hasCallUiPlugin() {
        Iterator it = plugins.iterator();
        while (it.hasNext()) {
            if (((CompanionPlugin) it.next()).hasCallUi) {
                return true;
            }
        }
        return false;
    }

    public String getBannerButton() {
        return this.bannerButton;
    }

    public String getBannerSummary() {
        return this.bannerSummary;
    }

    public String getBannerTitle() {
        return this.bannerTitle;
    }

    public Drawable getCallSheetIcon() {
        return this.callSheetIcon;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public Intent getIntent() {
        return this.intent;
    }

    public CharSequence getLabel() {
        return this.label;
    }

    public boolean isDismissible() {
        return this.dismissible;
    }

    private void launchCallUi(Context context, String number) {
        if (this.hasCallUi) {
            Intent i = new Intent(this.intent);
            i.setAction("com.orange.phone.companion.action.IN_CALL_UI");
            i.setDataAndNormalize(Uri.parse("number://" + number));
            ActivityHelper.startActivitySafe(context, i);
        }
    }

    /**
     * Reuses an existing entry for this component or creates one labelled from the resolve info,
     * then replaces its intent. Any action in the filter can set several flags at once, so one
     * activity can be both call sheet and call UI.
     */
    private static void registerInCallInfo(PackageManager pm, ResolveInfo resolveInfo, Context context) {
        ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);

        CompanionPlugin plugin = findPlugin(componentName);
        if (plugin == null) {
            // The label and icon come from the first registration only; later passes for the same
            // component keep them.
            plugin = new CompanionPlugin(resolveInfo.loadLabel(pm), resolveInfo.loadIcon(pm));
            plugins.add(plugin);
        }

        Intent intent2 = new Intent();
        intent2.setComponent(componentName);
        plugin.intent = intent2;
        if (resolveInfo.filter != null) {
            for (int i = 0; i < resolveInfo.filter.countActions(); i++) {
                if ("com.orange.phone.companion.action.IN_CALL_SHEET".equals(resolveInfo.filter.getAction(i))) {
                    plugin.hasCallSheet = true;
                    plugin.callSheetIcon = resolveInfo.loadIcon(pm);
                }
                if ("com.orange.phone.companion.action.IN_CALL_UI".equals(resolveInfo.filter.getAction(i))) {
                    plugin.hasCallUi = true;
                    plugin.callUiIcon = resolveInfo.loadIcon(pm);
                }
                if ("com.orange.phone.companion.action.SETTINGS".equals(resolveInfo.filter.getAction(i))) {
                    plugin.hasSettings = true;
                }
            }
        }
    }

    /**
     * Sets the companion view only when exactly one call-UI plugin exists. With two, count is 2
     * and the view is left untouched even though icon2 and label2 hold the last plugin's values.
     */
    public static void updateCallUiView(CompanionCallView companionCallView) {
        int count = 0;
        Drawable icon2 = null;
        String label2 = null;
        Iterator it = plugins.iterator();
        while (it.hasNext()) {
            CompanionPlugin plugin = (CompanionPlugin) it.next();
            if (plugin.hasCallUi) {
                count++;
                icon2 = plugin.callUiIcon;
                label2 = plugin.label.toString();
            }
        }
        if (count == 1) {
            companionCallView.setCompanion(icon2, label2);
        }
    }

    /**
     * Takes the package from whichever component info is filled, checking activity, service, then
     * provider; null when none is set.
     */
    private static String getInfoPackageName(ResolveInfo resolveInfo) {
        if (resolveInfo.activityInfo != null) {
            return resolveInfo.activityInfo.packageName;
        }
        if (resolveInfo.serviceInfo != null) {
            return resolveInfo.serviceInfo.packageName;
        }
        if (resolveInfo.providerInfo != null) {
            return resolveInfo.providerInfo.packageName;
        }
        return null;
    }

    /**
     * Queries only this app's own package for settings activities and builds one entry per allowed
     * activity. Missing metadata keys make Bundle.getInt return 0, which the positive checks turn
     * into empty title or summary strings.
     */
    public static List getSettingEntries(Context ctx) {
        ResolveInfo resolveInfo;
        List settingEntries = new ArrayList();
        PackageManager pm = ctx.getPackageManager();
        Intent intent = new Intent("com.orange.phone.companion.action.MY_TELEPHONE_SETTINGS");
        intent.setPackage(ctx.getPackageName());
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 65728);
        Iterator it = resolveInfos.iterator();
        while (it.hasNext()) {
            resolveInfo = (ResolveInfo) it.next();
            if (isAllowed(ctx, pm, resolveInfo)) {
                int resourceId;
                int resourceId2;
                String title = "";
                String summary = "";
                Bundle metadata = resolveInfo.activityInfo.metaData;
                if (metadata != null) {
                    resourceId = metadata.getInt("com.orange.phone.companion.MY_TELEPHONE_SETTINGS_TITLE");
                    resourceId2 = metadata.getInt("com.orange.phone.companion.MY_TELEPHONE_SETTINGS_SUMMARY");
                    if (resourceId > 0) {
                        // The resource id is resolved against ctx, so it must belong to this app's
                        // resources.
                        title = ctx.getString(resourceId);
                    }
                    if (resourceId2 > 0) {
                        summary = ctx.getString(resourceId2);
                    }
                }
                Object[] objArr = new Object[4];
                objArr[0] = resolveInfo.activityInfo.packageName;
                objArr[1] = resolveInfo.activityInfo.name;
                objArr[2] = title;
                objArr[3] = summary;
                String.format("Render the setting activity %s/%s with title %s and summary %s", objArr);
                Intent componentIntent = new Intent();
                componentIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                settingEntries.add(new SettingEntry(title, summary, componentIntent));
            }
        }
        return settingEntries;
    }

    // Accepts packages signed with one of the known plugin certificates
    private static boolean hasPluginSignature(PackageManager pm, ResolveInfo resolveInfo) {
        try {
            // Any package lookup failure, including a null package name reaching the call, ends in
            // the catch and counts as not signed.
            for (Signature signature : pm.getPackageInfo(getInfoPackageName(resolveInfo), 64).signatures) {
                int hashCode = signature.hashCode();
                if (hashCode == -298231097 || hashCode == 171567117) {
                    return true;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return false;
        }
    }

    /**
     * Compares package names ignoring case; a resolve info with no component info returns false.
     */
    private static boolean isSamePackage(Context context, ResolveInfo resolveInfo) {
        String infoPackageName = getInfoPackageName(resolveInfo);
        return infoPackageName != null && infoPackageName.equalsIgnoreCase(context.getPackageName());
    }

    /**
     * Gate used by every reload pass: the consumer runs only for entries that pass isAllowed.
     */
    private static void dispatchInfo(Context context, PackageManager pm, ResolveInfo resolveInfo, ResolveInfoConsumer resolveInfoConsumer) {
        if (isAllowed(context, pm, resolveInfo)) {
            resolveInfoConsumer.accept(pm, resolveInfo, context);
        }
    }

    private static boolean isAllowed(Context context, PackageManager pm, ResolveInfo resolveInfo) {
        // An excluded package is rejected first; otherwise the entry passes if it is this app's
        // own package or carries a matching signature.
        return !excludedPackages.contains(getInfoPackageName(resolveInfo)) && (isSamePackage(context, resolveInfo) || hasPluginSignature(pm, resolveInfo));
    }

    /**
     * Same find-or-create and intent replacement as registerInCallInfo, then fills banner text
     * from metadata when the filter declares BANNER.
     */
    private static void registerBannerInfo(PackageManager pm, ResolveInfo resolveInfo, Context context) {
        Bundle metadata;
        ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        CompanionPlugin plugin = findPlugin(componentName);
        if (plugin == null) {
            plugin = new CompanionPlugin(resolveInfo.loadLabel(pm), resolveInfo.loadIcon(pm));
            plugins.add(plugin);
        }
        Intent intent2 = new Intent();
        intent2.setComponent(componentName);
        plugin.intent = intent2;
        if (resolveInfo.filter != null) {
            for (int i = 0; i < resolveInfo.filter.countActions(); i++) {
                if ("com.orange.phone.companion.action.BANNER".equals(resolveInfo.filter.getAction(i))) {
                    plugin.hasBanner = true;
                    metadata = resolveInfo.activityInfo.metaData;
                    if (metadata != null) {
                        int id = metadata.getInt("com.orange.phone.companion.BANNER_TITLE");
                        int id2 = metadata.getInt("com.orange.phone.companion.BANNER_SUMMARY");
                        int id3 = metadata.getInt("com.orange.phone.companion.BANNER_BUTTON");
                        // Each text falls back to an empty string when its key is absent, since
                        // Bundle.getInt then returns 0.
                        plugin.bannerTitle = id > 0 ? context.getString(id) : "";
                        plugin.bannerSummary = id2 > 0 ? context.getString(id2) : "";
                        plugin.bannerButton = id3 > 0 ? context.getString(id3) : "";
                        // Dismissible depends only on the key being present; a value of false
                        // still gives true.
                        plugin.dismissible = metadata.get("com.orange.phone.companion.IS_DISMISSIBLE") != null;
                    }
                }
            }
        }
    }

    /**
     * Matches by component name; every registered plugin has its intent set right after it is
     * added, so the intent is non-null here.
     */
    private static CompanionPlugin findPlugin(ComponentName componentName) {
        Iterator it = plugins.iterator();
        while (it.hasNext()) {
            CompanionPlugin plugin = (CompanionPlugin) it.next();
            if (plugin.intent.getComponent() != null && plugin.intent.getComponent().equals(componentName)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * Lists call-sheet plugins, or call-UI plugins when forCallUi is set, then launches directly
     * if exactly one matches. With zero or several matches a dialog is built from pluginItems, so
     * zero matches shows a dialog with no entries.
     */
    public static void showPluginChooser(Context context, String number, boolean forCallUi) {
        List pluginItems = new ArrayList();
        Iterator it = plugins.iterator();
        while (it.hasNext()) {
            CompanionPlugin plugin = (CompanionPlugin) it.next();
            // Equivalent to !forCallUi && plugin.hasCallSheet.
            if (!(forCallUi || !plugin.hasCallSheet)) {
                // Uses the main icon rather than callSheetIcon for the chooser row.
                pluginItems.add(new PluginListItem(plugin.label.toString(), plugin.icon, plugin));
            }
            if (forCallUi && plugin.hasCallUi) {
                pluginItems.add(new PluginListItem(plugin.label.toString(), plugin.icon, plugin));
            }
        }
        CompanionPlugin plugin2;
        if (pluginItems.size() == 1) {
            plugin2 = ((PluginListItem) pluginItems.get(0)).getPlugin();
            if (forCallUi) {
                plugin2.launchCallUi(context, number);
                return;
            } else {
                plugin2.launchInCallSheet(context, number);
                return;
            }
        }
        DialogBuilder dialogBuilder = new DialogBuilder(context);
        dialogBuilder.setTitle(R.string.callScreen_plugins_more);
        // The listener reads the same pluginItems list by index, so the list must not change after
        // the dialog is built.
        dialogBuilder.setItems(pluginItems, (IndexClickListener) index -> {
                CompanionPlugin selectedPlugin = ((PluginListItem) pluginItems.get(index)).getPlugin();
                if (forCallUi) {
                    selectedPlugin.launchCallUi(context, number);
                } else {
                    selectedPlugin.launchInCallSheet(context, number);
                }
        });
        dialogBuilder.create().show();
    }

    public void setLabel(CharSequence label2) {
        this.label = label2;
    }

    public void setIcon(Drawable icon2) {
        this.icon = icon2;
    }

    public void setIntent(Intent intent2) {
        this.intent = intent2;
    }

    /**
     * Holds the class lock while reloading, so two callers cannot rebuild the list at the same
     * time; the returned list is the shared registry itself.
     */
    public static synchronized List getPlugins(Context context) {
        List list;
        synchronized (CompanionPlugin.class) {
            reloadPlugins(context);
            list = plugins;
        }
        return list;
    }

    /**
     * Reloads the registry and discards the returned list.
     */
    public static void refreshPlugins(Context ctx) {
        getPlugins(ctx);
    }

    /**
     * Sends each allowed plugin service in this package either PLUGIN_AUTHORIZED or
     * PLUGIN_UNAUTHORIZED, addressed to its exact component.
     */
    public static void sendAuthorizations(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("com.orange.phone.companion.action.PLUGIN_AUTHORIZED");
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(intent, 192);
        boolean isAuthorized = true;
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (isAllowed(context, pm, resolveInfo)) {
                // Reset for every service, so a service without metadata keeps true and is
                // authorized whenever the antispam service is enabled.
                isAuthorized = true;
                Bundle metadata = resolveInfo.serviceInfo.metaData;
                if (metadata != null) {
                    String serviceName = (String) metadata.get("com.orange.phone.companion.SERVICE_NAME");
                    String.format("Service name : %s", new Object[]{serviceName});
                    // An empty service name, or a name listed in genericServices, allows at once.
                    // Otherwise isAuthorized takes the allow-all preference. For service "X" not
                    // in config with allow-all off, isAuthorized becomes false and the else branch
                    // runs.
                    if (TextUtils.isEmpty(serviceName) ||
                         ((MultiServiceConfig.getInstance().genericServices != null &&
                          MultiServiceConfig.getInstance().genericServices.containsKey(serviceName)) ||
                         (isAuthorized = DialerPreferences.getInstance().isAllowAllPlugins()))) {
                         String.format("The service \"%s\" is allowed by config", new Object[]{serviceName});
                         isAuthorized = true;
                    } else {
                         String.format("The service \"%s\" is NOT allowed in the config", new Object[]{serviceName});
                    }

                }
                ComponentName componentName = new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
                Intent intent2;
                // Authorization also requires the antispam service to be enabled; when it is
                // disabled every service receives the un-authorization intent.
                if (isAuthorized && MultiServiceConfig.getInstance().antispamService.isEnabled()) {
                    String.format("Send Authorization to %s/%s", resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
                    intent2 = new Intent("com.orange.phone.companion.action.PLUGIN_AUTHORIZED");
                    intent2.setComponent(componentName);
                } else {
                    String.format("Send Un-Authorization to %s/%s", resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
                    intent2 = new Intent("com.orange.phone.companion.action.PLUGIN_UNAUTHORIZED");
                    intent2.setComponent(componentName);
                }
                VersionUtils.startServiceCompat(context, intent2);
            }
        }
    }

    /**
     * Clears the registry first, so plugins that were uninstalled or lost their signature
     * disappear. In-call actions are registered before tabs and banners, and later passes merge
     * into entries already created by findPlugin.
     */
    private static synchronized void reloadPlugins(Context context) {
        synchronized (CompanionPlugin.class) {
            plugins.clear();
            PackageManager pm = context.getPackageManager();

            List<ResolveInfo> resolveInfos = new ArrayList<>();
            // In-call, call-UI and settings activities are queried without setPackage, so they may
            // come from other packages, subject to isAllowed.
            resolveInfos.addAll(pm.queryIntentActivities(new Intent("com.orange.phone.companion.action.IN_CALL_SHEET"), 65600));
            resolveInfos.addAll(pm.queryIntentActivities(new Intent("com.orange.phone.companion.action.IN_CALL_UI"), 65600));
            resolveInfos.addAll(pm.queryIntentActivities(new Intent("com.orange.phone.companion.action.SETTINGS"), 65600));
            Iterator it = resolveInfos.iterator();
            while (it.hasNext()) {
                dispatchInfo(context, pm, (ResolveInfo) it.next(), (packageManager, resolveInfo, context2) -> {
                        registerInCallInfo(packageManager, resolveInfo, context2);
                });
            }

            resolveInfos = new ArrayList<>();
            Intent intent = new Intent("com.orange.phone.companion.action.FRAGMENT_IN_TAB");
            // Tab fragments are looked up only inside this app's own package.
            intent.setPackage(context.getPackageName());
            resolveInfos.addAll(pm.queryIntentActivities(intent, 65728));
            it = resolveInfos.iterator();
            while (it.hasNext()) {
                dispatchInfo(context, pm, (ResolveInfo) it.next(), (packageManager, resolveInfo, context2) -> {
                        registerTab(packageManager, resolveInfo, context2);
                });
            }

            resolveInfos = new ArrayList<>();
            Intent intent2 = new Intent("com.orange.phone.companion.action.BANNER");
            // Banners are also limited to this app's own package.
            intent2.setPackage(context.getPackageName());
            resolveInfos.addAll(pm.queryIntentActivities(intent2, 65728));
            Iterator it2 = resolveInfos.iterator();
            while (it2.hasNext()) {
                dispatchInfo(context, pm, (ResolveInfo) it2.next(), (packageManager, resolveInfo, context2) -> {
                        registerBannerInfo(packageManager, resolveInfo, context2);
                });
            }
        }
    }

    /**
     * Sends PLUGIN_RESET to every matching service in this package without passing them through
     * isAllowed.
     */
    public static void sendResets(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("com.orange.phone.companion.action.PLUGIN_RESET");
        intent.setPackage(context.getPackageName());
        Iterator it = pm.queryIntentServices(intent, 64).iterator();
        while (it.hasNext()) {
            ResolveInfo resolveInfo = (ResolveInfo) it.next();
            Intent intent2 = new Intent("com.orange.phone.companion.action.PLUGIN_RESET");
            intent2.setComponent(new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name));
            VersionUtils.startServiceCompat(context, intent2);
        }
    }

    /**
     * Same pattern as launchCallUi, with the call-sheet action; nothing happens when the plugin
     * lacks hasCallSheet.
     */
    public void launchInCallSheet(Context context, String number) {
        if (this.hasCallSheet) {
            Intent i = new Intent(this.intent);
            i.setAction("com.orange.phone.companion.action.IN_CALL_SHEET");
            i.setDataAndNormalize(Uri.parse("number://" + number));
            ActivityHelper.startActivitySafe(context, i);
        }
    }

    /**
     * Tells every DISMISS_BANNER service in this package which banner was dismissed, passing the
     * banner activity's class name as the extra.
     */
    public void dismissBanner(Context context) {
        if (this.hasBanner && this.intent.getComponent() != null) {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent("com.orange.phone.companion.action.DISMISS_BANNER");
            intent.setPackage(context.getPackageName());
            Iterator it = pm.queryIntentServices(intent, 64).iterator();
            while (it.hasNext()) {
                ResolveInfo resolveInfo = (ResolveInfo) it.next();
                Intent i = new Intent("com.orange.phone.companion.action.DISMISS_BANNER");
                i.putExtra("com.orange.phone.companion.action.DISMISS_BANNER_COMPONENT_NAME_EXTRA", this.intent.getComponent().getClassName());
                i.setComponent(new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name));
                VersionUtils.startServiceCompat(context, i);
            }
        }
    }

    /**
     * Starts a copy of the bare component intent with no action or data added.
     */
    public void launchBanner(Context context) {
        if (this.hasBanner) {
            ActivityHelper.startActivitySafe(context, new Intent(this.intent));
        }
    }

    /**
     * Registers a tab-fragment activity and reads its fragment class, title, resource and service
     * name from metadata when the filter declares FRAGMENT_IN_TAB.
     */
    private static void registerTab(PackageManager pm, ResolveInfo resolveInfo, Context context) {
        ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        CompanionPlugin plugin = findPlugin(componentName);
        if (plugin == null) {
            plugin = new CompanionPlugin(resolveInfo.loadLabel(pm), resolveInfo.loadIcon(pm));
            plugins.add(plugin);
        }
        Intent intent2 = new Intent();
        intent2.setComponent(componentName);
        plugin.intent = intent2;
        if (resolveInfo.filter != null) {
            for (int i = 0; i < resolveInfo.filter.countActions(); i++) {
                if ("com.orange.phone.companion.action.FRAGMENT_IN_TAB".equals(resolveInfo.filter.getAction(i))) {
                    plugin.hasTab = true;
                    Bundle metadata = resolveInfo.activityInfo.metaData;
                    if (metadata != null) {
                        plugin.tabFragmentClass = (String) metadata.get("com.orange.phone.companion.TAB_FRAGMENT_CLASS");
                        plugin.tabTitle = (String) metadata.get("com.orange.phone.companion.TAB_FRAGMENT_TITLE");
                        plugin.tabFragmentRes = metadata.getInt("com.orange.phone.companion.TAB_FRAGMENT_RES");
                        plugin.tabServiceName = (String) metadata.get("com.orange.phone.companion.TAB_SERVICE_NAME");
                    }
                }
            }
        }

        // The tab is only shown for a named service allowed by config (or all plugins allowed) with the service enabled
        HashMap<String, String> genericServices = MultiServiceConfig.getInstance().genericServices;
        ServiceBase antispamService = MultiServiceConfig.getInstance().antispamService;
        // This assignment replaces the flag set by the loop, so hasTab depends only on the
        // service-name, config and antispam checks. A plugin whose metadata lacks TAB_SERVICE_NAME
        // always ends with hasTab false.
        plugin.hasTab = !TextUtils.isEmpty(plugin.tabServiceName)
                && (genericServices != null && genericServices.containsKey(plugin.tabServiceName) || DialerPreferences.getInstance().isAllowAllPlugins())
                && antispamService != null && antispamService.isEnabled();
    }
}
