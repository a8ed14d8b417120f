/*
 * Shows a prompt dialog asking for a host name and a user name, bound to a UserNamePresentation. A
 * shared factory lets prompt code create the dialog from a parent window and a presentation. The
 * constructor builds the widgets in initComponents, then sets the title, content pane, default
 * button, an initial-focus rule and an editable-to-focusable link. It binds the fields, the OK and
 * Cancel commands and the stored dialog size last. Captions come from the XManager bundle, with
 * '&' marking mnemonics as parsed by loadLabelText and loadButtonText.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.util.TitleValue;
import com.meldavex.rx.xmanager.model.prefs.UserNamePreferences;
import com.meldavex.rx.xmanager.present.client.UserNamePresentation;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutFocusTraversalPolicy;

public class UserNameDialog extends UserPromptDialog<UserNamePresentation> {
   /**
    * One stateless factory serves every request; each create call returns a new dialog.
    */
   private static final Factory factory = new Factory();

   public static PromptViewFactory<UserNamePresentation> getFactory() {
      return factory;
   }

   private static class Factory implements PromptViewFactory<UserNamePresentation> {
      @Override
      public UserPromptDialog<UserNamePresentation> create(Window parent, UserNamePresentation submodel) {
         return new UserNameDialog(parent, submodel);
      }
   }

   /**
    * Construct a dialog given a presentation model object.
    *
    * @param parent the parent window
    * @param presentation the presentation model object
    */
   public UserNameDialog(Window parent, UserNamePresentation presentation) {
      super(parent, presentation);

      // Must run first, since setContentPane, the focus policy, the connectors and the bindings
      // all use fields it creates.
      initComponents();

      // Set up the dialog title.
      ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
      // The caption text is followed by ' -' and combined with the client name label; getValue is
      // read once, so the title is fixed at construction.
      Value<String> caption = TitleValue.create(resources.getString("UserNameDLG_CAPTION") + " -",
            presentation.getClientNameLabel());
      setTitle(caption.getValue());

      setContentPane(contentPane);
      setDefaultButton(okButton);

      // Set up a focus traversal policy so that the initial focus is in the first blank field.
      setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
         @Override
         public Component getDefaultComponent(Container focusCycleRoot) {
            // Picks the first empty field for initial focus: an empty host gives hostName, a
            // filled host with an empty user gives userName, and both filled falls back to
            // hostName. Only an exact empty string counts, so a field holding a single space is
            // treated as filled.
            if (hostName.getText().equals(""))
               return hostName;
            else if (userName.getText().equals(""))
               return userName;
            else
               return hostName;
         }
      });

      // Tie the "editable" property of each field to its "focusable" property.
      PropertyConnector.connect(hostName, "editable", hostName, "focusable");
      // Keeps each field's focusable property in step with editable via JGoodies
      // PropertyConnector, so a field made read-only is left out of focus traversal.
      PropertyConnector.connect(userName, "editable", userName, "focusable");

      bindComponents(presentation);
   }

   private void bindComponents(UserNamePresentation presentation) {
      Bindings.bind(hostName, presentation.getHostField());
      Bindings.bind(userName, presentation.getUserField());

      Bindings.bind(okButton, presentation.getOkCommand());
      Bindings.bind(cancelButton, presentation.getCancelCommand());

      // Make the dialog size persistent
      bindDialogSize(presentation.getPreferences().getMutableProperty(UserNamePreferences.USERNAME_DIALOG_SIZE));
   }

   private void initComponents() {
      contentPane = new JPanel();

      //======== contentPane ========
      {
         // Column 1 holds the labels and column 3 the fields, at least 150px wide and growing. Row
         // 4 is the only growing row, so extra height opens above the button bar in row 5 and
         // keeps the buttons at the bottom.
         contentPane.setLayout(new FormLayout(
            "fill:d:noGrow,left:4dlu:noGrow,fill:max(d;150px):grow",
            "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:max(m;4px):grow,center:max(d;4px):noGrow"));
         contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, 0, 0,
            null, null));

         //---- hostNameLabel ----
         JLabel hostNameLabel = new JLabel();
         loadLabelText(hostNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XClientsP_EDIT_ClientHostName"));
         // The no-argument CellConstraints places the label at column 1, row 1, beside hostName.
         contentPane.add(hostNameLabel, new CellConstraints());

         //---- hostName ----
         hostName = new JTextField();
         contentPane.add(hostName, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT));

         //---- userNameLabel ----
         JLabel userNameLabel = new JLabel();
         loadLabelText(userNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XClientsP_EDIT_ClientUserName"));
         contentPane.add(userNameLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
            new Insets(0, 0, 0, 0)));

         //---- userName ----
         userName = new JTextField();
         contentPane.add(userName, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT,
            new Insets(0, 0, 0, 0)));

         //======== buttonBar ========
         {
            JPanel buttonBar = new JPanel();
            // Two button columns separated by a 4dlu gap; the column group on the next line forces
            // OK and Cancel to share the wider of their preferred widths.
            buttonBar.setLayout(new FormLayout(
               "fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow",
               "center:d:noGrow"));
            ((FormLayout)buttonBar.getLayout()).setColumnGroups(new int[][]{{1, 3}});
            // Spans all three columns of row 5 and sits at the right edge.
            contentPane.add(buttonBar, new CellConstraints(1, 5, 3, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));

            //---- okButton ----
            okButton = new JButton();
            loadButtonText(okButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalOK"));
            buttonBar.add(okButton, new CellConstraints());

            //---- cancelButton ----
            cancelButton = new JButton();
            loadButtonText(cancelButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalCancel"));
            buttonBar.add(cancelButton, new CellConstraints(3, 1));
         }

         //---- labels ----
         hostNameLabel.setLabelFor(hostName);
         // Links each label to its field, so the label's mnemonic moves focus there.
         userNameLabel.setLabelFor(userName);
      }
   }

   public JComponent $$$getRootComponent$$$() {
      return contentPane;
   }

   /**
    * Utility method to set up label text and mnemonic.
    *
    * @param label the label
    * @param text  text (which may include a mnemonic)
    */
   private void loadLabelText(JLabel label, String text) {
      // Same ampersand parsing as in TelnetSummaryPanel: the letter after the first lone '&'
      // becomes the mnemonic, '&&' yields '&', and a trailing '&' is dropped. Example: 'Host
      // &name:' becomes 'Host name:' with mnemonic 'n' at index 5.
      final StringBuffer textBuf = new StringBuffer();
      boolean foundMnemonic = false;
      char mnemonic = 0;
      int mnemonicIndex = -1;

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
      // Identical parsing; the result is applied with setMnemonic, so the letter triggers the
      // button, and the displayed index pins the underline to the marked occurrence.
      final StringBuffer textBuf = new StringBuffer();
      boolean foundMnemonic = false;
      char mnemonic = 0;
      int mnemonicIndex = -1;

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
         button.setMnemonic(mnemonic);
         button.setDisplayedMnemonicIndex(mnemonicIndex);
      }
   }

   /**
    * Widget fields, all assigned in initComponents and null before it runs.
    */
   private JPanel contentPane;
   private JTextField hostName;
   private JTextField userName;
   private JButton okButton;
   private JButton cancelButton;
}
