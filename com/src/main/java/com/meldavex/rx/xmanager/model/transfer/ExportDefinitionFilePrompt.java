package com.meldavex.rx.xmanager.model.transfer;

import com.meldavex.rx.xmanager.model.file.FilePrompt;

/**
 * FilePrompt subclass for exporting definitions.
 *
 */
public class ExportDefinitionFilePrompt extends FilePrompt{
}
