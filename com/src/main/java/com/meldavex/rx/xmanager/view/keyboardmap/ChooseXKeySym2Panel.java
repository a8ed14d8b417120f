/*
 * Builds a form with two ways to pick an X keysym: a small text field that captures the next
 * physical key press, and a keysym combo box narrowed by a category combo and a contains-text
 * filter. The constructor lays the components out on the panel itself, binds each of the four
 * inputs to the matching model of the shared presentation, sends raw key events from the capture
 * field to that presentation, and registers help keys. Label captions come from the XManager
 * resource bundle, where an ampersand marks the mnemonic letter.
 */
package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.keyboardmap.ChooseXKeySymPanelPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * A Swing GUI for choosing an X Windows keysym.  The keysym is chosen one of two ways --
 * pressing on the physical keyboard key that corresponds to the keysym, or selecting the
 * keysym from a list box.
 * <p>
 * This Swing GUI is bound to the {@link ChooseXKeySymPanelPresentation}.
 */
public class ChooseXKeySym2Panel extends JPanel {
    /**
     * Set to this panel itself by createUIComponents, so setupUI adds every component directly
     * onto this JPanel.
     */
    private JPanel mainPanel;
    private JLabel detectXKeySymLabel;
    private JTextField detectXKeySym;
    private JLabel xKeySymLabel;
    private JComboBox xKeySymComboBox;
    private JLabel categoryLabel;
    private JComboBox categoryComboBox;
    private JLabel containsTextLabel;
    private JTextField containsTextFilter;
    /**
     * Supplies the models the inputs are bound to, and receives the key events the capture field
     * forwards.
     */
    private final ChooseXKeySymPanelPresentation presentation;

    private void createUIComponents() {
        mainPanel = this;
    }


    /**
     * setupUI must run first, because it creates the fields that the Bindings calls and
     * setListeners use; before it they are all null.
     */
    public ChooseXKeySym2Panel(ChooseXKeySymPanelPresentation presentation) {
        this.presentation = presentation;

        setupUI();

        Bindings.bind(detectXKeySym, presentation.getTestKeyField());
        Bindings.bind(categoryComboBox, presentation.getKeySymCategoryFilterCombo());
        Bindings.bind(containsTextFilter, presentation.getTextFilterField());
        Bindings.bind(xKeySymComboBox, presentation.getXKeySymCombo());

        setListeners();

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        // Each label and its input get the same help key, so either one yields the same help
        // topic.
        helpTipManager.setComponentHelpKey(detectXKeySymLabel, "XManager.KeyboardMap.DetectXKeySym");
        helpTipManager.setComponentHelpKey(detectXKeySym, "XManager.KeyboardMap.DetectXKeySym");
        helpTipManager.setComponentHelpKey(xKeySymLabel, "XManager.KeyboardMap.XKeySymComboBox");
        helpTipManager.setComponentHelpKey(xKeySymComboBox, "XManager.KeyboardMap.XKeySymComboBox");
        helpTipManager.setComponentHelpKey(categoryLabel, "XManager.KeyboardMap.XKeySymCategory");
        helpTipManager.setComponentHelpKey(categoryComboBox, "XManager.KeyboardMap.XKeySymCategory");
        helpTipManager.setComponentHelpKey(containsTextLabel, "XManager.KeyboardMap.XKeySymFilter");
        helpTipManager.setComponentHelpKey(containsTextFilter, "XManager.KeyboardMap.XKeySymFilter");
    }

    private void setListeners() {
        // Three columns only sets the preferred width; the field is added with FILL in a growing
        // column, so it can still stretch.
        detectXKeySym.setColumns(3);
        // With focus traversal keys disabled, Tab and Shift+Tab reach the key listener as ordinary
        // key events instead of moving focus, so they can be detected as keysyms too.
        detectXKeySym.setFocusTraversalKeysEnabled(false);
        // Pressed and typed events both go to the presentation, and every event is consumed so the
        // field does not insert or act on the keystroke itself.
        detectXKeySym.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                presentation.addKeyEvent(e);
                e.consume();
            }

