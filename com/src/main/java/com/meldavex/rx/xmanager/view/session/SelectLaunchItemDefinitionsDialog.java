/*
 * Builds a document-modal dialog that lists launch item definitions above a right-aligned
 * OK/Cancel pair, and ties the list contents, its selection, both buttons and the dialog size to a
 * SelectLaunchItemsPresentation. The constructor runs in a fixed order: setupUI creates the
 * components and fills the fields, then the title, content pane, default button and list renderer
 * are set, and binding to the presentation comes last. Callers get dialogs through the shared
 * WindowFactory from getFactory, which builds a new dialog for each request. The two text helpers
 * strip '&' markers from resource strings and turn the first marker into a keyboard mnemonic.
 */
package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.xmanager.model.prefs.LaunchGroupPanePreferences;
import com.meldavex.rx.xmanager.present.session.SelectLaunchItemsPresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.meldavex.rx.xmanager.view.client.LaunchItemNamedReferenceListCellRenderer;
import com.meldavex.rx.xmanager.view.reference.NamedReferenceListModelFactory;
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
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * Dialog for selecting group launch items to add to current group.
 */
public class SelectLaunchItemDefinitionsDialog extends PresentationDialog<SelectLaunchItemsPresentation> {

    /**
     * Hands out the single shared factory; it holds no state, so one instance serves every caller.
     */
    public static WindowFactory<SelectLaunchItemsPresentation> getFactory() {
        return factory;
    }

    //////////////////////////////////////////////////////////////////////////
    // PRIVATE STATIC CLASSES
    private static final Factory factory = new Factory();
    private static class Factory extends AbstractWindowFactory<SelectLaunchItemsPresentation> {
        /**
         * Builds a new dialog on each call, so no dialog is reused between requests.
         */
        public PresentationDialog<SelectLaunchItemsPresentation> create(Window owner, SelectLaunchItemsPresentation presentation) {
            return new SelectLaunchItemDefinitionsDialog(owner, presentation);
        }
    }


    /////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR

    public SelectLaunchItemDefinitionsDialog(Window owner, SelectLaunchItemsPresentation presentation) {
        // DOCUMENT_MODAL blocks input only to windows in the owner's document hierarchy, not to
        // every window of the application.
        super(owner, presentation, Dialog.ModalityType.DOCUMENT_MODAL);

        // Must run first: the component fields stay null until setupUI assigns them, and the calls
        // below would throw NullPointerException without it.
        this.setupUI();

        ResourceBundle res = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        this.setTitle(res.getString("SelectLaunchItemsDefDLG_CAPTION_SelectLaunchItemsTitle"));

        setContentPane(contentPane);
        // Pressing Enter anywhere in the dialog activates OK.
        setDefaultButton(okButton);
        
        //Setup cell renderer for list.
        launchItemDefList.setCellRenderer(
            new LaunchItemNamedReferenceListCellRenderer(
                XManagerIcons.clientDefIcon,
                XManagerIcons.clientDefPublicIcon,
                XManagerIcons.xdmcpDefIcon,
                XManagerIcons.xdmcpDefPublicIcon
                ));

        // Runs last, so the list already has its renderer and the buttons their text when the
        // presentation pushes its state into them.
        this.bindComponents(presentation);
    }


    ///////////////////////////////////////////////////////////////////////
    // INTERNAL IMPLEMENTATION

    protected void bindComponents(SelectLaunchItemsPresentation presentation) {
        // Bind list
        Bindings.bind(launchItemDefList, presentation.getLaunchItemList(), NamedReferenceListModelFactory.getInstance(), presentation.getSelectedItems());

        // Bind buttons
        Bindings.bind(okButton, presentation.getOkCommand());
        // Cancel runs the presentation's close command rather than a separate cancel action.
        Bindings.bind(cancelButton, presentation.getCloseCommand());

        //Bind dialog size
        bindDialogSize(presentation.getPreferences().getMutableProperty(LaunchGroupPanePreferences.ADD_CLIENTS_DIALOG_SIZE));
    }



    // GUI designer generated code.
    private JPanel contentPane;
    /**
     * Along with the next three fields, assigned only in setupUI and then read by the constructor
     * and bindComponents.
     */
    private JButton okButton;
    private JButton cancelButton;
    private JLabel launchItemDefinitionsLabel;
    private JList launchItemDefList;

    private void setupUI() {
        JPanel panel1 = new JPanel();
        this.contentPane = panel1;
        // A single growing column; the rows are label, 4dlu gap, the growing list, 10dlu gap, and
        // the button bar.
        panel1.setLayout(new FormLayout("fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:grow,top:10dlu:noGrow,bottom:d:noGrow"));
        // The null title leaves only the empty 10-pixel border, which works as padding around the
        // content.
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        JLabel label1 = new JLabel();
        this.launchItemDefinitionsLabel = label1;
        this.loadLabelText(label1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SelectLaunchItemsDefDLG_TABLE_LaunchItemDefinitions"));
        panel1.add(label1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JPanel panel2 = new JPanel();
        FormLayout layout = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:grow");
        // Grouping columns 1 and 3 gives OK and Cancel the same width, sized to the wider label.
        layout.setColumnGroups(new int[][]{{1, 3}});
        panel2.setLayout(layout);
        // The button bar sits in row 5 and is pushed to the right edge.
        panel1.add(panel2, new CellConstraints(1, 5, 1, 1, CellConstraints.RIGHT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        JButton button1 = new JButton();
        this.okButton = button1;
        this.loadButtonText(button1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalOK"));
        panel2.add(button1, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JButton button2 = new JButton();
        this.cancelButton = button2;
        this.loadButtonText(button2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalCancel"));
        panel2.add(button2, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JScrollPane scrollPane1 = new JScrollPane();
        panel1.add(scrollPane1, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        JList list1 = new JList();
        this.launchItemDefList = list1;
        scrollPane1.setViewportView(list1);
        // The label points at the scroll pane, not the list, so its mnemonic moves focus to the
        // pane that wraps the list.
        label1.setLabelFor(scrollPane1);

    }

    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    /**
     * Copies value into the label text with '&' markers removed; only the first '&' followed by a
     * character other than '&' sets the mnemonic, and "&&" yields a literal '&'. Example: "&Items"
     * gives text "Items", mnemonic 'I', index 0.
     */
    private void loadLabelText(JLabel label, String value) {
        StringBuffer sb = new StringBuffer();
        boolean foundMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == '&') {
                i++;
                // A trailing lone '&' is dropped and ends the loop.
                if (i == value.length()) break;
                if (!foundMnemonic && value.charAt(i) != '&') {
                    foundMnemonic = true;
                    mnemonic = value.charAt(i);
                    // The index is taken from the output buffer, so it counts characters already
                    // stripped of markers.
                    mnemonicIndex = sb.length();
                }
            }
            sb.append(value.charAt(i));
        }
        label.setText(sb.toString());
        if (foundMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * Same parsing as loadLabelText, but setMnemonic on a button also lets Alt plus that key press
     * the button.
     */
    private void loadButtonText(AbstractButton button, String value) {
        StringBuffer sb = new StringBuffer();
        boolean foundMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == '&') {
                i++;
                if (i == value.length()) break;
                if (!foundMnemonic && value.charAt(i) != '&') {
                    foundMnemonic = true;
                    mnemonic = value.charAt(i);
                    mnemonicIndex = sb.length();
                }
            }
            sb.append(value.charAt(i));
        }
        button.setText(sb.toString());
        if (foundMnemonic) {
            // AbstractButton.setMnemonic(char) maps lowercase letters to their uppercase key
            // codes, so the case in the resource string does not matter here.
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
