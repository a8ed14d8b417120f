/*
 * Accepts, for a Swing file chooser, every directory, any file ending in ".p12" or ".pfx", and any
 * other file with a sibling whose name is its full path plus ".pub", ".cer" or ".crt". The
 * description label is read from the XManager resource bundle.
 */
package com.meldavex.rx.xmanager.view.keys;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter to accept either private or public key files.
 */
public class PrivateKeyFileFilter extends FileFilter
{
  @Override
  public String getDescription() {
    ResourceBundle bundle =
      ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

    return bundle.getString("LABEL_PrivateKeyFiles");
  }

  @Override
  public boolean accept(final File file) {
    boolean returnValue = false;

    if(file.isDirectory()) {
      returnValue = true; // Always accept directories
    }
    else {
      // The suffix test is case-sensitive, so "KEY.P12" only passes if one of the sibling files
      // below exists.
      if (file.getName().endsWith(".p12") ||
          file.getName().endsWith(".pfx")) {

        returnValue = true;
      }
      else {
        // check for a corresponding public key file
        String pubkeyFileName
          = file.getAbsolutePath() + ".pub";

        // The suffix is appended to the whole name, so "id.pem" needs "id.pem.pub" rather than
        // "id.pub". The checks run in order and stop at the first sibling found.
        if(new File(pubkeyFileName).exists()) returnValue = true;
        else {
          pubkeyFileName
            = file.getAbsolutePath() + ".cer";

          if(new File(pubkeyFileName).exists()) returnValue = true;
          else {
            pubkeyFileName
              = file.getAbsolutePath() + ".crt";

            if(new File(pubkeyFileName).exists()) returnValue = true;
          }
        }
      }
    }

    return returnValue;
  }
}
