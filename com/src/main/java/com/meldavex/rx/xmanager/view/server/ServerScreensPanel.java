/*
 * Builds an editing grid for per-screen display settings. Each column is headed as one screen, and
 * each of the eleven rows holds one setting. Beside it sits a fixed row-header table of localized
 * setting names. The constructor first lays out the widgets, then wraps the presentation's screen
 * settings table in a ScreenTableModel and binds it to the main table. Row indices are the shared
 * key: the row constants choose each row's label, renderer, editor and help key, so all four
 * mappings must keep the same order. The scroll pane asks for a viewport one column wide, never
 * scrolls vertically and drops its own mouse wheel handling.
 */
package com.meldavex.rx.xmanager.view.server;

import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.table.DefaultTableModelFactory;
import com.meldavex.rx.bind.view.table.RotatedTableModel;
import com.meldavex.rx.bind.view.table.TableModelFactory;
import com.meldavex.rx.guiutils.table.BooleanTableCellRenderer;
import com.meldavex.rx.guiutils.table.ExtendedTableModel;
import com.meldavex.rx.guiutils.table.ICellRendererFactory;
import com.meldavex.rx.guiutils.table.NumericCellEditor;
import com.meldavex.rx.guiutils.table.NumericFormatTableCellRenderer;
import com.meldavex.rx.guiutils.table.RowHeaderTableColumnModel;
import com.meldavex.rx.guiutils.table.TRBLineBorder;
import com.meldavex.rx.guiutils.table.TextTableCellRenderer;
import com.meldavex.rx.guiutils.table.VClampingScrollPaneLayout;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.identifiable.definition.BlackAndWhitePixel;
import com.meldavex.rx.identifiable.definition.VisualType;
import com.meldavex.rx.xmanager.model.server.ScreenSettings;
import com.meldavex.rx.xmanager.present.session.SimpleSessionDefinitionPresentation;
import com.meldavex.rx.xmanager.view.EditorTable;
import com.meldavex.rx.xmanager.view.EnumTableCellEditor;
import com.meldavex.rx.xmanager.view.EnumTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseWheelListener;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Panel holding the screen grid inside a scroll pane whose row header lists the setting names.
 */
@SuppressWarnings("ALL")
public class ServerScreensPanel extends JPanel {
    /**
     * Grid of screen settings. createUIComponents assigns it before the constructor binds it, and
     * the header renderer and corner border read its grid colour.
     */
    private EditorTable mainTable;
    /**
     * Scroll pane around mainTable, with the setting-name table as its row header.
     */
    private JScrollPane jsp;

    /**
     * Row indices of the settings. They must match the row order of rowHeaderModel and the keys
     * used by HelpAwareCellRenderer and CellRendererFactory; a mismatch labels or edits a row with
     * the wrong setting.
     */
    private static final int MONITOR_ROW = 0;
    private static final int DEFAULT_VISUAL_ROW = 1;
    private static final int VIRTUAL_WIDTH_ROW = 2;
    private static final int VIRTUAL_HEIGHT_ROW = 3;
    private static final int MM_WIDTH_ROW = 4;
    private static final int MM_HEIGHT_ROW = 5;
    private static final int BW_PIXEL_ROW = 6;
    private static final int PREALLOCATE_BW_PIXEL_ROW = 7;
    private static final int LINEAR_VISUALS_ROW = 8;
    private static final int SINGLE_DEPTH_VISUALS_ROW = 9;
    private static final int HIDE_TITLE_BAR_ROW = 10;

    /**
     * Resource keys for the row header labels, read from the bundle passed to the constructor.
     */
    private static final String MONITOR_RESOURCE = "SessionDefDLG_DisplayP_LIST_Monitor";
    private static final String DEFAULT_VISUAL_RESOURCE = "SessionDefDLG_DisplayP_LIST_DefaultVisualType";
    private static final String VIRTUAL_WIDTH_RESOURCE = "SessionDefDLG_DisplayP_EDIT_VirtualWidth";
    private static final String VIRTUAL_HEIGHT_RESOURCE = "SessionDefDLG_DisplayP_EDIT_VirtualHeight";
    private static final String MM_WIDTH_RESOURCE = "SessionDefDLG_DisplayP_EDIT_MillimeterWidth";
    private static final String MM_HEIGHT_RESOURCE = "SessionDefDLG_DisplayP_EDIT_MillimeterHeight";
    private static final String BW_PIXEL_RESOURCE = "SessionDefDLG_DisplayP_LIST_BlackAndWhitePixel";
    private static final String PREALLOCATE_BW_PIXEL_RESOURCE = "SessionDefDLG_DisplayP_CHK_BWInClientColorMap";
    private static final String LINEAR_VISUALS_RESOURCE = "SessionDefDLG_DisplayP_CHK_LinearVisuals";
    private static final String SINGLE_DEPTH_VISUALS_RESOURCE = "SessionDefDLG_DisplayP_CHK_SingleDepthVisuals";
    private static final String HIDE_TITLE_BAR_RESOURCE = "SessionDefDLG_DisplayP_CHK_HideTitleBar";

