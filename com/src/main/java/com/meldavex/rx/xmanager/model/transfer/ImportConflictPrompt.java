package com.meldavex.rx.xmanager.model.transfer;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;

import java.util.Date;

/**
 * Resolve import conflicts
 *
 */
public class ImportConflictPrompt extends UserPrompt {
    /**
     * The incoming name
     */
    public static final Property<ImportConflictPrompt, String> IMPORT_NAME = Property.get(ImportConflictPrompt.class, String.class, "importName");
    /**
     * The incoming modification date
     */
    public static final Property<ImportConflictPrompt, Date> IMPORT_MODIFICATION_TIME = Property.get(ImportConflictPrompt.class, Date.class, "importModificationTime");
    /**
     * The existing name
     */
    public static final Property<ImportConflictPrompt, String> EXISTING_NAME = Property.get(ImportConflictPrompt.class, String.class, "existingName");
    /**
     * The existing modification date
     */
    public static final Property<ImportConflictPrompt, Date> EXISTING_MODIFICATION_TIME = Property.get(ImportConflictPrompt.class, Date.class, "existingModificationTime");
    /**
     * Whether the existing item is writeable
     */
    public static final Property<ImportConflictPrompt, Boolean> EXISTING_WRITEABLE = Property.get(ImportConflictPrompt.class, Boolean.class, "existingWriteable");
    /**
     * The chosen resolution
     */
    public static final Property<ImportConflictPrompt, Resolution> CONFLICT_RESOLUTION = Property.get(ImportConflictPrompt.class, Resolution.class, "conflictResolution");

    /**
     * Possible resolutions
     */
    public enum Resolution {
        /**
         * No selection has been made
         */
        NONE,
        /**
         * The incoming item should replace the existing item
         */
        OVERWRITE,
        /**
         * This decision should be applied to the remaining entries
         */
        OVERWRITE_ALL,
        /**
         * This entry should preserve the existing item and add the imported item as a duplicate
         */
        DUPLICATE,
        /**
         * This decision should be applied to the remaining entries
         */
        DUPLICATE_ALL,
        /**
         * This entry should preserve the existing item and deny the imported item
         */
        SKIP,
        /**
         * This entry should preserve the existing item and add the imported item as a duplicate without a name suffix.
         */
        DUPLICATE_NO_SUFFIX;
    }

    /**
     * All values start non-null: empty names, the construction time as both dates, not writeable,
     * and NONE until the user picks a resolution.
     */
    private String importName = "";
    /**
     * The getters return this Date instance itself, so changing it from outside alters the prompt
     * without firing a change event.
     */
    private Date importModificationTime = new Date();
    private String existingName = "";
    private Date existingModificationTime = new Date();
    private boolean existingWriteable = false;
    private Resolution conflictResolution = Resolution.NONE;

    public ImportConflictPrompt() {
        // Only OK and CANCEL are offered. The chosen resolution is carried separately by
        // conflictResolution.
        super(new PromptResult[] { PromptResult.OK, PromptResult.CANCEL });
    }

    public final String getImportName() {
        return importName;
    }

    public final void setImportName(String importName) {
        if (!AbstractBean.equals(this.importName, importName)) {
            String temp = this.importName;
            this.importName = importName;
            firePropertyChange(IMPORT_NAME, temp, this.importName);
        }
    }

    public final String getExistingName() {
        return existingName;
    }

    public final void setExistingName(String existingName) {
        if (!AbstractBean.equals(this.existingName, existingName)) {
            String temp = this.existingName;
            this.existingName = existingName;
            firePropertyChange(EXISTING_NAME, temp, this.existingName);
        }
    }

    /**
     * Get the resolution for the conflict
     */
    public final Resolution getConflictResolution() {
        return conflictResolution;
    }

    /**
     * Set the resolution for the conflict
     */
    public final void setConflictResolution(Resolution conflictResolution) {
        // Events fire only when the resolution actually changes; setting the same value again is
        // silent.
        if (this.conflictResolution != conflictResolution) {
            Resolution temp = this.conflictResolution;
            this.conflictResolution = conflictResolution;
            firePropertyChange(CONFLICT_RESOLUTION, temp, this.conflictResolution);
        }
    }

    public final boolean isExistingWriteable() {
        return existingWriteable;
    }

    public final void setExistingWriteable(boolean existingWriteable) {
        if (this.existingWriteable != existingWriteable) {
            boolean temp = this.existingWriteable;
            this.existingWriteable = existingWriteable;
            firePropertyChange(EXISTING_WRITEABLE, temp, this.existingWriteable);
        }
    }

    public final Date getExistingModificationTime() {
        return existingModificationTime;
    }

    public final void setExistingModificationTime(Date existingModificationTime) {
        if (!AbstractBean.equals(this.existingModificationTime, existingModificationTime)) {
            Date temp = this.existingModificationTime;
            this.existingModificationTime = existingModificationTime;
            firePropertyChange(EXISTING_MODIFICATION_TIME, temp, this.existingModificationTime);
        }
    }

    public final Date getImportModificationTime() {
        return importModificationTime;
    }

    /**
     * Set the modification date of the incoming item
     */
    public final void setImportModificationTime(Date importModificationTime) {
        if (!AbstractBean.equals(this.importModificationTime, importModificationTime)) {
            Date temp = this.importModificationTime;
            this.importModificationTime = importModificationTime;
            firePropertyChange(IMPORT_MODIFICATION_TIME, temp, this.importModificationTime);
        }
    }
}
