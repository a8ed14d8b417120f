package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.bind.view.list.CheckListElementRenderer;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.guiutils.components.CheckList;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.model.prefs.NavSectionElement;
import com.meldavex.rx.xmanager.model.prefs.NavSectionType;
import com.meldavex.rx.xmanager.model.prefs.OnClosingSessionWindowType;
import com.meldavex.rx.xmanager.model.prefs.OnExitingRXManagerType;
import com.meldavex.rx.xmanager.model.prefs.PreferredHelpLocationStrings;
import com.meldavex.rx.xmanager.model.prefs.PreferredLanguage;
import com.meldavex.rx.xmanager.model.prefs.PreferredLanguageStrings;
import com.meldavex.rx.xmanager.present.preferences.XManagerPreferencesPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.Nullable;

public class EditPreferencesDialog extends PresentationDialog<XManagerPreferencesPresentation> {
  private JPanel contentPane;
  private JButton closeButton;
  private FramePanel navFrame;
  private JButton helpButton;
  private JCheckBox exclusiveOpen;
  private JCheckBox autoHideTasks;
  private JLabel hideDelayLabel;
  private JTextField autoHideDelay;
  private JCheckBox autoEmptyTrash;
  private JCheckBox fipsMode;
  private JCheckBox tokenDisconnect;
  private JLabel preferredLanguageLabel;
  private JComboBox preferredLanguage;
  private JLabel onExitingRXManagerLabel;
  private JComboBox onExitingRXManager;
  private JLabel onClosingSessionWindowLabel;
  private JComboBox onClosingSessionWindow;
  private JLabel preferredHelpLocationLabel;
  private JComboBox preferredHelpLocation;
  private JPanel restartCardPanel;
  private final ResourceBundle resources;

  public static WindowFactory<XManagerPreferencesPresentation> getFactory(ApplicationType applicationType) {
    return new Factory(applicationType);
  }

  private static class Factory extends AbstractWindowFactory<XManagerPreferencesPresentation> {
    private final ApplicationType applicationType;

    private Factory(ApplicationType applicationType) {
      this.applicationType = applicationType;
    }

    @Override
    public PresentationDialog<XManagerPreferencesPresentation> create(Window parent, XManagerPreferencesPresentation presentation) {
      return new EditPreferencesDialog(parent, presentation, applicationType);
    }
  }

