package com.orange.phone.calllog;

public interface CallLogListener2 extends CallLogDataListener {
    void expand();

    void collapse();
}
