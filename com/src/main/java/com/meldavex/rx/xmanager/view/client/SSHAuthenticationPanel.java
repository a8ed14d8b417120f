/*
 * Builds a Swing form for SSH authentication settings. It has a host section with an ordered check
 * list of host authentication methods and a key-database button, and a user section with an
 * ordered check list of user authentication methods, two check boxes and a key-sources button. The
 * constructor first runs $$$setupUI$$$, which creates the frames, buttons and check boxes and
 * places them in FormLayout rows. It then creates the check lists and move actions and fits them
 * into the frames. bindComponents runs last and ties every widget to the SSHConnectionPresentation
 * passed in. That includes the four move actions, which are built with a null first argument and
 * only receive commands there.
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
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.present.client.AlgorithmListPresentation;
import com.meldavex.rx.xmanager.present.client.SSHConnectionPresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

/**
 * The panel is its own form root: $$$setupUI$$$ puts the layout and children on this instance, and
 * $$$getRootComponent$$$ returns it.
 */
public class SSHAuthenticationPanel extends JPanel
{
    /**
     * Refers to this panel once $$$setupUI$$$ has run; it is the value $$$getRootComponent$$$
     * hands out.
     */
    private JPanel        mainPanel;
    private JButton       editHostKeyDatabaseButton;
    private JButton       editUserKeyDatabaseButton;
    private FramePanel    userAuthMethodsFrame;
    /**
     * Created in the constructor after $$$setupUI$$$, not by the layout method, and then placed
     * inside userAuthMethodsFrame as its content; hostAuthMethodsList goes into
     * hostAuthMethodsFrame the same way.
     */
    private final CheckList userAuthMethodsList;
    private FramePanel    hostAuthMethodsFrame;
    private JCheckBox     alwaysPromptCheckBox;
    private JCheckBox     useCertForX509AuthCheckBox;

    private final CheckList hostAuthMethodsList;
    private final ResourceBundle resources;

