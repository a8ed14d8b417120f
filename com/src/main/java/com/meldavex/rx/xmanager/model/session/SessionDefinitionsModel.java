/*
 * Holds the colour scheme, font collection and keyboard map reference lists that a session can be
 * assigned from, each exposed as a bindable property. The constructor fetches each list from a
 * ModelRepository by its model class. The getters return those same list objects, so any change
 * made to a repository list is visible here, and the reverse. There are no setters, and the fields
 * are final, so each property keeps the same list for the life of the bean.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.xmanager.model.color.ColorScheme;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;

/**
 * Master list of various definitions that can be assigned to a session.
 */
public class SessionDefinitionsModel extends AbstractBean {

    /**
     * Property.get receives the raw ObservableList class, so the element type is not checked at
     * runtime and comes only from the declared generic type of the constant.
     */
    public static final Property<SessionDefinitionsModel, ObservableList<ModelReference<ColorScheme>>> COLOR_SCHEME_REF_LIST =
        Property.get(SessionDefinitionsModel.class, ObservableList.class, "colorSchemeRefList");

    public static final Property<SessionDefinitionsModel, ObservableList<ModelReference<FontCollectionDefinition>>> FONT_COLLECTION_REF_LIST =
        Property.get(SessionDefinitionsModel.class, ObservableList.class, "fontCollectionRefList");

    public static final Property<SessionDefinitionsModel, ObservableList<ModelReference<KeyboardMap>>> KEYBOARD_MAP_REF_LIST =
        Property.get(SessionDefinitionsModel.class, ObservableList.class, "keyboardMapRefList");

    /**
     * This class never fires a property change for these fields, because they are never
     * reassigned; observers see updates only through the list contents.
     */
    private final ObservableList<ModelReference<ColorScheme>> colorSchemeRefList;
    private final ObservableList<ModelReference<FontCollectionDefinition>> fontCollectionRefList;
    private final ObservableList<ModelReference<KeyboardMap>> keyboardMapRefList;

    /**
     * repository is dereferenced at once, so passing null throws a NullPointerException before any
     * field is set.
     */
    public SessionDefinitionsModel(final ModelRepository repository) {
        // The lists are taken directly from the repository rather than copied.
        this.colorSchemeRefList = repository.getRefList(ColorScheme.class);
        this.fontCollectionRefList = repository.getRefList(FontCollectionDefinition.class);
        this.keyboardMapRefList = repository.getRefList(KeyboardMap.class);
    }

    public final ObservableList<ModelReference<ColorScheme>> getColorSchemeRefList() {
        return colorSchemeRefList;
    }

    public final ObservableList<ModelReference<FontCollectionDefinition>> getFontCollectionRefList() {
        return fontCollectionRefList;
    }

    public final ObservableList<ModelReference<KeyboardMap>> getKeyboardMapRefList() {
        return keyboardMapRefList;
    }

}
