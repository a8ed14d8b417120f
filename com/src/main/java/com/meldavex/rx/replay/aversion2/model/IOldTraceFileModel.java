/*
 * Trace file metadata that also reports the file extensions for trace files.
 */
package com.meldavex.rx.replay.aversion2.model;

import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;

public interface IOldTraceFileModel extends ITraceFileMetadata {

    String[] getTraceFileExtensions();
}
