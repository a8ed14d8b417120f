package com.meldavex.rx.xmanager.view.renderer;

import com.meldavex.rx.launcher.ResourceUtils;
import com.meldavex.rx.xmanager.model.session.ServerInstance;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class BandwidthCellRenderer extends NAValuedCellRenderer {
	/**
	 * It contains all the resources for this renderer
	 */
	private static final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

	/**
	 * Constructs a new renderer instance given the 'not-applicable' string representation.
	 * @param naString value to be displayed when the value's content is empty
	 */
	public BandwidthCellRenderer(String naString) {
		super(naString);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isNullValued(Object value) {
		// The value must be a non-null ServerInstance.Bandwidth; anything else fails the cast.
		ServerInstance.Bandwidth bandwidth = (ServerInstance.Bandwidth)value;
		return bandwidth.value == null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void appendValue(StringBuilder builder, Object value) {
		ServerInstance.Bandwidth bandwidth = (ServerInstance.Bandwidth)value;
		// A zero value appends nothing, so the cell is blank rather than showing the
		// 'not-applicable' string, which only a null value gets.
		if(bandwidth.value.intValue() != 0) {
			
			// Values of 4000 and above show one fixed resource string instead of a number; 3999 is
			// still formatted with the measured pattern.
			if(bandwidth.value.intValue() >= 4000) {
				builder.append(resources.getString("SessionInstanceDLG_COLUMN_VALUE_BANDWIDTH_ABOVE_4MB"));
			} else {
	   			builder.append(MessageFormat.format(ResourceUtils.forMessageFormat(resources.getString("SessionInstanceDLG_COLUMN_VALUE_BANDWIDTH_MEASURED")), bandwidth.value));
		   	}
		}
	}
}
