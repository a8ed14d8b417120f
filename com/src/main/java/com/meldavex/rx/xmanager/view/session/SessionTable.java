/*
 * Configures a wrapped-header table for session rows. Per-class default renderers show booleans as
 * localized yes/no text and send references, lists, server instances, and latency, bandwidth and
 * keyboard/mouse values to dedicated renderers. The table also sizes its scroll viewport to the
 * whole table, top-aligns label-based cells and never takes keyboard focus.
 */
package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.guiutils.table.BooleanTextTableCellRenderer;
import com.meldavex.rx.guiutils.table.IWrappedHeaderRendererFactory;
import com.meldavex.rx.guiutils.table.NullHeaderRendererFactory;
import com.meldavex.rx.guiutils.table.WrappedHeaderRendererTable;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.session.ServerInstance;
import com.meldavex.rx.xmanager.view.reference.NamedReferenceTableCellRenderer;
import com.meldavex.rx.xmanager.view.renderer.BandwidthCellRenderer;
import com.meldavex.rx.xmanager.view.renderer.CompressionStatsRenderer;
import com.meldavex.rx.xmanager.view.renderer.KeyboardMouseControllerRenderer;
import com.meldavex.rx.xmanager.view.renderer.LatencyCellRenderer;
import com.meldavex.rx.xmanager.view.renderer.ObjectListRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class SessionTable extends WrappedHeaderRendererTable {

    public SessionTable() {
        // The no-argument form passes a NullHeaderRendererFactory to the main constructor.
        this(new NullHeaderRendererFactory());
    }

    public SessionTable(IWrappedHeaderRendererFactory factory) {
        super(factory);
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        setDefaultRenderer(Boolean.class, new BooleanTextTableCellRenderer(resources.getString("DLG_MSG_UniversalYes"), resources.getString("DLG_MSG_UniversalNo")));
        setDefaultRenderer(List.class, new ObjectListRenderer());
        setDefaultRenderer(ModelReference.class, new NamedReferenceTableCellRenderer());
        setDefaultRenderer(ServerInstance.class, new CompressionStatsRenderer());
        setDefaultRenderer(ServerInstance.KeyboardMouseController.class, new KeyboardMouseControllerRenderer());
        // The latency and bandwidth renderers are given the localized not-applicable text.
        setDefaultRenderer(ServerInstance.Latency.class, new LatencyCellRenderer(resources.getString("DLG_MSG_UniversalNotApplicable")));
        setDefaultRenderer(ServerInstance.Bandwidth.class, new BandwidthCellRenderer(resources.getString("DLG_MSG_UniversalNotApplicable")));
    }

    public Dimension getPreferredScrollableViewportSize() {
        // Returning the full preferred size makes an enclosing scroll pane request room for every
        // row and column, instead of JTable's fixed default viewport size.
        return getPreferredSize();
    }

    public Component prepareRenderer(TableCellRenderer renderer,
                                     int rowIndex, int vColIndex) {
        Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
        // Renderers that are labels are top-aligned, so their text stays at the top when a row is
        // taller than the cell content.
        if (c instanceof JLabel) {
            ((JLabel) c).setVerticalAlignment(SwingConstants.TOP);
        }
        return c;
    }

    public boolean isFocusable() {
        // Returning false keeps the table out of keyboard focus traversal.
        return false;
    }
}
