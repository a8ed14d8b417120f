/*
 * A table cell renderer for a column that marks which server holds the keyboard and mouse. The
 * value is checked as a ServerInstance.KeyboardMouseController, and only its hasControl flag
 * decides whether the icon shows. No text is ever drawn.
 */
package com.meldavex.rx.xmanager.view.renderer;

import com.meldavex.rx.xmanager.model.session.ServerInstance;
import com.meldavex.rx.xmanager.view.XManagerIcons;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the keyboard and mouse icon, centred, for the server that has keyboard and mouse control, and an empty cell
 * for the others.
 */
public class KeyboardMouseControllerRenderer extends DefaultTableCellRenderer {

	public KeyboardMouseControllerRenderer() {
		// Centres the icon in the cell.
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Passing null as the value keeps the default renderer from drawing any text, while it
		// still sets colours and focus border.
		JLabel label = (JLabel)super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
		// A null value, or any other type, counts as having no control.
		boolean hasControl = value instanceof ServerInstance.KeyboardMouseController && ((ServerInstance.KeyboardMouseController)value).hasControl;
		// The icon is always set, also to null, because the same label is reused for every cell.
		label.setIcon(hasControl ? XManagerIcons.keyboardMouseIcon : null);
		return label;
	}
}
