package com.orange.phone.calllog;

import androidx.annotation.NonNull;

public interface CallLogDataListener {
    void setEnabled(boolean value);

    void dismiss();

    void refresh();

    boolean isActive();

    @NonNull
    CallLogAdapter getCallInfo();

}
