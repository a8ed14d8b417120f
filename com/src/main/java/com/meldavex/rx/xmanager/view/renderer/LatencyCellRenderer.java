package com.meldavex.rx.xmanager.view.renderer;

import com.meldavex.rx.xmanager.model.session.ServerInstance;

public class LatencyCellRenderer extends NAValuedCellRenderer {

	/**
	 * Constructs a new renderer instance given the 'not-applicable' string representation.
	 * @param naString value to be displayed when the value's content is empty
	 */
	public LatencyCellRenderer(String naString){
		super(naString);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isNullValued(Object value) {
		ServerInstance.Latency latency = (ServerInstance.Latency)value;
		return latency.value == null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void appendValue(StringBuilder builder, Object value) {
		ServerInstance.Latency latency = (ServerInstance.Latency)value;
		// A zero latency appends nothing, leaving the cell blank; only a null value shows the
		// 'not-applicable' string.
		if(Float.compare(latency.value, 0) != 0) {
			 // Rounds to three decimal places. For example, 12.34567 becomes (int)(12345.67 + 0.5)
			 // = 12346 and is shown as 12.346 ms.
			 int temp = (int)(latency.value*1000 + 0.5f);
			 builder.append(temp/1000f).append(" ms");
		}
	}
}
