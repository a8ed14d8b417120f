/*
 * Creates empty color scheme models whose settings hold only the inherited default ACL. That ACL
 * grants admin read-write access when the subject is in the admin group, and the serializer turns
 * the settings into the model.
 */
package com.meldavex.rx.xmanager.model.factory;

import com.meldavex.rx.identifiable.definition.ColorSchemeSettings;
import com.meldavex.rx.xmanager.model.color.ColorScheme;
import com.meldavex.rx.xmanager.model.serializer.MutableModelSerializer;

import javax.security.auth.Subject;

public class ColorSchemeFactory extends AbstractModelFactory<ColorScheme,ColorSchemeSettings> {

    public ColorSchemeFactory(Subject subject,
                              MutableModelSerializer<ColorScheme, ColorSchemeSettings> serializer) {
        super(subject, serializer);
    }

    @Override
    public ColorScheme create() {
        ColorSchemeSettings settings = ColorSchemeSettings.create(createDefaultAcl());
        return serializer.deserialize(settings);
    }

}
