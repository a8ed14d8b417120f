/*
 * A FilePrompt subtype for trace files that adds no members.
 */
package com.meldavex.rx.replay.aversion2.model;

import com.meldavex.rx.xmanager.model.file.FilePrompt;

public class TraceFilePrompt extends FilePrompt {
}
