package com.meldavex.rx.migrate.reflection;

import com.meldavex.rx.util.Platform;

import java.io.BufferedReader;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Class to read the Authorized Host files using the its file finder
 */
public class AuthorizedHostsReader
{
    public static final Logger logger = LogManager.getLogger("MigrationLogger");

    /**
     * Get the authorized hosts using the file finder passed in.  These are returned as
     * a single string - each line holds a non-empty, non-comment line from the authorized hosts file.
     * @param finder the authorized hosts filer finder
     * @return the authorized hosts information, one entry per line
     */
    @NotNull
    public String getAuthorizedHosts(IAuthorizedHostsFileFinder finder)
    {
        // A null finder or a null reader gives an empty string, not an error, so callers never get
        // null back.
        if(finder == null)
        {
            return "";
        }

        BufferedReader bufRead = finder.getAuthorizedHostsReader();
        if(bufRead == null)
        {
            return "";
        }
        StringBuilder hosts = new StringBuilder();
        try
        {
            for(;;)
            {
                String line = bufRead.readLine();
                if(line == null)
                {
                    break;
                }
                // Only the first character is tested, so an indented '#' or ';' line is kept. A
                // whitespace-only line passes this test and becomes an empty line after trim. The
                // length check must come first to guard charAt(0).
                if((line.length() == 0) || (line.charAt(0) == '#') || (line.charAt(0) == ';'))
                {
                    continue;
                }
                // make sure that each line ends in end-of-line
                hosts.append(line.trim());
                hosts.append(Platform.LINE_SEPARATOR);
            }
            // If readLine throws, close is skipped, and the lines read before the error are still
            // returned.
            bufRead.close();
        }
        catch(IOException e)
        {
            logger.error("error reading Authorized Host (Host Access Security File)", e);
        }

        return hosts.toString();
    }
}
