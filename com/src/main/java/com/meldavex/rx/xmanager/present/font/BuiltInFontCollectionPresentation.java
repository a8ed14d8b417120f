/*
 * Builds the widgets shown for one font collection from a FontCollectionDefinition bean. The name,
 * catalog name and alternate paths are text fields, and the font count is a label. All four follow
 * the shared enabled value, while the three text fields are editable only when the READONLY
 * property is false.
 */
package com.meldavex.rx.xmanager.present.font;

import com.meldavex.rx.bind.presentation.component.NumericLabel;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;

/**
 * Presentation of font collection information. Read-write only for non built-in font collections.
 */
public class BuiltInFontCollectionPresentation {

    private final TextField collectionNameField;
    private final TextField catalogNameField;
    private final TextField alternatePathsField;
    private final NumericLabel fontCountLabel;


    public BuiltInFontCollectionPresentation(
            final Bean<FontCollectionDefinition> bean,
            final Value<Boolean> enabled) {
        // Inverts READONLY: a READONLY of true gives editable false, which locks the three text
        // fields below.
        Value<Boolean> editable = Expression.not(bean.getProperty(FontCollectionDefinition.READONLY));

        collectionNameField = TextField.create(bean.getMutableProperty(FontCollectionDefinition.NAME), enabled, editable);
        catalogNameField = TextField.create(bean.getMutableProperty(FontCollectionDefinition.CATALOG_NAME), enabled, editable);
        alternatePathsField = TextField.create(bean.getMutableProperty(FontCollectionDefinition.VIRTUAL_LOCATIONS), enabled, editable);
        // The count gets no editable flag, because a label only displays its value, even though it
        // is bound to a mutable property.
        fontCountLabel = NumericLabel.create(bean.getMutableProperty(FontCollectionDefinition.FONT_COUNT), enabled);
    }


    public TextField getCollectionNameField() {
        return collectionNameField;
    }

    public TextField getCatalogNameField() {
        return catalogNameField;
    }

    public TextField getAlternatePathsField() {
        return alternatePathsField;
    }

    public NumericLabel getFontCountLabel() {
        return fontCountLabel;
    }
}
