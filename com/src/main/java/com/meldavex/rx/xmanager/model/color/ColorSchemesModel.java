/*
 * Gathers what the color-scheme screens need from one repository: a factory for new schemes and
 * the repository's mutable list of ColorScheme objects. The constructor builds a
 * ColorSchemeSerializer from the repository's references and the subject, then hands it to the
 * factory. Both values are set once, and getters expose them as bean properties.
 */
package com.meldavex.rx.xmanager.model.color;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.xmanager.model.factory.ColorSchemeFactory;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.serializer.ColorSchemeSerializer;

import javax.security.auth.Subject;

public class ColorSchemesModel extends AbstractBean {
    public static final Property<ColorSchemesModel,ColorSchemeFactory> COLOR_SCHEME_FACTORY = Property.get(ColorSchemesModel.class, ColorSchemeFactory.class, "colorSchemeFactory");
    public static final Property<ColorSchemesModel,MutableList<ColorScheme>> COLOR_SCHEME_LIST = Property.get(ColorSchemesModel.class, MutableList.class, "colorSchemeList");

    private final ColorSchemeFactory colorSchemeFactory;
    private final MutableList<ColorScheme> colorSchemeList;

    public ColorSchemesModel(Subject subject, ModelRepository repository) {
        final ColorSchemeSerializer serializer = new ColorSchemeSerializer(repository.getReferences(), subject);
        colorSchemeFactory = new ColorSchemeFactory(subject, serializer);
        // The list comes from the repository rather than being copied, so schemes added through it
        // are the repository's own entries.
        colorSchemeList = repository.getMutableList(ColorScheme.class);
    }

    public final ColorSchemeFactory getColorSchemeFactory() {
        return colorSchemeFactory;
    }

    public final MutableList<ColorScheme> getColorSchemeList() {
        return colorSchemeList;
    }
}
