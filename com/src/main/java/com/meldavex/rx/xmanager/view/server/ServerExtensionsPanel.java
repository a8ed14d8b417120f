/*
 * Shows a check list of X server extensions bound to a presentation model, with a button below it
 * that opens an options dialog. The constructor runs the generated layout code first, which
 * creates the titled frame and the button, then builds the check list, puts it into that frame,
 * and binds both components to the presentation. A nested renderer turns each extension's kind
 * into a localized label and a per-item help key. A nested window factory picks the GLX or Render
 * dialog from the type of the options presentation it receives.
 */
package com.meldavex.rx.xmanager.view.server;

import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.bind.view.list.CheckListElementRenderer;
import com.meldavex.rx.guiutils.components.CheckList;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.model.server.BasicXExtension;
import com.meldavex.rx.xmanager.model.server.XProtocolExtType;
import com.meldavex.rx.xmanager.present.server.GLXOptionsPresentation;
import com.meldavex.rx.xmanager.present.server.RenderOptionsPresentation;
import com.meldavex.rx.xmanager.present.server.ServerExtensionsPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/*
 * A panel for choosing server extensions.
 */
public class ServerExtensionsPanel extends JPanel {
    /**
     * Set to this panel by createUIComponents, so the layout is built on the panel itself.
     */
    private JPanel mainPanel;
    private JButton configureButton;
    private FramePanel extensionFrame;
    /**
     * Assigned in the constructor only after setupUI has created the frame that will hold it.
     */
    private final CheckList extensionList;

    /**
     * Called first by setupUI so that mainPanel is non-null before the layout and border are
     * applied to it.
     */
    private void createUIComponents() {
        mainPanel = this; // make JPanel
    }

    public ServerExtensionsPanel(ServerExtensionsPresentation presentation) {
        // Must come before the lines below: it creates extensionFrame and configureButton, which
        // are still null until it runs.
        setupUI();

        // The check-list element renderer wraps XExtensionRenderer, which supplies the label text
        // for each item.
        extensionList = new CheckList(new CheckListElementRenderer(new XExtensionRenderer()));
        extensionFrame.setContent(extensionList);

        // The platform font replaces the frame's title font only when the platform asks for it;
        // otherwise the default title font stays.
        if (Platform.useCorporateFont())
            extensionFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);

