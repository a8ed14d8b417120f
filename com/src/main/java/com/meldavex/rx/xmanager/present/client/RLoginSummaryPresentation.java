/*
 * Builds the summary view model for an RLogin connection. The base summary gets the bean and the
 * editable flag, a password text field is bound to the bean's PASSWORD property, and the
 * advanced-settings dialog component passed in is kept so the view can open it.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.client.RLoginConnectionSettings;

public class RLoginSummaryPresentation extends SummaryPresentationWithPassword<RLoginConnectionSettings, RLoginConnectionPresentation> {
   private final TextField password;
   private final DialogComponent<RLoginConnectionPresentation> advancedDialog;

   public RLoginSummaryPresentation(Bean<RLoginConnectionSettings> bean,
                                    Value<Boolean> editable,
                                    DialogComponent<RLoginConnectionPresentation> advancedDialog) {
      super(bean, editable);

      // The password is edited in place on the RLogin settings bean and follows the shared
      // editable flag.
      this.password = TextField.create(bean.getMutableProperty(RLoginConnectionSettings.PASSWORD), editable);
      this.advancedDialog = advancedDialog;
   }

   public TextField getPassword() {
      return password;
   }

   public DialogComponent<RLoginConnectionPresentation> getAdvancedDialog() {
      return advancedDialog;
   }
}
