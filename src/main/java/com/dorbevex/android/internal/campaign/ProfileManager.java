/*
 * Holds the active campaigns loaded from the local database and evaluates them against each
 * incoming log event and the user location. Counter triggers raise stored counts, and condition
 * events of triggered campaigns are flagged exclusive. processTriggeredCampaigns2 marks campaigns
 * whose triggers pass as triggered and returns them, while activateCampaigns returns triggered
 * campaigns whose trigger is met and marks them canceled. Each change is written back through the
 * repository at once. The methods that read or replace the list are synchronized on this instance,
 * so reloadCampaigns cannot swap the list during an evaluation.
 */
package com.dorbevex.android.internal.campaign;

import android.location.Location;

import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.database.LocalDatabase;
import com.dorbevex.android.internal.logger.Log;
import com.dorbevex.android.internal.logger.LogManager;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.trigger.Event;
import com.dorbevex.android.internal.object.campaigns.trigger.EventConf;
import com.dorbevex.android.internal.support.DebugLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage Campaign triggering
 */
public class ProfileManager {
    
    private static final DebugLogger LOG = new DebugLogger(ProfileManager.class);

    /**
     * Raw list of Campaign objects, emptied and refilled only by reloadCampaigns, and empty until
     * the first reload.
     */
    private final List campaigns = new ArrayList<>();
    private final LocalDatabase repository;

    /**
     * Launch count passed to each trigger check; it is read from Configuration only at
     * construction and in refreshLaunchCount, so it can lag until refreshed.
     */
    private int appLaunchCount;

    public ProfileManager(LocalDatabase repository) {
        this.repository = repository;
        refreshLaunchCount();
    }

    /**
     * Flattens the trigger values of every campaign, triggered or not, skipping campaigns that
     * return null.
     */
    private List collectTriggers() {
        List eventConfs = new ArrayList<EventConf>();

        for (Campaign campaign : (List<Campaign>) campaigns) {
            List<EventConf> triggerValues = campaign.getTriggerValues();

            if (triggerValues == null)
                continue;

            eventConfs.addAll(triggerValues);
        }

        return eventConfs;
    }

    /**
     * Unlike collectTriggers, only campaigns already marked triggered contribute their conditions.
     */
    private List collectEventTriggers() {
        List events = new ArrayList<Event>();

        for (Campaign campaign : (List<Campaign>) campaigns) {
            if (!campaign.isTriggered())
                continue;

            List<Event> conditions = campaign.getConditions();

            if (conditions == null)
                continue;

            events.addAll(conditions);
        }

        return events;
    }

    public synchronized List getAllContents() {
        List contents = new ArrayList<>();

        for (Campaign campaign : (List<Campaign>) campaigns) {
            contents.addAll(campaign.getTriggerEntries());
        }

        return contents;
    }

    public synchronized void reloadCampaigns() {

        // The new list is fetched before the old one is cleared, so the old campaigns stay in
        // place if the query throws.
        List list = repository.getActiveCampaigns(true);

        if (!campaigns.isEmpty())
            campaigns.clear();

        campaigns.addAll(list);
    }

    public void refreshLaunchCount() {
        appLaunchCount = Configuration.getAppLaunchCount();
    }

    public synchronized List processTriggeredCampaigns2(Location location, Log log, LogManager logManager) {

        LOG.debug("processTriggeredCampaigns() : Log : " + log.getName() + " / App launch count : " + appLaunchCount);

        List campaignList = new ArrayList<>();

        for (Campaign campaign : (List<Campaign>) campaigns) {
            boolean wasTriggered = campaign.isTriggered();

            // An already triggered campaign is evaluated again only if it is triggerable;
            // otherwise it is never returned again.
            if (wasTriggered && !campaign.isTriggerable()) // no need to process
                continue;

            if (!campaign.checkTriggers(location, log, appLaunchCount)) // not triggered
                continue;

            // Logs on the first trigger and again when a canceled campaign passes its triggers
            // again. Example: triggered=false with a passing check is logged, while
            // triggered=true, not canceled, triggerable and passing is returned again without a
            // log.
            if (!wasTriggered || campaign.isCanceled()) { // just triggered ?
                logManager.logTriggersReached(campaign.getIdentifier());
            }

            // Trigger conditions have been met. Mark the Campaign as triggered
            campaign.setTriggered(true);

            // Persist changes
            repository.updateCampaignFlags(campaign);

            // Add it to the list of campaigns to render
            campaignList.add(campaign);
        }

        return campaignList;
    }

    public synchronized void processEventTriggers(Log log, Location location) {

        List events = collectEventTriggers();

        for (Object aEvent : events) {
            Event event = (Event) aEvent;
            evaluateEventTrigger(log, event, location);
        }
    }

    public synchronized List activateCampaigns(LogManager logManager) {

        List rendered = new ArrayList<>();

        for (Campaign campaign : (List<Campaign>) campaigns) {
            // Only a campaign that is triggered, not yet canceled and has its trigger met
            // qualifies; setting canceled makes later calls skip it, so it is returned once.
            if (!campaign.isTriggered() || campaign.isCanceled() || !campaign.isTriggerMet())
                continue;

            // Mark the Campaign as canceled and save
            campaign.setCanceled(true);
            repository.updateCampaignFlags(campaign);

            // Add it to the list of campaigns to be rendered
            rendered.add(campaign);

            logManager.logUnlessConditionsReached(campaign.getIdentifier());
        }

        return rendered;
    }

    public synchronized void processCounterTriggers(Log log, Location location) {

        List triggers = collectTriggers();

        for (Object trigger : triggers) {
            evaluateCounterTrigger(log, (EventConf) trigger, location);
        }

    }

    /**
     * Evaluate a trigger and update the trigger count
     *
     * @param log      the event
     * @param trigger  the trigger
     * @param location the user location
     */
    private void evaluateCounterTrigger(Log log, EventConf trigger, Location location) {

        // A trigger with no event is ignored; each matching log raises the count by exactly one
        // and stores it at once.
        Event event = trigger.getEvent();

        if (event == null)
            return;

        if (!event.matches(log, location)) // trigger not matched
            return;

        // Increment trigger count
        trigger.setCount(trigger.getCount() + 1);

        // Persist change
        repository.updateEventConfCount(trigger);
    }

    /**
     * Flags a matching condition event as exclusive and persists it; nothing in this class ever
     * clears the flag.
     */
    private void evaluateEventTrigger(Log log, Event event, Location location) {

        if (event == null)
            return;

        if (!event.matches(log, location)) // trigger not matched
            return;

        // Mark this satisfied condition as exclusive
        event.setExclusive(true);

        // Persist change
        repository.updateEventUnlessTriggered(event);
    }
}
