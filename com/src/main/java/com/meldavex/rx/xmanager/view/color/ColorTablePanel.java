package com.meldavex.rx.xmanager.view.color;

import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.DefaultButtonAction;
import com.meldavex.rx.guiutils.FocusNextComponentAction;
import com.meldavex.rx.guiutils.FocusPreviousComponentAction;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.guiutils.table.AdjustableJTable;
import com.meldavex.rx.guiutils.table.NoFocusTableCellRenderer;
import com.meldavex.rx.guiutils.table.TableColumnAdjuster;
import com.meldavex.rx.guiutils.table.TextCellEditor;
import com.meldavex.rx.guiutils.table.TextTableCellRenderer;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.model.prefs.ColorPreferences;
import com.meldavex.rx.xmanager.present.color.ColorSchemePresentation;
import com.meldavex.rx.xmanager.view.EditorTable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

import org.jetbrains.annotations.NotNull;

public class ColorTablePanel extends JPanel {
    private JPanel mainPanel;
    private JLabel sortsByLabel;
    private JComboBox sortCombo;
    private JTable colorTable;

    private final ResourceBundle resources;

    private void createUIComponents() {
        mainPanel = this;

        colorTable = new EditorTable() {
            @Override
            public void changeSelection(int rowIndex, int columnIndex,
                                        boolean toggle, boolean extend) {
                // always select the name column of the row
                super.changeSelection(rowIndex,convertColumnIndexToView(1),toggle,extend);
            }//changeSelection()
        };//EditorTable()
    }//createUIComponents()

