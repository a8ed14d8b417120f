/*
 * Adds an existence check to the optional string rule: after the parent's validation, a non-null
 * value must name an existing file or directory.
 */
package com.meldavex.rx.migrate.rules;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ValidFilePathRule<E extends ValidFilePathRule> extends OptionalStringRule<E> {
    public ValidFilePathRule(@NotNull Map<String, String> map, @NotNull String keyName, @NotNull Object element, @Nullable String elementPropertyName) {
        super(map, keyName, element, elementPropertyName);
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();
        // A null value skips the check entirely.
        if (this.value != null){
            File f = new File(this.value);
            // File.exists is also true for directories.
            if (!f.exists()) {
                throw new ValidationException("file path does not exist: " + f.getAbsolutePath());
            }
        }
    }
}
