/*
 * Builds a Swing panel for a session's server font settings and connects its controls to a
 * SessionFontsPresentation. The constructor runs three steps in order. First, $$$setupUI$$$ lays
 * out frames, checkboxes and buttons in a FormLayout grid. Next, customizeComponents creates the
 * two lists and the move toolbar and puts them into the frames. Last, bindComponents ties lists,
 * buttons, checkboxes and two dialogs to the presentation's models and commands, then attaches
 * help keys. The font path list shows each FontPathElement through its font collection reference.
 */
package com.meldavex.rx.xmanager.view.server;

import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.model.server.FontPathElement;
import com.meldavex.rx.xmanager.present.server.SessionFontPathPresentation;
import com.meldavex.rx.xmanager.present.server.SessionFontsPresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.meldavex.rx.xmanager.view.font.BuildFontsDirDialog;
import com.meldavex.rx.xmanager.view.reference.NamedReferenceListCellRenderer;
import com.meldavex.rx.xmanager.view.reference.NamedReferenceListModelFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

/** Panel which lets the user edit a server's font settings. */
public class ServerFontPanel extends JPanel {
	
	/**
	 * Root container for the layout; createUIComponents sets it to this panel itself, so
	 * $$$getRootComponent$$$ returns this instance.
	 */
	private JPanel mainPanel;
	
	private JCheckBox allowFontScaling;
	private JCheckBox allowFontSubstitutions;
	private JCheckBox useClientFontServer;
	
	private JButton editCollections;
	
	private JButton addButton;
	private JButton removeButton;
	private FramePanel fontPathElementFrame;
	private FramePanel fontCollectionFrame;
	private JCheckBox permitSetFontPath;
	private JButton editFontPath;
	private JButton buildFontsDirButton;
	
	/**
	 * Both lists stay null until customizeComponents creates them, so bindComponents must run
	 * after it.
	 */
	private JList fontPathElementList;
	private JList fontCollectionList;
	
	/**
	 * Source of every model and command the controls are bound to; the font path presentation is
	 * read from it in both customizeComponents and bindComponents.
	 */
	private final SessionFontsPresentation presentation;
	private final ResourceBundle resources;

	/**
	 * Must run first inside $$$setupUI$$$, because mainPanel is null before this and the setLayout
	 * call that follows would throw a NullPointerException.
	 */
	private void createUIComponents() {
		mainPanel=this;
	}

	/**
	 * @param presentation server font presentation
	 * @param editButton whether the edit collections button is shown
	 */
	public ServerFontPanel(SessionFontsPresentation presentation,boolean editButton) {
		this.presentation=presentation;
		// Order matters: the frames and buttons created here are used by customizeComponents,
		// which also needs resources loaded for its localized actions; binding comes last, once
		// the lists exist.
		$$$setupUI$$$();
		resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
		customizeComponents(presentation.getFontPathPresentation(),editButton);
		bindComponents();
	}

