package com.meldavex.rx.xmanager.model.transfer;

import com.meldavex.rx.identifiable.CategorizedId;
import com.meldavex.rx.identifiable.definition.SettingsFileEntryNamed;

/**
 * This model class wraps the {@link SettingsFileEntryNamed} object that is being transferred.
 * It contains a boolean flag to indicate if the object should be skipped.
 *
 */
public class TransferHolder {
    private SettingsFileEntryNamed definitionElement;
    private CategorizedId categorizedId;
    /**
     * Starts false, so every holder is transferred until setSkip(true) marks it. This plain class
     * fires no change events, unlike the bean models.
     */
    private boolean skip;
    
    public TransferHolder(CategorizedId id, SettingsFileEntryNamed element) {
        this.definitionElement = element;
        this.categorizedId = id;
        this.skip = false;
    }

    public SettingsFileEntryNamed getDefinitionElement() {
        return definitionElement;
    }

    public void setDefinitionElement(SettingsFileEntryNamed definitionElement) {
        this.definitionElement = definitionElement;
    }

    public CategorizedId getCategorizedId() {
        return categorizedId;
    }

    public void setCategorizedId(CategorizedId categorizedId) {
        this.categorizedId = categorizedId;
    }
    
    public boolean isSkip() {
        return skip;
    }
    
    public void setSkip(boolean skip) {
        this.skip = skip;
    }
}
