/*
 * Builds the rsh connection form: a labelled user name field and an Advanced button that is tied
 * to a separate settings dialog. The constructor first creates and lays out the components and
 * sets their texts, mnemonics and help keys. Only then does it call bindComponents, which connects
 * the field to the presentation's user value and the button to the advanced dialog model's open
 * command. The panel keeps no state of its own beyond the three component fields.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.client.RshSummaryPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * User name field for rsh, plus a button that opens the advanced RshConnectionDialog.
 */
public class RshSummaryPanel extends JPanel
{
   private final JLabel userNameLabel = new JLabel();
   private final JTextField user = new JTextField();
   private final JButton advancedButton = new JButton();

   public RshSummaryPanel(RshSummaryPresentation presentation)
   {
      // getString throws MissingResourceException for a key that is absent from this bundle, so a
      // missing text stops the panel from being built.
      ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
      // Row 1 holds the user name, row 3 the Advanced button. Column 3 grows, so only the field and the
      // right-aligned button widen.
      setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
      MnemonicString.parse(resources.getString("XClientsP_EDIT_ClientUserName")).imbue(userNameLabel);
      // With setLabelFor, pressing the label's mnemonic moves focus to the user field.
      userNameLabel.setLabelFor(user);
      // The button's text, mnemonic key and underlined index come from one parsed string and are
      // set one by one.
      MnemonicString label = MnemonicString.parse(resources.getString("XClientsP_BTN_ClientConnectionMethodAdvanced"));
      advancedButton.setText(label.getText());
      advancedButton.setMnemonic(label.getMnemonicKey());
      advancedButton.setDisplayedMnemonicIndex(label.getMnemonicIndex());
      CellConstraints cc = new CellConstraints();
      add(userNameLabel, cc.xy(1, 1));
      add(user, cc.xy(3, 1));
      add(advancedButton, cc.xy(3, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));

      HelpTipManager helpTipManager = HelpTipManager.getInstance();
      // The label and the field share one help key, so both lead to the same help topic.
      helpTipManager.setComponentHelpKey(userNameLabel, "XManager.Client.User"); //$NON-NLS-1$
      helpTipManager.setComponentHelpKey(user, "XManager.Client.User"); //$NON-NLS-1$

      // This runs last, after every component has been added. A subclass that overrides
      // bindComponents is called from this constructor before its own field initializers run.
      bindComponents(presentation);
   }

   /**
    * This method is protected, so a subclass can replace or extend the bindings.
    */
   protected void bindComponents(RshSummaryPresentation presentation)
   {
      Bindings.bind(user, presentation.getUser());
      // The button runs the advanced dialog's open command.
      Bindings.bind(advancedButton, presentation.getAdvancedDialog().getOpenCommand());
      // The advanced dialog model and RshConnectionDialog's factory are passed to Bindings
      // together with this panel.
      Bindings.bind(this, presentation.getAdvancedDialog(), RshConnectionDialog.getFactory());
   }
}