  public EditPreferencesDialog(Window owner, final XManagerPreferencesPresentation presentation, ApplicationType applicationType) {
    super(owner, presentation, Dialog.ModalityType.MODELESS);

    resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
    String title = resources.getString("LABEL_EditPreferencesTitle");
    setTitle(title);

    setContentPane(contentPane);
    setDefaultButton(closeButton);

    Action moveUpAction = new LocalizedCommandAction(presentation.getMoveNavSectionUpCommand(), resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpMiniIcons);
    Action moveDownAction = new LocalizedCommandAction(presentation.getMoveNavSectionDownCommand(), resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownMiniIcons);
    MiniToolBar tb = new MiniToolBar(moveUpAction, moveDownAction);

    CheckList navList = new CheckList(new CheckListElementRenderer(new NavSectionElementRenderer(new NavSectionTypeStrings(!applicationType.isStandaloneMode()))));
    navFrame.setContent(navList);
    navFrame.setToolBar(tb);
    navFrame.registerKeyboardAction(moveUpAction, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 128));
    navFrame.registerKeyboardAction(moveDownAction, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 128));
    if (Platform.useCorporateFont()) {
      navFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
    }

    MnemonicString.parse(applicationType.isStandaloneMode() ?
                         resources.getString("OPTION_AutoEmptyTrashExit") :
                         resources.getString("OPTION_AutoEmptyTrashLogoff")).imbue(autoEmptyTrash);

    preferredLanguage.setRenderer(new EnumListCellRenderer(PreferredLanguageStrings.strings));
    preferredLanguage.setKeySelectionManager(new EnumStringsKeySelector(PreferredLanguageStrings.strings));

    onExitingRXManager.setRenderer(new EnumListCellRenderer(OnExitingRXManagerStrings.strings));
    onExitingRXManager.setKeySelectionManager(new EnumStringsKeySelector(OnExitingRXManagerStrings.strings));

    onClosingSessionWindow.setRenderer(new EnumListCellRenderer(OnClosingSessionWindowStrings.strings));
    onClosingSessionWindow.setKeySelectionManager(new EnumStringsKeySelector(OnClosingSessionWindowStrings.strings));

    preferredHelpLocation.setRenderer(new EnumListCellRenderer(PreferredHelpLocationStrings.strings));
    preferredHelpLocation.setKeySelectionManager(new EnumStringsKeySelector(PreferredHelpLocationStrings.strings));

    setResizable(false);

    // Bind values
    Bindings.bind(navList, presentation.getNavSectionCheckList());

    Bindings.bind(exclusiveOpen, presentation.getExclusiveOpenCheckBox());
    Bindings.bind(fipsMode, presentation.getFipsModeCheckBox());
    Bindings.bind(tokenDisconnect, presentation.getTokenDisconnectCheckBox());
    Bindings.bind(autoEmptyTrash, presentation.getAutoEmptyTrashCheckBox());
    Bindings.bind(autoHideTasks, presentation.getAutoHideTasksCheckBox());
    Bindings.bind(autoHideDelay, presentation.getAutoHideDelayField());
    Bindings.bind(preferredLanguage, presentation.getPreferredLanguageCombo());
    Bindings.bind(onExitingRXManager, presentation.getOnExitingCombo());
    Bindings.bind(onClosingSessionWindow, presentation.getOnClosingSessionCombo());
    Bindings.bind(preferredHelpLocation, presentation.getPreferredHelpCombo());

    Bindings.bind(closeButton, presentation.getCloseCommand());
    Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.PreferencesDialog"));

    // Set up help tips
    HelpTipManager helpTipManager = HelpTipManager.getInstance();
    helpTipManager.setComponentHelpKey(autoEmptyTrash, applicationType.isStandaloneMode() ?
                                                       "XManager.EditPreferences.AutoEmptyTrashAtExit" :
                                                       "XManager.EditPreferences.AutoEmptyTrashAtLogoff");
    helpTipManager.setComponentHelpKey(exclusiveOpen, "XManager.EditPreferences.ExclusiveSectionOpen");
    helpTipManager.setComponentHelpKey(fipsMode, "XManager.EditPreferences.FipsMode");
    helpTipManager.setComponentHelpKey(tokenDisconnect, "XManager.EditPreferences.TokenDisconnect");
    helpTipManager.setComponentHelpKey(autoHideTasks, "XManager.EditPreferences.AutoHideTasks");
    helpTipManager.setComponentHelpKey(hideDelayLabel, "XManager.EditPreferences.AutoHideDelay");
    helpTipManager.setComponentHelpKey(autoHideDelay, "XManager.EditPreferences.AutoHideDelay");
    helpTipManager.setComponentHelpKey(preferredLanguageLabel, "XManager.EditPreferences.PreferredLanguage");
    helpTipManager.setComponentHelpKey(preferredLanguage, "XManager.EditPreferences.PreferredLanguage");
    helpTipManager.setComponentHelpKey(onExitingRXManagerLabel, "XManager.EditPreferences.OnExitingRXManager");
    helpTipManager.setComponentHelpKey(onExitingRXManager, "XManager.EditPreferences.OnExitingRXManager");
    helpTipManager.setComponentHelpKey(onClosingSessionWindowLabel, "XManager.EditPreferences.OnClosingSessionWindow");
    helpTipManager.setComponentHelpKey(onClosingSessionWindow, "XManager.EditPreferences.OnClosingSessionWindow");
    helpTipManager.setComponentHelpKey(preferredHelpLocationLabel, "XManager.EditPreferences.PreferredHelpLocation");
    helpTipManager.setComponentHelpKey(preferredHelpLocation, "XManager.EditPreferences.PreferredHelpLocation");
    helpTipManager.setComponentHelpKey(navFrame, "XManager.EditPreferences.SectionVisibility");

    bindDialogBounds(presentation.getPreferences().getMutableProperty(BasicPreferences.PREFERENCES_DIALOG_RECTANGLE));

    preferredLanguage.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateRestartNeededForLocale(presentation);
      }
    });
    updateRestartNeededForLocale(presentation);

    if (applicationType == ApplicationType.X_MANAGER_STANDALONE) {
      if (RXSecurity.isFIPSModeAvailable()) {
        fipsMode.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            updateRestartNeededForFips();
          }
        });
        updateRestartNeededForFips();
      }
      else {
        fipsMode.setEnabled(false);
      }
    }
    else {
      fipsMode.setVisible(false);
    }
  }

  private void updateRestartNeededForLocale(XManagerPreferencesPresentation presentation) {
    Locale current = Locale.getDefault();
    Locale selection = null;

    if (preferredLanguage.getSelectedItem() != null) {
      selection = ((PreferredLanguage)preferredLanguage.getSelectedItem()).getLocale();
    }

    if (selection != null && current.equals(selection)) {
      // No restart needed
      ((CardLayout)restartCardPanel.getLayout()).show(restartCardPanel, "emptyRestartLabel");
    }
    else {
      ((CardLayout)restartCardPanel.getLayout()).show(restartCardPanel, "restartLabel");

      // Ensure that dialog resizes to fit the message
      MutableValue<Rectangle> property = presentation.getPreferences().getMutableProperty(BasicPreferences.PREFERENCES_DIALOG_RECTANGLE);
      Rectangle value = property.getValue();
      value.setSize(0, 0);
      property.setValue(value);
    }
  }

  private void updateRestartNeededForFips() {
    boolean current = RXSecurity.isFipsMode();
    boolean selection = fipsMode.isSelected();

    if (current != selection) {
      MnemonicString.parse(resources.getString("OPTION_FipsModeRestart")).imbue(fipsMode);
    }
    else {
      MnemonicString.parse(resources.getString("OPTION_FipsMode")).imbue(fipsMode);
    }
  }

  private static class NavSectionElementRenderer extends DefaultListCellRenderer {
    private final EnumStrings strings;

    private NavSectionElementRenderer(EnumStrings strings) {
      this.strings = strings;
    }

    public Component getListCellRendererComponent(JList list, @Nullable Object value, int index, boolean isSelected, boolean cellHasFocus) {
      if (value instanceof NavSectionElement) {
        NavSectionElement element = (NavSectionElement)value;
        value = strings.getString(element.getType());
      }
      return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
  }

  private static class NavSectionTypeStrings extends EnumStrings<NavSectionType> {
    public NavSectionTypeStrings() {
      this(false);
    }

    private NavSectionTypeStrings(boolean domainClient) {
      super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys(domainClient));
    }

    private static synchronized Map<NavSectionType, String> createKeys(boolean domainClient) {
      HashMap<NavSectionType, String> keys = new HashMap<NavSectionType, String>();

      keys.put(NavSectionType.CLIENTS,              "NavigationP_CAPTION_ClientListTitle");
      keys.put(NavSectionType.SESSIONS,             "NavigationP_CAPTION_SessionListTitle");
      keys.put(NavSectionType.OFFERED_SESSIONS,     domainClient ? "NavigationP_CAPTION_SharedSessionListTitle"
                                                                 : "NavigationP_CAPTION_JoinedSessionListTitle");
      keys.put(NavSectionType.RUNNING_SESSIONS,     "NavigationP_CAPTION_AllSessionListTitle");
      keys.put(NavSectionType.XDMCP_CONNECTIONS,    "NavigationP_CAPTION_XDMPConnectionListTitle");
      keys.put(NavSectionType.LAUNCH_GROUPS,        "NavigationP_CAPTION_LaunchGroupListTitle");
      keys.put(NavSectionType.NODES,                "NavigationP_CAPTION_NodeListTitle");
      keys.put(NavSectionType.USERS,                "NavigationP_CAPTION_UserListTitle");
      keys.put(NavSectionType.COLOR_SCHEMES,        "NavigationP_CAPTION_ColorSchemeListTitle");
      keys.put(NavSectionType.KEYBOARD_MAPS,        "NavigationP_CAPTION_KeyboardMapListTitle");
      keys.put(NavSectionType.FONT_COLLECTIONS,     "NavigationP_CAPTION_FontCollectionListTitle");
      keys.put(NavSectionType.SSH_HOST_KEYS,        "NavigationP_CAPTION_SshHostKeyListTitle");
      keys.put(NavSectionType.SOCKS_PROXIES,        "NavigationP_CAPTION_SocksProxyListTitle");

      return keys;
    }
  }

  private static class OnExitingRXManagerStrings extends EnumStrings<OnExitingRXManagerType> {
    public static final OnExitingRXManagerStrings strings = new OnExitingRXManagerStrings();

    private OnExitingRXManagerStrings() {
      super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
    }

    private static synchronized Map<OnExitingRXManagerType, String> createKeys() {
      HashMap<OnExitingRXManagerType, String> keys = new HashMap<OnExitingRXManagerType, String>();

      keys.put(OnExitingRXManagerType.Prompt,                    "CHOICE_ITEM_Prompt");
      keys.put(OnExitingRXManagerType.StopAllSessions,           "CHOICE_ITEM_StopAllSessions");
      keys.put(OnExitingRXManagerType.LeaveSessionsWhenPossible, "CHOICE_ITEM_LeaveSessionsWhenPossible");

      return keys;
    }
  }

  private static class OnClosingSessionWindowStrings extends EnumStrings<OnClosingSessionWindowType> {
    public static final OnClosingSessionWindowStrings strings = new OnClosingSessionWindowStrings();

    private OnClosingSessionWindowStrings() {
      super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
    }

    private static synchronized Map<OnClosingSessionWindowType, String> createKeys() {
      HashMap<OnClosingSessionWindowType, String> keys = new HashMap<OnClosingSessionWindowType, String>();

      keys.put(OnClosingSessionWindowType.Prompt,         "CHOICE_ITEM_Prompt");
      keys.put(OnClosingSessionWindowType.StopSession,    "CHOICE_ITEM_StopSession");
      keys.put(OnClosingSessionWindowType.LeaveSession,   "CHOICE_ITEM_LeaveSessionIfPossible");

      return keys;
    }
  }

  {
// GUI initializer generated by IntelliJ IDEA GUI Designer
// >>> IMPORTANT!! <<<
// DO NOT EDIT OR ADD ANY CODE HERE!
$$$setupUI$$$();
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    contentPane = new JPanel();
    contentPane.setLayout(new FormLayout("fill:max(d;400px):grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(p;4px):noGrow,center:max(d;4px):noGrow"));
    contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(12, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "bottom:d:noGrow"));
    ((FormLayout)panel1.getLayout()).setColumnGroups(new int[][]{{1, 3}});
    contentPane.add(panel1, new CellConstraints(1, 6, 1, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
    closeButton = new JButton();
    this.$$$loadButtonText$$$(closeButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalClose"));
    panel1.add(closeButton, new CellConstraints(1, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
    helpButton = new JButton();
    this.$$$loadButtonText$$$(helpButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
    panel1.add(helpButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JPanel panel2 = new JPanel();
    panel2.setLayout(new FormLayout("fill:15px:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
    contentPane.add(panel2, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("GROUP_UIPreferences"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    autoHideTasks = new JCheckBox();
    this.$$$loadButtonText$$$(autoHideTasks, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("OPTION_AutoHideTasks"));
    panel2.add(autoHideTasks, new CellConstraints(1, 7, 5, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    hideDelayLabel = new JLabel();
    this.$$$loadLabelText$$$(hideDelayLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_AutoHideDelay"));
    panel2.add(hideDelayLabel, new CellConstraints(3, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    autoHideDelay = new JTextField();
    autoHideDelay.setColumns(4);
    panel2.add(autoHideDelay, new CellConstraints(5, 9, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    navFrame = new FramePanel();
    navFrame.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_NavSectionsVisible"));
    panel2.add(navFrame, new CellConstraints(1, 1, 5, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 1)));
    exclusiveOpen = new JCheckBox();
    this.$$$loadButtonText$$$(exclusiveOpen, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("OPTION_SingleNavSectionOpen"));
    panel2.add(exclusiveOpen, new CellConstraints(1, 3, 5, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    autoEmptyTrash = new JCheckBox();
    this.$$$loadButtonText$$$(autoEmptyTrash, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("OPTION_AutoEmptyTrashExit"));
    panel2.add(autoEmptyTrash, new CellConstraints(1, 5, 5, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JPanel panel3 = new JPanel();
    panel3.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow,left:4dlu:noGrow,fill:168px:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
    panel2.add(panel3, new CellConstraints(1, 11, 5, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 4, 0, 0)));
    preferredLanguageLabel = new JLabel();
    this.$$$loadLabelText$$$(preferredLanguageLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_PreferredLanguage"));
    panel3.add(preferredLanguageLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    onExitingRXManagerLabel = new JLabel();
    this.$$$loadLabelText$$$(onExitingRXManagerLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_OnExitingRXManager"));
    panel3.add(onExitingRXManagerLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    onExitingRXManager = new JComboBox();
    panel3.add(onExitingRXManager, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    onClosingSessionWindowLabel = new JLabel();
    this.$$$loadLabelText$$$(onClosingSessionWindowLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_OnClosingSessionWindow"));
    panel3.add(onClosingSessionWindowLabel, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    onClosingSessionWindow = new JComboBox();
    panel3.add(onClosingSessionWindow, new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    preferredLanguage = new JComboBox();
    preferredLanguage.setEditable(false);
    panel3.add(preferredLanguage, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    restartCardPanel = new JPanel();
    restartCardPanel.setLayout(new CardLayout(0, 0));
    panel3.add(restartCardPanel, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel label1 = new JLabel();
    restartCardPanel.add(label1, "emptyRestartLabel");
    final JLabel label2 = new JLabel();
    this.$$$loadLabelText$$$(label2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("OPTION_RestartRequired"));
    restartCardPanel.add(label2, "restartLabel");
    preferredHelpLocation = new JComboBox();
    panel3.add(preferredHelpLocation, new CellConstraints(3, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    preferredHelpLocationLabel = new JLabel();
    this.$$$loadLabelText$$$(preferredHelpLocationLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("PreferencesDLG_LIST_UseLocalHelp"));
    panel3.add(preferredHelpLocationLabel, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel label3 = new JLabel();
    panel3.add(label3, new CellConstraints(3, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JPanel panel4 = new JPanel();
    panel4.setLayout(new FormLayout("fill:15px:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
    contentPane.add(panel4, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    panel4.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("GROUP_SecurityPreferences"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    fipsMode = new JCheckBox();
    this.$$$loadButtonText$$$(fipsMode, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("OPTION_FipsMode"));
    panel4.add(fipsMode, new CellConstraints(1, 1, 5, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    tokenDisconnect = new JCheckBox();
    this.$$$loadButtonText$$$(tokenDisconnect, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("OPTION_TokenDisconnect"));
    panel4.add(tokenDisconnect, new CellConstraints(1, 3, 3, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
  }

  /** @noinspection ALL */
  public JComponent $$$getRootComponent$$$() {
    return contentPane;
  }

  /** @noinspection ALL */
  private void $$$loadLabelText$$$(JLabel component, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for( int i = 0; i < text.length(); i++ ) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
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
      component.setDisplayedMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  /** @noinspection ALL */
  private void $$$loadButtonText$$$(AbstractButton component, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for( int i = 0; i < text.length(); i++ ) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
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
