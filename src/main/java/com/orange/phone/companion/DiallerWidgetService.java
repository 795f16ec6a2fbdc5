package com.orange.phone.companion;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Service that provides a {@link RemoteViewsService.RemoteViewsFactory} for the number
 * carried by the intent.
 */
public abstract class DiallerWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A null intent throws IllegalArgumentException before a factory is built. The number is
        // the host of the intent's data.
        return createViewFactory(DiallerIntents.getNumber(intent));
    }

    /**
     * Subclasses supply the factory for the given number.
     */
    public abstract RemoteViewsFactory createViewFactory(String phoneNumber);
}
