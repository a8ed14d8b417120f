/*
 * Asks whether to trust a server's public key, offering trust-always, trust-once, refuse and help
 * buttons bound to a VerifyHostKeyPresentation. The constructor builds the widgets, loads the
 * XManager bundle into resources and sets the content pane and default button. It then fills in
 * the title and message and binds the commands. The wording depends on whether the presentation
 * reports the key as changed or as unknown, and both messages receive the host, the key algorithm
 * and its fingerprint. A shared factory lets prompt code create the dialog from a parent window
 * and a presentation.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.guiutils.components.MultiLineLabel;
import com.meldavex.rx.launcher.ResourceUtils;
import com.meldavex.rx.xmanager.present.client.VerifyHostKeyPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.meldavex.security.util.Fingerprint;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Window;
import java.security.PublicKey;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class VerifyHostKeyDialog extends UserPromptDialog<VerifyHostKeyPresentation> {
   /**
    * Stateless and shared; each create call builds a fresh dialog.
    */
   private static final Factory factory = new Factory();

   public static PromptViewFactory<VerifyHostKeyPresentation> getFactory() {
      return factory;
   }

   private static class Factory implements PromptViewFactory<VerifyHostKeyPresentation> {
      @Override
      public UserPromptDialog<VerifyHostKeyPresentation> create(Window parent, VerifyHostKeyPresentation submodel) {
         return new VerifyHostKeyDialog(parent, submodel);
      }
   }

   public VerifyHostKeyDialog(Window parent, VerifyHostKeyPresentation presentation) {
      super(parent, presentation);
      initComponents();

      // Must be assigned before bindComponents, which reads it for the title and message.
      resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

      setContentPane(contentPane);
      setDefaultButton(alwaysButton);

      bindComponents(presentation);
   }

   protected void bindComponents(VerifyHostKeyPresentation presentation) {
      // Values are read once, so the title and message reflect the host and key at construction
      // time only.
      String hostString = presentation.getHost().getValue();
      PublicKey key = presentation.getPublicKey().getValue();

      // Unboxed directly, so the presentation must supply a non-null flag; the key must likewise
      // be non-null because getAlgorithm is called on it.
      boolean keyChanged = presentation.getPublicKeyChanged().getValue();
      if (keyChanged) {
         setTitle(resources.getString("VerifyHostKeyDLG_CAPTION_HostKeyChanged"));
         String fmt = resources.getString("VerifyHostKeyDLG_MSG_HostKeyChanged");
         // Both branches pass the same three arguments: 0 is the host, 1 is the algorithm name
         // from PublicKey.getAlgorithm (such as RSA), and 2 is the fingerprint from
         // Fingerprint.calculate.
         String msg = MessageFormat.format(ResourceUtils.forMessageFormat(fmt), hostString, key.getAlgorithm(), Fingerprint.calculate(key));
         message.setText(msg);
      } else {
         setTitle(resources.getString("VerifyHostKeyDLG_CAPTION_HostKeyUnknown"));
         String fmt = resources.getString("VerifyHostKeyDLG_MSG_HostKeyUnknown");
         String msg = MessageFormat.format(ResourceUtils.forMessageFormat(fmt), hostString, key.getAlgorithm(), Fingerprint.calculate(key));
         message.setText(msg);
      }

      Bindings.bind(alwaysButton, presentation.getAlwaysCommand());
      Bindings.bind(onceButton, presentation.getOnceCommand());
      Bindings.bind(noButton, presentation.getNoCommand());
      // Help is wired here rather than through the presentation, and opens the page key given for
      // this dialog.
      Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.VerifySshHostKeyDialog"));
   }

   private void initComponents() {
      contentPane = new JPanel();

      //======== contentPane ========
      {
         // One growing column. Row 1 holds the message aligned to the top, a fixed 15dlu gap
         // follows, and row 3 grows and holds the button bar at its bottom-right corner.
         contentPane.setLayout(new FormLayout(
            "fill:d:grow",
            "center:d:noGrow,top:15dlu:noGrow,center:max(d;4px):grow"));
         contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, 0, 0,
            null, null));

         //---- message ----
         message = new MultiLineLabel();
         // Shows the unknown-key template unformatted until bindComponents replaces it with the
         // formatted message.
         loadLabelText(message, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("VerifyHostKeyDLG_MSG_HostKeyUnknown"));
         contentPane.add(message, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP));

         //======== buttonBar ========
         {
            JPanel buttonBar = new JPanel();
            // Four button columns with 4dlu gaps; the column group on the next line gives all four
            // the same width.
            buttonBar.setLayout(new FormLayout(
               "fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow",
               "center:d:noGrow"));
            ((FormLayout)buttonBar.getLayout()).setColumnGroups(new int[][]{{1, 3, 5, 7}});
            contentPane.add(buttonBar, new CellConstraints(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM));

            //---- alwaysButton ----
            alwaysButton = new JButton();
            loadButtonText(alwaysButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("VerifyHostKeyDLG_BTN_TrustHostKeyAlways"));
            // The default CellConstraints puts alwaysButton in column 1, the leftmost slot.
            buttonBar.add(alwaysButton, new CellConstraints());

            //---- onceButton ----
            onceButton = new JButton();
            loadButtonText(onceButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("VerifyHostKeyDLG_BTN_TrustHostKeyOnce"));
            buttonBar.add(onceButton, new CellConstraints(3, 1));

            //---- noButton ----
            noButton = new JButton();
            loadButtonText(noButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalNo"));
            buttonBar.add(noButton, new CellConstraints(5, 1));

            //---- helpButton ----
            helpButton = new JButton();
            loadButtonText(helpButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
            buttonBar.add(helpButton, new CellConstraints(7, 1));
         }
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
      // Same ampersand parsing as in the other dialogs: the letter after the first lone '&'
      // becomes the mnemonic, '&&' gives a literal '&', and a trailing '&' is dropped. Example:
      // 'Trust &once' gives 'Trust once' with mnemonic 'o' at index 6.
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
         // Every character except the consumed marker is copied, so the mnemonic letter stays in
         // the text.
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
      // Identical parsing applied to a button: setMnemonic makes the letter activate it, and the
      // index fixes which occurrence is underlined.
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

   private JPanel contentPane;
   private MultiLineLabel message;
   private JButton alwaysButton;
   private JButton onceButton;
   private JButton noButton;
   private JButton helpButton;
   /**
    * Final and assigned once in the constructor after initComponents; initComponents looks the
    * bundle up again on its own.
    */
   private final ResourceBundle resources;
}
