/*
 * Extracts the entries of a zip file into a destination directory, first checking by canonical
 * path that each entry would land inside it. The first entry that would not stops extraction, is
 * recorded in rejectedEntryName and makes extract return false; files written before it stay on
 * disk. Otherwise extract returns true once at least one file was written, and false for a missing
 * zip or a zip with only directories.
 */
package com.dorbevex.android.internal.support;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipExtractor {
    private final String zipPath;
    private final String destinationPath;
    // Name of the entry that would have been written outside the destination
    String rejectedEntryName;

    public ZipExtractor(String zipPath, String destinationPath) {
        // Stays null unless an entry is rejected.
        this.rejectedEntryName = null;

        this.zipPath = zipPath;
        this.destinationPath = destinationPath;
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links, so "../a.txt" ends up outside the
     * destination. Adding the separator before startsWith stops a sibling such as /data/out2 from
     * matching /data/out, and the destination itself is accepted.
     */
    boolean isInsideDestination(File file) throws IOException {
        String path = file.getCanonicalPath();
        String destination = new File(this.destinationPath).getCanonicalPath();
        return path.equals(destination) || path.startsWith(destination + File.separator);
    }

    public boolean extract() {
        boolean modified = false;
        File zip = new File(this.zipPath);
        ZipFile zipFile = null;
        BufferedInputStream bf = null;
        FileOutputStream fo = null;
        BufferedOutputStream bo = null;

        try {
            if (!zip.exists()) {
                return false;
            }

            zipFile = new ZipFile(zip);
            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();


            while (zipEntries.hasMoreElements()) {
                ZipEntry entry = zipEntries.nextElement();
                String fileName = entry.getName();
                // The entry name is joined as given; the check below decides on the resolved path.
                File destinationFile = new File(this.destinationPath, fileName);
                if (isInsideDestination(destinationFile)) {
                    // Creates the parent directories so the output file can be opened below.
                    destinationFile.getParentFile().mkdirs();
                    if (!entry.isDirectory()) {
                        // Copies in 16 KB chunks, using a buffer of the same size as the output
                        // stream's.
                        byte[] reception = new byte[16384];
                        int length;

                        bf = new BufferedInputStream(zipFile.getInputStream(entry));
                        fo = new FileOutputStream(destinationFile);
                        bo = new BufferedOutputStream(fo, 16384);

                        while ((length = bf.read(reception, 0, 16384)) != -1) {
                            bo.write(reception, 0, length);
                        }

                        // Streams are closed per entry, while the fields stay set so finally can
                        // close whatever an exception left open.
                        bo.flush();
                        bo.close();
                        bf.close();

                        modified = true;
                    }
                } else {
                    // Extraction stops at the first rejected entry, and later entries are not
                    // examined.
                    rejectedEntryName = fileName;
                    return false;
                }
            }
        } catch (IOException e) {
            // The error is printed rather than thrown, and modified keeps its value, so files
            // written before the failure still make the result true.
            e.printStackTrace();
        } finally {
            try {
                if (bf != null) {
                    bf.close();
                }
                if (fo != null) {
                    fo.close();
                }
                if (bo != null) {
                    bo.close();
                }
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return modified;
    }

    public String getRejectedEntryName() {
        return rejectedEntryName;
    }
}
