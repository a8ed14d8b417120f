/*
 * Shows a dialog that asks for a key's passphrase: the key name on top, a password field below it,
 * a caps lock notice, and OK and Cancel buttons at the bottom right. A static Factory, reached
 * through getFactory, creates a dialog for a given parent window and PassphrasePresentation. The
 * constructor builds the components in setupUI, then sets the title, content pane and default
 * button, and last binds the name label, password field and both buttons to the presentation.
 * Captions come from the XManager resource bundle, with '&' marking the mnemonic letter.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.guiutils.components.CapsLockLabel;
import com.meldavex.rx.xmanager.present.client.PassphrasePresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.TitledBorder;

public class PassphraseDialog extends UserPromptDialog<PassphrasePresentation> {
   /**
    * One factory is shared, since it has no fields and create keeps nothing between calls.
    */
   private static final Factory factory = new Factory();

   public static PromptViewFactory<PassphrasePresentation> getFactory() {
      return factory;
   }

   private static class Factory implements PromptViewFactory<PassphrasePresentation> {
      @Override
      public UserPromptDialog<PassphrasePresentation> create(final Window parent, final PassphrasePresentation presentation) {
         return new PassphraseDialog(parent, presentation);
      }
   }

   private JPanel contentPane;
   private JLabel userKeyLabel;
   private JLabel keyName;
   private JLabel passphraseLabel;
   private JPasswordField keyPassphrase;
   private JButton okButton;
   private JButton cancelButton;


   /**
    * setupUI must run before setContentPane, setDefaultButton and bindComponents, since
    * contentPane, okButton and the bound fields stay null until it assigns them.
    */
   public PassphraseDialog(final Window parent, final PassphrasePresentation presentation) {
      super(parent, presentation);
      setupUI();

      ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
      setTitle(resources.getString("PassphraseDLG_CAPTION"));
      setContentPane(contentPane);
      setDefaultButton(okButton);

      bindComponents(presentation);
   }

   private void bindComponents(final PassphrasePresentation presentation) {
      com.meldavex.rx.bind.view.Bindings.bind(keyName, presentation.getNameLabel());
      com.meldavex.rx.bind.view.Bindings.bind(keyPassphrase, presentation.getPassphraseField());
      com.meldavex.rx.bind.view.Bindings.bind(okButton, presentation.getOkCommand());
      com.meldavex.rx.bind.view.Bindings.bind(cancelButton, presentation.getCancelCommand());
   }


   private void setupUI() {
      contentPane = new JPanel();
      // Three columns: labels, a 4dlu gap, and a growing field column at least 150px wide. Odd
      // rows hold the key name, passphrase, caps lock notice and buttons, with 4dlu gaps between;
      // only the last row grows, and the buttons are bottom-aligned in it.
      contentPane.setLayout(new FormLayout(
            "fill:d:noGrow,left:4dlu:noGrow,fill:max(d;150px):grow",
            "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):grow"));
      // An empty 5-pixel border with no title, so the titled border only adds padding.
      contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
      final JLabel label1 = new JLabel();
      userKeyLabel = label1;
      loadLabelText(label1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("PassphraseDLG_FIELD_KeyName"));
      contentPane.add(label1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JLabel label2 = new JLabel();
      passphraseLabel = label2;
      loadLabelText(label2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("PassphraseDLG_EDIT_KeyPassphrase"));
      contentPane.add(label2, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JPasswordField passwordField1 = new JPasswordField();
      keyPassphrase = passwordField1;
      // Twenty columns set the field's preferred width; the 150px minimum of column 3 still
      // applies.
      passwordField1.setColumns(20);
      contentPane.add(passwordField1, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JPanel panel1 = new JPanel();
      // A two-button strip; grouping columns 1 and 3 makes FormLayout give OK and Cancel the same
      // width.
      panel1.setLayout(new FormLayout(
            "fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow",
            "center:d:noGrow"));
      ((FormLayout) panel1.getLayout()).setColumnGroups(new int[][]{{1, 3}});
      contentPane.add(panel1, new CellConstraints(3, 7, 1, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
      final JButton button1 = new JButton();
      okButton = button1;
      loadButtonText(button1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalOK"));
      panel1.add(button1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JButton button2 = new JButton();
      cancelButton = button2;
      loadButtonText(button2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalCancel"));
      panel1.add(button2, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final CapsLockLabel capsLockLabel1 = new CapsLockLabel();
      loadLabelText(capsLockLabel1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_MSG_UniversalCapsLock"));
      // Spans all three columns and is centred, so the notice sits centred under the whole form.
      contentPane.add(capsLockLabel1, new CellConstraints(1, 5, 3, 1, CellConstraints.CENTER, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JLabel label3 = new JLabel();
      keyName = label3;
      // Fixed text that bindComponents later binds to the presentation's name label.
      label3.setText("Label");
      contentPane.add(label3, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      // Links the passphrase label to the field, so its mnemonic moves focus to the password
      // field; the key name label has no such link.
      label2.setLabelFor(passwordField1);
   }

   /** @noinspection ALL */
   public JComponent $$$getRootComponent$$$() {
      return contentPane;
   }

   /**
    * Strips each '&' and keeps the next character; the first non-'&' character after an '&'
    * becomes the mnemonic, at its index in the stripped text. "&Key name" gives "Key name",
    * mnemonic 'K', index 0; "&&" yields a literal '&'; a final lone '&' is dropped.
    */
   private void loadLabelText(final JLabel label, final String text) {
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
      label.setText(buf.toString());
      if(foundMnemonic) {
         label.setDisplayedMnemonic(mnemonic);
         label.setDisplayedMnemonicIndex(mnemonicIndex);
      }
   }

   /**
    * Same parsing as loadLabelText; the result goes to the button's mnemonic and displayed index.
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
