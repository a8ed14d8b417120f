/*
 * Creates keyboard map models from settings that carry only the inherited default ACL, which is
 * the admin read-write form for admin group members. The serializer deserializes those settings
 * into the model.
 */
package com.meldavex.rx.xmanager.model.factory;

import com.meldavex.rx.identifiable.definition.KeyboardMapSettings;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.serializer.MutableModelSerializer;

import javax.security.auth.Subject;

public class KeyboardMapFactory extends AbstractModelFactory<KeyboardMap, KeyboardMapSettings> {
    public KeyboardMapFactory(Subject subject,
                              MutableModelSerializer<KeyboardMap, KeyboardMapSettings> keyboardMapSettingsMutableModelSerializer) {
        super(subject, keyboardMapSettingsMutableModelSerializer);
    }

    @Override
    public KeyboardMap create() {
        KeyboardMapSettings settings = KeyboardMapSettings.create(createDefaultAcl());
        return serializer.deserialize(settings);
    }
}
