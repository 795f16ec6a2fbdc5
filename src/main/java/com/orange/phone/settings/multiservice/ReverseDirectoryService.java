/*
 * Reverse-directory service stored under the ReverseDirectoryConfig key. setState runs
 * applyState's bookkeeping and then calls onConfigChanged on each ServiceChangeListener in its own
 * list, which is separate from the StateListener list held by ServiceBase. defaultState sets
 * DISABLED.
 */
package com.orange.phone.settings.multiservice;

import android.content.SharedPreferences;

import com.orange.phone.settings.multiservice.ServiceConfig.State;

import java.util.ArrayList;
import java.util.List;

public class ReverseDirectoryService extends ServiceBase {

    private List listeners = new ArrayList();

    ReverseDirectoryService(SharedPreferences persist) {
        super(persist, "ReverseDirectoryConfig");
    }

    @Override
    public void setState(State enumState) {
        super.applyState(enumState);
        for (ServiceChangeListener l : (List<ServiceChangeListener>) listeners) {
            l.onConfigChanged();
        }
    }

    public void defaultState() {
        setState(State.DISABLED);
    }
}
