/*
 * Builds a Swing dialog for SSH keyboard-interactive authentication from a presentation: a title,
 * optional instructions, one label and response field per prompt, and OK and Cancel buttons bound
 * to the presentation's commands. The constructor creates the button panel first and then calls
 * bindComponents, which lays out the content pane and fills the prompt and button panels. A
 * prompt's response field type decides whether a plain text field or a password field is shown,
 * and any password field adds a caps-lock notice below the prompts. Callers get dialogs through
 * the shared factory from getFactory.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.presentation.component.EditableComponent;
import com.meldavex.rx.bind.presentation.component.PasswordField;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.guiutils.components.CapsLockLabel;
import com.meldavex.rx.guiutils.components.MultiLineLabel;
import com.meldavex.rx.xmanager.present.client.KeyboardInteractiveAuthPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Window;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * View for a dialog used to prompt the user for the responses to sshv2 keyboard-interactive authentication.
 */
public class KeyboardInteractiveAuthDialog extends UserPromptDialog<KeyboardInteractiveAuthPresentation> {
    /**
     * Holds no state, so one instance serves every caller.
     */
    private static final Factory factory = new Factory();

    /**
     * Added to the content pane only when the presentation supplies non-empty instructions.
     */
    private final MultiLineLabel instructions;
    private final JPanel promptPanel;
    private final JPanel buttonPanel;
    private final JButton okButton;
    private final JButton cancelButton;

    public static PromptViewFactory<KeyboardInteractiveAuthPresentation> getFactory() {
        return factory;
    }

    /**
     * Each create call builds a new dialog for the given parent window and presentation.
     */
    private static class Factory implements PromptViewFactory<KeyboardInteractiveAuthPresentation> {
        @Override
        public UserPromptDialog<KeyboardInteractiveAuthPresentation> create(Window parent, KeyboardInteractiveAuthPresentation presentation) {
            return new KeyboardInteractiveAuthDialog(parent, presentation);
        }
    }

    /**
     * Field initializers run right after super returns and before the constructor body, so the
     * bundle is ready when the button captions are read.
     */
    private final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");


    public KeyboardInteractiveAuthDialog(Window parent, KeyboardInteractiveAuthPresentation presentation) {
        super(parent, presentation);

        this.instructions = new MultiLineLabel();
        this.promptPanel = new JPanel();
        this.buttonPanel = new JPanel();

        // Three columns hold the OK button, a 4dlu gap and the Cancel button; grouping columns 1
        // and 3 gives both buttons the same width.
        FormLayout layout = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "fill:d:noGrow");
        layout.setColumnGroups(new int[][]{{1, 3}});
        this.buttonPanel.setLayout(layout);

        this.okButton = new JButton(resources.getString("DLG_BTN_UniversalOK"));
        setDefaultButton(this.okButton);
        this.buttonPanel.add(this.okButton, new CellConstraints(1, 1));

        this.cancelButton = new JButton(resources.getString("DLG_BTN_UniversalCancel"));
        this.buttonPanel.add(this.cancelButton, new CellConstraints(3, 1));