    public ColorTablePanel(ColorSchemePresentation csv) {
        $$$setupUI$$$();
        resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        customizeComponents();
        bindComponents(csv);

        colorTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // scroll the selected row into view
                if (!e.getValueIsAdjusting()) {
                    int row = colorTable.getSelectedRow();
                    if (row != -1) {
                        Rectangle r = colorTable.getCellRect(row, 0, true);
                        colorTable.scrollRectToVisible(r);
                    }

                }
            }
        });
    }//CTP()

    private class ColorNameTableCellRenderer extends TextTableCellRenderer {
        @Override
        public JLabel getTableCellRendererComponent(@NotNull JTable table, Object value,
                                                    boolean isSelected, boolean hasFocus,
                                                    int row, int column)
        {
            JLabel comp = super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
            ColorTableModel cModel = (ColorTableModel)table.getModel();
            int modelCol = table.convertColumnIndexToModel(column);
            int modelRow = table.convertRowIndexToModel(row);

            String name = cModel.getValueAt(modelRow,modelCol).toString();
            if (cModel.getOccurrences(name) > 1) {
                comp.setText(cModel.getValueAt(modelRow,modelCol).toString() + " " + resources.getString("DLG_MSG_UniversalDuplicateSuffix"));
                if (isSelected) {
                    comp.setForeground(table.getSelectionForeground());
                } else {
                    comp.setForeground(Color.RED);
                }//else
            } else {
                if (isSelected) {
                    comp.setForeground(table.getSelectionForeground());
                } else {
                    comp.setForeground(table.getForeground());
                }//else
            }//else
            return comp;
        }//getTableCellRendererComponent()
    }//ColorNameTableCellRenderer

    public JTable getColorTable() {
        return colorTable;
    }

    private void customizeComponents() {
        colorTable.setAutoCreateColumnsFromModel(false);
        TextCellEditor colorNameEditor = new TextCellEditor(new PortableCharacterFilter());

        TableColumnFactory.addColumn(colorTable,
                 resources.getString("ColorSchemeDLG_COLUMN_ColorDatabaseColorColumn"),
                null,
                new NoFocusTableCellRenderer(new ColorCellRenderer()));

        TableColumnFactory.addColumn(colorTable,
                 resources.getString("ColorSchemeDLG_COLUMN_ColorDatabaseNameColumn"),
                null,
                new NoFocusTableCellRenderer(new ColorNameTableCellRenderer()),
                colorNameEditor);

        colorTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        colorTable.setUpdateSelectionOnSort(false);
        colorTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        TableColumnAdjuster columnAdjuster=new TableColumnAdjuster(colorTable);
        columnAdjuster.adjustColumns();
        AdjustableJTable.addDividerClickResizesColumnBehavior(colorTable,columnAdjuster);

        DefaultButtonAction.install(colorTable, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0));
        FocusNextComponentAction.install(colorTable,KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0));
        FocusPreviousComponentAction.install(colorTable,KeyStroke.getKeyStroke(KeyEvent.VK_TAB,InputEvent.SHIFT_DOWN_MASK));

        sortCombo.addItem(resources.getString("ColorSchemeDLG_LIST_VALUE_SortColorsBy_Hue"));
        sortCombo.addItem(resources.getString("ColorSchemeDLG_LIST_VALUE_SortColorsBy_Saturation"));
        sortCombo.addItem(resources.getString("ColorSchemeDLG_LIST_VALUE_SortColorsBy_Brightness"));

        sortCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int selectIndex = sortCombo.getSelectedIndex();
                if (selectIndex != -1) {
                    List<RowSorter.SortKey> keys = new ArrayList<RowSorter.SortKey>();
                    TableRowSorter rowSorter = (TableRowSorter) colorTable.getRowSorter();

                    keys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
                    keys.add(new RowSorter.SortKey(1, SortOrder.UNSORTED));

                    switch (selectIndex) {
                        case 0:
                            rowSorter.setComparator(0, ColorComparator.hueComparator);
                            break;
                        case 1:
                            rowSorter.setComparator(0, ColorComparator.saturationComparator);
                            break;
                        case 2:
                            rowSorter.setComparator(0, ColorComparator.brightnessComparator);
                            break;
                    }//switch

                    rowSorter.setSortKeys(keys);
                    rowSorter.sort();
                }//if
            }//actionPerformed()
        });

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(sortsByLabel,"XManager.ColorScheme.SortBy");
        helpTipManager.setComponentHelpKey(sortCombo,"XManager.ColorScheme.SortBy");
    }//customizeComponents()

    private void bindComponents(ColorSchemePresentation csp) {
        ColorTableModelFactory ctmFactory = ColorTableModelFactory.getInstance();
        Bindings.bind(colorTable,csp.getColorTable(),ctmFactory,true);

        Bean<ColorPreferences> preferences = csp.getPreferences();
        Bindings.bindColumnWidths(colorTable,
                preferences.getMutableProperty(ColorPreferences.SAMPLE_WIDTH),
                preferences.getMutableProperty(ColorPreferences.NAME_WIDTH));
    }//bindComponents()

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
createUIComponents();
JPanel mainPanel1 = mainPanel;
mainPanel1.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:max(d;4px):grow","center:d:noGrow,top:4dlu:noGrow,center:d:grow"));
mainPanel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5,4,4,4), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
final JScrollPane scrollPane1 = new JScrollPane();
mainPanel1.add(scrollPane1, new com.jgoodies.forms.layout.CellConstraints(1,3,1,1,com.jgoodies.forms.layout.CellConstraints.FILL,com.jgoodies.forms.layout.CellConstraints.FILL,new Insets(0,0,0,0)));
JTable table1 = colorTable;
table1.setAutoResizeMode(3);
table1.setPreferredScrollableViewportSize(new Dimension(200,200));
scrollPane1.setViewportView(table1);
final JPanel panel1 = new JPanel();
panel1.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):grow","center:d:noGrow"));
mainPanel1.add(panel1, new com.jgoodies.forms.layout.CellConstraints(1,1,1,1,com.jgoodies.forms.layout.CellConstraints.DEFAULT,com.jgoodies.forms.layout.CellConstraints.DEFAULT,new Insets(0,0,0,0)));
final JLabel label1 = new JLabel();
sortsByLabel = label1;
$$$loadLabelText$$$(label1,ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ColorSchemeDLG_LIST_SortColorsBy"));
panel1.add(label1, new com.jgoodies.forms.layout.CellConstraints(1,1,1,1,com.jgoodies.forms.layout.CellConstraints.DEFAULT,com.jgoodies.forms.layout.CellConstraints.DEFAULT,new Insets(0,0,0,0)));
final JComboBox comboBox1 = new JComboBox();
sortCombo = comboBox1;
panel1.add(comboBox1, new com.jgoodies.forms.layout.CellConstraints(3,1,1,1,com.jgoodies.forms.layout.CellConstraints.DEFAULT,com.jgoodies.forms.layout.CellConstraints.DEFAULT,new Insets(0,0,0,0)));
label1.setLabelFor(comboBox1);
}

/**
* @noinspection ALL
*/
public JComponent $$$getRootComponent$$$() { return mainPanel; }

/**
* @noinspection ALL
*/
private void $$$loadLabelText$$$(JLabel component, String text) {
StringBuffer result = new StringBuffer();
boolean haveMnemonic = false;
char mnemonic = '\0';
int mnemonicIndex = -1;
for(int i=0;i<text.length();i++) {
    if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
            haveMnemonic = true;
            mnemonic = text.charAt(i);
            mnemonicIndex = result.length();
        }
    }
    result.append(text.charAt(i));
}
component.setText(result.toString());
if (haveMnemonic) {
    component.setDisplayedMnemonic(mnemonic);
    component.setDisplayedMnemonicIndex(mnemonicIndex);
}
}

}
