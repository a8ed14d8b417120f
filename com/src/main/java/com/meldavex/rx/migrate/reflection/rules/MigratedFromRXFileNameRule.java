package com.meldavex.rx.migrate.reflection.rules;

import com.meldavex.rx.migrate.rules.AssignmentException;
import com.meldavex.rx.migrate.rules.RequiredStringRule;
import com.meldavex.rx.migrate.util.Migrator;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * MigratedFromRXFileNameRule is only different from the RequiredStringRule in that
 * it is necessary to strip the extension from the filename and to turn
 * the result into a migrated name.
 */
public class MigratedFromRXFileNameRule<E extends MigratedFromRXFileNameRule>
        extends RequiredStringRule<E> {
    public MigratedFromRXFileNameRule(@NotNull final Map<String, String> map,
                                      @NotNull final Object element) {
        super(map, "FileName", element, "setName");
    }

    public void setProperty() throws AssignmentException {
        // With no FileName value nothing is set, and the base setter is never reached.
        if (value != null) {
            // Both .rxc and .rxs are passed to stripSuffix in turn, so either extension is
            // handled. Value is overwritten, so the base setter receives the migrated name.
            String newName = Migrator.stripSuffix(value, ".rxc");
            newName = Migrator.stripSuffix(newName, ".rxs");
            value = Migrator.generateMigratedName(newName);
            super.setProperty();
        }
    }
}