        // Must come after both buttons exist, because bindButtonPanel binds okButton and
        // cancelButton and would get null fields if called earlier.
        bindComponents(presentation);
    }

    private void bindComponents(final KeyboardInteractiveAuthPresentation presentation) {
        // A non-empty name becomes the title; otherwise user and host are joined, for example
        // "admin" and "host1" give "admin@host1".
        String name = presentation.getNameLabel().getValue();
        if (name != null && !name.equals("")) {
            setTitle(name);
        } else {
            String user = presentation.getUserLabel().getValue();
            String host = presentation.getHostLabel().getValue();
            setTitle(user + "@" + host);
        }

        String instructionString = presentation.getInstructionsLabel().getValue();
        boolean hasInstructions = instructionString != null && !instructionString.equals("");

        JPanel contentPane = new JPanel();
        contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setContentPane(contentPane);

        // A single column at least 200px wide that grows with the dialog.
        String columnLayout = "fill:max(d;200px):grow";
        StringBuilder strb = new StringBuilder();
        // With instructions the rows are 1 instructions, 2 gap, 3 prompts, 4 growing gap, 5
        // buttons; without them they are 1 prompts, 2 growing gap, 3 buttons, which is why the row
        // indices below switch between 3/1 and 5/3.
        if (hasInstructions) {
            strb.append("center:d:noGrow,");
            strb.append("top:4dlu:noGrow,");
        }
        strb.append("center:d:noGrow,");
        // This gap row takes any extra height, pushing the button panel to the bottom.
        strb.append("top:4dlu:grow,");
        strb.append("center:d:noGrow");

        String rowLayout = strb.toString();

        contentPane.setLayout(new FormLayout(columnLayout, rowLayout));

        if (hasInstructions) {
            contentPane.add(this.instructions, new CellConstraints(1, 1));
            this.instructions.setText(instructionString);
        }

        contentPane.add(this.promptPanel, new CellConstraints(1, hasInstructions ? 3 : 1));
        bindPromptPanel(presentation.getPrompts());

        contentPane.add(this.buttonPanel, new CellConstraints(1, hasInstructions ? 5 : 3, CellConstraints.RIGHT, CellConstraints.BOTTOM));
        bindButtonPanel(presentation);
    }

    /**
     * Each prompt adds a label row, a 4dlu gap and a field row, with a leading gap before every
     * prompt but the first; two prompts give rows 1 label, 2 gap, 3 field, 4 gap, 5 label, 6 gap,
     * 7 field.
     */
    private void bindPromptPanel(List<KeyboardInteractiveAuthPresentation.PromptPresentation> prompts) {
        // Becomes true if at least one prompt uses a password field.
        boolean responseNotEchoed = false;

        FormLayout layout = new FormLayout();
        layout.appendColumn(ColumnSpec.decode("fill:max(d;150px):grow"));
        this.promptPanel.setLayout(layout);

        for (KeyboardInteractiveAuthPresentation.PromptPresentation prompt : prompts) {
            if (layout.getRowCount() > 0) {
                layout.appendRow(RowSpec.decode("top:4dlu:noGrow"));
            }

            layout.appendRow(RowSpec.decode("center:d:noGrow"));

            MultiLineLabel promptLabel = new MultiLineLabel();
            // getRowCount right after appending equals the index of the new row, so the label
            // lands in the row just added.
            this.promptPanel.add(promptLabel, new CellConstraints(1, layout.getRowCount()));
            Bindings.bind(promptLabel, prompt.getPromptLabel());

            layout.appendRow(RowSpec.decode("top:4dlu:noGrow"));
            layout.appendRow(RowSpec.decode("center:d:noGrow"));

            // A response field that is neither a TextField nor a PasswordField still gets its gap
            // and field rows but no widget.
            final EditableComponent<? extends CharSequence> responseField = prompt.getResponseField();
            if (responseField instanceof TextField) {
                JTextField textField = new JTextField();
                Bindings.bind(textField, (TextField)responseField);
                promptLabel.setLabelFor(textField);
                this.promptPanel.add(textField, new CellConstraints(1, layout.getRowCount()));
            } else if (responseField instanceof PasswordField) {
                responseNotEchoed = true;

                JPasswordField passwordField = new JPasswordField();
                Bindings.bind(passwordField, (PasswordField)responseField);
                promptLabel.setLabelFor(passwordField);
                this.promptPanel.add(passwordField, new CellConstraints(1, layout.getRowCount()));
            }
        }

        // The notice is added once, after all prompts; an empty prompt list sets no flag and
        // leaves the panel with no rows.
        if (responseNotEchoed) {
            layout.appendRow(RowSpec.decode("top:4dlu:noGrow"));
            layout.appendRow(RowSpec.decode("center:d:noGrow"));

            CapsLockLabel capsLockLabel = new CapsLockLabel();
            capsLockLabel.setText(resources.getString("DLG_MSG_UniversalCapsLock"));
            this.promptPanel.add(capsLockLabel, new CellConstraints(1, layout.getRowCount(), CellConstraints.CENTER, CellConstraints.CENTER));
        }
    }

    /**
     * Binding ties each button to its presentation command, so the presentation decides what OK
     * and Cancel do.
     */
    private void bindButtonPanel(final KeyboardInteractiveAuthPresentation presentation) {
        Bindings.bind(this.okButton, presentation.getOkCommand());
        Bindings.bind(this.cancelButton, presentation.getCancelCommand());
    }
}
