/*
 * Builds the document-modal dialog for the host key database, with one tab for trusted host keys
 * and one for PKI configuration. Each tab is a panel fed by its own sub-presentation of the
 * dialog's presentation. The constructor must first build the widgets, then add the tabs, then
 * bind. Binding wires the close and help buttons and the host key import dialog, and ties the
 * dialog size to a host key preference. Other code opens the dialog through the shared factory
 * returned by getFactory.
 */
package com.meldavex.rx.xmanager.view.keys;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.xmanager.model.prefs.HostKeyPreferences;
import com.meldavex.rx.xmanager.present.hostkey.TrustedHostsDialogPresentation;
import com.meldavex.rx.xmanager.present.hostkey.TrustedHostsPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class TrustedHostsDialog extends PresentationDialog<TrustedHostsDialogPresentation> {
  public static WindowFactory<TrustedHostsDialogPresentation> getFactory(){
    return factory;
  }

  private final TrustedHostsPanel trustedHostsPanel;
  private final PkiConfigurationPanel pkiConfigurationPanel;

	/**
	 * Created once when the class loads, so every getFactory call returns this same factory
	 * instance.
	 */
	private static final Factory factory = new Factory();

  private static class Factory extends AbstractWindowFactory<TrustedHostsDialogPresentation> {
    public PresentationDialog<TrustedHostsDialogPresentation> create(Window parent, TrustedHostsDialogPresentation presentation) {
      return new TrustedHostsDialog(parent, presentation);
    }
  }

  public TrustedHostsDialog(Window owner, TrustedHostsDialogPresentation presentation) {
    // $$$setupUI$$$ must run before anything below uses mainPanel, closeButton or tabbedPane,
    // because that is where they are created; used any earlier, they would still be null.
    super(owner, presentation, Dialog.ModalityType.DOCUMENT_MODAL);

    $$$setupUI$$$();

    ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

    setTitle(resources.getString("LABEL_HostKeyDatabase"));

    setContentPane(mainPanel);
    setDefaultButton(closeButton);

    // The panels are built after the frame widgets exist, because they are added straight into
    // tabbedPane; the tab order follows the order of the add calls.
    trustedHostsPanel = new TrustedHostsPanel(presentation.getTrustedHostsPresentation());
    tabbedPane.add(resources.getString("GROUP_HostsKeys"), trustedHostsPanel);

    // The PKI panel gets this dialog's modal prompt handler so that its prompts open from this
    // dialog.
    pkiConfigurationPanel = new PkiConfigurationPanel(getModalPromptHandler(),
    	presentation.getPkiConfigurationPresentation());
    tabbedPane.add(resources.getString("GROUP_PKIConfiguration"), pkiConfigurationPanel);

    // Binding runs after both tabs exist, so the preference lookup and command bindings find the
    // same presentation the panels were given.
    bindComponents(presentation);

    // Asks for focus on the host table last, after it has been added to the window and bound.
    trustedHostsPanel.getTrustedHostsTable().requestFocusInWindow();
  }

  protected void bindComponents(TrustedHostsDialogPresentation presentation) {
    TrustedHostsPresentation p = presentation.getTrustedHostsPresentation();

    // Binds the import dialog presentation to mainPanel, using ImportHostKeyDialog's factory to
    // create that dialog's window.
    Bindings.bind(mainPanel, p.getImportDialog(), ImportHostKeyDialog.getFactory());
    Bindings.bind(closeButton, getCloseCommand());
    Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.TrustedHostsDialog"));

    // The size preference comes from the trusted-hosts presentation's preferences, keyed by
    // HostKeyPreferences.KEY_DIALOG_SIZE.
    bindDialogSize(p.getPreferences().getMutableProperty(HostKeyPreferences.KEY_DIALOG_SIZE));
	}


  private JPanel mainPanel;
  private JButton closeButton;
  private JButton helpButton;
  private JTabbedPane tabbedPane;

  private void $$$setupUI$$$() {
    mainPanel = new JPanel();
    // One growing column and three rows: the tab area grows, a fixed 4dlu gap follows, and the
    // last row holds the button bar.
    mainPanel.setLayout(new FormLayout("fill:d:grow", "center:max(d;4px):grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
    mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    final JPanel panel1 = new JPanel();
    FormLayout formLayout1 = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow");
    // The column group {1, 3} gives the close and help buttons equal widths; column 2 is only the
    // 4dlu gap.
    formLayout1.setColumnGroups(new int[][]{new int[]{1, 3}});
    panel1.setLayout(formLayout1);
    // The button bar sits at the right and bottom of row 3.
    mainPanel.add(panel1, new CellConstraints(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
    closeButton = new JButton();
    this.$$$loadButtonText$$$(closeButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalClose"));
    panel1.add(closeButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    helpButton = new JButton();
    this.$$$loadButtonText$$$(helpButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
    panel1.add(helpButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    tabbedPane = new JTabbedPane();
    mainPanel.add(tabbedPane, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
  }

  public JComponent $$$getRootComponent$$$() {
    return mainPanel;
  }

  /**
   * @noinspection ALL
   */
  private void $$$loadButtonText$$$(AbstractButton button, String text) {
    // Removes '&' markers and records the first marked character as the mnemonic. For "&Close" the
    // text becomes "Close" with mnemonic 'C' at index 0. "A&&B" becomes "A&B" with no mnemonic,
    // and a trailing lone '&' is dropped.
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          // The index is taken before the character is appended, so it points at that character in
          // the stripped text.
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    button.setText(result.toString());
    if (haveMnemonic) {
      button.setMnemonic(mnemonic);
      button.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
