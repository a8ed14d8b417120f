/*
 * Summary view model for an Rsh connection that adds only an advanced-settings dialog component to
 * the base summary. Unlike the RExec and RLogin summaries, it extends SummaryPresentation directly
 * and has no password field.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.client.RshConnectionSettings;

public class RshSummaryPresentation extends SummaryPresentation<RshConnectionSettings, RshConnectionPresentation> {
   private final DialogComponent<RshConnectionPresentation> advancedDialog;

   public RshSummaryPresentation(Bean<RshConnectionSettings> bean,
                                 Value<Boolean> editable,
                                 DialogComponent<RshConnectionPresentation> advancedDialog) {
      // The bean and the editable flag are used only by the base summary; this class keeps just
      // the dialog.
      super(bean, editable);

      this.advancedDialog = advancedDialog;
   }

   public DialogComponent<RshConnectionPresentation> getAdvancedDialog() {
      return advancedDialog;
   }
}