        bindComponents(presentation);
    }

    private void bindComponents(ServerExtensionsPresentation presentation) {
        // The list's items and check states come from the presentation's extension list model.
        Bindings.bind(extensionList, presentation.getExtensionList());

        {
            // Pressing the button runs the options dialog's open command.
            Bindings.bind(configureButton, presentation.getOptionsDialog().getOpenCommand());
            // Makes this panel the owner of the options dialog, whose windows are created and
            // disposed through OptionsDialogFactory.
            Bindings.bind(this, presentation.getOptionsDialog(), new OptionsDialogFactory());
        }

        // The frame gets its own help key, while the list supplies help for each of its items.
        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(extensionFrame, "XManager.Server.Extensions.ExtensionList");
        // Lets the list supply per-item help, which works with the help key that
        // XExtensionRenderer sets for each cell.
        helpTipManager.setListHelpEnabled(extensionList, true);
    }

    //*********************************
    //* snip generated code

    private void setupUI() {
        createUIComponents();
        JPanel mainPanel = this.mainPanel;
        // One growing column and three rows: the frame, a fixed 4dlu gap, then the button.
        mainPanel.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        // The title is null, so the border only adds 5 pixels of empty padding on every side.
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final FramePanel framePanel;
        framePanel = new FramePanel();
        this.extensionFrame = framePanel;
        framePanel.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_ExtensionsP_TABLE_AvailableExtensionsTitle"));
        // Row 1 with vertical fill, so the frame takes the full height of its row.
        mainPanel.add(framePanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JButton button;
        button = new JButton();
        this.configureButton = button;
        // The resource text may mark a mnemonic with '&', which loadButtonText strips and applies.
        loadButtonText(button, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_ExtensionsP_BTN_ConfigureExtension"));
        // Row 3, aligned to the right edge of the single column.
        mainPanel.add(button, new CellConstraints(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    //* snip generated code
    //*********************************

    /**
     * Return the root component of this panel.
     */
    public JComponent $$$getRootComponent$$$() {
        // Always this panel, since createUIComponents set mainPanel to it.
        return mainPanel;
    }

    
    /**
     * Builds the button label from text with '&' markers: "&Configure" gives the label "Configure"
     * with mnemonic 'C' at index 0. "&&" gives one literal '&', so "Save && &Exit" gives "Save &
     * Exit" with mnemonic 'E' at index 7. Only the first marker sets the mnemonic; any later "&x"
     * just drops the '&'. A trailing '&' is dropped.
     */
    private void loadButtonText( AbstractButton b, String stText ) 
    {
    StringBuffer    labelBuffer     = new StringBuffer();
    boolean         mnemonicFound   = false;
    char            mnemonic        = 0;
    int             mnemonicIndex   = -1;

        for( int iChar = 0; iChar < stText.length(); iChar++ ) 
        {
            if( stText.charAt( iChar ) == '&' ) 
            {
                // Moves past the '&' so the checks below and the append look at the character that
                // follows it.
                iChar++;
                // Stops the loop when a lone '&' ends the text, so charAt never runs past the end.
                if( iChar == stText.length() ) 
                    break; //break out if '&' is at end of string
                if(!mnemonicFound) 
                {
                    // Nothing is done here because the shared append below adds the second '&' as
                    // a literal.
                    if( stText.charAt( iChar ) == '&' ) {
                        //escaped '&': add a single '&' to the label
                    }
                    else {
                        mnemonicFound = true;
                        mnemonic = stText.charAt( iChar );
                        // The index refers to the built label, not the source text, because every
                        // '&' removed earlier shifts later positions.
                        mnemonicIndex = labelBuffer.length();
                    }
                }
            }
            // Appends either an ordinary character or the character that follows an '&'.
            labelBuffer.append( stText.charAt( iChar ) );
        }
        b.setText( labelBuffer.toString() );
        // When no marker is found, the button's mnemonic and displayed index are left unchanged.
        if( mnemonicFound ) 
        {
            b.setMnemonic( mnemonic );
            b.setDisplayedMnemonicIndex( mnemonicIndex );
        }

    }  

    /**
     * Shows each extension by a localized name and sets the help key for the cell being painted.
     */
    private static class XExtensionRenderer extends DefaultListCellRenderer {
        private static final ResourceBundle resources =
                ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        /**
         * displayName holds a resource bundle key, not the text itself; the text is looked up at
         * render time.
         */
        private static class NamePair {
            public final String displayName;
            public final String helpKey;

            private NamePair(String displayName, String helpKey) {
                this.displayName = displayName;
                this.helpKey = helpKey;
            }
        }

        /**
         * Filled once in the static block and only read afterwards; it holds one entry for each
         * extension kind listed there.
         */
        private static final Map<XProtocolExtType, NamePair> extensionMap =
                new HashMap<XProtocolExtType, NamePair>();
        static {
            extensionMap.put(XProtocolExtType.COMPOSITE,
                             new NamePair("SessionDefDLG_ExtensionsP_CHK_Composite",
                                          "XManager.Server.Extensions.Composite"));
            extensionMap.put(XProtocolExtType.DAMAGE,
                             new NamePair("SessionDefDLG_ExtensionsP_CHK_Damage",
                                          "XManager.Server.Extensions.Damage"));
            extensionMap.put(XProtocolExtType.GLX,
                             new NamePair("SessionDefDLG_ExtensionsP_CHK_GLX",
                                          "XManager.Server.Extensions.Glx"));
            extensionMap.put(XProtocolExtType.GP_MIT_SHM,
                             new NamePair("SessionDefDLG_ExtensionsP_CHK_GpMitShm",
                                          "XManager.Server.Extensions.GpMitShm"));
            extensionMap.put(XProtocolExtType.MIT_SHM,
                             new NamePair("SessionDefDLG_ExtensionsP_CHK_MitShm",
                                          "XManager.Server.Extensions.MitShm"));
            extensionMap.put(XProtocolExtType.MIT_SUNDRY,
                             new NamePair("SessionDefDLG_ExtensionsP_CHK_MitSundry",
                                          "XManager.Server.Extensions.MitSundry"));
            extensionMap.put(XProtocolExtType.RANDR,
                             new NamePair("SessionDefDLG_ExtensionsP_CHK_RANDR",
                                          "XManager.Server.Extensions.RandR"));
            extensionMap.put(XProtocolExtType.RENDER,
                             new NamePair("SessionDefDLG_ExtensionsP_CHK_Render",
                                          "XManager.Server.Extensions.Render"));
            extensionMap.put(XProtocolExtType.SHAPE,
                             new NamePair("SessionDefDLG_ExtensionsP_CHK_Shape",
                                          "XManager.Server.Extensions.Shape"));
            extensionMap.put(XProtocolExtType.SYNC,
                             new NamePair("SessionDefDLG_ExtensionsP_CHK_Sync",
                                          "XManager.Server.Extensions.Sync"));
            extensionMap.put(XProtocolExtType.X_BIG_REQUEST,
                             new NamePair("SessionDefDLG_ExtensionsP_CHK_XBigRequest",
                                          "XManager.Server.Extensions.XBigRequest"));
            extensionMap.put(XProtocolExtType.X_FIXES,
                             new NamePair("SessionDefDLG_ExtensionsP_CHK_XFixes",
                                          "XManager.Server.Extensions.XFixes"));
            extensionMap.put(XProtocolExtType.X_DIRECT_ACCESS,
                             new NamePair("SessionDefDLG_ExtensionsP_CHK_XDirectAccess",
                                          "XManager.Server.Extensions.XDirectAccess"));
            extensionMap.put(XProtocolExtType.XGE,
                             new NamePair("SessionDefDLG_ExtensionsP_CHK_X_Generic_Events",
                                          "XManager.Server.Extensions.XGenericEvent"));
            extensionMap.put(XProtocolExtType.X_INPUT,
                             new NamePair("SessionDefDLG_ExtensionsP_CHK_XInput",
                                          "XManager.Server.Extensions.XInput"));
            extensionMap.put(XProtocolExtType.X_TEST,
                             new NamePair("SessionDefDLG_ExtensionsP_CHK_XTest",
                                          "XManager.Server.Extensions.XTest"));

            extensionMap.put(XProtocolExtType.BIG_FONT,
                             new NamePair("SessionDefDLG_ExtensionsP_CHK_XF86BigFont",
                                          "XManager.Server.Extensions.BigFont"));
            extensionMap.put(XProtocolExtType.X_KEYBOARD,
                             new NamePair("SessionDefDLG_ExtensionsP_CHK_XKeyboard",
                                          "XManager.Server.Extensions.XKeyboard"));
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Stays null for values that are not extensions, which clears any help key left from
            // the previous cell.
            String helpKey = null;
            if (value instanceof BasicXExtension) {
                XProtocolExtType kind = ((BasicXExtension) value).getKind();
                NamePair pair = extensionMap.get(kind);

                // Replaces the value with the localized string before calling the default
                // renderer, so the list shows readable text instead of the object.
                value = resources.getString(pair.displayName);
                helpKey = pair.helpKey;
            }

            // The same renderer component paints every cell, so the help key has to be reset on
            // each call to match the current item.
            HelpTipManager.getInstance().setComponentHelpKey(this, helpKey);
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }

    // Picks the dialog factory matching the type of the options presentation.
    private static class OptionsDialogFactory implements WindowFactory<DialogPresentation> {
        @Override
        public Window create(Window parent, DialogPresentation presentation) {
            // Delegates to the factory that matches this presentation's type.
            return getFactory(presentation).create(parent, presentation);
        }

        @Override
        public void dispose(Window window, DialogPresentation presentation) {
            // Uses the same type-based choice as create, so a window is always disposed by the
            // factory that built it.
            getFactory(presentation).dispose(window, presentation);
        }

        /**
         * A GLX options presentation maps to the GLX dialog and a Render options presentation maps
         * to the Render dialog. Any other type throws IllegalStateException, and the message
         * includes the presentation.
         */
        private WindowFactory getFactory(DialogPresentation presentation) {
            if (presentation instanceof GLXOptionsPresentation) {
                return GLXOptionsDialog.getFactory();
            }
            if (presentation instanceof RenderOptionsPresentation) {
                return RenderOptionsDialog.getFactory();
            }
            throw new IllegalStateException("Unexpected presentation: " + presentation);
        }
    }
}
