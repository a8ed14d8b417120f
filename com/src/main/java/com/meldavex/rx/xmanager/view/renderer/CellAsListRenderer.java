/*
 * A base table cell renderer that draws a cell as a JList of lines. On each call it clears its
 * single list model and lets the subclass's fillListStrings add the lines for the value. It copies
 * the table's font and selection colours, then raises the row height to fit the list. The same
 * instance is returned for every cell.
 */
package com.meldavex.rx.xmanager.view.renderer;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a table cell as a list of lines, one under the other. Subclasses turn the cell value into the lines; the
 * row grows to show them all.
 */
public abstract class CellAsListRenderer extends JList implements TableCellRenderer {

	/**
	 * Protected so subclasses can look up the text of the lines they add.
	 */
	protected final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

	/**
	 * One model is reused for every cell; it is cleared before each fill.
	 */
	private final DefaultListModel model = new DefaultListModel();

	@SuppressWarnings("unchecked")
	protected CellAsListRenderer() {
		// Raw model types are used here, hence the unchecked suppression.
		setModel(model);
	}

	/**
	 * Adds the lines that show a cell value to the (empty) model.
	 * @param value the cell value, never null
	 * @param model the list model to fill
	 */
	protected abstract void fillListStrings(Object value, DefaultListModel model);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Clearing first keeps lines from the last rendered cell out of this one; a null value
		// leaves the list empty.
		model.clear();
		if (value != null) {
			fillListStrings(value, model);
		}

		// Font and colours follow the table and its selection, so the list blends in with the
		// other cells.
		setFont(table.getFont());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());

		// Rows only ever grow, so a row is as high as the longest list shown in it.
		int height = getPreferredSize().height;
		if (height > table.getRowHeight(row)) {
			table.setRowHeight(row, height);
		}
		// The same list is returned for every cell and refilled on each call.
		return this;
	}
}