	private void customizeComponents(SessionFontPathPresentation sfp,boolean editButton) {
		Action moveUpAction,moveDownAction;
		// Wraps the font path presentation's up and down commands with localized text and mini
		// icons; the same two action objects back both the toolbar buttons and the
		// Ctrl+Up/Ctrl+Down shortcuts.
		moveUpAction = new LocalizedCommandAction(sfp.getUpFontElementCommand(),resources,"M_COMMAND_UniversalMoveUp",XManagerIcons.moveUpMiniIcons);
		moveDownAction = new LocalizedCommandAction(sfp.getDownFontElementCommand(),resources,"M_COMMAND_UniversalMoveDown",XManagerIcons.moveDownMiniIcons);
		
		JToolBar tb = new MiniToolBar(moveUpAction,moveDownAction);
		
		fontPathElementList = new JList();
		fontPathElementList.setCellRenderer(new FontPathElementListCellRenderer());
		// The move toolbar sits on the font path frame only; the collections frame gets no
		// toolbar.
		fontPathElementFrame.setToolBar(tb);
		fontPathElementFrame.setContent(fontPathElementList);

		// Ctrl+Up, Ctrl+Down
		fontPathElementFrame.registerKeyboardAction(
				moveUpAction,KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK));
		fontPathElementFrame.registerKeyboardAction(
				moveDownAction,KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK));

		// Only when the platform asks for the corporate font do both frame titles switch to
		// METRIC_WINDOW_FONT; otherwise the frames keep their default title font.
		if(Platform.useCorporateFont()){
			fontPathElementFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
			fontCollectionFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
		}
		
		Dimension tbSize = new Dimension(10,tb.getPreferredSize().height);
		JToolBar spacer = new MiniToolBar();
		spacer.setMinimumSize(tbSize);
		spacer.setPreferredSize(tbSize);
		        
		fontCollectionList = new JList();
		// Collections use the same named-reference renderer and icons as the path list, but render
		// the list value directly rather than unwrapping it.
		fontCollectionList.setCellRenderer(new NamedReferenceListCellRenderer(
			XManagerIcons.fontCollectionIcon,XManagerIcons.fontCollectionPublicIcon));
		fontCollectionFrame.setContent(fontCollectionList);
		
		// Passing false only hides the button; bindComponents still binds it to the edit command.
		editCollections.setVisible(editButton);
	}
	
	private void bindComponents() {
		SessionFontPathPresentation fp = presentation.getFontPathPresentation();
		// Attaches the advanced font path dialog and the fonts.dir build dialog presentations to
		// this panel, each with its own dialog class's factory.
		Bindings.bind(mainPanel, presentation.getAdvancedDialog(), AdvancedFontPathSettingsDialog.getFactory());
		Bindings.bind(mainPanel, presentation.getBuildFontsDirDialog(), BuildFontsDirDialog.getFactory());

		// Binds the list to the component model, a list model built from the font path elements,
		// and the selection model, so the move and delete commands can act on the selected
		// element.
		Bindings.bind(this.fontPathElementList, 
				fp.getFontPathElementsComponent(),
				FontPathElementListModelFactory.getInstance().create(fp.getFontPathElements()),
				fp.getFontPathElementSelection());
		
		Bindings.bind(this.fontCollectionList, 
				fp.getAvailableCollectionsComponent(),
				NamedReferenceListModelFactory.<FontCollectionDefinition>getInstance().create(fp.getAvailableCollections()),
				fp.getAvailableCollectionsSelection());
	
		// The "<<" and ">>" buttons sit in the middle column between the font path frame (column
		// 1) and the collections frame (column 5) and run the add and delete commands.
		Bindings.bind(addButton, fp.getAddFontElementCommand());
		Bindings.bind(removeButton, fp.getDeleteFontElementCommand());
		Bindings.bind(editCollections,presentation.getEditCommand());
		
		Bindings.bind(this.allowFontScaling,presentation.getAllowFontScalingCheckBox());
		Bindings.bind(this.allowFontSubstitutions,presentation.getAllowFontSubstitutionCheckBox());
		Bindings.bind(this.useClientFontServer,presentation.getUseFontServerOnClientHostCheckBox());
		Bindings.bind(this.permitSetFontPath,presentation.getPermitClientSetFontPathCheckBox());
		// These two buttons run the open commands of the dialogs registered a few lines above.
		Bindings.bind(this.editFontPath,presentation.getAdvancedDialog().getOpenCommand());
		Bindings.bind(this.buildFontsDirButton,presentation.getBuildFontsDirDialog().getOpenCommand());
		
		// Help Tags
		HelpTipManager helpTipManager = HelpTipManager.getInstance();
		// Help keys are set per component; the edit buttons and the two lists themselves get none,
		// while the frames holding the lists do.
		helpTipManager.setComponentHelpKey(allowFontScaling,"XManager.Server.Font.AllowFontScaling");
		helpTipManager.setComponentHelpKey(allowFontSubstitutions,"XManager.Server.Font.AllowSubstitutions");
		helpTipManager.setComponentHelpKey(useClientFontServer,"XManager.Server.Font.UseClientFontServer");
		helpTipManager.setComponentHelpKey(fontPathElementFrame,"XManager.Server.Font.Path");
		helpTipManager.setComponentHelpKey(fontCollectionFrame,"XManager.Server.Font.FontCollections");		
		helpTipManager.setComponentHelpKey(permitSetFontPath,"XManager.Server.Font.PermitSetFontPathRequest");
		helpTipManager.setComponentHelpKey(buildFontsDirButton,"XManager.Server.Font.BuildFontsDir");
	}

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        // Five columns: the two outer ones grow and hold the frames, the middle one holds the
        // add/remove buttons, with 8dlu gaps between. Odd rows hold content and even rows are 4dlu
        // gaps, which is why the constraints below use rows 1, 3, 5, 7, 9 and 11.
        mainPanel.setLayout(new FormLayout("fill:max(d;4px):grow,left:8dlu:noGrow,fill:max(d;4px):noGrow,left:8dlu:noGrow,fill:max(d;4px):grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        // A titled border with a null title over a 5-pixel empty border, which in effect only pads
        // the panel.
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final FramePanel framePanel1 = new FramePanel();
        fontPathElementFrame = framePanel1;
        framePanel1.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_FontsP_TABLE_ServerFontPath"));
        mainPanel.add(framePanel1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final FramePanel framePanel2 = new FramePanel();
        fontCollectionFrame = framePanel2;
        framePanel2.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_FontsP_TABLE_FontCollections"));
        mainPanel.add(framePanel2, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JPanel panel1 = new JPanel();
        // A small nested grid stacks the add and remove buttons with a 4dlu gap; its TOP alignment
        // keeps them at the top of row 1 rather than centered beside the frames.
        panel1.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.add(panel1, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
        final JButton button1 = new JButton();
        addButton = button1;
        button1.setMargin(new Insets(3, 3, 3, 3));
        button1.setText("<<");
        panel1.add(button1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton button2 = new JButton();
        removeButton = button2;
        button2.setMargin(new Insets(3, 3, 3, 3));
        button2.setText(">>");
        panel1.add(button2, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton button3 = new JButton();
        editCollections = button3;
        // Texts from the bundle may mark a mnemonic with '&', which $$$loadButtonText$$$ strips
        // and applies.
        this.$$$loadButtonText$$$(button3, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_FontsP_BTN_EditFontCollections"));
        mainPanel.add(button3, new CellConstraints(5, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JCheckBox checkBox1 = new JCheckBox();
        useClientFontServer = checkBox1;
        this.$$$loadButtonText$$$(checkBox1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_FontsP_CHK_UseClientFontServer"));
        mainPanel.add(checkBox1, new CellConstraints(1, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JCheckBox checkBox2 = new JCheckBox();
        allowFontSubstitutions = checkBox2;
        this.$$$loadButtonText$$$(checkBox2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_FontsP_CHK_AllowFontSubstitutions"));
        mainPanel.add(checkBox2, new CellConstraints(1, 7, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JCheckBox checkBox3 = new JCheckBox();
        permitSetFontPath = checkBox3;
        this.$$$loadButtonText$$$(checkBox3, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_PermitSetFontPath"));
        mainPanel.add(checkBox3, new CellConstraints(1, 9, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton button4 = new JButton();
        editFontPath = button4;
        this.$$$loadButtonText$$$(button4, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_FontsP_BTN_EditFontPath"));
        mainPanel.add(button4, new CellConstraints(5, 9, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JCheckBox checkBox4 = new JCheckBox();
        allowFontScaling = checkBox4;
        this.$$$loadButtonText$$$(checkBox4, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_FontsP_CHK_AllowFontScaling"));
        mainPanel.add(checkBox4, new CellConstraints(1, 5, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton button5 = new JButton();
        buildFontsDirButton = button5;
        this.$$$loadButtonText$$$(button5, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_FontsP_BTN_BuildFontsDirFile"));
        mainPanel.add(button5, new CellConstraints(1, 11, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    
	
	/**
	 * Shows a font path element as its font collection reference, with the same icons as the
	 * collections list.
	 */
	private static class FontPathElementListCellRenderer extends NamedReferenceListCellRenderer {
		private FontPathElementListCellRenderer() {
			super(XManagerIcons.fontCollectionIcon,XManagerIcons.fontCollectionPublicIcon);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// The cast throws ClassCastException if the list model ever holds something other than
			// a FontPathElement; the unwrapped reference is what the parent renderer draws.
			Object val = ((FontPathElement)value).getFontCollectionRef();
			return super.getListCellRendererComponent(list, val, index, isSelected, cellHasFocus);
		}
	}

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() { return mainPanel; }

    /** @noinspection ALL */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
        // Builds the visible text without mnemonic markers. Examples: "&Edit" gives "Edit" with
        // mnemonic 'E' at index 0; "A&&B" gives "A&B" with no mnemonic; "Save&" gives "Save",
        // because a trailing '&' ends the loop.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                // Skips the '&' itself, so the next character is appended in its place.
                i++;
                if (i == text.length()) break;
                // Only the first single '&' defines the mnemonic; a doubled "&&" yields a literal
                // '&', and later markers are dropped without setting anything.
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index is taken before appending, so it points at the mnemonic
                    // character's position in the stripped text.
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        // Text with no marker leaves the button's mnemonic untouched.
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
    	
}
