/*
 * Pairs the repository's list of keyboard maps with a factory that builds maps for one owner. The
 * constructor first creates a serializer from the repository's references and the owner, and gives
 * it to the factory. It then takes the list from the repository's getMutableList for the
 * KeyboardMap type. Both values are fixed at construction and exposed as read-only bindable
 * properties.
 */
package com.meldavex.rx.xmanager.model.keyboard;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.xmanager.model.factory.KeyboardMapFactory;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.serializer.KeyboardMapSerializer;

import javax.security.auth.Subject;

public class KeyboardMapsModel extends AbstractBean {
    public static final Property<KeyboardMapsModel, KeyboardMapFactory> KEYBOARD_MAP_FACTORY =
            Property.get(KeyboardMapsModel.class, KeyboardMapFactory.class, "keyboardMapFactory");

    public static final Property<KeyboardMapsModel, MutableList<KeyboardMap>> KEYBOARD_MAP_LIST =
            Property.get(KeyboardMapsModel.class, MutableList.class, "keyboardMapList");

    private final KeyboardMapFactory keyboardMapFactory;
    private final MutableList<KeyboardMap> keyboardMapList;

    public KeyboardMapsModel(final Subject owner, final ModelRepository repository) {
        // The serializer is kept nowhere else, so it can only be reached through the factory.
        final KeyboardMapSerializer serializer = new KeyboardMapSerializer(repository.getReferences(), owner);

        keyboardMapFactory = new KeyboardMapFactory(owner, serializer);
        // The list comes straight from the repository call and is returned as is, with no extra
        // list kept here.
        keyboardMapList = repository.getMutableList(KeyboardMap.class);
    }

    public final KeyboardMapFactory getKeyboardMapFactory() {
        return keyboardMapFactory;
    }

    public final MutableList<KeyboardMap> getKeyboardMapList() {
        return keyboardMapList;
    }
}
