/*
 * Maps colour names to AWT colours for name lookup. Scheme names are stored lower-cased with a
 * fixed locale, and lookupColor lower-cases its argument the same way. initColors adds entries
 * parsed from a text stream of lines holding red, green and blue numbers followed by a name. The
 * backing map is a TreeMap, so a later entry under the same key replaces the earlier colour.
 */
package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.identifiable.definition.ColorElement;
import com.meldavex.rx.identifiable.definition.ColorSchemeElement;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OsColor implements Serializable {
    public static final Locale lowercasingLocale = Locale.ENGLISH;

    @NotNull
    private final Map<String, Color> colorMap;

    public OsColor() {
        this(null);
    }

    public OsColor(@Nullable ColorSchemeElement colorScheme) {
        colorMap = new TreeMap<>();

        if (colorScheme != null) {
            for (ColorElement csEntity : colorScheme.getColors()) {
                colorMap.put(csEntity.getDisplayName().toLowerCase(lowercasingLocale), csEntity.getColor());
            }
        }
    }

    @NotNull
    public Map<String, Color> getColorMap() {
        // Returns the live map, so changes made by a caller affect later lookups.
        return colorMap;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        OsColor osColor = (OsColor) obj;
        return colorMap.equals(osColor.colorMap);
    }

    @Override
    public int hashCode() {
        return colorMap.hashCode();
    }

    /**
     * A line such as "  0 0 128 navy" gives red 0, green 0, blue 128 and the name "navy"; the name
     * group runs to the end of the line, trailing spaces included. Lines that do not match are
     * skipped, while a component above 255 makes the Color constructor throw
     * IllegalArgumentException, which ends parsing. Closing the reader in finally also closes the
     * given stream.
     */
    public void initColors(InputStream is) throws IOException {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));

            Pattern pattern = Pattern.compile("\\s*([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+(.*)");
            Matcher matcher = pattern.matcher("");

            for(String line = br.readLine(); line != null; line = br.readLine()) {
                matcher.reset(line);
                if(matcher.matches()) {
                    int red = Integer.parseInt(matcher.group(1));
                    int green = Integer.parseInt(matcher.group(2));
                    int blue = Integer.parseInt(matcher.group(3));
                    String colorName = matcher.group(4);

                    // Names that are not valid portable character strings are dropped silently.
                    if(XPortableCharacterSet.isValidString(colorName)) {
                        Color newColor = new Color(red, green, blue);
                        colorMap.put(colorName, newColor);
                    }
                }
            }
        } finally {
            if(br != null) {
                br.close();
            }
        }
    }

    /**
     * Returns null when no colour is stored under the lower-cased name.
     */
    public Color lookupColor(@NotNull String name) {
        return colorMap.get(name.toLowerCase(lowercasingLocale));
    }
}
