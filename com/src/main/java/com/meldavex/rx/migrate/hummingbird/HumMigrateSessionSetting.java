/*
 * Gathers the session files to migrate and turns each one into an HumXSessionElement built on the
 * given server settings. setSessionFileList must run before migrateSessionSettings, because the
 * migration loop only walks the files that call collected. Both lists only ever grow, so a second
 * call to either method appends again and can duplicate entries. Callers read the results through
 * getXSessionElementList.
 */
package com.meldavex.rx.migrate.hummingbird;

import com.meldavex.rx.migrate.reflection.MigrationCommandLineHandler;
import com.meldavex.rx.migrate.rules.ValidationException;
import com.meldavex.rx.migrate.util.FileToMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Migrates the Exceed Xsession files. A session built on a migrated server configuration starts
 * from that configuration's settings.
 */
public class HumMigrateSessionSetting
{
    /**
     * The same suffix filters the user directory under option A and the file names given by -s.
     */
    public static final String SESSION_SUFFIX = ".xs";

    private static final Logger logger = LogManager.getLogger("MigrationLogger");

    private final MigrationCommandLineHandler handler;
    private final HumRegistryHandler registryHandler;
    @NotNull
    private final List<File> sessionFileList = new ArrayList<>();
    @NotNull
    private final List<HumXSessionElement> xSessionElementList = new ArrayList<>();

    public HumMigrateSessionSetting(MigrationCommandLineHandler handler, HumRegistryHandler registryHandler)
    {
        this.handler = handler;
        this.registryHandler = registryHandler;
    }

    /**
     * With option A the files of the user directory are taken, otherwise those given by -s. Only
     * files with an [Xsession] section pass HumSessionProperties, so client files in the same
     * directory are skipped there.
     */
    public void setSessionFileList()
    {
        if (handler.isOptionA())
        {
            sessionFileList.addAll(handler.wildCardDirectory(registryHandler.getUserDirectory(), SESSION_SUFFIX));
        }
        else
        {
            sessionFileList.addAll(handler.getSOptionList(SESSION_SUFFIX));
        }
        if (handler.isDebug())
        {
            logger.info("HumMigrateSessionSetting.setSessionFileList() obtained these session files:" + sessionFileList);
        }
    }

    public void migrateSessionSettings(Map<String, HumXSessionElement> serverSettings)
    {
        // The user directory with a trailing separator is passed as both location arguments of
        // HumSessionProperties.
        final String location = registryHandler.getUserDirectory() + File.separator;
        for (File file : sessionFileList)
        {
            // Each file is read into its own key/value map, while the same serverSettings map is
            // shared by every session.
            HumSessionProperties sp = new HumSessionProperties(new FileToMap(file).getMap(), serverSettings, location, location);
            // A ValidationException only drops the current file and the loop goes on with the next
            // one; the failure is logged only in debug mode.
            try
            {
                sp.execute();

                HumXSessionElement sessionElement = sp.getHumXSessionElement();
                // The absolute path is set after execute, so each element records the file it came
                // from.
                sessionElement.setFilePath(file.getAbsolutePath());
                xSessionElementList.add(sessionElement);
                logger.info(file.getName() + ": session migrated successfully");
            }
            catch (ValidationException ve)
            {
                if (handler.isDebug())
                {
                    logger.info("HumMigrateSessionSetting.migrateSessionSettings(): " + file.getName() + ": failed validation: " + ve);
                }
            }
        }
    }

    @NotNull
    public List<HumXSessionElement> getXSessionElementList()
    {
        // Returns the field itself rather than a copy, so changes made by the caller show up here.
        return xSessionElementList;
    }
}
