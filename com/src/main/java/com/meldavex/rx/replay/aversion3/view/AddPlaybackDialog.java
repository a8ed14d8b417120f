/*
 * Shows an application-modal dialog for adding a playback. One radio button connects to a display
 * typed into a text field, and two others launch RXA or RX. Each widget and the OK and Cancel
 * buttons are bound to values and commands in AddPlaybackPresentation, which holds the state and
 * acts on them. The static factory lets window-opening code create the dialog from a parent window
 * and a presentation. Controls are built first, then bound, then the dialog is sized and centred.
 */
package com.meldavex.rx.replay.aversion3.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.replay.aversion3.present.AddPlaybackPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class AddPlaybackDialog extends PresentationDialog<AddPlaybackPresentation> {
   private static class Factory extends AbstractWindowFactory<AddPlaybackPresentation> {
      @Override
      public Window create(Window pParent, AddPlaybackPresentation pInput) {
         return new AddPlaybackDialog(pParent, pInput);
      }
   }
   /**
    * A single stateless factory instance is shared by every call to getFactory.
    */
   private static final Factory factory = new Factory();

   public static WindowFactory<AddPlaybackPresentation> getFactory() {
      return factory;
   }

   private JPanel contentPane;
   private JButton okButton;
   private JButton cancelButton;
   private JButton helpButton;
   private JRadioButton connectRadioButton;
   private JTextField displayText;
   private JRadioButton launchRXARadioButton;
   private JRadioButton launchRXRadioButton;

   public AddPlaybackDialog(Window pParent, AddPlaybackPresentation pPresentation) {
      super(pParent, pPresentation, Dialog.ModalityType.APPLICATION_MODAL);

      ResourceBundle resources = ReplayMainFrame.resources;

      // The widget fields stay null until this runs, so it must come before the content pane and
      // bindings below.
      $$$setupUI$$$();
      setTitle(resources.getString("PlaybackPAddPlaybackDLG_CAPTION_AddPlayback"));
      setContentPane(contentPane);
      setDefaultButton(okButton);

      Bindings.bind(connectRadioButton,  pPresentation.getConnectRadio());
      Bindings.bind(displayText,         pPresentation.getDisplayComponent());
      Bindings.bind(launchRXARadioButton, pPresentation.getLaunchRXARadio());
      Bindings.bind(launchRXRadioButton,  pPresentation.getLaunchRXRadio());

      Bindings.bind(okButton,     pPresentation.getOkCommand());
      Bindings.bind(cancelButton, pPresentation.getCloseCommand());
      // Help gets its own command with a fixed topic key rather than one from the presentation.
      Bindings.bind(helpButton,  new ViewHelpCommand(this, "Replay.Trace.Playback.Add"));

      // pack must come before setLocationRelativeTo so centring uses the real size; focus then
      // goes to the display field so a name can be typed at once.
      pack();
      setLocationRelativeTo(pParent);
      displayText.requestFocusInWindow();
   }

   private void $$$setupUI$$$() {
      contentPane = new JPanel();
      // One column of three rows: the options panel, a 4dlu gap, then the button row.
      contentPane.setLayout(new FormLayout("fill:p:grow", "center:p:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
      // A titled border with no title around an empty 5-pixel border only pads the content.
      contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
      final JPanel panel1 = new JPanel();
      // Radio buttons sit in column 1 on rows 1, 3 and 5 with 4dlu gaps; column 3, at least 130px
      // wide and growing, holds the display field next to the connect option only.
      panel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;130px):grow", "center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow"));
      CellConstraints cc = new CellConstraints();
      contentPane.add(panel1, cc.xy(1, 1));
      connectRadioButton = new JRadioButton();
      // Button texts come from the ReplayV3 bundle and may carry an '&' marker, which
      // $$$loadButtonText$$$ turns into a mnemonic.
      this.$$$loadButtonText$$$(connectRadioButton, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("PlaybackPAddPlaybackDLG_RADIO_Connect"));
      panel1.add(connectRadioButton, cc.xy(1, 1));
      displayText = new JTextField();
      panel1.add(displayText, cc.xy(3, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
      launchRXARadioButton = new JRadioButton();
      this.$$$loadButtonText$$$(launchRXARadioButton, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("PlaybackPAddPlaybackDLG_RADIO_LaunchRXA"));
      panel1.add(launchRXARadioButton, cc.xy(1, 3));
      launchRXRadioButton = new JRadioButton();
      this.$$$loadButtonText$$$(launchRXRadioButton, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("PlaybackPAddPlaybackDLG_RADIO_LaunchRX"));
      panel1.add(launchRXRadioButton, cc.xy(1, 5));
      final JPanel panel2 = new JPanel();
      // The first column grows and is right-aligned, which pushes OK, Cancel and Help in columns
      // 1, 3 and 5 to the right edge.
      panel2.setLayout(new FormLayout("right:max(d;4px):grow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
      contentPane.add(panel2, cc.xy(1, 3));
      okButton = new JButton();
      this.$$$loadButtonText$$$(okButton, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("DLG_BTN_UniversalOK"));
      panel2.add(okButton, cc.xy(1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
      cancelButton = new JButton();
      this.$$$loadButtonText$$$(cancelButton, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("DLG_BTN_UniversalCancel"));
      panel2.add(cancelButton, cc.xy(3, 1));
      helpButton = new JButton();
      this.$$$loadButtonText$$$(helpButton, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("DLG_BTN_UniversalHelp"));
      panel2.add(helpButton, cc.xy(5, 1, CellConstraints.DEFAULT, CellConstraints.BOTTOM));
   }

   /**
    * @noinspection ALL
    */
   public JComponent $$$getRootComponent$$$() {
      return contentPane;
   }

   /**
    * @noinspection ALL
    */
   private void $$$loadButtonText$$$(AbstractButton component, String text) {
      // Strips '&' markers and takes the character after the first single '&' as the mnemonic,
      // recording its position in the stripped text; "&Connect" gives the text "Connect" with
      // mnemonic 'C' at index 0.
      StringBuffer result = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < text.length(); i++) {
         if (text.charAt(i) == '&') {
            i++;
            // A trailing lone '&' is dropped.
            if (i == text.length()) break;
            // "&&" keeps one '&', and only the first real marker counts, with later ones simply
            // removed; "Save && E&xit" gives "Save & Exit" with mnemonic 'x' at index 8.
            if (!haveMnemonic && text.charAt(i) != '&') {
               haveMnemonic = true;
               mnemonic = text.charAt(i);
               mnemonicIndex = result.length();
            }
         }
         result.append(text.charAt(i));
      }
      component.setText(result.toString());
      if (haveMnemonic) {
         component.setMnemonic(mnemonic);
         component.setDisplayedMnemonicIndex(mnemonicIndex);
      }
   }
}
