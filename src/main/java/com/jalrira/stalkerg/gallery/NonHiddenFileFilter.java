/*
 * Accepts only regular files whose names don't start with a dot, skipping directories and hidden
 * files.
 */
package com.jalrira.stalkerg.gallery;

import java.io.File;
import java.io.FileFilter;

final class NonHiddenFileFilter implements FileFilter {
    @Override
    public boolean accept(File o) {
        String name = o.getName();
        return o.isFile() && !name.startsWith(".");
    }
}
