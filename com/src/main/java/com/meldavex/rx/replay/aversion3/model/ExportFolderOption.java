/*
 * Enumerates two export folder choices: the trace file's folder or another folder.
 */
package com.meldavex.rx.replay.aversion3.model;

public enum ExportFolderOption
{
    TRACE_FILE_FOLDER,
    OTHER_FOLDER
}
