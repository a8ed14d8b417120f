/*
 * Decorates a Swing table cell renderer. It lets the delegate build the cell component, then tags
 * that component with a fixed help key in the HelpTipManager singleton, so help tips shown for the
 * cell use that topic.
 */
package com.meldavex.rx.xmanager.help;

import com.meldavex.rx.help.HelpTipManager;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Wraps a renderer so that the component it returns carries a help key, for tables and table headers whose help
 * tips are turned on with the {@link HelpTipManager}.
 */
public class HelpAwareTableCellRenderer implements TableCellRenderer
{
    private final TableCellRenderer delegate;
    private final String helpKey;

    /**
     * @param delegate the renderer that paints the cells
     * @param helpKey the key of the help topic of the cells
     */
    public HelpAwareTableCellRenderer(TableCellRenderer delegate, String helpKey)
    {
        this.delegate = delegate;
        this.helpKey = helpKey;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // All painting arguments go to the delegate unchanged; only the returned component is
        // touched.
        Component c = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The delegate's component is shared by every column it paints, so the key is set on each call.
        if (c instanceof JComponent)
            HelpTipManager.getInstance().setComponentHelpKey((JComponent)c, helpKey);
        // A component that is not a JComponent is returned without a key.
        return c;
    }
}