    /**
     * Host and user lists each get their own up/down pair because bindComponents gives each pair
     * the move commands of a different AlgorithmListPresentation.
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

    public SSHAuthenticationPanel( SSHConnectionPresentation presentation )
    {
        // Must come first: it assigns mainPanel, both frames, both buttons and both check boxes,
        // all of which the later lines dereference, so moving any of those lines above this call
        // would throw a NullPointerException.
        $$$setupUI$$$();
        userAuthMethodsList = new CheckList();
        hostAuthMethodsList = new CheckList();
        resources = ResourceBundle.getBundle( "com.meldavex.rx.xmanager.view.XManager" );
        // Label and icons come from the bundle key and icon set; the command is supplied later by
        // setCommand in bindComponents.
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
        // Each list draws its rows through CheckListElementRenderer wrapping an
        // AlgorithmCheckListRenderer built from the string table for its element type:
        // UserAuthTypeStrings here and HostAuthTypeStrings for the host list. Swapping the tables
        // would label the entries with the wrong strings.
        userAuthMethodsList.setCellRenderer(
            new CheckListElementRenderer( new AlgorithmCheckListRenderer<UserAuthType>( UserAuthTypeStrings.strings ) ) );
        hostAuthMethodsList.setCellRenderer(
            new CheckListElementRenderer( new AlgorithmCheckListRenderer<HostAuthType>( HostAuthTypeStrings.strings ) ) );

        // Keeps the enabled state of the edit-user-keys button and the always-prompt check box in
        // step. It is set up before bindComponents so that any enabled change made while binding
        // the button's command already reaches the check box.
        PropertyConnector.connect( editUserKeyDatabaseButton, "enabled", alwaysPromptCheckBox, "enabled" );
        // The toolbar buttons and the keystrokes below share the same action objects, so clicking
        // and pressing Ctrl+Up or Ctrl+Down run the same command.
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
        // Only when Platform.useCorporateFont() is true are the frame titles switched to
        // METRIC_WINDOW_FONT; otherwise they keep the FramePanel default.
        if( Platform.useCorporateFont() )
        {
            hostAuthMethodsFrame.setTitleFont( Platform.METRIC_WINDOW_FONT );
            userAuthMethodsFrame.setTitleFont( Platform.METRIC_WINDOW_FONT );
        }

        // Help keys are attached to the frames, not to the check lists inside them, and to each
        // button and check box separately.
        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey( hostAuthMethodsFrame, "XManager.Client.SSH.HostAuthMethods" );
        helpTipManager.setComponentHelpKey( userAuthMethodsFrame, "XManager.Client.SSH.UserAuthMethods" );

        helpTipManager.setComponentHelpKey( alwaysPromptCheckBox, "XManager.Client.SSH.AlwaysPrompt" );
        helpTipManager.setComponentHelpKey( useCertForX509AuthCheckBox, "XManager.Client.SSH.UseCertForX509Auth" );
        helpTipManager.setComponentHelpKey( editHostKeyDatabaseButton, "XManager.Client.SSH.EditHostKeys" );
        helpTipManager.setComponentHelpKey( editUserKeyDatabaseButton, "XManager.Client.SSH.EditUserKeys" );

        // Called last because it needs the check lists and move actions created above.
        bindComponents( presentation );
    }

    //-------------------------------------------------------------------------------------
    //
    // Binding
    //
    //-------------------------------------------------------------------------------------
    protected void bindComponents( SSHConnectionPresentation presentation )
    {
        // Ties the host list to the presentation's algorithm list and the host move actions to its
        // move up/down commands, so reordering through the toolbar or keys runs the presentation's
        // commands. The user section below is wired the same way.
        AlgorithmListPresentation<HostAuthType> hostPresentation = presentation.getHostAuthMethodsPresentation();
        Bindings.bind( hostAuthMethodsList, hostPresentation.getAlgorithmList() );
        hostAuthMoveUpAction.setCommand( hostPresentation.getMoveUpCommand() );
        hostAuthMoveDownAction.setCommand( hostPresentation.getMoveDownCommand() );
        // The host-key button runs the presentation's edit-trusted-hosts command; the user-key
        // button below runs the edit-user-key-sources command.
        Bindings.bind( editHostKeyDatabaseButton, presentation.getEditTrustedHostsCommand() );

        AlgorithmListPresentation<UserAuthType> userPresentation = presentation.getUserAuthMethodsPresentation();
        Bindings.bind( userAuthMethodsList, userPresentation.getAlgorithmList() );
        userAuthMoveUpAction.setCommand( userPresentation.getMoveUpCommand() );
        userAuthMoveDownAction.setCommand( userPresentation.getMoveDownCommand() );
        Bindings.bind( editUserKeyDatabaseButton, presentation.getEditUserKeySourcesCommand() );
        Bindings.bind( alwaysPromptCheckBox, presentation.getAlwaysPromptForUserKeyCheckBox() );
        Bindings.bind( useCertForX509AuthCheckBox, presentation.getUseCertForX509AuthCheckBox() );
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$()
    {
        // Leaves mainPanel equal to this, so the layout, border and children below all apply to
        // the panel itself.
        createUIComponents();
        mainPanel = this;
        // One growing column and fifteen rows: odd rows hold components and even rows are gaps.
        // Each gap is 4dlu except row 6, a 10dlu gap between the host section (rows 1, 3, 5) and
        // the user section (rows 7 to 15). Rows used: 1 host separator, 3 host frame, 5 host-key
        // button, 7 user separator, 9 user frame, 11 always-prompt box, 13 X.509 certificate box,
        // 15 user-key button.
        mainPanel.setLayout( new FormLayout( "fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:10dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow" ) );
        // A titled border with a null title over a 5-pixel empty border draws no title text and
        // leaves 5 pixels of padding on each side.
        mainPanel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ), null,
                                                               TitledBorder.DEFAULT_JUSTIFICATION,
                                                               TitledBorder.DEFAULT_POSITION, null, null ) );
        final TitledSeparator titledSeparator1 = new TitledSeparator();
        titledSeparator1.setText( ResourceBundle.getBundle( "com/meldavex/rx/xmanager/view/XManager" ).getString( "AdvancedSshSettingsDLG_AuthenticationP_GROUP_HostAuthentication" ) );
        mainPanel.add( titledSeparator1, new CellConstraints( 1, 1, 1, 1, CellConstraints.DEFAULT,
                                                              CellConstraints.DEFAULT,
                                                              new Insets( 0, 0, 0, 0 ) ) );
        // Components are added out of row order; the row number in each CellConstraints, not the
        // add order, decides where each one appears.
        final JButton button1 = new JButton();
        editHostKeyDatabaseButton = button1;
        this.$$$loadButtonText$$$( button1, ResourceBundle.getBundle( "com/meldavex/rx/xmanager/view/XManager" ).getString( "AdvancedSshSettingsDLG_AuthenticationP_BTN_EditHostKeyDatabase" ) );
        // LEFT keeps the button at its preferred width instead of stretching it across the growing
        // column; the check boxes and the other button use LEFT for the same reason.
        mainPanel.add( button1, new CellConstraints( 1, 5, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT,
                                                     new Insets( 0, 0, 0, 0 ) ) );
        final TitledSeparator titledSeparator2 = new TitledSeparator();
        titledSeparator2.setText( ResourceBundle.getBundle( "com/meldavex/rx/xmanager/view/XManager" ).getString( "AdvancedSshSettingsDLG_AuthenticationP_GROUP_SshUserAuthentication" ) );
        mainPanel.add( titledSeparator2, new CellConstraints( 1, 7, 1, 1, CellConstraints.DEFAULT,
                                                              CellConstraints.DEFAULT,
                                                              new Insets( 0, 0, 0, 0 ) ) );
        final FramePanel framePanel1 = new FramePanel();
        userAuthMethodsFrame = framePanel1;
        framePanel1.setTitle( ResourceBundle.getBundle( "com/meldavex/rx/xmanager/view/XManager" ).getString( "AdvancedSshSettingsDLG_AuthenticationP_TABLE_SshUserAuthenticationMethods" ) );
        mainPanel.add( framePanel1, new CellConstraints( 1, 9, 1, 1, CellConstraints.DEFAULT,
                                                         CellConstraints.DEFAULT,
                                                         new Insets( 0, 0, 0, 0 ) ) );
        final JButton button2 = new JButton();
        editUserKeyDatabaseButton = button2;
        this.$$$loadButtonText$$$( button2, ResourceBundle.getBundle( "com/meldavex/rx/xmanager/view/XManager" ).getString( "AdvancedSshSettingsDLG_AuthenticationP_BTN_EditUserKeyDatabase" ) );
        // CENTER gives the same result as DEFAULT here, since the row specification already aligns
        // its content to the center.
        mainPanel.add( button2, new CellConstraints( 1, 15, 1, 1, CellConstraints.LEFT, CellConstraints.CENTER,
                                                     new Insets( 0, 0, 0, 0 ) ) );
        final FramePanel framePanel2 = new FramePanel();
        hostAuthMethodsFrame = framePanel2;
        framePanel2.setTitle( ResourceBundle.getBundle( "com/meldavex/rx/xmanager/view/XManager" ).getString( "AdvancedSshSettingsDLG_AuthenticationP_TABLE_SshHostAuthenticationMethods" ) );
        mainPanel.add( framePanel2, new CellConstraints( 1, 3, 1, 1, CellConstraints.DEFAULT,
                                                         CellConstraints.DEFAULT,
                                                         new Insets( 0, 0, 0, 0 ) ) );
        final JCheckBox checkBox1 = new JCheckBox();
        alwaysPromptCheckBox = checkBox1;
        this.$$$loadButtonText$$$( checkBox1, ResourceBundle.getBundle( "com/meldavex/rx/xmanager/view/XManager" ).getString( "AdvancedSshSettingsDLG_AuthenticationP_CHK_SshUserAuthAlwaysPrompt" ) );
        mainPanel.add( checkBox1, new CellConstraints( 1, 11, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT,
                                                       new Insets( 0, 0, 0, 0 ) ) );
        final JCheckBox checkBox2 = new JCheckBox();
        useCertForX509AuthCheckBox = checkBox2;
        this.$$$loadButtonText$$$( checkBox2, ResourceBundle.getBundle( "com/meldavex/rx/xmanager/view/XManager" ).getString( "AdvancedSshSettingsDLG_AuthenticationP_CHK_SshUserAuthUseCertForX509Auth" ) );
        mainPanel.add( checkBox2, new CellConstraints( 1, 13, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT,
                                                       new Insets( 0, 0, 0, 0 ) ) );
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$()
    { return mainPanel; }

    /**
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$( AbstractButton component, String text )
    {
        // Turns text with & markers into button text and a mnemonic. The character after the first
        // single & becomes the mnemonic, "&&" gives a literal &, and a trailing & is dropped. For
        // "Edit &Host Keys" the text becomes "Edit Host Keys", with mnemonic 'H' and displayed
        // index 5.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for( int i = 0; i < text.length(); i++ )
        {
            if( text.charAt( i ) == '&' )
            {
                // Steps past the marker, so the character after it is the one that gets appended.
                i++;
                // A trailing & has no character after it; leaving the loop drops it instead of
                // reading past the end of the string.
                if( i == text.length() )
                { break; }
                // Only the first marked character counts. Later & markers are still removed but
                // set no mnemonic, so "&a&b" yields "ab" with mnemonic 'a'.
                if( !haveMnemonic && text.charAt( i ) != '&' )
                {
                    haveMnemonic = true;
                    mnemonic = text.charAt( i );
                    // The index is taken from the output, where markers are already removed, not
                    // from the input. In "Edit &Host Keys", 'H' is at input index 6 but output
                    // index 5.
                    mnemonicIndex = result.length();
                }
            }
            result.append( text.charAt( i ) );
        }
        component.setText( result.toString() );
        // Without a marker, only the text is set and the button's mnemonic is left unchanged.
        if( haveMnemonic )
        {
            component.setMnemonic( mnemonic );
            component.setDisplayedMnemonicIndex( mnemonicIndex );
        }
    }
}
