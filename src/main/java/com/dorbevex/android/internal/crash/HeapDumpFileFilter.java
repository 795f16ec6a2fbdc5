/*
 * Accepts only regular files named heapdump-<digits>.hprof, that is, whole dumps not yet split
 * into chunks.
 */
package com.dorbevex.android.internal.crash;

import java.io.File;
import java.io.FileFilter;

class HeapDumpFileFilter implements FileFilter {

    HeapDumpFileFilter( DataSender dataSender) {}

    @Override
    public boolean accept(File pathname) {
        return pathname.isFile() && pathname.getName().matches("heapdump-[0-9]*\\.hprof");
    }
}
