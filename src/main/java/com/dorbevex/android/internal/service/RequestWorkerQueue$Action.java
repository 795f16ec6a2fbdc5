package com.dorbevex.android.internal.service;

/**
 * Declaration order defines each constant's ordinal; reordering changes any value derived from it.
 */
enum RequestWorkerQueue$Action
{
    PENDING_ADDED,
    EXECUTE_PENDING_ACTIONS,
    LOAD_CAMPAIGNS,
    REGISTER_PUSH_TOKEN,
    HEAP_DUMP,
    INIT_SDK,
    RETRIEVE_DATAWALLET_POLICY,
    REQUEST_GDPR_DATA,
    INIT_INAPP_TEMPLATE_MANAGER
}
