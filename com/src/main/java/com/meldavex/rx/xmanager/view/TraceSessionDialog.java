/*
 * Builds the prompt that asks for the file a session's trace is written to. The shared factory
 * creates one dialog per presentation. The constructor lays out three parts: a file row, a note
 * that appears only for remote sessions, and a Trace/Cancel/Help bar. A path typed in the text
 * field or picked with Browse reaches the presentation through the filename binding. Browse reads
 * the trace folder from the tracing preferences and writes the chosen file's folder back to them.
 * The dialog bounds are bound to a preference property only after the content pane is set.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.guiutils.components.MultiLineLabel;
import com.meldavex.rx.xmanager.model.prefs.TracingPreferences;
import com.meldavex.rx.xmanager.present.session.TraceSessionPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the file that a session's protocol trace is written to. Browsing starts in, and updates, the trace
 * folder of the tracing preferences; the dialog bounds are kept in the preferences too.
 */
public class TraceSessionDialog extends UserPromptDialog<TraceSessionPresentation> {
    /**
     * A single stateless factory serves every caller, because create keeps nothing between calls.
     */
    private static final Factory factory = new Factory();

    public static PromptViewFactory<TraceSessionPresentation> getFactory() {
        return factory;
    }

    private static class Factory implements PromptViewFactory<TraceSessionPresentation> {
        @Override
        public UserPromptDialog<TraceSessionPresentation> create(Window owner, TraceSessionPresentation presentation) {
            return new TraceSessionDialog(owner, presentation);
        }
    }

    /**
     * The presentation is final because the anonymous Browse listener reads it later, at click
     * time, not at construction.
     */
    public TraceSessionDialog(Window owner, final TraceSessionPresentation presentation) {
        super(owner, presentation);
        // Final for the same reason: the Browse listener takes the file chooser's title from this
        // bundle when it runs.
        final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        // The caption is a MessageFormat pattern, and the session name fills its first
        // placeholder.
        setTitle(MessageFormat.format(resources.getString("TraceSessionDLG_CAPTION"), presentation.getSessionName().getValue()));

        JLabel fileLabel = new JLabel();
        // The resource text carries the mnemonic marker, which MnemonicString turns into label
        // text plus mnemonic.
        MnemonicString.parse(resources.getString("TraceSessionDLG_LABEL_TraceFile")).imbue(fileLabel);
        final JTextField fileField = new JTextField();
        // Lets the label's mnemonic move focus into the file field.
        fileLabel.setLabelFor(fileField);
        JButton browseButton = new JButton(resources.getString("TraceSessionDLG_BTN_Browse"));
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The preferences are read on each click, so a folder stored by an earlier browse
                // is where the next browse starts.
                TracingPreferences preferences = presentation.getPreferences().getValue();
                String directory = preferences.getTraceDirectory();
                // A null or empty folder gives the chooser a null start file, so it opens in the
                // user's default directory.
                JFileChooser chooser = new JFileChooser(directory != null && !directory.isEmpty() ? new File(directory) : null);
                chooser.setDialogTitle(resources.getString("TraceSessionDLG_CAPTION_SelectTraceFile"));
                // A save dialog is used so that a file which does not exist yet can be named.
                // Cancelling leaves both the field and the preferences unchanged.
                if (chooser.showSaveDialog(TraceSessionDialog.this) == JFileChooser.APPROVE_OPTION) {
                    File file = chooser.getSelectedFile();
                    // Setting the text is enough to update the presentation, because the field
                    // binding carries the change.
                    fileField.setText(file.getPath());
                    // A file with no parent, such as a bare name, keeps the old folder. For a
                    // choice like /tmp/traces/a.log, /tmp/traces is stored.
                    if (file.getParentFile() != null)
                        preferences.setTraceDirectory(file.getParentFile().getPath());
                }
            }
        });

        // Each button runs a presentation command, and its text comes from the given bundle key.
        JButton traceButton = new JButton(new LocalizedCommandAction(presentation.getTraceSessionCommand(), resources, "TraceSessionDLG_BTN_Trace"));
        JButton cancelButton = new JButton(new LocalizedCommandAction(presentation.getCancelCommand(), resources, "DLG_BTN_UniversalCancel"));
        JButton helpButton = new JButton(new LocalizedCommandAction(new ViewHelpCommand(this, "XManagerPage.TraceDialog"), resources, "DLG_BTN_UniversalHelp"));

        CellConstraints cc = new CellConstraints();
        // Buttons sit in columns 1, 3 and 5 with 4dlu gaps between them; the column group gives
        // all three the same width.
        JPanel buttonBar = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        ((FormLayout) buttonBar.getLayout()).setColumnGroups(new int[][]{{1, 3, 5}});
        buttonBar.add(traceButton, cc.xy(1, 1));
        buttonBar.add(cancelButton, cc.xy(3, 1));
        buttonBar.add(helpButton, cc.xy(5, 1));

        // The columns are the label, a growing field at least 250px wide, and Browse. The rows are
        // the file row, a gap, the remote note, an 8dlu gap and the button bar.
        JPanel contentPane = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;250px):grow,left:4dlu:noGrow,fill:d:noGrow",
                                                       "center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:8dlu:noGrow,center:d:noGrow"));
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(fileLabel, cc.xy(1, 1));
        contentPane.add(fileField, cc.xy(3, 1));
        contentPane.add(browseButton, cc.xy(5, 1));
        // A remote session writes its trace on the node that runs it.
        if (Boolean.TRUE.equals(presentation.getRemoteSession().getValue())) {
            // The note spans all five columns. For a local session row 3 holds nothing, but the
            // gap rows around it remain.
            contentPane.add(new MultiLineLabel(resources.getString("TraceSessionDLG_MSG_RemoteSession")), cc.xyw(1, 3, 5));
        }
        // Spans the full width and right-aligns the bar, so the buttons sit against the right
        // edge.
        contentPane.add(buttonBar, cc.xyw(1, 5, 5, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        setContentPane(contentPane);
        // Trace is the default button, so confirming the dialog starts the trace.
        setDefaultButton(traceButton);

        // Binding happens after layout, so the field already sits in the content pane when the
        // presentation's value is applied.
        Bindings.bind(fileField, presentation.getFilenameField());
        // The bounds are bound last, once the content pane exists.
        bindDialogBounds(presentation.getPreferences().getMutableProperty(TracingPreferences.TRACE_DIALOG_RECT));
    }
}
