/*
 * Reacts to alias service state changes by adding or tearing down the alias sphere's account,
 * syncs and notifications through AliasManager. Every state change is ignored while the alias
 * provider has no resolver. Only four transitions act: enabled to disabled, enabled to
 * user-deactivated, and either of those back to enabled. A changed config or deprecation resets
 * the subscription as deleted by network.
 */
package com.orange.phone.business.alias;

import com.orange.phone.business.alias.provider.AliasCodes;
import com.orange.phone.business.alias.service.AliasSyncService;
import com.orange.phone.provider.NotFavoritesDbHelper;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceConfig;
import com.orange.phone.settings.multiservice.ServiceStateListener;

class AliasServiceListener implements ServiceStateListener {

    final AliasManager aliasManager;

    AliasServiceListener(AliasManager aliasManager) {
        this.aliasManager = aliasManager;
    }

    @Override
    public void onStateChanged(
            ServiceConfig.State oldState, ServiceConfig.State newState,
            ServiceConfig.StateChangeReason reason) {
        if (!aliasManager.aliasProvider.hasResolver()) {
            return;
        }

        // Each flag names one exact transition; for example USER_DEACTIVATED to DISABLED matches
        // none, so nothing happens.
        boolean enabledFromDisabled = newState == ServiceConfig.State.ENABLED &&
                oldState == ServiceConfig.State.DISABLED;
        boolean disabledFromEnabled = newState == ServiceConfig.State.DISABLED &&
                oldState == ServiceConfig.State.ENABLED;
        boolean deactivatedFromEnabled = newState == ServiceConfig.State.USER_DEACTIVATED &&
                oldState == ServiceConfig.State.ENABLED;
        boolean enabledFromDeactivated = newState == ServiceConfig.State.ENABLED &&
                oldState == ServiceConfig.State.USER_DEACTIVATED;

        if (disabledFromEnabled) {
            // A missing SIM leaves the subscription in place and only reconciles an existing alias
            // sphere. Any other disable reason resets the service config and the subscription.
            if (reason == ServiceConfig.StateChangeReason.SIM_ABSENT) {
                boolean suppressAliasSphere = aliasManager.sphereStore.hasSphere("alias");
                if (suppressAliasSphere) {
                    // cancel pending sync sphere
                    AliasSyncService.cancelPendingSyncs(aliasManager.context);
                    aliasManager.reconcileAliasAccount();
                    aliasManager.updateNotifications();
                }
            } else {
                MultiServiceConfig.getInstance().aliasService.reset();
                aliasManager.resetSubscription(AliasSubscriptionStep.DELETED_BY_NETWORK,
                        AliasCodes.DELETED_BY_NETWORK_CODE);
            }
        } else if (deactivatedFromEnabled) {
            boolean suppressAliasSphere = aliasManager.sphereStore.hasSphere("alias");
            if (suppressAliasSphere) {
                // cancel pending sync sphere
                AliasSyncService.cancelPendingSyncs(aliasManager.context);
                aliasManager.reconcileAliasAccount();
                aliasManager.updateNotifications();
            }
        } else if (enabledFromDeactivated || enabledFromDisabled) {
            aliasManager.onSettingsUpdated(
                    MultiServiceConfig.getInstance().aliasService);
            // When isSimMismatched is true after re-enabling, the subscription, pending syncs and
            // the alias non-favorites are cleared before the account is reconciled. Sphere
            // presence is read before that reset, and notifications refresh only if a sphere
            // existed.
            if (aliasManager.isSimMismatched()) {
                boolean suppressAliasSphere = aliasManager.sphereStore.hasSphere("alias");
                // subscription needs to reset
                aliasManager.aliasProvider.reset();
                AliasSyncService.cancelPendingSyncs(aliasManager.context);
                NotFavoritesDbHelper.getInstance(aliasManager.context)
                        .clearSphere("alias");
                // delete sphere
                aliasManager.reconcileAliasAccount();
                if (suppressAliasSphere) {
                    aliasManager.updateNotifications();
                }
            } else {
                // Setup runs only when the provider has an alias context and no alias sphere
                // exists yet, so repeated enable events do not add it twice.
                boolean addAliasSphere = aliasManager.aliasProvider.hasAliasContext() &&
                        !aliasManager.sphereStore.hasSphere("alias");
                if (addAliasSphere) {
                    aliasManager.updatePhoneAccount();
                    AliasSyncService.schedulePeriodicSync(aliasManager.context);
                    aliasManager.updateNotifications();
                }
            }
        }
    }

    @Override
    public void onConfigAvailable(boolean hasChanged) {
        // A changed config resets the subscription first; the settings are applied either way.
        if (hasChanged) {
            aliasManager.resetSubscription(AliasSubscriptionStep.DELETED_BY_NETWORK,
                    AliasCodes.DELETED_BY_NETWORK_CODE);
        }
        aliasManager
                .onSettingsUpdated(MultiServiceConfig.getInstance().aliasService);
    }

    @Override
    public void onDeprecated() {
        aliasManager.resetSubscription(AliasSubscriptionStep.DELETED_BY_NETWORK,
                AliasCodes.DELETED_BY_NETWORK_CODE);
    }

    @Override
    public boolean canChangeState(ServiceConfig.StateChangeReason reason) {
        // State changes are allowed only while isSimMismatched is true; the reason is not
        // consulted.
        return aliasManager.isSimMismatched();
    }
}
