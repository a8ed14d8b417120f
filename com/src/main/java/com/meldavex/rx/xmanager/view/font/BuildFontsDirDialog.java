/*
 * Assembles a document-modal dialog whose folder field, status line, progress bar and error line
 * are all bound to the presentation. The build runs behind the Build command; this view only shows
 * its state. The Browse button is the one piece of logic local to the view: it opens a folder-only
 * chooser seeded with the field text and writes the chosen path back into the field. Progress bar
 * visibility is not part of the binding; it follows the presentation's show-progress value through
 * a listener added after the initial state is applied.
 */
package com.meldavex.rx.xmanager.view.font;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.font.BuildFontsDirDialogPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * Builds the fonts.dir file of a font folder: the folder (typed or browsed for), a Build button, and the status,
 * errors and progress of the build.
 */
public class BuildFontsDirDialog extends PresentationDialog<BuildFontsDirDialogPresentation> {

    /**
     * The factory holds no state, so one shared instance serves every caller of getFactory.
     */
    private static final Factory factory = new Factory();

    private static class Factory extends AbstractWindowFactory<BuildFontsDirDialogPresentation> {
        public PresentationDialog<BuildFontsDirDialogPresentation> create(final Window parent, final BuildFontsDirDialogPresentation presentation) {
            return new BuildFontsDirDialog(parent, presentation);
        }
    }

    public static WindowFactory<BuildFontsDirDialogPresentation> getFactory() {
        return factory;
    }

    public BuildFontsDirDialog(Window parent, final BuildFontsDirDialogPresentation presentation) {
        // Document modality blocks input only to the other windows of the parent's document.
        super(parent, presentation, Dialog.ModalityType.DOCUMENT_MODAL);
        // The bundle is final because the Browse listener below reads it.
        final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        setTitle(resources.getString("BuildFontsDirDLG_CAPTION"));

        JLabel directoryLabel = new JLabel();
        MnemonicString.parse(resources.getString("BuildFontsDirDLG_EDIT_Directory")).imbue(directoryLabel);
        final JTextField directory = new JTextField();
        directoryLabel.setLabelFor(directory);
        JButton browseButton = new JButton(resources.getString("BuildFontsDirDLG_BTN_Browse"));
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // An empty field leaves the chooser at its default folder. Otherwise the typed
                // text seeds it as is, and JFileChooser itself handles a path that is not an
                // existing folder.
                JFileChooser chooser = new JFileChooser(directory.getText().isEmpty() ? null : new File(directory.getText()));
                chooser.setDialogTitle(resources.getString("LABEL_OpenFontDirectoryTitle"));
                // Only folders can be chosen, since the dialog asks for a folder.
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showOpenDialog(BuildFontsDirDialog.this) == JFileChooser.APPROVE_OPTION) {
                    // The path is written to the field, not to the presentation, so it travels
                    // through the field binding exactly as typed text would.
                    directory.setText(chooser.getSelectedFile().getPath());
                }
            }
        });
        // A single space gives the status label one text line of height before any status arrives;
        // an empty label would take no height.
        JLabel status = new JLabel(" ");
        JLabel error = new JLabel();
        // Red marks the error line apart from the status line.
        error.setForeground(Color.RED);
        final JProgressBar progressBar = new JProgressBar();

        JButton buildButton = new JButton(new LocalizedCommandAction(presentation.getBuildFontsDirFileCommand(), resources, "BuildFontsDirDLG_BTN_Build"));
        JButton closeButton = new JButton(new LocalizedCommandAction(presentation.getCloseCommand(), resources, "DLG_BTN_UniversalClose"));
        JButton helpButton = new JButton(new LocalizedCommandAction(new ViewHelpCommand(this, "XManagerPage.BuildFontsDirDialog"), resources, "DLG_BTN_UniversalHelp"));

        CellConstraints cc = new CellConstraints();
        JPanel buttonBar = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        ((FormLayout) buttonBar.getLayout()).setColumnGroups(new int[][]{{1, 3, 5}});
        buttonBar.add(buildButton, cc.xy(1, 1));
        buttonBar.add(closeButton, cc.xy(3, 1));
        buttonBar.add(helpButton, cc.xy(5, 1));

        // The columns are the label, a gap, the field (at least 250 px and growing), a gap, and
        // Browse. The rows are folder, 8dlu, status, 4dlu, progress, 4dlu, error, 8dlu, and
        // buttons.
        JPanel contentPane = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;250px):grow,left:4dlu:noGrow,fill:d:noGrow",
                "center:d:noGrow,top:8dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:8dlu:noGrow,center:d:noGrow"));
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(directoryLabel, cc.xy(1, 1));
        contentPane.add(directory, cc.xy(3, 1));
        contentPane.add(browseButton, cc.xy(5, 1));
        // Status, progress and error each span all five columns.
        contentPane.add(status, cc.xyw(1, 3, 5));
        contentPane.add(progressBar, cc.xyw(1, 5, 5));
        contentPane.add(error, cc.xyw(1, 7, 5));
        contentPane.add(buttonBar, cc.xyw(1, 9, 5, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        setContentPane(contentPane);
        // Pressing Enter triggers Build, not Close.
        setDefaultButton(buildButton);

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(directoryLabel, "XManager.Server.BuildFontsDir.Directory");
        // The label and the field share one help key.
        helpTipManager.setComponentHelpKey(directory, "XManager.Server.BuildFontsDir.Directory");

        Bindings.bind(directory, presentation.getDirectoryNameField());
        Bindings.bind(status, presentation.getStatusMessageField());
        Bindings.bind(error, presentation.getErrorMessageField());
        Bindings.bind(progressBar, presentation.getProgressBar());
        // The bar shows only while a build runs or has run for the current folder.
        progressBar.setVisible(Boolean.TRUE.equals(presentation.getShowProgressBar().getValue()));
        presentation.getShowProgressBar().addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The event's new value is read, so a change to null hides the bar just as false
                // does.
                progressBar.setVisible(Boolean.TRUE.equals(evt.getNewValue()));
            }
        });
    }
}
