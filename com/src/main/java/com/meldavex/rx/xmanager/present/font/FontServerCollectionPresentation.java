/*
 * Binds three text fields of the selected definition: name, catalog name, and the location
 * property shown as the font server address. Each field is editable only when the definition is
 * not read-only, and it is enabled by the caller's flag, which FontPresentation sets only while a
 * SERVER collection is selected.
 */
package com.meldavex.rx.xmanager.present.font;

import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;

public class FontServerCollectionPresentation {
	
	private final TextField collectionNameField;
	private final TextField catalogNameField;
	private final TextField fontServerField;
	
	public FontServerCollectionPresentation(Bean<FontCollectionDefinition> bean, Value<Boolean> enabled) {
		Value<Boolean> editable = Expression.not(bean.getProperty(FontCollectionDefinition.READONLY));
		
		collectionNameField = TextField.create(bean.getMutableProperty(FontCollectionDefinition.NAME), enabled, editable);
		catalogNameField = TextField.create(bean.getMutableProperty(FontCollectionDefinition.CATALOG_NAME), enabled, editable);
		// For a server collection the generic LOCATION property holds the server address, which
		// new server collections start as an empty string.
		fontServerField = TextField.create(bean.getMutableProperty(FontCollectionDefinition.LOCATION), enabled, editable);
	}

	public TextField getCollectionNameField() {
		return collectionNameField;
	}

	public TextField getCatalogNameField() {
		return catalogNameField;
	}

	public TextField getFontServerField() {
		return fontServerField;
	}
}
