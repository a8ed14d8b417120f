/*
 * Builds a form with user name, password and an Advanced button, laying it out directly on this
 * panel and binding the fields to an RLoginSummaryPresentation. The Advanced button runs the open
 * command of the presentation's advanced dialog model, and that same model is tied to this panel
 * and to the factory that creates RLoginConnectionDialog. Texts with '&' markers are turned into
 * mnemonics by the same parsing rules the dialog uses.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.client.RLoginSummaryPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class RLoginSummaryPanel extends JPanel
{

   private JPanel mainPanel;
   private JLabel userNameLabel;
   private JTextField user;
   private JButton advancedButton;
   private JLabel passwordLabel;
   private JPasswordField password;



   /**
    * Makes mainPanel this instance, so setupUI lays out components on the panel itself; setupUI
    * calls it before any layout code.
    */
   private void createUIComponents()
   {
      mainPanel = this;
   }

   public RLoginSummaryPanel(RLoginSummaryPresentation presentation)
   {
      // Must run first, because it assigns the label and field references used by the help keys
      // and bindings below.
      setupUI();

      HelpTipManager helpTipManager = HelpTipManager.getInstance();

      helpTipManager.setComponentHelpKey(userNameLabel, "XManager.Client.User"); //$NON-NLS-1$
      helpTipManager.setComponentHelpKey(user, "XManager.Client.User"); //$NON-NLS-1$
      helpTipManager.setComponentHelpKey(passwordLabel, "XManager.Client.Password"); //$NON-NLS-1$
      helpTipManager.setComponentHelpKey(password, "XManager.Client.Password"); //$NON-NLS-1$

      bindComponents(presentation);
   }

   protected void bindComponents(RLoginSummaryPresentation presentation)
   {
      Bindings.bind(user, presentation.getUser());
      Bindings.bind(password, presentation.getPassword());
      Bindings.bind(advancedButton, presentation.getAdvancedDialog().getOpenCommand());
      
      // Ties the same advanced dialog model whose open command the button runs to this panel and
      // to the factory that builds RLoginConnectionDialog.
      Bindings.bind(this, presentation.getAdvancedDialog(), RLoginConnectionDialog.getFactory());
   }

   private void setupUI()
   {
      createUIComponents();
      final Container panel1 = mainPanel;
      // Three columns (label, 4dlu gap, growing field) and odd content rows: 1 user name, 3
      // password, 5 Advanced button; even rows are 4dlu gaps.
      panel1.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
      final JLabel label1 = new JLabel();
      userNameLabel = label1;
      loadLabelText(label1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XClientsP_EDIT_ClientUserName"));
      panel1.add(label1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JTextField textField1 = new JTextField();
      user = textField1;
      panel1.add(textField1, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JButton button1 = new JButton();
      advancedButton = button1;
      loadButtonText(button1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XClientsP_BTN_ClientConnectionMethodAdvanced"));
      // Sits in the field column, right-aligned, below the password field.
      panel1.add(button1, new CellConstraints(3, 5, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JPasswordField passwordField1 = new JPasswordField();
      password = passwordField1;
      panel1.add(passwordField1, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JLabel label2 = new JLabel();
      passwordLabel = label2;
      loadLabelText(label2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XClientsP_EDIT_ClientPassword"));
      panel1.add(label2, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      // Links each label's mnemonic to its field, so pressing it moves focus there.
      label1.setLabelFor(textField1);
      label2.setLabelFor(passwordField1);
   }

   /**
    * Returns the root component
    */
   public JComponent $$$getRootComponent$$$()
   {
      // Returns mainPanel, which createUIComponents set to this panel.
      return mainPanel;
   }
   /**
    * The first undoubled '&' marks the mnemonic: "&User" gives text "User", mnemonic 'U', index 0.
    * "&&" yields a literal '&', and a trailing '&' is dropped.
    */
   private void loadLabelText(JLabel label, String labelText) {
      StringBuffer realText = new StringBuffer();
      boolean foundMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < labelText.length(); i++) {
          if (labelText.charAt(i) == '&') {
              i++;
              if (i == labelText.length()) {
                  break;
              }
              if (!foundMnemonic && labelText.charAt(i) != '&') {
                  foundMnemonic = true;
                  mnemonic = labelText.charAt(i);
                  mnemonicIndex = realText.length();
              }
          }
          realText.append(labelText.charAt(i));
      }
      label.setText(realText.toString());
      if (foundMnemonic) {
          label.setDisplayedMnemonic(mnemonic);
          label.setDisplayedMnemonicIndex(mnemonicIndex);
      }
  }
  /**
   * Follows the same '&' rules, but sets the button's mnemonic, so the key activates the Advanced
   * button.
   */
  private void loadButtonText(AbstractButton button, String buttonText) {
      StringBuffer realText = new StringBuffer();
      boolean foundMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < buttonText.length(); i++) {
          if (buttonText.charAt(i) == '&') {
              i++;
              if (i == buttonText.length()) {
                  break;
              }
              if (!foundMnemonic && buttonText.charAt(i) != '&') {
                  foundMnemonic = true;
                  mnemonic = buttonText.charAt(i);
                  mnemonicIndex = realText.length();
              }
          }
          realText.append(buttonText.charAt(i));
      }
      button.setText(realText.toString());
      if (foundMnemonic) {
          button.setMnemonic(mnemonic);
          button.setDisplayedMnemonicIndex(mnemonicIndex);
      }
  }
}
