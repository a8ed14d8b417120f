/*
 * Supplies one shared factory that turns an observable list of font path elements into a Swing
 * `ListModel`. Each element is exposed through three property paths into its font collection
 * reference: name, public flag and referent.
 */
package com.meldavex.rx.xmanager.view.server;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.view.list.AbstractListModelFactory;
import com.meldavex.rx.bind.view.list.BeanListModelAdapter;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.server.FontPathElement;

import javax.swing.ListModel;

public class FontPathElementListModelFactory extends AbstractListModelFactory<FontPathElement> {
	private static final FontPathElementListModelFactory instance = new FontPathElementListModelFactory();

	public static FontPathElementListModelFactory getInstance() {
		return instance;
	}

	private FontPathElementListModelFactory() {
	}

	@Override
	public ListModel create(ObservableList<FontPathElement> data) {
		// Each `PropertyPath` descends from the element's `FONT_COLLECTION` into a
		// `ModelReference` property, so the adapter reads values from the referenced collection
		// rather than from the element itself.
		return BeanListModelAdapter.create(data,
				PropertyPath.property(FontPathElement.FONT_COLLECTION, ModelReference.NAME),
				PropertyPath.property(FontPathElement.FONT_COLLECTION, ModelReference.PUBLIC),
				PropertyPath.property(FontPathElement.FONT_COLLECTION, ModelReference.REFERENT)
		);
	}
}
