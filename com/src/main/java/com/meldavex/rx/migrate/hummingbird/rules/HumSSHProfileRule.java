/*
 * Resolves the "Ssh Profile" entry to an existing regular file, which callers read through
 * getSshProfile after convert has run. Convert first passes the raw value to the handler, then
 * tries the value joined under the locator's SSH directory, and keeps the first result that is a
 * regular file. Validate and setProperty are overridden to do nothing, so no value is rejected and
 * nothing is written to the element or property.
 */
package com.meldavex.rx.migrate.hummingbird.rules;

import com.meldavex.rx.migrate.hummingbird.ISSHFileLocator;
import com.meldavex.rx.migrate.rules.AssignmentException;
import com.meldavex.rx.migrate.rules.EmptyStringRule;
import com.meldavex.rx.migrate.rules.ValidationException;
import com.meldavex.rx.migrate.util.IConvertStringToFile;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HumSSHProfileRule<E extends HumSSHProfileRule> extends EmptyStringRule<E>
{
    public HumSSHProfileRule(@NotNull Map<String, String> map,
                             @NotNull Object element, @Nullable String elementProperty,
                             @NotNull IConvertStringToFile handler, @NotNull ISSHFileLocator sshFileLocator)
    {
        super(map, KEY, element, elementProperty);
        this.handler = handler;
        this.sshFileLocator = sshFileLocator;
    }

    public static final String KEY = "Ssh Profile";

    private final ISSHFileLocator sshFileLocator;
    private final IConvertStringToFile handler;
    /**
     * Holds null until convert runs, and again whenever neither lookup finds a regular file.
     */
    private File                sshProfile;

    public File getSshProfile()
    {
        return sshProfile;
    }

    /**
     * Empty validate.
     */
    @Override
    public void validate() throws ValidationException
    {
    }

    /**
     * Empty set property.
     */
    @Override
    public void setProperty() throws AssignmentException
    {
    }

    /**
     * Convert an ssh profile; the file is looked up as given first, then under the location provided by the
     * ssh file locator.
     */
    @Override
    public void convert()
    {
        // The base conversion fills value, which both lookups below read.
        super.convert();

        if (value == null)
        {
            sshProfile = null;
        }
        else
        {
            File file = handler.convertStringToFile(value);
            // isFile is false for directories and for missing paths, so both of those fall through
            // to the second lookup.
            if (file.isFile())
            {
                sshProfile = file;
            }
            else
            {
                // For example, a value of "work.profile" with a locator location of "/home/u/ssh"
                // is tried as "/home/u/ssh", then the platform separator, then "work.profile".
                file = handler.convertStringToFile(this.sshFileLocator.getSSHLocation() + File.separator + value);
                if (file.isFile())
                {
                    sshProfile = file;
                }
                else
                {
                    // Resetting to null here keeps a file found by an earlier convert call from
                    // surviving a failed lookup.
                    sshProfile = null;
                }
            }
        }
    }
}
