/*
 * Accepts only regular files named like chunks: a dump name, any one character, then digits, such
 * as heapdump-42.hprof.0001.
 */
package com.dorbevex.android.internal.crash;

import java.io.File;
import java.io.FileFilter;

class HeapDumpChunkFilter implements FileFilter {

    HeapDumpChunkFilter( DataSender dataSender) {}

    @Override
    public boolean accept(File pathname) {
        return pathname.isFile() && pathname.getName().matches("heapdump-[0-9]*\\.hprof.[0-9]*");
    }
}
