package com.meldavex.rx.xmanager.view.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer which will show a 'not-applicable' string when a specified
 * value has no value (is <code>null</code>).
 */
public abstract class NAValuedCellRenderer extends DefaultTableCellRenderer {
	/**
	 * String to display when the cell contains no value.
	 */
	private final String naString;

	/**
	 * Constructs a new renderer instance given the 'not-applicable' string representation.
	 * @param naString value to be displayed when the value's content is empty
	 */
	public NAValuedCellRenderer(String naString){
		this.naString = naString;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		StringBuilder builder = new StringBuilder();
		
		// Subclasses get the cell value exactly as the table supplies it. If appendValue adds
		// nothing, the cell shows an empty string rather than naString.
		if(isNullValued(value)){
			// No information available from the model, so display the not applicable string
			builder.append(naString);
		}else{
			// The value has contents, so add it to the display string
			appendValue(builder, value);
		}
		
		// Passing the built text instead of the model object means the superclass displays this
		// string. Selection and focus styling still come from the superclass.
		return super.getTableCellRendererComponent(
				table,
				builder.toString(),
				isSelected,
				hasFocus,
				row,
				column
		);
	}

	/**
	 * Determines whether this cell is holding a null value or not.
	 * @param value cell value from which the contents will be extracted
	 * @return true if the cell is null valued, false otherwise
	 */
	protected abstract boolean isNullValued(Object value);
	
	/**
	 * Appends a representation of the given object into the given builder.
	 * <p>
	 * When this method is invoked, the content supplied will not be null.
	 * @param builder builder to hold the information
	 * @param value value from which the display information can be extracted
	 */
	protected abstract void appendValue(StringBuilder builder, Object value);
}
