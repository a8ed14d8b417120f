/*
 * Turns server configuration files into session elements: setServerFileList gathers the files,
 * migrateServerSettings parses each one with readConfiguration, runs HumServerProperties over the
 * map and records the result, and the two getters return what was collected. A file whose
 * properties fail validation is skipped and adds neither a session nor fonts. Sessions are keyed
 * by bare file name, so when two files in different directories share a name, only the later one
 * is kept.
 */
package com.meldavex.rx.migrate.hummingbird;

import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.migrate.reflection.MigrationCommandLineHandler;
import com.meldavex.rx.migrate.rules.ValidationException;
import com.meldavex.rx.migrate.util.FileToMap;
import com.meldavex.rx.util.Closer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Migrates the Exceed server configuration (.xcfg) files into sessions, keyed by file name, and
 * collects the font collections they refer to.
 */
public class HumMigrateServerSetting
{
    public static final String SERVER_SUFFIX = ".xcfg";

    private static final Logger logger = LogManager.getLogger("MigrationLogger");

    private final MigrationCommandLineHandler handler;
    private final HumRegistryHandler registryHandler;
    @NotNull
    private final List<File> serverFileList = new ArrayList<>();
    /**
     * Ordered by the first appearance of each file name; a repeated name replaces the value but
     * keeps the original position.
     */
    @NotNull
    private final Map<String, HumXSessionElement> xServerFileMap = new LinkedHashMap<>();
    /**
     * Fonts from all files are appended in turn, and duplicates are not removed.
     */
    @NotNull
    private final List<FontCollectionElement> fontCollectionElements = new ArrayList<>();

    public HumMigrateServerSetting(MigrationCommandLineHandler handler, HumRegistryHandler registryHandler)
    {
        this.handler = handler;
        this.registryHandler = registryHandler;
    }

    /**
     * With option A every .xcfg file of the user directory is taken, together with any given by
     * -xc; otherwise only those given by -xc.
     */
    public void setServerFileList()
    {
        if (handler.isOptionA())
        {
            serverFileList.addAll(handler.wildCardDirectory(registryHandler.getUserDirectory(), SERVER_SUFFIX));
        }
        // Added whether or not option A is on, so a file that is both in the user directory and
        // given by -xc appears twice.
        serverFileList.addAll(handler.getXCOptionList(SERVER_SUFFIX));
        if (handler.isDebug())
        {
            logger.info("HumMigrateServerSetting.setServerFileList() obtained these server files:" + serverFileList);
        }
    }

    public void migrateServerSettings()
    {
        for (File file : serverFileList)
        {
            // The file is read before the try, so a read failure does not skip it; an unreadable
            // file reaches execute with only FileName and FilePath.
            HumServerProperties sp = new HumServerProperties(readConfiguration(file), registryHandler, registryHandler);
            try
            {
                sp.execute();

                HumXSessionElement serverElement = sp.getXServerElement();
                // Name and path are set after execute, replacing whatever the properties run put
                // there.
                serverElement.setFileName(file.getName());
                serverElement.setFilePath(file.getAbsolutePath());
                xServerFileMap.put(file.getName(), serverElement);
                fontCollectionElements.addAll(sp.getFontCollectionElements());
                logger.info(file.getName() + ": server configuration migrated successfully");
            }
            catch (ValidationException ve)
            {
                if (handler.isDebug())
                {
                    logger.info("HumMigrateServerSetting.migrateServerSettings(): " + file.getName() + ": failed validation: " + ve);
                }
            }
        }
    }

    @NotNull
    public List<FontCollectionElement> getFontCollectionElements()
    {
        return fontCollectionElements;
    }

    @NotNull
    public Map<String, HumXSessionElement> getXServerFileMap()
    {
        return xServerFileMap;
    }

    /**
     * Reads a configuration file of "[Section]" headers and "Key=Value" lines into keys of the
     * form "Section/Key"; a section may name sub-sections with '\' or '/', e.g.
     * "[XServerExtensions\Extensions]" then "GLX=1" gives "XServerExtensions/Extensions/GLX". The
     * FileName and FilePath keys are added as FileToMap does.
     */
    @NotNull
    private Map<String, String> readConfiguration(File file)
    {
        // A later line with the same full key overwrites the earlier value.
        final Map<String, String> result = new HashMap<>();
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(file));
            // Lines before any header keep their bare key.
            String section = "";
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
                line = line.trim();
                // Blank lines and lines starting with ';' or '#' are ignored; a ';' later in a
                // line stays part of the value.
                if (line.length() == 0 || line.charAt(0) == ';' || line.charAt(0) == '#')
                {
                    continue;
                }
                // A line needs both brackets to be a header; "[Fonts" falls through and is stored
                // as a key with a null value.
                if (line.charAt(0) == '[' && line.endsWith("]"))
                {
                    section = line.substring(1, line.length() - 1).trim().replace('\\', '/');
                    continue;
                }
                final int index = line.indexOf('=');
                // Only the first '=' splits the line: "a=b=c" gives key a and value "b=c", and a
                // line with no '=' becomes a key with a null value.
                final String key = index == -1 ? line : line.substring(0, index).trim();
                final String value = index == -1 ? null : line.substring(index + 1).trim();
                result.put(section.length() == 0 ? key : section + '/' + key, value);
            }
        }
        catch (IOException e)
        {
            // Reading stops at the error, but the keys read so far are kept and migration of the
            // file goes on.
            logger.error("could not read settings file " + file.getAbsolutePath(), e);
        }
        finally
        {
            Closer.close(reader);
        }
        // Put last, so these two keys replace any keys of the same name read from the file.
        result.put(FileToMap.FILEPATH, file.getAbsolutePath());
        result.put(FileToMap.FILENAME, file.getName());
        return result;
    }
}
