/*
 * Accepts only directories named heapdump- plus digits, the form chunk directories take after
 * splitting.
 */
package com.dorbevex.android.internal.crash;

import java.io.File;
import java.io.FileFilter;

class HeapDumpDirectoryFilter implements FileFilter {

    HeapDumpDirectoryFilter( DataSender dataSender) {}

    @Override
    public boolean accept(File pathname) {
        return pathname.isDirectory() && pathname.getName().matches("heapdump-[0-9]*");
    }
}
