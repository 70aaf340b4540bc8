/*
 * Accepts a file name when its lower-cased form ends with the stored extension.
 */
package com.obvavik.foranylistfree;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter implements FilenameFilter {
    private final String extension;
    private final ImportExport importExport;

    ExtensionFilter(ImportExport importExport, String extension) { this.importExport = importExport;
        this.extension = extension;
    }

    public boolean accept(File dir, String name) {
        // Only the name is lower-cased, so the extension must be given in lower case: ".csv"
        // matches "DATA.CSV", while ".CSV" matches nothing.
        return (name.toLowerCase().endsWith(extension));
    }
}
