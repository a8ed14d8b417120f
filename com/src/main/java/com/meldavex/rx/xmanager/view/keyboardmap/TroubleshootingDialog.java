/*
 * Builds a modeless dialog that shows the keyboard-map troubleshooting panel above a right-aligned
 * row with Close and Help buttons. The constructor first runs setupUI to create the Swing
 * components. It then sets the title, the content pane and the default button, embeds a
 * TroubleshootingPanel, and binds both buttons to commands. The dialog bounds are bound to a
 * property in the presentation's preferences. Callers obtain dialogs through the static
 * WindowFactory, whose create call builds a new dialog for each parent and presentation it
 * receives.
 */
package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;
import com.meldavex.rx.xmanager.present.keyboardmap.TroubleshootingDialogPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class TroubleshootingDialog extends PresentationDialog<TroubleshootingDialogPresentation>
{
  /**
   * One shared factory is enough here because the nested Factory declares no fields of its own.
   */
  private static final Factory factory = new Factory();

  private JPanel contentPane;
  private JButton closeButton;
  private JButton helpButton;
  private JPanel editor;


  public static WindowFactory<TroubleshootingDialogPresentation> getFactory() {
    return factory;
  }

  public TroubleshootingDialog(Window owner, TroubleshootingDialogPresentation cp) {
    // A modeless dialog does not block input to its owner window while it stays open.
    super(owner, cp, Dialog.ModalityType.MODELESS);

    // setupUI creates contentPane, editor and both buttons, and every later step dereferences
    // them, so it must come first.
    setupUI();

    final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

    setTitle(resources.getString("KeyboardMapTroubleshootingDLG_CAPTION_Troubleshooting"));

    setContentPane(contentPane);
    setDefaultButton(closeButton);

    // editor uses a BorderLayout, so CENTER lets the troubleshooting panel take the whole growing
    // top row of the form.
    editor.add(new TroubleshootingPanel(cp), BorderLayout.CENTER);

    Bindings.bind(closeButton, getCloseCommand());
    Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.Kbd.TroubleshootKeymaps"));

    // Ties the dialog's bounds to the preference property stored under
    // KEYSTROKE_TEST_DIALOG_RECTANGLE.
    bindDialogBounds(cp.getPreferences().getMutableProperty(KeyboardMapsPreferences.KEYSTROKE_TEST_DIALOG_RECTANGLE));
  }

  private void setupUI() {
    
    contentPane = new JPanel();

    // The form has one filling column and three rows: the editor row, which grows; a fixed 4dlu
    // gap; and the button row at its natural height, which is at least 4px.
    contentPane.setLayout(new FormLayout("fill:d:grow", "center:max(d;4px):grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
    // A titled border with a null title draws no text, so it acts only as a 5-pixel empty margin
    // around the content.
    contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    editor = new JPanel();
    editor.setLayout(new BorderLayout(0, 0));
    contentPane.add(editor, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    final Container panel1 = new JPanel();
    final FormLayout layout = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:grow");
    // Grouping columns 1 and 3 gives Close and Help the same width, taken from the wider of the
    // two.
    layout.setColumnGroups(new int[][] {new int[] {1, 3}});
    panel1.setLayout(layout);
    // Places the button strip in row 3, pinned to the bottom-right corner rather than stretched
    // across the width.
    contentPane.add(panel1, new CellConstraints(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
    closeButton = new JButton();
    // The text goes through loadButtonText, so an ampersand in the resource string marks the
    // mnemonic rather than appearing on the button.
    loadButtonText(closeButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalClose"));
    panel1.add(closeButton, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
    helpButton = new JButton();
    loadButtonText(helpButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
    panel1.add(helpButton, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
  }

  /** @noinspection ALL */
  public JComponent $$$getRootComponent$$$() {
    return contentPane;
  }

  /**
   * Allows easier reading of the text strings in the UI. The syntax for
   * the button text is: &buttonName
   *
   * @noinspection ALL
   */
  private void loadButtonText(AbstractButton component, String text) {
    // Removes the & markers and records the first marked character as the mnemonic. For example,
    // "Save && E&xit" becomes the text "Save & Exit" with mnemonic 'x' at index 8, because "Save &
    // E" is already 8 characters long when the 'x' is reached.
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;

    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        // A lone & at the end of the string is dropped and sets no mnemonic.
        if (i == text.length()) break;
        // Only the first marker counts. "&&" yields a literal &, and any later markers are removed
        // without changing the mnemonic.
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          // The index points into the stripped text, not the source string, so that the underline
          // falls on the right character.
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


  /**
   * Each create call builds a fresh dialog bound to the given parent and presentation.
   */
  private static class Factory extends AbstractWindowFactory<TroubleshootingDialogPresentation> {
    public PresentationDialog<TroubleshootingDialogPresentation> create(Window parent, TroubleshootingDialogPresentation presentation) {
      return new TroubleshootingDialog(parent, presentation);
    }
  }
}
