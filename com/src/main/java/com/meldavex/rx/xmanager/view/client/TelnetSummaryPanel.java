/*
 * Builds a form panel with user and password fields plus an advanced-settings button, and ties
 * them to a TelnetSummaryPresentation. The constructor first lays out the widgets in
 * initComponents, then attaches help keys and the password echo character, and binds each widget
 * to the presentation last. Label and button captions come from the XManager resource bundle,
 * where an ampersand marks the mnemonic letter that loadLabelText and loadButtonText strip out and
 * register. The panel is its own root component, since mainPanel is set to this before any layout
 * work.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.client.TelnetSummaryPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Summary panel for displaying Username and Password for a telnet client.
 */
public class TelnetSummaryPanel extends JPanel {
   private JPanel mainPanel;
   private JLabel userNameLabel;
   private JTextField user;
   private JLabel passwordLabel;
   private JPasswordField password;
   private JButton advancedButton;

   /**
    * The custom create method must initialize mainPanel fully or it will be null
    * when it is accessed in the initComponents method;
    */
   private void createUIComponents() {

      mainPanel = this;
   }

   public TelnetSummaryPanel(TelnetSummaryPresentation presentation) {
      // Initialise all the GUI header fields
      initComponents();

      // These calls need the widgets that initComponents creates, and would fail on null fields
      // before it. Each label shares its field's help key, so the label and the field get the same
      // help entry.
      HelpTipManager helpTipManager = HelpTipManager.getInstance();
      helpTipManager.setComponentHelpKey(userNameLabel, "XManager.Client.User");
      helpTipManager.setComponentHelpKey(user, "XManager.Client.User");
      helpTipManager.setComponentHelpKey(passwordLabel, "XManager.Client.Password");
      helpTipManager.setComponentHelpKey(password, "XManager.Client.Password");

      // Change the displayed character in the password field
      password.setEchoChar('\u2022');

      bindComponents(presentation);
   }


   protected void bindComponents(TelnetSummaryPresentation presentation) {
      Bindings.bind(user, presentation.getUser());
      Bindings.bind(password, presentation.getPassword());
      Bindings.bind(advancedButton, presentation.getAdvancedDialog().getOpenCommand());
      // Registers the advanced-dialog submodel against this panel with TelnetConnectionDialog's
      // factory; factories of this kind build a dialog from a parent window and a submodel, as
      // UserNameDialog.Factory shows.
      Bindings.bind(this, presentation.getAdvancedDialog(), TelnetConnectionDialog.getFactory());
   }

   /**
    * Initialize the widgets for the Panel.
    */
   private void initComponents() {
      createUIComponents();

      // Three columns (labels, a 4dlu gap, a growing field column) and five rows: user in row 1,
      // password in row 3 and the Advanced button in row 5, with 4dlu gap rows between them.
      mainPanel.setLayout(new FormLayout(
            "fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow",
            "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));

      //---- passwordLabel ----
      passwordLabel = new JLabel();
      loadLabelText(passwordLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XClientsP_EDIT_ClientPassword"));
      mainPanel.add(passwordLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
            new Insets(0, 0, 0, 0)));
      mainPanel.add(user = new JTextField(), new CellConstraints(3, 1, 1, 1, CellConstraints.FILL,
            CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

      //---- userLabel ----
      userNameLabel = new JLabel();
      loadLabelText(userNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XClientsP_EDIT_ClientUserName"));
      mainPanel.add(userNameLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
            new Insets(0, 0, 0, 0)));
      mainPanel.add(password = new JPasswordField(), new CellConstraints(3, 3, 1, 1, CellConstraints.FILL,
            CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

      //---- advancedButton ----
      advancedButton = new JButton();
      loadButtonText(advancedButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString(
            "XClientsP_BTN_ClientConnectionMethodAdvanced"));
      // RIGHT alignment keeps the button at its natural width at the right edge of the field
      // column instead of stretching it.
      mainPanel.add(advancedButton, new CellConstraints(3, 5, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT,
            new Insets(0, 0, 0, 0)));

      //---- labels ----
      passwordLabel.setLabelFor(password);
      // setLabelFor links each label to its field, so the label's mnemonic moves focus to that
      // field.
      userNameLabel.setLabelFor(user);
   }

   /**
    * Make available the root component for this view
    *
    * @return The root component
    */
   public JComponent $$$getRootComponent$$$() {
      return mainPanel;
   }

   /**
    * Utility method to set up label text and mnemonic.
    *
    * @param label the label
    * @param text  text (which may include a mnemonic)
    */
   private void loadLabelText(JLabel label, String text) {
      final StringBuffer textBuf = new StringBuffer();
      boolean foundMnemonic = false;
      char mnemonic = 0;
      int mnemonicIndex = -1;

      // The character after a lone '&' is kept and marked as the mnemonic, '&&' yields a literal
      // '&', and a trailing '&' is dropped. Example: '&User name:' gives text 'User name:' with
      // mnemonic 'U' at index 0, and 'A&&B' gives 'A&B' with no mnemonic.
      for (int loop = 0; loop < text.length(); loop++) {
         if (text.charAt(loop) == '&') {
            loop++;
            if (loop == text.length()) {
               break;
            }

            // Only the first marked letter counts; later '&x' pairs just lose the ampersand, so
            // '&a&b' shows 'ab' with mnemonic 'a'.
            if (!foundMnemonic && text.charAt(loop) != '&') {
               foundMnemonic = true;
               mnemonic = text.charAt(loop);
               mnemonicIndex = textBuf.length();
            }
         }
         textBuf.append(text.charAt(loop));
      }
      label.setText(textBuf.toString());
      if (foundMnemonic) {
         label.setDisplayedMnemonic(mnemonic);
         label.setDisplayedMnemonicIndex(mnemonicIndex);
      }
   }

   /**
    * Utility method to set up button text and mnemonic.
    *
    * @param button the button
    * @param text   text (which may include a mnemonic)
    */
   private void loadButtonText(AbstractButton button, String text) {
      final StringBuffer textBuf = new StringBuffer();
      boolean foundMnemonic = false;
      char mnemonic = 0;
      int mnemonicIndex = -1;

      // Same parsing as loadLabelText; only the final calls differ.
      for (int loop = 0; loop < text.length(); loop++) {
         if (text.charAt(loop) == '&') {
            loop++;
            if (loop == text.length()) {
               break;
            }

            if (!foundMnemonic && text.charAt(loop) != '&') {
               foundMnemonic = true;
               mnemonic = text.charAt(loop);
               mnemonicIndex = textBuf.length();
            }
         }
         textBuf.append(text.charAt(loop));
      }
      button.setText(textBuf.toString());
      if (foundMnemonic) {
         // setMnemonic lets the letter activate the button, and setting the index afterwards pins
         // the underline to the marked occurrence rather than the first matching letter.
         button.setMnemonic(mnemonic);
         button.setDisplayedMnemonicIndex(mnemonicIndex);
      }
   }
}
