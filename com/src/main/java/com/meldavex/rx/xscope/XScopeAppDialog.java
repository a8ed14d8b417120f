/*
 * Builds the XScope tool's window from a presentation object: each text field and button is bound
 * to a field or command of XScopeAppDialogPresentation, so the dialog holds no values or logic of
 * its own. Other code gets the shared factory through getFactory and asks it to create the dialog
 * for an owner window and a presentation. Fields are laid out one per row in a label-and-field
 * form with the button bar below them, and the window is sized only after every component is
 * added.
 */
package com.meldavex.rx.xscope;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog of the XScope tool: the proxy's ports and host, its running statistics, and the raw
 * capture file to convert into a trace file.
 */
public class XScopeAppDialog extends PresentationDialog<XScopeAppDialogPresentation>
{
    /**
     * Stateless, so one instance serves every dialog it creates.
     */
    private static final Factory factory = new Factory();

    private static class Factory extends AbstractWindowFactory<XScopeAppDialogPresentation> {
        @Override
        public PresentationDialog<XScopeAppDialogPresentation> create(Window owner, XScopeAppDialogPresentation object)
        {
            return new XScopeAppDialog(owner, object);
        }
    }

    public static WindowFactory<XScopeAppDialogPresentation> getFactory()
    {
        return factory;
    }

    public XScopeAppDialog(Window owner, XScopeAppDialogPresentation presentation)
    {
        // Modeless, so the owner window stays usable while the proxy runs.
        super(owner, presentation, Dialog.ModalityType.MODELESS);
        setTitle("XScope");

        // Columns are a right-aligned label, a 4dlu gap and a field that starts 160dlu wide and
        // takes any extra width; rows alternate a pref row for content with a gap row.
        final JPanel contentPane = new JPanel(new FormLayout("right:pref, 4dlu, fill:160dlu:grow",
                "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 9dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 9dlu, pref"));
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final CellConstraints cc = new CellConstraints();

        // Rows start at 1, and each addField call returns the row two further on, so the ten
        // fields take rows 1, 3, ... 19 and row ends at 21.
        int row = 1;
        row = addField(contentPane, cc, row, "Input port:", textField(presentation.getInputPort()));
        row = addField(contentPane, cc, row, "X server host:", textField(presentation.getHostName()));
        row = addField(contentPane, cc, row, "X server port:", textField(presentation.getOutputPort()));
        row = addField(contentPane, cc, row, "Raw file:", textField(presentation.getRawFile()));
        row = addField(contentPane, cc, row, "Bytes processed:", readOnlyField(presentation.getBytesProcessed()));
        row = addField(contentPane, cc, row, "Total clients:", readOnlyField(presentation.getTotalClients()));
        row = addField(contentPane, cc, row, "Connected clients:", readOnlyField(presentation.getConnectedClients()));
        row = addField(contentPane, cc, row, "Proxy status:", readOnlyField(presentation.getProxyServerStatus()));
        row = addField(contentPane, cc, row, "Trace file:", textField(presentation.getTraceFile()));
        row = addField(contentPane, cc, row, "Conversion status:", readOnlyField(presentation.getConversionStatus()));

        final JPanel buttons = new JPanel();
        final JButton launchButton = new JButton("Launch Proxy");
        final JButton stopButton = new JButton("Stop Proxy");
        final JButton convertButton = new JButton("Convert to Trace");
        final JButton closeButton = new JButton("Close");
        Bindings.bind(launchButton, presentation.getLaunchProxyServerCommand());
        Bindings.bind(stopButton, presentation.getStopProxyServerCommand());
        Bindings.bind(convertButton, presentation.getConvertXScopeToTraceCommand());
        // Close is bound to the dialog's own close command, not to the presentation.
        Bindings.bind(closeButton, getCloseCommand());
        buttons.add(launchButton);
        buttons.add(stopButton);
        buttons.add(convertButton);
        buttons.add(closeButton);
        // The button bar spans all three columns at row 21, the row left after the last addField.
        contentPane.add(buttons, cc.xyw(1, row, 3));

        setContentPane(contentPane);
        setDefaultButton(launchButton);
        // pack sizes the window from the preferred sizes of its contents, so it must come after
        // every component is added.
        pack();
    }

    private static JTextField textField(com.meldavex.rx.bind.presentation.component.TextField field)
    {
        final JTextField textField = new JTextField();
        Bindings.bind(textField, field);
        return textField;
    }

    /**
     * Overload for numeric presentation fields; readOnlyField accepts only text fields.
     */
    private static JTextField textField(com.meldavex.rx.bind.presentation.component.NumericField field)
    {
        final JTextField textField = new JTextField();
        Bindings.bind(textField, field);
        return textField;
    }

    private static JTextField readOnlyField(com.meldavex.rx.bind.presentation.component.TextField field)
    {
        final JTextField textField = textField(field);
        textField.setEditable(false);
        return textField;
    }

    /**
     * Adds a label and its field on one row and returns the next row, skipping the gap row.
     */
    private static int addField(JPanel panel, CellConstraints cc, int row, String label, JTextField field)
    {
        panel.add(new JLabel(label), cc.xy(1, row));
        panel.add(field, cc.xy(3, row));
        return row + 2;
    }
}
