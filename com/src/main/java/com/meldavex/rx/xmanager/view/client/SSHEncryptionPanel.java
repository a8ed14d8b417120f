/*
 * Builds the Encryption tab of the SSH settings dialog: three check lists for cipher, MAC and
 * key-exchange algorithms. Each list sits in a titled frame with a mini toolbar of move-up and
 * move-down actions. The constructor creates the lists and the six actions without commands, then
 * lays out the frames. It then adds renderers, toolbars, keyboard shortcuts and help keys. Last,
 * it binds each list and its pair of actions to the matching AlgorithmListPresentation of the
 * SSHConnectionPresentation.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.list.CheckListElementRenderer;
import com.meldavex.rx.guiutils.components.CheckList;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.identifiable.definition.CipherType;
import com.meldavex.rx.identifiable.definition.KexType;
import com.meldavex.rx.identifiable.definition.MacType;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.present.client.AlgorithmListPresentation;
import com.meldavex.rx.xmanager.present.client.SSHConnectionPresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

public class SSHEncryptionPanel extends JPanel {
    /**
     * Each list is handed to its frame as content; its items come from the bound presentation
     * list.
     */
    private final CheckList cipherList;
    private final CheckList macList;
    private final CheckList kexList;

    private JPanel mainPanel;
    private FramePanel cipherFrame;
    private FramePanel macFrame;
    private FramePanel kexFrame;

    // UI Components
    private void createUIComponents() {
        // The panel lays itself out: the setup method fills this instance rather than a separate
        // child panel.
        mainPanel = this;
    }

    public SSHEncryptionPanel(SSHConnectionPresentation presentation){
        cipherList = new CheckList();
        macList = new CheckList();
        kexList = new CheckList();

        // The actions are created without a command, and bindComponents sets one later. Each list
        // gets its own pair, even though captions and icons are the same.
        resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        moveCipherUpAction = new LocalizedCommandAction(null, resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpMiniIcons);
        moveCipherDownAction = new LocalizedCommandAction(null, resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownMiniIcons);
        moveMacUpAction = new LocalizedCommandAction(null, resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpMiniIcons);
        moveMacDownAction = new LocalizedCommandAction(null, resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownMiniIcons);
        moveKexUpAction = new LocalizedCommandAction(null, resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpMiniIcons);
        moveKexDownAction = new LocalizedCommandAction(null, resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownMiniIcons);

        // The frames are null until this runs, so every step below that uses them must come after
        // it.
        $$$setupUI$$$();

        // Each list's renderer is built with the string table of its own algorithm type.
        cipherList.setCellRenderer( new CheckListElementRenderer(new AlgorithmCheckListRenderer<CipherType>(CipherTypeStrings.strings)));
        macList.setCellRenderer(new CheckListElementRenderer(new AlgorithmCheckListRenderer<MacType>(MacTypeStrings.strings)));
        kexList.setCellRenderer(new CheckListElementRenderer(new AlgorithmCheckListRenderer<KexType>(KexTypeStrings.strings)));


        final MiniToolBar cipherToolbar = new MiniToolBar(moveCipherUpAction, moveCipherDownAction);
        cipherFrame.setToolBar(cipherToolbar);
        cipherFrame.setContent(cipherList);
        // Ctrl+Up and Ctrl+Down run the same action objects as the toolbar buttons and are
        // registered on each frame separately, so each pair acts on its own list.
        cipherFrame.registerKeyboardAction(moveCipherUpAction, KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK));
        cipherFrame.registerKeyboardAction(moveCipherDownAction, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK));

        final MiniToolBar macToolbar = new MiniToolBar(moveMacUpAction, moveMacDownAction);
        macFrame.setToolBar(macToolbar);
        macFrame.setContent(macList);
        macFrame.registerKeyboardAction(moveMacUpAction, KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK));
        macFrame.registerKeyboardAction(moveMacDownAction, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK));

        final MiniToolBar kexToolbar = new MiniToolBar(moveKexUpAction, moveKexDownAction);
        kexFrame.setToolBar(kexToolbar);
        kexFrame.setContent(kexList);
        kexFrame.registerKeyboardAction(moveKexUpAction, KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK));
        kexFrame.registerKeyboardAction(moveKexDownAction, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK));

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        // The help keys are attached to the frames, not to the inner lists.
        helpTipManager.setComponentHelpKey(cipherFrame, "XManager.Client.SSH.Ciphers");
        helpTipManager.setComponentHelpKey(macFrame, "XManager.Client.SSH.Macs");
        helpTipManager.setComponentHelpKey(kexFrame, "XManager.Client.SSH.KeyExchangeMethods");

        // Only when the platform asks for the corporate font do the frame titles switch to the
        // metric window font.
        if(Platform.useCorporateFont()){
            cipherFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
            macFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
            kexFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
        }

        // Binding comes last, once the actions exist and the frames hold their lists.
        bindComponents(presentation);
    }

    // Binding
    private final ResourceBundle resources;
    /**
     * Each action object is shared by a toolbar button and a keyboard shortcut, so the command set
     * on it in bindComponents serves both.
     */
    private final LocalizedCommandAction moveCipherUpAction;
    private final LocalizedCommandAction moveCipherDownAction;
    private final LocalizedCommandAction moveMacUpAction;
    private final LocalizedCommandAction moveMacDownAction;
    private final LocalizedCommandAction moveKexUpAction;
    private final LocalizedCommandAction moveKexDownAction;

    /**
     * Does the same two steps for each algorithm kind: bind the check list to the presentation's
     * list, then give that list's move-up and move-down commands to its actions. It is protected,
     * but the constructor calls it, so a subclass override would run before the subclass's own
     * fields are set.
     */
    protected void bindComponents(SSHConnectionPresentation presentation) {
        AlgorithmListPresentation<CipherType> cipherPresentation = presentation.getCipherPresentation();
        Bindings.bind(cipherList, cipherPresentation.getAlgorithmList());
        moveCipherUpAction.setCommand(cipherPresentation.getMoveUpCommand());
        moveCipherDownAction.setCommand(cipherPresentation.getMoveDownCommand());

        AlgorithmListPresentation<MacType> macPresentation = presentation.getMacPresentation();
        Bindings.bind(macList, macPresentation.getAlgorithmList());
        moveMacUpAction.setCommand(macPresentation.getMoveUpCommand());
        moveMacDownAction.setCommand(macPresentation.getMoveDownCommand());

        AlgorithmListPresentation<KexType> kexPresentation = presentation.getKexMethodsPresentation();
        Bindings.bind(kexList, kexPresentation.getAlgorithmList());
        moveKexUpAction.setCommand(kexPresentation.getMoveUpCommand());
        moveKexDownAction.setCommand(kexPresentation.getMoveDownCommand());
    }

    /**
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        // Two growing columns split by a 4dlu gap: the cipher frame on the left and a nested panel
        // on the right.
        mainPanel.setLayout(new FormLayout("fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:noGrow"));
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        cipherFrame = new FramePanel();
        cipherFrame.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedSshSettingsDLG_EncryptionP_TABLE_SshCipherAlgorithms"));
        // Top alignment keeps the cipher frame at its preferred height instead of stretching it to
        // match the two stacked frames.
        mainPanel.add(cipherFrame, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
        final JPanel panel1 = new JPanel();
        // Right column: MAC frame on top, a 4dlu gap, then the key-exchange frame.
        panel1.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.add(panel1, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
        macFrame = new FramePanel();
        macFrame.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedSshSettingsDLG_EncryptionP_TABLE_SshMacAlgorithms"));
        panel1.add(macFrame, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        kexFrame = new FramePanel();
        kexFrame.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedSshSettingsDLG_EncryptionP_TABLE_SshKeyExchangeAlgorithms"));
        panel1.add(kexFrame, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns this panel itself, since createUIComponents pointed mainPanel at it.
        return mainPanel;
    }
}
