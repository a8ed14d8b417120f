/*
 * Fills a session's font path from a named font path file. The file is first requested from the
 * app DB locator using the rule's value and otherwise opened through the path converter. The four
 * built-in paths are always added first. After them comes one reference per font server found in
 * the file, and each created collection is also appended to a list supplied by the caller.
 */
package com.meldavex.rx.migrate.hummingbird.rules;

import com.meldavex.rx.identifiable.definition.BuiltInFontEnum;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElementImpl;
import com.meldavex.rx.identifiable.definition.ServerFontCollectionElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.migrate.hummingbird.IAppDBLocator;
import com.meldavex.rx.migrate.rules.AssignmentException;
import com.meldavex.rx.migrate.rules.SimpleStringRule;
import com.meldavex.rx.migrate.util.IConvertStringToFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the built-in font paths to the session, then reads the font path file and creates a
 * font server collection for every tcp/ entry found. The created collections are gathered in
 * the given list and referenced from the session's font path.
 */
public class HumFontPathRule<E extends HumFontPathRule> extends SimpleStringRule<E> {

    @NotNull
    private final IConvertStringToFile filePathConverter;
    @NotNull
    private final IAppDBLocator appDBLocator;
    /**
     * The list is owned by the caller, and this rule only appends to it.
     */
    @NotNull
    private final List<FontCollectionElement> fontCollectionElements;

    public HumFontPathRule(@NotNull Map<String, String> map, @NotNull String key, @NotNull XSessionElement element,
                           @NotNull IConvertStringToFile filePathConverter, @NotNull IAppDBLocator appDBLocator,
                           @NotNull List<FontCollectionElement> fontCollectionElements) {
        // No element property is given because set() is overridden and writes to the session
        // directly.
        super(map, key,
              element,
              null);
        this.filePathConverter = filePathConverter;
        this.appDBLocator = appDBLocator;
        this.fontCollectionElements = fontCollectionElements;
    }

    /**
     * The value is expected to be read from the map for key before this runs.
     */
    @Override
    public void set() throws AssignmentException {
        assert element != null;
        // Built-ins are added before any file is read, so they precede the server references and
        // remain even when no file is found; calling set() twice adds them again.
        XSessionElement xSessionElement = (XSessionElement) element;

        // built-in font paths
        xSessionElement.getFontPathElements().add(BuiltInFontEnum.UTF75DPI.createFontRef());
        xSessionElement.getFontPathElements().add(BuiltInFontEnum.UTF100DPI.createFontRef());
        xSessionElement.getFontPathElements().add(BuiltInFontEnum.CYRILLIC.createFontRef());
        xSessionElement.getFontPathElements().add(BuiltInFontEnum.TTF.createFontRef());

        // Create font collection elements for font servers and reference them in the xSessionElement
        assert value != null;
        // Both asserts only fire with assertions enabled; otherwise an empty value is passed on to
        // the lookups.
        assert value.length() > 0;

        // The locator is tried first, with the value as a name; the converted file path is only
        // the fallback.
        BufferedReader reader = appDBLocator.getAppDBLocation(value);
        if (reader == null) {
            File file = filePathConverter.convertStringToFile(value);
            try {
                reader = new BufferedReader(new FileReader(file));
            }
            catch (FileNotFoundException e) {
                // ignore, reader stays null
            }
        }

        // With no reader, the session keeps only the four built-in paths.
        if (reader == null) {
            // do nothing
            return;
        }

        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                int index = line.indexOf("tcp/");
                while (index >= 0) {
                    // For example, the line "x tcp/fs1:7100\0tcp/fs2\0" yields "fs1:7100". The
                    // remainder then becomes "fs2\0", which yields "fs2", and the loop then stops.
                    line = line.substring(index + 4);

                    // the font server name ends at the next null character
                    int nullIndex = line.indexOf('\0');
                    // An empty name (nullIndex 0) or a missing terminator (-1) is skipped, and the
                    // scan continues after that tcp/.
                    if (nullIndex > 0) {
                        String fontServer = line.substring(0, nullIndex);
                        FontCollectionElementImpl fce = FontCollectionElementImpl.createFontServerCollection();
                        fce.setName(fontServer);
                        fce.setCatalogName(fontServer);
                        fce.setServerConfig(ServerFontCollectionElement.create(fontServer));
                        // Every occurrence creates a new collection; duplicate server names are
                        // not merged.
                        fontCollectionElements.add(fce);
                        xSessionElement.getFontPathElements().add(new DefinitionRefElement(fce.getId(), fce.getName()));
                    }

                    // move to next substring
                    index = line.indexOf("tcp/");
                }
            }
        }
        catch (IOException e) {
            // ignore, close the reader
        } finally {
            // Closes the reader after success or an IOException; collections found before a
            // failure are kept.
            try {
                reader.close();
            } catch (IOException e1) {
                // ignore
            }
        }
    }

}
