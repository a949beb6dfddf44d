/*
 * Lets a Swing file chooser show directories plus files with one extension, and hands that
 * extension back so callers can match a filter to a format.
 */
package util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter accepting directories and the files with one extension.
 */
public class CustomFileFilter extends FileFilter {
    private String ext;
    private String description;

    public CustomFileFilter(String ext, String description) {
        this.ext = ext;
        this.description = description;
    }

    public boolean accept(File f) {
        // The dot is part of the suffix: for "png", "A.PNG" passes but "apng" fails.
        return f.isDirectory() || f.getName().toLowerCase().endsWith("." + ext.toLowerCase());
    }

    public String getDescription() {
        return description;
    }

    public String getOneExtension() {
        return ext;
    }
}
