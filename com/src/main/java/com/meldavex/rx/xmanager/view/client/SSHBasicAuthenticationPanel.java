/*
 * Builds a reduced SSH authentication form holding only two ordered check lists: host
 * authentication methods above and user authentication methods below. Each list sits in a frame
 * with a move up/down toolbar. The constructor runs $$$setupUI$$$ first to create the separators
 * and frames, then creates the check lists and move actions and puts them in the frames. It
 * finally calls bindComponents, which connects the lists and the four move actions to the
 * SSHConnectionPresentation passed in. The form has no buttons, no check boxes and no title-font
 * switch.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.list.CheckListElementRenderer;
import com.meldavex.rx.guiutils.components.CheckList;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.guiutils.components.TitledSeparator;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.identifiable.definition.HostAuthType;
import com.meldavex.rx.identifiable.definition.UserAuthType;
import com.meldavex.rx.xmanager.present.client.AlgorithmListPresentation;
import com.meldavex.rx.xmanager.present.client.SSHConnectionPresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

/**
 * Lays out its form on this panel itself; $$$getRootComponent$$$ returns that same instance.
 */
public class SSHBasicAuthenticationPanel extends JPanel
{
    /**
     * Set to this by createUIComponents and again inside $$$setupUI$$$, so it is never a separate
     * panel.
     */
    private JPanel mainPanel;
    private FramePanel hostAuthMethodsFrame;
    /**
     * Created in the constructor after $$$setupUI$$$ and then made the content of
     * hostAuthMethodsFrame; userAuthMethodsList goes into userAuthMethodsFrame the same way.
     */
    private final CheckList hostAuthMethodsList;
    private FramePanel userAuthMethodsFrame;
    private final CheckList userAuthMethodsList;

    private final ResourceBundle resources;

    /**
     * One up/down pair per list, since bindComponents gives each pair the move commands of its own
     * AlgorithmListPresentation.
     */
    private final LocalizedCommandAction hostAuthMoveUpAction;
    private final LocalizedCommandAction hostAuthMoveDownAction;
    private final LocalizedCommandAction userAuthMoveUpAction;
    private final LocalizedCommandAction userAuthMoveDownAction;

    // The panel itself is the root of the form
    private void createUIComponents()
    {
        mainPanel = this;
    }

    //-------------------------------------------------------------------------------------
    //
    // Construction
    //
    //-------------------------------------------------------------------------------------

