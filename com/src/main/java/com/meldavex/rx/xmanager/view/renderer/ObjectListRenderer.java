/*
 * Shows a List cell value as one list line per element, using each element's toString text in list
 * order.
 */
package com.meldavex.rx.xmanager.view.renderer;

import java.util.List;

import javax.swing.DefaultListModel;

public class ObjectListRenderer extends CellAsListRenderer {
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void fillListStrings(Object value, DefaultListModel model) {
		List list = (List)value;
		
		for(Object str : list){
			model.addElement(str.toString());
		}
	}
}
