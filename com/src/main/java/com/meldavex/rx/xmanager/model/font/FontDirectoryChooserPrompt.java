/*
 * Gives the font directory chooser its own file prompt type, adding nothing.
 */
package com.meldavex.rx.xmanager.model.font;

import com.meldavex.rx.xmanager.model.file.FilePrompt;

public class FontDirectoryChooserPrompt extends FilePrompt {
}
