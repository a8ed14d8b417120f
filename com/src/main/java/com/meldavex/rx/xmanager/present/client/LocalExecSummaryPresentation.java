/*
 * Summary view of local-exec settings that also exposes a caller-supplied dialog. The dialog is
 * typed to open a full LocalExecConnectionPresentation for editing advanced settings.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.client.LocalExecConnectionSettings;

public class LocalExecSummaryPresentation
		extends SummaryPresentation<LocalExecConnectionSettings, LocalExecConnectionPresentation> {

	private final DialogComponent<LocalExecConnectionPresentation> advancedDialog;

	public LocalExecSummaryPresentation(
			Bean<LocalExecConnectionSettings> bean, Value<Boolean> editable,
			DialogComponent<LocalExecConnectionPresentation> advancedDialog) {
		super(bean, editable);
		this.advancedDialog = advancedDialog;
	}

	public DialogComponent<LocalExecConnectionPresentation> getAdvancedDialog() {
		return advancedDialog;
	}
}
