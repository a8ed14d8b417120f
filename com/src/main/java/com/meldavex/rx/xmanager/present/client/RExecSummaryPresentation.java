/*
 * Builds the summary view model for an RExec connection. The base summary gets the settings bean
 * and the editable flag, a password text field is bound to the bean's PASSWORD property, and a
 * ready-made advanced-settings dialog component is kept. Both are handed to the view through
 * getters.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.client.RExecConnectionSettings;

public class RExecSummaryPresentation extends SummaryPresentationWithPassword<RExecConnectionSettings, RExecConnectionPresentation> {
   private final TextField password;
   private final DialogComponent<RExecConnectionPresentation> advancedDialog;

   public RExecSummaryPresentation(Bean<RExecConnectionSettings> bean,
                                   Value<Boolean> editable,
                                   DialogComponent<RExecConnectionPresentation> advancedDialog) {
      super(bean, editable);

      // The field reads and writes the bean's mutable PASSWORD property directly and uses the same
      // editable flag as the rest of the summary.
      this.password = TextField.create(bean.getMutableProperty(RExecConnectionSettings.PASSWORD), editable);
      this.advancedDialog = advancedDialog;
   }

   public TextField getPassword() {
      return password;
   }

   public DialogComponent<RExecConnectionPresentation> getAdvancedDialog() {
      return advancedDialog;
   }
}
