package com.meldavex.rx.xmanager.model.transfer;

import com.meldavex.rx.xmanager.model.file.FilePrompt;

/**
 * FilePrompt subclass for importing definitions.
 *
 */
public class ImportDefinitionFilePrompt extends FilePrompt {
}
