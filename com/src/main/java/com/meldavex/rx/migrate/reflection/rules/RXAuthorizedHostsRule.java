package com.meldavex.rx.migrate.reflection.rules;

import com.meldavex.rx.migrate.reflection.AuthorizedHostsReader;
import com.meldavex.rx.migrate.reflection.IAuthorizedHostsFileFinder;
import com.meldavex.rx.migrate.rules.SimpleStringRule;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * RXAuthorizedHostsRule is a simple string setting rule, which takes a default
 * IAuthorizedHostsFileFinder that it passes on to the AuthorizedHostsReader.
 */
public class RXAuthorizedHostsRule<E extends RXAuthorizedHostsRule> extends SimpleStringRule<E> {
    /**
     * This finder is used only when the section gives no value for the key.
     */
    private final IAuthorizedHostsFileFinder defaultFinder;

    /**
     * Constructor.
     *
     * @param map the section map.
     * @param key the section's item key.
     * @param element the element to set the property on.
     * @param property the text property to set it to.
     * @param defaultFinder the default IAuthorizedHostsFileFinder to use if no file is named in the section.
     */
    public RXAuthorizedHostsRule(@NotNull final Map<String, String> map,
                                 @NotNull final String key,
                                 @Nullable final Object element,
                                 @Nullable final String property,
                                 @NotNull final IAuthorizedHostsFileFinder defaultFinder) {
        super(map, key, element, property);
        this.defaultFinder = defaultFinder;
    }

    @Override
    public void convert() {
        // The base convert fills value from the section first, and that value is then treated as a
        // file path.
        super.convert();

        // Set up default behavior
        IAuthorizedHostsFileFinder finder;
        if (value != null) {
            // A file is named, so read from it.
            finder = new IAuthorizedHostsFileFinder() {
                // This reads the value field when it is called, not when the finder is built. The
                // field holds the path only until the assignment at the end of convert()
                // completes.
                @Override
                public BufferedReader getAuthorizedHostsReader() {
                    try {
                        // A relative path resolves against the process working directory. A
                        // missing file gives AuthorizedHostsReader a null reader rather than an
                        // exception.
                        return new BufferedReader(new FileReader(value));
                    }
                    catch (FileNotFoundException ignore) {
                        // The named file is missing, so there is no reader.
                        return null;
                    }
                }
            };
        }
        else {
            // Use default lookup.
            finder = defaultFinder;
        }
        // Replace value with the hosts the AuthorizedHostsReader returns.
        value = new AuthorizedHostsReader().getAuthorizedHosts(finder);
    }
}
