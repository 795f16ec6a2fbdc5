package com.orange.phone.multiservice;

/* package */ enum MultiserviceAsyncTaskUtil$Tasks {

    /**
     * Kinds of background Multiservice lookups.
     */
    GET_SPAM_STATUS,
    GET_PREMIUM,
    GET_REVERSE

}
