/*
 * Each getter recomputes from the stored string, splitting at the last File.separatorChar and then
 * at the last dot of the name; with no separator, path() is empty and the whole string is the
 * name.
 */
package com.pellevan.inmage;

import java.io.File;

// Splits "/folder/name.ext" into path() "/folder" (no trailing separator), filename() "name" and extension() "ext" (no dot).
public class FilenameHelper {
    private final String mPath;

    public FilenameHelper(String path) {
        mPath = path;
    }

    public String path() {
        int i = mPath.lastIndexOf(File.separatorChar);
        return i < 0 ? "" : mPath.substring(0, i);
    }

    public String filename() {
        String name = name();
        // Only the last dot counts: "a.tar.gz" gives "a.tar" and "gz"; a name without a dot gives
        // an empty extension.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public String extension() {
        String name = name();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    private String name() {
        return mPath.substring(mPath.lastIndexOf(File.separatorChar) + 1);
    }
}
