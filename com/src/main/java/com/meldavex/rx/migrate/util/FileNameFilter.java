/*
 * Accepts a directory entry only if it is a regular file and its name, lower-cased in the default
 * locale, ends with the given extension. The extension itself is not lower-cased, so one
 * containing upper-case letters never matches.
 */
package com.meldavex.rx.migrate.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class FileNameFilter implements FilenameFilter
   {
    private final String extension;

    public FileNameFilter(String extension)
       {
       this.extension=extension;
       }
    
    @Override
    public boolean accept(@NotNull final File dir, final String name)
      {
      // Directories and missing entries are rejected before the extension is checked.
      final boolean exists = new File(dir.getPath() + File.separator + name).isFile();
      if (!exists)
        return false;
 
      final String fileName = new File(name).getName().toLowerCase(Locale.getDefault());
      return fileName.endsWith(extension);
      }
   }
