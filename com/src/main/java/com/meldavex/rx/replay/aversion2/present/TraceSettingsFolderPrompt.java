/*
 * Adds nothing to FilePrompt; it only gives folder choosers their own prompt type.
 */
package com.meldavex.rx.replay.aversion2.present;

import com.meldavex.rx.xmanager.model.file.FilePrompt;

public class TraceSettingsFolderPrompt extends FilePrompt {
}