            @Override
            public void keyTyped(KeyEvent e) {
                presentation.addKeyEvent(e);
                e.consume();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // The release is consumed but not forwarded, so the presentation sees only the
                // pressed and typed events of each key.
                e.consume();
            }
        });

    }

    private void setupUI() {
        createUIComponents();
        final Container mainPanel2 = mainPanel;
        // Column 1 holds labels, column 2 is a 4dlu gap and column 3 holds the inputs and takes
        // any extra width. Content sits in rows 1, 3, 5, 7 and 9 with 4dlu gaps between them, and
        // row 3 is at least 14dlu high for the divider.
        mainPanel2.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow",
                                            "center:d:noGrow,top:4dlu:noGrow,center:max(d;14dlu):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        final JLabel categoryLabel2 = new JLabel();
        categoryLabel = categoryLabel2;
        loadLabelText(categoryLabel2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapChangeXKeysymDLG_LIST_Category"));
        mainPanel2.add(categoryLabel2, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JComboBox categoryComboBox2 = new JComboBox();
        categoryComboBox = categoryComboBox2;
        mainPanel2.add(categoryComboBox2, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel containsTextLabel2 = new JLabel();
        containsTextLabel = containsTextLabel2;
        loadLabelText(containsTextLabel2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapChangeXKeysymDLG_EDIT_ContainsText"));
        mainPanel2.add(containsTextLabel2, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField containsTextFilter2 = new JTextField();
        containsTextFilter = containsTextFilter2;
        mainPanel2.add(containsTextFilter2, new CellConstraints(3, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel detectXKeySymLabel2 = new JLabel();
        detectXKeySymLabel = detectXKeySymLabel2;
        loadLabelText(detectXKeySymLabel2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapChangeXKeysymDLG_EDIT_PressKey"));
        mainPanel2.add(detectXKeySymLabel2, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField detectXKeySym2 = new JTextField();
        detectXKeySym = detectXKeySym2;
        mainPanel2.add(detectXKeySym2, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        // Divider in row 3, spanning all three columns, that splits key detection from list
        // selection: two separators in the growing outer columns, with the caption from the
        // GROUP_Or resource key between them.
        final JPanel panel0 = new JPanel();
        panel0.setLayout(new FormLayout("fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow",
                                        "center:d:grow"));
        mainPanel2.add(panel0, new CellConstraints(1, 3, 3, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JSeparator separator0 = new JSeparator();
        panel0.add(separator0, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
        final JSeparator separator1 = new JSeparator();
        panel0.add(separator1, new CellConstraints(5, 1, 1, 1, CellConstraints.FILL, CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
        final JLabel label0 = new JLabel();
        loadLabelText(label0, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapAddKeyDLG_GROUP_Or"));
        panel0.add(label0, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel xKeySymLabel2 = new JLabel();
        xKeySymLabel = xKeySymLabel2;
        loadLabelText(xKeySymLabel2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapChangeXKeysymDLG_LIST_SelectKeysym"));
        mainPanel2.add(xKeySymLabel2, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JComboBox xKeySymComboBox2 = new JComboBox();
        xKeySymComboBox = xKeySymComboBox2;
        mainPanel2.add(xKeySymComboBox2, new CellConstraints(3, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        // Linking each label to its input lets the label's mnemonic move focus to that input.
        categoryLabel2.setLabelFor(categoryComboBox2);
        containsTextLabel2.setLabelFor(containsTextFilter2);
        detectXKeySymLabel2.setLabelFor(detectXKeySym2);
        xKeySymLabel2.setLabelFor(xKeySymComboBox2);
    }

    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * Strips ampersand markers from a caption and makes the first marked character the label's
     * displayed mnemonic. A doubled ampersand yields one literal ampersand and marks nothing, and
     * a trailing lone ampersand is dropped. For example "A&&B&c" becomes "A&Bc" with mnemonic 'c'
     * at index 3, and "&Category" becomes "Category" with 'C' at index 0. With no marker the text
     * is set unchanged and no mnemonic is set.
     */
    private void loadLabelText( JLabel button, String text )
	{	
		StringBuffer textBuffer = new StringBuffer();
		boolean mnemonicFound = false;
		char mnemonicChar = 0;
		int mnemonicPos = -1;
		
		for ( int pos = 0; pos < text.length(); pos++ )
		{
			if ( text.charAt( pos ) == '&' )
			{
				// Skips the ampersand itself; the character after it is appended below in every
				// case.
				pos ++;
				
				if ( pos == text.length() )
					break;
				
				// Markers after the first still lose their ampersand but set no mnemonic.
				if ( !mnemonicFound )
				{
					if ( text.charAt( pos ) != '&' )
					{
						mnemonicFound = true;
						mnemonicChar = text.charAt( pos );
						// The index is taken before appending, so it points at the mnemonic's
						// position in the stripped text.
						mnemonicPos = textBuffer.length();
					}
				}
			}
			
			textBuffer.append( text.charAt( pos ) );
		}
		
		button.setText( textBuffer.toString() );
		if ( mnemonicFound )
		{
			button.setDisplayedMnemonic( mnemonicChar );
			button.setDisplayedMnemonicIndex( mnemonicPos );
		}
    }

}
