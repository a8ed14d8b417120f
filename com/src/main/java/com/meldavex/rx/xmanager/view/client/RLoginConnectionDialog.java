/*
 * Builds the document-modal dialog for advanced rlogin settings and wires it to an
 * RLoginConnectionPresentation. The constructor first runs setupUI, which builds the Swing tree
 * with FormLayout and loads localized texts whose '&' markers become mnemonics. It then adds the
 * login request/response panel, registers help keys and finally binds every control to a
 * presentation property or command. The fields stay null until setupUI has run, so that order must
 * be kept. The shared Factory lets callers build one dialog per presentation through the
 * WindowFactory interface.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;
import com.meldavex.rx.xmanager.present.client.RLoginConnectionPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class RLoginConnectionDialog extends PresentationDialog<RLoginConnectionPresentation>
{
   /**
    * One stateless instance shared by all callers; it keeps no per-dialog state.
    */
   private static final Factory factory = new Factory();

   /**
    * Get the window factory for this view.
    */
   public static WindowFactory<RLoginConnectionPresentation> getFactory()
   {
      return factory;
   }

   /**
    * Each create call returns a new dialog for the given parent and presentation.
    */
   private static class Factory extends AbstractWindowFactory<RLoginConnectionPresentation>
   {
      @Override
      public PresentationDialog<RLoginConnectionPresentation> create(Window parent,
         RLoginConnectionPresentation presentation)
      {
         return new RLoginConnectionDialog(parent, presentation);
      }
   }

   private JPanel contentPane;
   private JCheckBox overrideLoginSequenceForCheckBox;
   /**
    * Final because the constructor assigns it once, after setupUI; setupUI assigns all the other
    * component fields.
    */
   private final RequestResponsePanel requestResponsePanel;
   private JLabel commandPromptLabel;
   private JTextField commandPrompt;
   private JCheckBox neverCloseConnection;
   private JButton closeButton;
   private JButton helpButton;
   private JPanel loginPanel;
   private JCheckBox useAlternateXauthCommand;
   private JLabel xauthCommandLabel;
   private JTextField alternateXauthCommand;
   private JButton restoreDefaultsButton;
   private JTextField promptTimeout;
   private JLabel promptTimeoutLabel;

   
   public RLoginConnectionDialog(Window parent, RLoginConnectionPresentation presentation)
   {
      // DOCUMENT_MODAL blocks input only to windows that share this dialog's top-level ancestor,
      // not to other top-level windows.
      super(parent, presentation, Dialog.ModalityType.DOCUMENT_MODAL);

      // Must come first: it creates contentPane, loginPanel and every control used below, which
      // are null until then.
      setupUI() ;

      ResourceBundle rb = ResourceBundle.getBundle(
         "com.meldavex.rx.xmanager.view.XManager"); // $NON-NLS-1$

      setTitle(rb.getString("AdvancedRloginSettingsDLG_CAPTION"));

      setContentPane(contentPane) ;

      setDefaultButton(closeButton);

      // Built only after setupUI has created loginPanel; placing it at CENTER of that BorderLayout
      // lets it fill the cell in row 3, the one grid row that grows.
      requestResponsePanel = new RloginLogonResponsePanel(presentation.getLoginCommandListPresentation());

      loginPanel.add(requestResponsePanel, BorderLayout.CENTER) ;

      HelpTipManager helpTipManager = HelpTipManager.getInstance();

      helpTipManager.setComponentHelpKey(overrideLoginSequenceForCheckBox, "XManager.Client.OverrideLoginSequence"); //$NON-NLS-1$
      // The help key goes on the panel's commandsFrame, reached directly as a field of that panel.
      helpTipManager.setComponentHelpKey(requestResponsePanel.commandsFrame, "XManager.Client.LoginCommands"); //$NON-NLS-1$
      helpTipManager.setComponentHelpKey(commandPromptLabel, "XManager.Client.CommandPrompt"); //$NON-NLS-1$
      helpTipManager.setComponentHelpKey(commandPrompt, "XManager.Client.CommandPrompt"); //$NON-NLS-1$
      helpTipManager.setComponentHelpKey(promptTimeoutLabel, "XManager.Client.PromptTimeout"); //$NON-NLS-1$
      helpTipManager.setComponentHelpKey(promptTimeout, "XManager.Client.PromptTimeout"); //$NON-NLS-1$
      helpTipManager.setComponentHelpKey(useAlternateXauthCommand, "XManager.Client.UseAlternateXauthCommand"); //$NON-NLS-1$
      helpTipManager.setComponentHelpKey(xauthCommandLabel, "XManager.Client.AlternateXauthCommand");   //$NON-NLS-1$
      helpTipManager.setComponentHelpKey(alternateXauthCommand, "XManager.Client.AlternateXauthCommand");    //$NON-NLS-1$
      helpTipManager.setComponentHelpKey(neverCloseConnection, "XManager.Client.NeverCloseConnection"); //$NON-NLS-1$

      // Runs last, once every component, including requestResponsePanel, exists.
      bindComponents(presentation);

   }



   /**
    * Binds each control to a presentation value model or command; the prompt and timeout fields
    * use the same login command list presentation that feeds requestResponsePanel.
    */
   private void bindComponents(RLoginConnectionPresentation presentation)
   {
      Bindings.bind(overrideLoginSequenceForCheckBox, presentation.getOverrideHostType());
      Bindings.bind(commandPrompt, presentation.getLoginCommandListPresentation().getCommandPrompt());
      Bindings.bind(promptTimeout, presentation.getLoginCommandListPresentation().getPromptTimeout());
      
      Bindings.bind(useAlternateXauthCommand, presentation.getUseAlternateXauthCommand());
      Bindings.bind(alternateXauthCommand, presentation.getEffectiveXAuthCommand());
      Bindings.bind(neverCloseConnection, presentation.getNeverCloseConnection());
      Bindings.bind(restoreDefaultsButton, presentation.getRestoreDefaultsCommand());

      Bindings.bind(closeButton, presentation.getCloseCommand());
      // This command is created here with a fixed help page key, while the other commands come
      // from the presentation.
      Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.RloginConnectionDialog")); //$NON-NLS-1$
      
      
      // Saves the dialog size in, and restores it from, the client pane preference
      // RLOGIN_DIALOG_SIZE.
      bindDialogSize(presentation.getPreferences().getMutableProperty(ClientPanePreferences.RLOGIN_DIALOG_SIZE));
   }
   /**
    * The main grid has a 12dlu indent column, a 4dlu gap and a growing column. Checkboxes span all
    * three columns, while the nested field panels sit in column 3, so they appear indented under
    * their checkbox.
    */
   private void setupUI()
   {

      JPanel panel1 = new JPanel();
      contentPane = panel1;
      // Odd rows hold content and even rows are 4, 8 or 15 dlu gaps: 1 override checkbox, 3 login
      // panel (grows), 5 prompt fields, 7 xauth checkbox, 9 xauth field, 11 never-close checkbox,
      // 13 button bar.
      panel1.setLayout(new FormLayout("fill:12dlu:noGrow,left:4dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):grow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:8dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:8dlu:noGrow,center:max(d;4px):noGrow,top:15dlu:noGrow,center:max(d;4px):noGrow"));
      // The title is null and the inner border is empty, so the only effect is 5 pixels of padding
      // on each side.
      panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
      final JCheckBox checkBox1 = new JCheckBox();
      overrideLoginSequenceForCheckBox = checkBox1;
      loadButtonText(checkBox1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedTelnetSettingsDLG_CHK_CustomizeLoginSequence"));
      panel1.add(checkBox1, new CellConstraints(1, 1, 3, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JCheckBox checkBox2 = new JCheckBox();
      neverCloseConnection = checkBox2;
      loadButtonText(checkBox2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedTelnetSettingsDLG_CHK_NeverCloseConnection"));
      panel1.add(checkBox2, new CellConstraints(1, 11, 3, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JPanel panel2 = new JPanel();
      // Button bar columns: 1 holds restore defaults, 2 is a growing spacer that pushes the rest
      // right, 3 and 5 hold Close and Help, and 4 is a 4dlu gap.
      FormLayout formLayout1 = new FormLayout("fill:max(d;4px):noGrow,left:30dlu:grow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow");
      // Grouping columns 3 and 5 gives Close and Help the same width.
      formLayout1.setColumnGroups(new int[][]{{3, 5}});
      panel2.setLayout(formLayout1);
      // BOTTOM alignment pins the button bar to the bottom of row 13.
      panel1.add(panel2, new CellConstraints(1, 13, 3, 1, CellConstraints.FILL, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
      final JButton button1 = new JButton();
      closeButton = button1;
      loadButtonText(button1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalClose"));
      panel2.add(button1, new CellConstraints(3, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JButton button2 = new JButton();
      helpButton = button2;
      loadButtonText(button2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
      panel2.add(button2, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JButton button3 = new JButton();
      restoreDefaultsButton = button3;
      loadButtonText(button3, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedTelnetSettingsDLG_BTN_RestoreClientDefaults"));
      panel2.add(button3, new CellConstraints(1, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JPanel panel3 = new JPanel();
      loginPanel = panel3;
      panel3.setLayout(new BorderLayout(0, 0));
      panel1.add(panel3, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
      final JPanel panel4 = new JPanel();
      panel4.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
      panel1.add(panel4, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JLabel label1 = new JLabel();
      commandPromptLabel = label1;
      loadLabelText(label1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedTelnetSettingsDLG_EDIT_CommandPromptExpression"));
      panel4.add(label1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JTextField textField1 = new JTextField();
      commandPrompt = textField1;
      panel4.add(textField1, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JLabel label2 = new JLabel();
      promptTimeoutLabel = label2;
      loadLabelText(label2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedTelnetSettingsDLG_EDIT_PromptTimeout"));
      panel4.add(label2, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JTextField textField2 = new JTextField();
      promptTimeout = textField2;
      // A 3-column hint sizes the field for a short value; the LEFT alignment below keeps that
      // preferred width instead of stretching the field.
      textField2.setColumns(3);
      panel4.add(textField2, new CellConstraints(3, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JCheckBox checkBox3 = new JCheckBox();
      useAlternateXauthCommand = checkBox3;
      loadButtonText(checkBox3, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedTelnetSettingsDLG_CHK_CustomizeXauthCommand"));
      panel1.add(checkBox3, new CellConstraints(1, 7, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JPanel panel5 = new JPanel();
      panel5.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow"));
      panel1.add(panel5, new CellConstraints(3, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JLabel label3 = new JLabel();
      xauthCommandLabel = label3;
      loadLabelText(label3, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedTelnetSettingsDLG_EDIT_XauthCommand"));
      panel5.add(label3, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JTextField textField3 = new JTextField();
      alternateXauthCommand = textField3;
      panel5.add(textField3, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      // Links the label's mnemonic to the field, so pressing it moves focus to the text field.
      label1.setLabelFor(textField1);
      label3.setLabelFor(textField3);
   }

   /**
    * @noinspection ALL
    */
   public JComponent $$$getRootComponent$$$()
   {
      // Returns the same panel that the constructor installs as the content pane.
      return contentPane;
   }
   /**
    * The first '&' that is not doubled marks the mnemonic, and its index is the position in the
    * stripped text. For example, "Save &As" gives text "Save As", mnemonic 'A', index 5. "A&&B"
    * gives "A&B" with no mnemonic, and a trailing '&' is dropped. Later single '&' markers are
    * removed but ignored.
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
          // setDisplayedMnemonic alone underlines the first matching character; setting the index
          // afterwards moves the underline to the marked position.
          label.setDisplayedMnemonic(mnemonic);
          label.setDisplayedMnemonicIndex(mnemonicIndex);
      }
  }
  /**
   * Parses '&' markers by the same rules as loadLabelText, but sets the button's own mnemonic, so
   * the key activates the button rather than focusing another component.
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
          // AbstractButton.setMnemonic(char) maps 'a'-'z' to upper case and underlines the first
          // match; the index set next moves the underline to the marked character.
          button.setMnemonic(mnemonic);
          button.setDisplayedMnemonicIndex(mnemonicIndex);
      }
  }

}
