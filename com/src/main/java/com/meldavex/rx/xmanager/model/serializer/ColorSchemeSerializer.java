/*
 * Converts a ColorScheme model to and from its ColorSchemeSettings form, storing each named color
 * as separate red, green and blue values. Both directions first pass the shared identity fields to
 * the base class through updateSettings or updateModel, then copy the color list. The in-place
 * deserialize reuses the model's existing ColorEntry objects by position, so afterwards the model
 * holds exactly as many colors as the settings, in the same order.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.definition.ColorElement;
import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.ColorSchemeSettings;
import com.meldavex.rx.xmanager.model.color.ColorEntry;
import com.meldavex.rx.xmanager.model.color.ColorScheme;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;

import java.awt.Color;

import javax.security.auth.Subject;

public class ColorSchemeSerializer extends AbstractMutableModelSerializer<ColorScheme, ColorSchemeSettings> {
    public ColorSchemeSerializer(final ReferenceMap references, final Subject subject) {
        super(ColorScheme.class, ColorSchemeSettings.class, references, subject);
    }

    public ColorSchemeSettings serialize(final ColorScheme model) {
        ColorSchemeSettings settings = new ColorSchemeSettings();
        ColorSchemeElement element = new ColorSchemeElement();
        settings.setElement(element);
        // The element is attached before the base-class update and filled afterwards, so the
        // colors added below land in the element the settings already hold.
        updateSettings(model, settings);

        for (ColorEntry colorModel : model.getColors()) {
            ColorElement colorElement = new ColorElement();
            colorElement.setDisplayName(colorModel.getName());
            Color color = colorModel.getColor();
            // Only the three RGB channels are written; no alpha value is stored, and deserialize
            // rebuilds each color with the opaque three-argument Color constructor.
            colorElement.setRed(color.getRed());
            colorElement.setGreen(color.getGreen());
            colorElement.setBlue(color.getBlue());
            element.getColors().add(colorElement);
        }

        return settings;
    }
    
    public ColorScheme deserialize(final ColorSchemeSettings identifiable) {
        ColorScheme model = new ColorScheme(identifiable.getId());
        deserialize(identifiable, model);
        return model;
    }

    public void deserialize(final ColorSchemeSettings identifiable, final ColorScheme model) {
        ColorSchemeElement element = identifiable.getElement();
        updateModel(identifiable, model);
        int colorIndex = 0;
        
        for(ColorElement colorElement : element.getColors()) {
            ColorEntry colorModel;
            
            // Existing entries are overwritten in place by index, and a new ColorEntry is appended
            // only when the settings hold more colors than the model.
            if (colorIndex < model.getColors().size()) {
                colorModel = model.getColors().get(colorIndex);
            } else {
                colorModel = new ColorEntry();
                model.getColors().add(colorModel);
            }
            
            // java.awt.Color throws IllegalArgumentException if any component lies outside 0 to
            // 255.
            Color color = new Color(colorElement.getRed(), colorElement.getGreen(), colorElement.getBlue());
            
            colorModel.setName(colorElement.getDisplayName());
            colorModel.setColor(color);
            
            colorIndex++;
        }
        
        // Remove any remaining items in the model
        while (colorIndex < model.getColors().size()) {
            // Trims from the end. For example, a model with 5 colors and settings with 3 leaves
            // colorIndex at 3, and the entries at index 4 and then index 3 are removed.
            model.getColors().remove(model.getColors().size() - 1);
        }
    }
}