    public SSHBasicAuthenticationPanel( SSHConnectionPresentation presentation )
    {
        // Must run first: it assigns mainPanel and both frames, which the toolbar, content and
        // keystroke calls below dereference, so any of them placed earlier would throw a
        // NullPointerException.
        $$$setupUI$$$();
        hostAuthMethodsList = new CheckList();
        userAuthMethodsList = new CheckList();
        resources = ResourceBundle.getBundle( "com.meldavex.rx.xmanager.view.XManager" );
        // Label and icons come from the bundle key and icon set; the first argument stays null
        // until bindComponents calls setCommand.
        hostAuthMoveUpAction = new LocalizedCommandAction( null, resources, "M_COMMAND_UniversalMoveUp",
                                                           XManagerIcons.moveUpMiniIcons );
        hostAuthMoveDownAction = new LocalizedCommandAction( null,
                                                             resources,
                                                             "M_COMMAND_UniversalMoveDown",
                                                             XManagerIcons.moveDownMiniIcons );
        userAuthMoveUpAction = new LocalizedCommandAction( null, resources, "M_COMMAND_UniversalMoveUp",
                                                           XManagerIcons.moveUpMiniIcons );
        userAuthMoveDownAction = new LocalizedCommandAction( null,
                                                             resources,
                                                             "M_COMMAND_UniversalMoveDown",
                                                             XManagerIcons.moveDownMiniIcons );
        // The string tables must match the element types: HostAuthTypeStrings for the host list
        // and UserAuthTypeStrings for the user list. Each is wrapped for check-list rows by
        // CheckListElementRenderer.
        hostAuthMethodsList.setCellRenderer(
            new CheckListElementRenderer( new AlgorithmCheckListRenderer<HostAuthType>( HostAuthTypeStrings.strings ) ) );
        userAuthMethodsList.setCellRenderer(
            new CheckListElementRenderer( new AlgorithmCheckListRenderer<UserAuthType>( UserAuthTypeStrings.strings ) ) );

        // The same action objects serve the toolbar buttons and the Ctrl+Up and Ctrl+Down
        // keystrokes registered next, so both routes run the same command.
        JToolBar hostAuthToolBar = new MiniToolBar( hostAuthMoveUpAction, hostAuthMoveDownAction );
        hostAuthMethodsFrame.setToolBar( hostAuthToolBar );
        hostAuthMethodsFrame.setContent( hostAuthMethodsList );
        hostAuthMethodsFrame.registerKeyboardAction( hostAuthMoveUpAction,
                                                     KeyStroke.getKeyStroke( KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK ) );
        hostAuthMethodsFrame.registerKeyboardAction( hostAuthMoveDownAction,
                                                     KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK ) );
        JToolBar userAuthToolBar = new MiniToolBar( userAuthMoveUpAction, userAuthMoveDownAction );
        userAuthMethodsFrame.setToolBar( userAuthToolBar );
        userAuthMethodsFrame.setContent( userAuthMethodsList );
        userAuthMethodsFrame.registerKeyboardAction( userAuthMoveUpAction,
                                                     KeyStroke.getKeyStroke( KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK ) );
        userAuthMethodsFrame.registerKeyboardAction( userAuthMoveDownAction,
                                                     KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK ) );

        // Help keys go on the frames, not on the check lists they contain.
        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey( hostAuthMethodsFrame, "XManager.Client.SSH.HostAuthMethods" );
        helpTipManager.setComponentHelpKey( userAuthMethodsFrame, "XManager.Client.SSH.UserAuthMethods" );

        // Called last because it needs the check lists and move actions built above.
        bindComponents( presentation );
    }

    //-------------------------------------------------------------------------------------
    //
    // Binding
    //
    //-------------------------------------------------------------------------------------
    protected void bindComponents( SSHConnectionPresentation presentation )
    {
        // Binds the host list to the presentation's algorithm list and points the host move
        // actions at its move up/down commands. The user block below repeats this for the user
        // presentation; nothing else is bound, since the panel has no other controls.
        AlgorithmListPresentation<HostAuthType> hostPresentation = presentation.getHostAuthMethodsPresentation();
        Bindings.bind( hostAuthMethodsList, hostPresentation.getAlgorithmList() );
        hostAuthMoveUpAction.setCommand( hostPresentation.getMoveUpCommand() );
        hostAuthMoveDownAction.setCommand( hostPresentation.getMoveDownCommand() );

        AlgorithmListPresentation<UserAuthType> userPresentation = presentation.getUserAuthMethodsPresentation();
        Bindings.bind( userAuthMethodsList, userPresentation.getAlgorithmList() );
        userAuthMoveUpAction.setCommand( userPresentation.getMoveUpCommand() );
        userAuthMoveDownAction.setCommand( userPresentation.getMoveDownCommand() );
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$()
    {
        // After this call mainPanel is this panel, so the layout, border and children land on the
        // panel itself.
        createUIComponents();
        mainPanel = this;
        // One growing column and seven rows: 1 host separator, 3 host frame, 5 user separator, 7
        // user frame. Rows 2 and 6 are 4dlu gaps, and row 4 is a 10dlu gap separating the two
        // sections.
        mainPanel.setLayout( new FormLayout( "fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:10dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow" ) );
        // A null title over a 5-pixel empty border, so no title is drawn and each side gets 5
        // pixels of padding.
        mainPanel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ), null,
                                                               TitledBorder.DEFAULT_JUSTIFICATION,
                                                               TitledBorder.DEFAULT_POSITION, null, null ) );
        // Added before the host separator even though it sits lower; the row in CellConstraints,
        // here 5, decides placement, not the add order.
        final TitledSeparator titledSeparator1 = new TitledSeparator();
        titledSeparator1.setText( ResourceBundle.getBundle( "com/meldavex/rx/xmanager/view/XManager" ).getString( "AdvancedSshSettingsDLG_AuthenticationP_GROUP_SshUserAuthentication" ) );
        mainPanel.add( titledSeparator1, new CellConstraints( 1, 5, 1, 1, CellConstraints.DEFAULT,
                                                              CellConstraints.DEFAULT,
                                                              new Insets( 0, 0, 0, 0 ) ) );
        final FramePanel framePanel1 = new FramePanel();
        userAuthMethodsFrame = framePanel1;
        framePanel1.setTitle( ResourceBundle.getBundle( "com/meldavex/rx/xmanager/view/XManager" ).getString( "AdvancedSshSettingsDLG_AuthenticationP_TABLE_SshUserAuthenticationMethods" ) );
        mainPanel.add( framePanel1, new CellConstraints( 1, 7, 1, 1, CellConstraints.DEFAULT,
                                                         CellConstraints.DEFAULT,
                                                         new Insets( 0, 0, 0, 0 ) ) );
        final TitledSeparator titledSeparator2 = new TitledSeparator();
        titledSeparator2.setText( ResourceBundle.getBundle( "com/meldavex/rx/xmanager/view/XManager" ).getString( "AdvancedSshSettingsDLG_AuthenticationP_GROUP_HostAuthentication" ) );
        // Row 1 puts the host separator at the top even though it is added after the user frame.
        mainPanel.add( titledSeparator2, new CellConstraints( 1, 1, 1, 1, CellConstraints.DEFAULT,
                                                              CellConstraints.DEFAULT,
                                                              new Insets( 0, 0, 0, 0 ) ) );
        final FramePanel framePanel2 = new FramePanel();
        hostAuthMethodsFrame = framePanel2;
        framePanel2.setTitle( ResourceBundle.getBundle( "com/meldavex/rx/xmanager/view/XManager" ).getString( "AdvancedSshSettingsDLG_AuthenticationP_TABLE_SshHostAuthenticationMethods" ) );
        mainPanel.add( framePanel2, new CellConstraints( 1, 3, 1, 1, CellConstraints.DEFAULT,
                                                         CellConstraints.DEFAULT,
                                                         new Insets( 0, 0, 0, 0 ) ) );
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$()
    { return mainPanel; }
}
