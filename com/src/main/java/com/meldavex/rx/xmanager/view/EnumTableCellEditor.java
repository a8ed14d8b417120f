/*
 * A combo-box table cell editor for enums. Its renderer shows localized text and its type-ahead
 * matches that text, both sharing one EnumStrings.
 */
package com.meldavex.rx.xmanager.view;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * <p>This is a {@link DefaultCellEditor} suited to editing enumerated types.</p>
 * 
 */
public class EnumTableCellEditor extends DefaultCellEditor {


	/**
	 * Runs before super is called, so the combo must be fully configured here.
	 */
	private static JComboBox createComboBox(Enum[] values, EnumStrings strings) {
		JComboBox result = new JComboBox(values);	
        result.setRenderer(new EnumListCellRenderer(strings));
        result.setKeySelectionManager(new EnumStringsKeySelector(strings));
        return result;
	}
	
	public EnumTableCellEditor(Enum[] values, EnumStrings strings) {
		super(createComboBox(values, strings));
	}
}
