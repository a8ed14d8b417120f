/*
 * Fills an XSessionElement's font path list from the map's "FontPath" entry. When that entry is
 * absent, it uses font catalog folders found under the install directory instead. convert only
 * reads the string; setProperty does the work and needs a non-null element that is an
 * XSessionElement. Each kept entry is stored as a reference to a built-in font collection.
 */
package com.meldavex.rx.migrate.reflection.rules;

import com.meldavex.rx.identifiable.definition.BuiltInFontFactory;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.migrate.reflection.IInstallDirectoryFinder;
import com.meldavex.rx.migrate.rules.AssignmentException;
import com.meldavex.rx.migrate.rules.Rule;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RXFontPathRule<E extends RXFontPathRule> extends Rule<E>
{
    private String fontPath;
    private final IInstallDirectoryFinder directoryFinder;

    public RXFontPathRule(@NotNull Map<String,String> map, @Nullable Object element, IInstallDirectoryFinder directoryFinder)
    {
        // setProperty writes the element's font path list directly and does not use the property
        // name passed up here.
        super(map, element, "dummy");
        this.directoryFinder = directoryFinder;
    }

    @Override
    public void convert()
    {
        fontPath = map.get("FontPath");
    }

    @Override
    public void validate() throws ValidationException
    {
    }

    @Override
    protected void setProperty() throws AssignmentException
    {
        XSessionElement xSessionElement = (XSessionElement)element;
        assert xSessionElement != null;
        if (fontPath != null)
        {
            // split always returns at least one element, so the existing defaults are cleared
            // whenever FontPath is present, even if no entry matches a collection.
            String[] strings = fontPath.split(",");
            if (strings.length > 0)
            {
                // If we have font paths, remove the defaults
                xSessionElement.getFontPathElements().clear();
            }
            for (String fpe : strings)
            {
                // Entries without a backslash are skipped. For example, "C:\fonts\misc" yields the
                // catalog name "misc", and a name with no built-in collection is dropped.
                int index = fpe.lastIndexOf('\\');
                if (index != -1)
                {
                    String name = fpe.substring(index+1);
                    FontCollectionElement collection = BuiltInFontFactory.getCollectionForCatalogName(name);
                    if (collection != null)
                        xSessionElement.getFontPathElements().add(new DefinitionRefElement(collection.getId(), collection.getName()));
                }
            }
        }
        else
        {
            // Fallback to installed fonts
            File fontDir = null;
            // The defaults are replaced only when <install>/X/fonts exists as a folder; otherwise
            // the element keeps its current list.
            String installDir = directoryFinder.getInstallDirectory();
            if (installDir != null)
            {
                File dir = new File(installDir, "X"+File.separatorChar+"fonts");
                if (dir.isDirectory())
                {
                    fontDir = dir;
                }
            }
            if (fontDir != null)
            {
                xSessionElement.getFontPathElements().clear();
                // A collection is added when a subfolder named after its catalog exists, in the
                // order the factory lists them.
                for (FontCollectionElement collection : BuiltInFontFactory.BUILT_IN_FONT_COLLECTION_ELEMENTS)
                {
                    String catalog = collection.getCatalogName();
                    if (new File(fontDir, catalog).isDirectory())
                    {
                        xSessionElement.getFontPathElements().add(new DefinitionRefElement(collection.getId(), collection.getName()));
                    }
                }
            }
        }
    }
}