    /**
     * Renderer for the row header column. One instance paints every row, so it retags itself with
     * that row's help key on each paint.
     */
    private static class HelpAwareCellRenderer extends DefaultTableCellRenderer {
        private final Map<Integer, String> helpKeys = new HashMap<Integer, String>();
        private HelpAwareCellRenderer() {
            helpKeys.put(MONITOR_ROW, "XManager.Server.Windowing.Monitor");
            helpKeys.put(DEFAULT_VISUAL_ROW, "XManager.Server.Windowing.DefaultVisualType");
            helpKeys.put(VIRTUAL_WIDTH_ROW, "XManager.Server.Windowing.Width");
            helpKeys.put(VIRTUAL_HEIGHT_ROW, "XManager.Server.Windowing.Height");
            helpKeys.put(MM_WIDTH_ROW, "XManager.Server.Windowing.WidthMM");
            helpKeys.put(MM_HEIGHT_ROW, "XManager.Server.Windowing.HeightMM");
            helpKeys.put(BW_PIXEL_ROW, "XManager.Server.Windowing.BlackAndWhitePixel");
            helpKeys.put(PREALLOCATE_BW_PIXEL_ROW, "XManager.Server.Windowing.PreallocateBlackAndWhitePixel");
            helpKeys.put(LINEAR_VISUALS_ROW, "XManager.Server.Windowing.LinearVisuals");
            helpKeys.put(SINGLE_DEPTH_VISUALS_ROW, "XManager.Server.Windowing.SingleDepthVisuals");
            helpKeys.put(HIDE_TITLE_BAR_ROW, "XManager.Server.Windowing.HideTitleBar");
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Rows missing from the map yield null, and that null key is passed on as is.
            String helpKey = helpKeys.get(row);
            HelpTipManager.getInstance().setComponentHelpKey(this, helpKey);
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    private static class MonitorTableCellRenderer extends TextTableCellRenderer {
        private final String allName;

        private MonitorTableCellRenderer() {
            final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
            allName = resources.getString("SessionDefDLG_DisplayP_LIST_VALUE_Monitor_All");
        }

        @Override
        public JLabel getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The value is unboxed as an Integer, so the monitor row must hold Integers. The value
            // -1 is shown as the localized "all monitors" text, and any other number is shown as
            // it is.
            if((Integer) value==-1) {
                value = allName;
            }
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    /**
     * Does the same -1 to "all" translation for the drop-down list of MonitorCellEditor.
     */
    private static class MonitorListCellRenderer extends DefaultListCellRenderer {
        private final String allName;

        private MonitorListCellRenderer() {
            final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
            allName = resources.getString("SessionDefDLG_DisplayP_LIST_VALUE_Monitor_All");
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if((Integer) value==-1) {
                value = allName;
            }
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }

    private static class MonitorCellEditor extends DefaultCellEditor {
        MonitorCellEditor() {
            // Offers -1, meaning all monitors, followed by monitors 1 to 9, which is ten entries
            // in all.
            super(new JComboBox(new Object[]{(-1), 1, 2, 3, 4, 5, 6, 7, 8, 9}));
            getComponent().setRenderer(new MonitorListCellRenderer());
            // Ten visible rows match the ten entries, so the list opens without a scroll bar.
            getComponent().setMaximumRowCount(10);
        }

        @Override
        public JComboBox getComponent() {
            return (JComboBox) super.getComponent();
        }
    }

    /**
     * Chooses renderer and editor by row alone, so every screen column shares the same instances
     * for a given setting. Rows outside 0 to 10 get null.
     */
    private static class CellRendererFactory implements ICellRendererFactory {
        private final Map<Integer, TableCellRenderer> renderers;
        private final Map<Integer, TableCellEditor> editors;

        /**
         * The table passed in must be the table that uses these editors, because the boolean
         * editor is borrowed from its defaults.
         */
        protected CellRendererFactory(JTable table) {
            final TableCellRenderer numericCellRenderer = new NumericFormatTableCellRenderer();
            final TableCellRenderer booleanCellRenderer = new BooleanTableCellRenderer();
            final TableCellRenderer monitorCellRenderer = new MonitorTableCellRenderer();
            final TableCellRenderer visualTypeCellRenderer = new EnumTableCellRenderer(VisualTypeStrings.strings);
            final TableCellRenderer blackAndWhitePixelCellRenderer = new EnumTableCellRenderer(BlackAndWhitePixelStrings.strings);

            renderers = new HashMap<Integer, TableCellRenderer>();
            renderers.put(MONITOR_ROW, monitorCellRenderer);
            renderers.put(DEFAULT_VISUAL_ROW, visualTypeCellRenderer);
            renderers.put(VIRTUAL_WIDTH_ROW, numericCellRenderer);
            renderers.put(VIRTUAL_HEIGHT_ROW, numericCellRenderer);
            renderers.put(MM_WIDTH_ROW, numericCellRenderer);
            renderers.put(MM_HEIGHT_ROW, numericCellRenderer);
            renderers.put(BW_PIXEL_ROW, blackAndWhitePixelCellRenderer);
            renderers.put(PREALLOCATE_BW_PIXEL_ROW, booleanCellRenderer);
            renderers.put(LINEAR_VISUALS_ROW, booleanCellRenderer);
            renderers.put(SINGLE_DEPTH_VISUALS_ROW, booleanCellRenderer);
            renderers.put(HIDE_TITLE_BAR_ROW, booleanCellRenderer);

            final TableCellEditor numericCellEditor = new NumericCellEditor();
            // Reuses the table's stock Boolean checkbox editor so the four checkbox rows edit the
            // way JTable normally does.
            final TableCellEditor booleanCellEditor = table.getDefaultEditor(Boolean.class);
            final TableCellEditor monitorCellEditor = new MonitorCellEditor();
            final TableCellEditor visualTypeCellEditor = new EnumTableCellEditor(VisualType.values(), VisualTypeStrings.strings);
            final TableCellEditor blackAndWhitePixelCellEditor = new EnumTableCellEditor(BlackAndWhitePixel.values(), BlackAndWhitePixelStrings.strings);

            editors = new HashMap<Integer, TableCellEditor>();
            editors.put(MONITOR_ROW, monitorCellEditor);
            editors.put(DEFAULT_VISUAL_ROW, visualTypeCellEditor);
            editors.put(VIRTUAL_WIDTH_ROW, numericCellEditor);
            editors.put(VIRTUAL_HEIGHT_ROW, numericCellEditor);
            editors.put(MM_WIDTH_ROW, numericCellEditor);
            editors.put(MM_HEIGHT_ROW, numericCellEditor);
            editors.put(BW_PIXEL_ROW, blackAndWhitePixelCellEditor);
            editors.put(PREALLOCATE_BW_PIXEL_ROW, booleanCellEditor);
            editors.put(LINEAR_VISUALS_ROW, booleanCellEditor);
            editors.put(SINGLE_DEPTH_VISUALS_ROW, booleanCellEditor);
            editors.put(HIDE_TITLE_BAR_ROW, booleanCellEditor);
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            return renderers.get(row);
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            return editors.get(row);
        }
    }

    /**
     * Table model over the bound screen settings that names each column after its screen index.
     */
    private static class ScreenTableModel extends RotatedTableModel {
        private final String columnNameBase;

        private ScreenTableModel(TableComponent<ScreenSettings> table) {
            super(DefaultTableModelFactory.<ScreenSettings>getInstance().create(table));

            final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
            columnNameBase = resources.getString("SessionDefDLG_DisplayP_COLUMN_Screen");
        }

        @Override
        public String getColumnName(int column) {
            // Column indices are zero-based. If the base text were "Screen", column 0 would be
            // titled "Screen 0" and column 2 "Screen 2".
            return columnNameBase + ' ' + column;
        }
    }

    /**
     * Factory that hands ScreenTableModel to callers expecting a TableModelFactory.
     */
    private static class ScreenTableModelFactory implements TableModelFactory<ScreenSettings> {

        @Override
        public ExtendedTableModel create(TableComponent<ScreenSettings> table) {
            return new ScreenTableModel(table);
        }
    }

    /**
     * createUIComponents must run first, because Bindings.bind needs mainTable to exist. The
     * selection model is fresh, and selection is turned off on the table anyway.
     */
    ServerScreensPanel(SimpleSessionDefinitionPresentation presentation, ResourceBundle resources) {
        super(new BorderLayout());
        createUIComponents(resources);

        final ExtendedTableModel tableModel = new ScreenTableModelFactory().create(presentation.getScreenSettingsTable());
        final DefaultListSelectionModel listSelectionModel = new DefaultListSelectionModel();
        Bindings.bind(mainTable, presentation.getScreenSettingsTable(), tableModel, listSelectionModel);
    }

    private void createUIComponents(ResourceBundle resources) {
        // One-column, non-editable model of setting names. Its row order must follow the row
        // constants, because the row index picks the renderer, editor and help key.
        final DefaultTableModel rowHeaderModel = new DefaultTableModel(new Object[][]{
                {resources.getString(MONITOR_RESOURCE)},
                {resources.getString(DEFAULT_VISUAL_RESOURCE)},
                {resources.getString(VIRTUAL_WIDTH_RESOURCE)},
                {resources.getString(VIRTUAL_HEIGHT_RESOURCE)},
                {resources.getString(MM_WIDTH_RESOURCE)},
                {resources.getString(MM_HEIGHT_RESOURCE)},
                {resources.getString(BW_PIXEL_RESOURCE)},
                {resources.getString(PREALLOCATE_BW_PIXEL_RESOURCE)},
                {resources.getString(LINEAR_VISUALS_RESOURCE)},
                {resources.getString(SINGLE_DEPTH_VISUALS_RESOURCE)},
                {resources.getString(HIDE_TITLE_BAR_RESOURCE)},
        }, new String[]{""}) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        final RowHeaderTableColumnModel rowHeaderColumnModel = new RowHeaderTableColumnModel();

        // create main table
        mainTable = new EditorTable() {
            // Asks for a viewport exactly as wide as the first column and as tall as the whole
            // table, so one screen column is visible at a time.
            public Dimension getPreferredScrollableViewportSize() {
                final Dimension pref = getPreferredSize();
                if (getColumnModel().getColumnCount()>0) {
                    pref.width = getColumnModel().getColumn(0).getPreferredWidth();
                }
                return pref;
            }

            // After the columns are rebuilt, sizes every column to the widest editor component
            // among the rows of column 0, plus 10 pixels.
            public void createDefaultColumnsFromModel() {
                super.createDefaultColumnsFromModel();
                // The width starts at 5, so if no row has an editor component the columns come out
                // 15 pixels wide.
                int prefWidth = 5;
                if (getModel().getColumnCount()>0) {
                    for (int row=0;row<getModel().getRowCount();row++) {
                        TableCellEditor editor = getCellEditor(row,0);
                        if (editor!=null) {
                            // Each editor component is built with a null value purely to read its
                            // preferred width. No edit is started.
                            Component component = editor.getTableCellEditorComponent(mainTable, null, false, row, 0);
                            if (component!=null) {
                                int width = component.getPreferredSize().width;
                                prefWidth = Math.max(width, prefWidth);
                            }
                        }
                    }
                    for (int i=0;i<getColumnModel().getColumnCount();i++) {
                        TableColumn tc = getColumnModel().getColumn(i);
                        // For example, editor widths of 60, 80 and 45 give a prefWidth of 80, so
                        // every column is set to 90.
                        tc.setPreferredWidth(Math.max(10,prefWidth + 10));
                    }
                }
            }
        };
        // The factory needs mainTable for its boolean editor, so it can only be built after the
        // table exists.
        final CellRendererFactory crf = new CellRendererFactory(mainTable);
        mainTable.setFactory(crf);

        // create header table
        final JTable rowHdrTable = new JTable();
        // The shared RowHeaderTableColumnModel is set before columns are created, so the single
        // label column goes into it.
        rowHdrTable.setModel(rowHeaderModel);
        rowHdrTable.setColumnModel(rowHeaderColumnModel);
        rowHdrTable.createDefaultColumnsFromModel();
        // Lets the help tip manager find a per-row help key when hovering over a setting name.
        rowHdrTable.getColumnModel().getColumn(0).setCellRenderer(new HelpAwareCellRenderer());

        // disable selection for both tables
        mainTable.setColumnSelectionAllowed(false);
        mainTable.setRowSelectionAllowed(false);
        rowHdrTable.setColumnSelectionAllowed(false);
        rowHdrTable.setCellSelectionEnabled(false);
        // The row header never takes focus, so keyboard traversal stays within the screen grid.
        rowHdrTable.setFocusable(false);

        // Column header renderer. Each String title gets a new centered JLabel with a
        // TRBLineBorder in the grid colour; any other value uses the default rendering.
        final TableCellRenderer headerCellRenderer = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)  {
                if(value instanceof String) {
                    final JLabel label= new JLabel((String)value);
                    label.setBorder(new TRBLineBorder(mainTable.getGridColor()));
                    label.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
                    return label;
                }
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        };
        JTableHeader jth = mainTable.getTableHeader();
        jth.setFocusable(false);
        // Columns can be neither reordered nor resized, so column positions stay aligned with
        // screen indices and the computed widths hold.
        jth.setReorderingAllowed(false);
        jth.setResizingAllowed(false);
        jth.setDefaultRenderer(headerCellRenderer);
        // The viewport will become the scroll pane's row header, so the setting names stay beside
        // the rows during horizontal scrolling.
        JViewport jv = new JViewport();
        jv.setView(rowHdrTable);

        // The row header width is the widest label's preferred width plus 4 pixels. For example,
        // labels 120 and 150 pixels wide give a width of 154.
        int rhw = 0;

        for (int i=0;i<rowHeaderModel.getRowCount();i++) {
            final JLabel label = new JLabel((String)rowHeaderModel.getValueAt(i, 0));
            rhw = Math.max(rhw, label.getPreferredSize().width + 4);
        }

        Dimension t2pref = rowHdrTable.getPreferredSize();
        t2pref.width=rhw;
        // Keeps the table's preferred height but caps its width at the measured label width.
        rowHdrTable.setMaximumSize(t2pref);

        // The viewport copies that size as both preferred and maximum, so the row header stays
        // exactly that wide.
        jv.setPreferredSize(rowHdrTable.getMaximumSize());
        jv.setMaximumSize(rowHdrTable.getMaximumSize());

        // With auto-resize off, columns keep the widths set in createDefaultColumnsFromModel
        // instead of stretching to fill the viewport.
        mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // Not being a validate root makes revalidate calls inside the scroll pane travel up to its
        // ancestors, so a change in table size can resize the panels around it.
        jsp = new JScrollPane(mainTable) {
            @Override
            public boolean isValidateRoot() {
                return false;
            }
        };

        jsp.setLayout(new VClampingScrollPaneLayout());
        jsp.setRowHeader(jv);
        // Vertical scrolling is off, since all eleven rows are meant to be shown.
        jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        jsp.setWheelScrollingEnabled(false);
        // disable mouse wheel scrolling entirely
        MouseWheelListener[] mouseWheelListeners = jsp.getMouseWheelListeners();
        // With no wheel listener of its own, AWT passes wheel events to the nearest ancestor that
        // listens, such as an enclosing scroll pane.
        for (MouseWheelListener mouseWheelListener : mouseWheelListeners) {
            jsp.removeMouseWheelListener(mouseWheelListener);
        }

        // Corner label above the row header. Its line border uses the grid colour, and 2 pixels of
        // side padding separate the text from that border.
        final JLabel corner = new JLabel(resources.getString("SessionDefDLG_DisplayP_COLUMN_ScreenAttribute"));
        corner.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(mainTable.getGridColor()),
                BorderFactory.createEmptyBorder(0,2,0,2)
                ));
        jsp.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, corner);

        // Drops the scroll pane's own border, leaving only the table grid and the corner border
        // visible.
        jsp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        add(jsp, BorderLayout.CENTER);

        // Turns on table help for the row header so the help keys set by HelpAwareCellRenderer
        // take effect.
        final HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setTableHelpEnabled(rowHdrTable, true);
    }

}
