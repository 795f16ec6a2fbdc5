package com.dorbevex.android.internal.service;

/**
 * Ordinals are used as Handler message codes, so reordering constants changes which message means
 * what.
 */
enum CampaignWorkerQueue$Action
{
    DISPLAY_CAMPAIGN,
    CAMPAIGNS_UPDATED
}
