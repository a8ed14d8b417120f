/*
 * Builds a small form with a user name label and text field on the first row and an
 * advanced-settings button on the third, then connects them to a LocalExecSummaryPresentation. The
 * constructor runs setupUI to create and place the components, then attaches help keys to the
 * label and field, and only then calls bindComponents, because both later steps need the fields
 * that setupUI assigns. Captions come from the XManager resource bundle, where an '&' marks the
 * mnemonic letter; the two load methods strip it and set the mnemonic.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.client.LocalExecSummaryPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LocalExecSummaryPanel extends JPanel {
   
   private JPanel mainPanel;
   private JLabel userLabel;
   private JTextField user;
   private JButton advancedButton;

   /**
    * Points mainPanel at this panel, so setupUI lays out and fills the panel itself; setupUI calls
    * this first because mainPanel is null until then.
    */
   private void createUIComponents() {
      //Just simplify the code by assigning mainPanel directly here on the root component
      mainPanel = this;
   }


   public LocalExecSummaryPanel(final LocalExecSummaryPresentation view) {
      setupUI();
      
      // Setup help links
      HelpTipManager helpTipMgr = HelpTipManager.getInstance();
      helpTipMgr.setComponentHelpKey(userLabel, "XManager.Client.User");
      helpTipMgr.setComponentHelpKey(user, "XManager.Client.User");
      
      bindComponents(view);
   }


   
   protected void bindComponents(final LocalExecSummaryPresentation view) {
      Bindings.bind(user, view.getUser());
      // The button is bound to the advanced dialog's open command, and the next line passes this
      // panel, the same dialog presentation and the LocalExecConnectionDialog factory to Bindings.
      Bindings.bind(advancedButton, view.getAdvancedDialog().getOpenCommand());
      Bindings.bind(this, view.getAdvancedDialog(), LocalExecConnectionDialog.getFactory());
   }

   private void setupUI() {
      createUIComponents();
      // Three columns (label, a 4dlu gap, a growing field column) and three rows (user row, 4dlu
      // gap, button row); the button sits right-aligned in column 3, row 3.
      mainPanel.setLayout(new FormLayout(
            "fill:d:noGrow,left:4dlu:noGrow,fill:d:grow",
            "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
      final JLabel label1 = new JLabel();
      userLabel = label1;
      loadLabelText(label1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XClientsP_EDIT_ClientUserName"));
      mainPanel.add(label1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JTextField textField1 = new JTextField();
      user = textField1;
      mainPanel.add(textField1, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JButton button1 = new JButton();
      advancedButton = button1;
      loadButtonText(button1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XClientsP_BTN_ClientConnectionMethodAdvanced"));
      mainPanel.add(button1, new CellConstraints(3, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
   }

   /** @noinspection ALL */
   public JComponent $$$getRootComponent$$$() {
      return mainPanel;
   }

   private void loadLabelText(final JLabel label, final String text) {
      StringBuffer buf = new StringBuffer();
      boolean foundMnemonic = false;
      char mnemonic = 0;
      int mnemonicIndex = -1;
      // Each '&' is dropped and the character after it kept; the first such character that is not
      // itself '&' becomes the mnemonic, at its position in the output. "Save &As" gives "Save
      // As", mnemonic 'A', index 5; "A&&B" gives "A&B" with no mnemonic; a trailing '&' is
      // discarded.
      for(int i=0; i<text.length(); i++) {
         if(text.charAt(i) == '&') {
            i++;
            if(i == text.length()) {
               break;
            }
            if(!foundMnemonic && text.charAt(i) != '&') {
               foundMnemonic = true;
               mnemonic = text.charAt(i);
               mnemonicIndex = buf.length();
            }
         }
         buf.append(text.charAt(i));
      }
      label.setText(buf.toString());
      if(foundMnemonic) {
         label.setDisplayedMnemonic(mnemonic);
         label.setDisplayedMnemonicIndex(mnemonicIndex);
      }
   }

   /**
    * Same parsing as loadLabelText, but the mnemonic and its displayed index go to a button
    * instead of a label.
    */
   private void loadButtonText(final AbstractButton button, final String text) {
      StringBuffer buf = new StringBuffer();
      boolean foundMnemonic = false;
      char mnemonic = 0;
      int mnemonicIndex = -1;
      for(int i=0; i<text.length(); i++) {
         if(text.charAt(i) == '&') {
            i++;
            if(i == text.length()) {
               break;
            }
            if(!foundMnemonic && text.charAt(i) != '&') {
               foundMnemonic = true;
               mnemonic = text.charAt(i);
               mnemonicIndex = buf.length();
            }
         }
         buf.append(text.charAt(i));
      }
      button.setText(buf.toString());
      if(foundMnemonic) {
         button.setMnemonic(mnemonic);
         button.setDisplayedMnemonicIndex(mnemonicIndex);
      }
   }

}
