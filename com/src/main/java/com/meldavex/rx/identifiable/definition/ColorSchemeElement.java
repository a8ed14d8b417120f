/*
 * Defines a serializable color scheme: an identifiable definition that holds an ordered, mutable
 * list of named color entries, which JAXB writes as a colors wrapper element with one color
 * element per entry. Schemes come from two factories. The create method makes an empty scheme with
 * a random id and an empty name. The createDefault method makes the built-in scheme under a fixed
 * id, sets its name from a resource string, and fills its list from the large literal table in
 * addDefaultColors. That fixed id alone marks a scheme as built in, both for the static check and
 * for the instance override, and createDefaultRef lets callers refer to that scheme by id and name
 * without building its hundreds of entries. Equality and hashing extend the inherited ones with
 * the color list, and addEntry registers the scheme in a settings file as a timestamped entry.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Binds the class to the XML schema type named by LOCAL_NAME. The element names used for the list
 * come separately from the annotations on the colors field, so renaming the constant changes the
 * type name but not how individual colors are written.
 */
@XmlType(name = ColorSchemeElement.LOCAL_NAME)
public class ColorSchemeElement extends DefinitionElement {

    /**
     * Kept as a string literal because an annotation attribute must be a compile-time constant
     * expression; computing this value at runtime would stop the XmlType annotation above from
     * compiling.
     */
    public static final String LOCAL_NAME = "color-scheme";

    /**
     * The one fixed identity of the built-in scheme. It is stamped on every scheme from
     * createDefault and every reference from createDefaultRef, and both isBuiltInObject methods
     * compare against it. A scheme from create, or any scheme holding another id, is therefore
     * treated as not built in.
     */
    public static final UUID DEFAULT_UUID = UUID.fromString("6e25759a-a54e-4fb1-a4aa-2fb38136ecaa");
    /**
     * Read once, during class initialization, from the resource key LABEL_DefaultColorSchemeTitle,
     * and then reused by createDefaultRef. The createDefault method reads the same key again on
     * each call instead of using this constant, so the two paths share a key but not a single
     * captured value.
     */
    public static final String DEFAULT_NAME= getResourceString("LABEL_DefaultColorSchemeTitle");

    /**
     * Builds a blank user scheme. Its id comes from UUID.randomUUID, which in practice never
     * equals DEFAULT_UUID, so the result reports false from isBuiltInObject. The name is the empty
     * string rather than null, and the color list is left empty because the default table is only
     * added by createDefault or by an explicit addDefaultColors call.
     */
    public static ColorSchemeElement create() {

        final ColorSchemeElement entity = new ColorSchemeElement();

        // Sets a fresh random id on each call, so two schemes made by create never share an id
        // even though their names and lists start out identical.
        entity.setId(UUID.randomUUID());
        entity.setName("");

        return entity;
    }

    /**
     * Builds the built-in scheme as a new instance on every call, with no caching. Each call
     * therefore allocates a full copy of the default table, and the schemes it returns can be
     * mutated independently of one another.
     */
    public static ColorSchemeElement createDefault() {

        final ColorSchemeElement scheme = new ColorSchemeElement();

        // The fixed id must be set for the result to count as built in. If this line were dropped
        // or changed, isBuiltInObject would return false for the default scheme.
        scheme.setId(DEFAULT_UUID);
        // Looks up the title again here instead of copying DEFAULT_NAME, so the name comes from
        // whatever the resource lookup returns at call time, under the same key.
        scheme.setName(getResourceString("LABEL_DefaultColorSchemeTitle"));

        // Fills the list last. The order relative to the id and name does not matter, because
        // addDefaultColors touches only the color list. The list is empty at this point, so the
        // scheme ends up holding exactly one copy of the table.
        addDefaultColors(scheme);

        return scheme;
    }

    /**
     * Returns a lightweight reference to the built-in scheme made of DEFAULT_UUID and
     * DEFAULT_NAME. No scheme is instantiated and no color table is built, which makes this the
     * cheap way to point at the default scheme. The name in the reference is the value captured at
     * class initialization, not a fresh lookup.
     */
    public static DefinitionRefElement createDefaultRef() {
        return new DefinitionRefElement(
                DEFAULT_UUID,
                DEFAULT_NAME );
    }

    /**
     * Compares by value through UUID.equals, so an id parsed from text, for example
     * UUID.fromString of the same canonical string, still matches. A null argument returns false
     * rather than throwing, because the comparison is called on the constant and not on the
     * argument.
     */
    public static boolean isBuiltInObject(final UUID objectId) {
        return DEFAULT_UUID.equals(objectId);
    }

    /**
     * Serialized as one wrapper element named colors containing a color element per entry, in list
     * order. Because the field is final and assigned only in the constructor, the list object is
     * never replaced: unmarshalling and callers both work by adding to this same instance, which
     * is what keeps the NotNull contract true.
     */
    @XmlElementWrapper(name = "colors")
    @XmlElement(name="color")
    @NotNull
    private final List<ColorElement> colors;

    /**
     * No-argument constructor, as JAXB requires for unmarshalling. It sets up only the color list.
     * The id and name are left for the factories, or for the unmarshaller, to fill in.
     */
    public ColorSchemeElement() {

        // sized for the built-in default color table
        colors = new ArrayList<>(900);
    }

    /**
     * Returns the live backing list, not a copy. Every addition or removal through it changes this
     * scheme directly, and with it the results of equals and hashCode. It is also the only route
     * by which colors get added, which is how addDefaultColors fills a scheme.
     */
    @NotNull
    public List<ColorElement> getColors() {
        return colors;
    }

    /**
     * Instance form of the built-in test. It delegates to the static overload with this scheme's
     * own id, so a scheme whose id has not been set yet (null) reports false.
     */
    @Override
    public boolean isBuiltInObject() {
        return isBuiltInObject(getId());
    }

    /**
     * Two schemes are equal only when they have the exact same runtime class, the inherited
     * equality holds, and their color lists are equal element by element and in order. Using
     * getClass instead of instanceof means an instance of a subclass never equals a plain
     * ColorSchemeElement, which keeps the check symmetric.
     */
    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }
        // Rules out null and foreign classes before the cast further down, so that cast cannot
        // throw ClassCastException.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Defers to the inherited comparison before walking the color list. A mismatch in
        // inherited state then returns early without iterating hundreds of entries.
        if (!super.equals(o)) {
            return false;
        }

        final ColorSchemeElement that = (ColorSchemeElement) o;
        // List.equals compares size and then each pair of elements in order, using
        // ColorElement.equals. Two schemes holding the same colors in a different order, for
        // example [a, b] and [b, a], are therefore not equal.
        return colors.equals(that.colors);
    }

    @Override
    public int hashCode() {
        // Starts from the inherited hash so that hashCode stays consistent with equals, which also
        // relies on the inherited comparison.
        int result = super.hashCode();
        // Mixes in the list hash with the usual multiplier. For example, an inherited hash of 7
        // and a list hash of 100 give 31 × 7 + 100 = 317; larger values simply wrap around in int
        // arithmetic. Since the list is mutable, the hash changes whenever colors change, so a
        // scheme must not be mutated while it is a key in a hash-based collection.
        result = 31 * result + colors.hashCode();
        return result;
    }

    /**
     * Registers this scheme in the given settings file by wrapping it, together with updateTime,
     * in a new ColorSchemeEntry and appending that entry to the file's color-scheme list. Nothing
     * here looks for an existing entry with the same id, so calling it twice appends two entries.
     * A null settings file fails with NullPointerException at the getColorSchemes call.
     */
    @Override
    public void addEntry(
            final SettingsFile settingsFileElement,
            final long updateTime) {

        // Passes this object and the timestamp straight through to ColorSchemeEntry.create. The
        // meaning and unit of updateTime are whatever the caller and that factory agree on; this
        // method does not inspect the value.
        settingsFileElement.getColorSchemes().add(ColorSchemeEntry.create(this, updateTime));
    }

    /**
     * Appends the built-in color table to any scheme. It never clears the list first, so existing
     * colors stay in front and the table follows them, and calling it twice on the same scheme
     * doubles every entry. It changes neither the id nor the name, so a scheme from create that is
     * filled this way is still not built in.
     */
    public static void addDefaultColors(final ColorSchemeElement scheme) {

        // Holds the scheme's live list, so each add below goes straight into the scheme with no
        // copying. Entry order is the order of these calls, and that order reaches both the
        // serialized XML and equals.
        final List<ColorElement> colors = scheme.getColors();

        // The first block gives base names. Multi-word colors usually appear twice with identical
        // values, once as lowercase words separated by spaces and once joined in CamelCase. For
        // example, both "ghost white" and "GhostWhite" are 248, 248, 255. Each call creates a
        // separate ColorElement, so the two spellings are distinct list entries.
        colors.add(new ColorElement("snow", 255, 250, 250 ));
        colors.add(new ColorElement("ghost white", 248, 248, 255 ));
        colors.add(new ColorElement("GhostWhite", 248, 248, 255 ));
        colors.add(new ColorElement("white smoke", 245, 245, 245 ));
        colors.add(new ColorElement("WhiteSmoke", 245, 245, 245 ));
        colors.add(new ColorElement("gainsboro", 220, 220, 220 ));
        colors.add(new ColorElement("floral white", 255, 250, 240 ));
        colors.add(new ColorElement("FloralWhite", 255, 250, 240 ));
        colors.add(new ColorElement("old lace", 253, 245, 230 ));
        colors.add(new ColorElement("OldLace", 253, 245, 230 ));
        colors.add(new ColorElement("linen", 250, 240, 230 ));
        colors.add(new ColorElement("antique white", 250, 235, 215 ));
        colors.add(new ColorElement("AntiqueWhite", 250, 235, 215 ));
        colors.add(new ColorElement("papaya whip", 255, 239, 213 ));
        colors.add(new ColorElement("PapayaWhip", 255, 239, 213 ));
        colors.add(new ColorElement("blanched almond", 255, 235, 205 ));
        colors.add(new ColorElement("BlanchedAlmond", 255, 235, 205 ));
        colors.add(new ColorElement("bisque", 255, 228, 196 ));
        colors.add(new ColorElement("peach puff", 255, 218, 185 ));
        colors.add(new ColorElement("PeachPuff", 255, 218, 185 ));
        colors.add(new ColorElement("navajo white", 255, 222, 173 ));
        colors.add(new ColorElement("NavajoWhite", 255, 222, 173 ));
        colors.add(new ColorElement("moccasin", 255, 228, 181 ));
        colors.add(new ColorElement("cornsilk", 255, 248, 220 ));
        colors.add(new ColorElement("ivory", 255, 255, 240 ));
        colors.add(new ColorElement("lemon chiffon", 255, 250, 205 ));
        colors.add(new ColorElement("LemonChiffon", 255, 250, 205 ));
        colors.add(new ColorElement("seashell", 255, 245, 238 ));
        colors.add(new ColorElement("honeydew", 240, 255, 240 ));
        colors.add(new ColorElement("mint cream", 245, 255, 250 ));
        colors.add(new ColorElement("MintCream", 245, 255, 250 ));
        colors.add(new ColorElement("azure", 240, 255, 255 ));
        colors.add(new ColorElement("alice blue", 240, 248, 255 ));
        colors.add(new ColorElement("AliceBlue", 240, 248, 255 ));
        colors.add(new ColorElement("lavender", 230, 230, 250 ));
        colors.add(new ColorElement("lavender blush", 255, 240, 245 ));
        colors.add(new ColorElement("LavenderBlush", 255, 240, 245 ));
        colors.add(new ColorElement("misty rose", 255, 228, 225 ));
        colors.add(new ColorElement("MistyRose", 255, 228, 225 ));
        // The two extremes of the table: all three values at 255, and all three at 0. Every value
        // passed to ColorElement in this method lies in the range 0 through 255 inclusive.
        colors.add(new ColorElement("white", 255, 255, 255 ));
        colors.add(new ColorElement("black", 0, 0, 0 ));
        // Colors containing the word gray get four spellings instead of two, covering both gray
        // and grey in both spaced and joined form. All four dark slate entries here share 47, 79,
        // 79.
        colors.add(new ColorElement("dark slate gray", 47, 79, 79 ));
        colors.add(new ColorElement("DarkSlateGray", 47, 79, 79 ));
        colors.add(new ColorElement("dark slate grey", 47, 79, 79 ));
        colors.add(new ColorElement("DarkSlateGrey", 47, 79, 79 ));
        colors.add(new ColorElement("dim gray", 105, 105, 105 ));
        colors.add(new ColorElement("DimGray", 105, 105, 105 ));
        colors.add(new ColorElement("dim grey", 105, 105, 105 ));
        colors.add(new ColorElement("DimGrey", 105, 105, 105 ));
        colors.add(new ColorElement("slate gray", 112, 128, 144 ));
        colors.add(new ColorElement("SlateGray", 112, 128, 144 ));
        colors.add(new ColorElement("slate grey", 112, 128, 144 ));
        colors.add(new ColorElement("SlateGrey", 112, 128, 144 ));
        colors.add(new ColorElement("light slate gray", 119, 136, 153 ));
        colors.add(new ColorElement("LightSlateGray", 119, 136, 153 ));
        colors.add(new ColorElement("light slate grey", 119, 136, 153 ));
        colors.add(new ColorElement("LightSlateGrey", 119, 136, 153 ));
        // Plain "gray" and "grey" are 192 here, whereas the numbered gray50 further down is 127.
        // Plain and numbered names are therefore not interchangeable, and each value is a literal
        // in its own right rather than something derived from its name.
        colors.add(new ColorElement("gray", 192, 192, 192 ));
        colors.add(new ColorElement("grey", 192, 192, 192 ));
        colors.add(new ColorElement("light grey", 211, 211, 211 ));
        colors.add(new ColorElement("LightGrey", 211, 211, 211 ));
        colors.add(new ColorElement("light gray", 211, 211, 211 ));
        colors.add(new ColorElement("LightGray", 211, 211, 211 ));
        colors.add(new ColorElement("midnight blue", 25, 25, 112 ));
        colors.add(new ColorElement("MidnightBlue", 25, 25, 112 ));
        // A color can have more than one base name. Here "navy", "navy blue" and "NavyBlue" all
        // share 0, 0, 128.
        colors.add(new ColorElement("navy", 0, 0, 128 ));
        colors.add(new ColorElement("navy blue", 0, 0, 128 ));
        colors.add(new ColorElement("NavyBlue", 0, 0, 128 ));
        colors.add(new ColorElement("cornflower blue", 100, 149, 237 ));
        colors.add(new ColorElement("CornflowerBlue", 100, 149, 237 ));
        colors.add(new ColorElement("dark slate blue", 72, 61, 139 ));
        colors.add(new ColorElement("DarkSlateBlue", 72, 61, 139 ));
        colors.add(new ColorElement("slate blue", 106, 90, 205 ));
        colors.add(new ColorElement("SlateBlue", 106, 90, 205 ));
        colors.add(new ColorElement("medium slate blue", 123, 104, 238 ));
        colors.add(new ColorElement("MediumSlateBlue", 123, 104, 238 ));
        colors.add(new ColorElement("light slate blue", 132, 112, 255 ));
        colors.add(new ColorElement("LightSlateBlue", 132, 112, 255 ));
        colors.add(new ColorElement("medium blue", 0, 0, 205 ));
        colors.add(new ColorElement("MediumBlue", 0, 0, 205 ));
        colors.add(new ColorElement("royal blue", 65, 105, 225 ));
        colors.add(new ColorElement("RoyalBlue", 65, 105, 225 ));
        // Names made of a single lowercase word, such as "blue", have nothing to join and so
        // appear only once in this block.
        colors.add(new ColorElement("blue", 0, 0, 255 ));
        colors.add(new ColorElement("dodger blue", 30, 144, 255 ));
        colors.add(new ColorElement("DodgerBlue", 30, 144, 255 ));
        colors.add(new ColorElement("deep sky blue", 0, 191, 255 ));
        colors.add(new ColorElement("DeepSkyBlue", 0, 191, 255 ));
        colors.add(new ColorElement("sky blue", 135, 206, 235 ));
        colors.add(new ColorElement("SkyBlue", 135, 206, 235 ));
        colors.add(new ColorElement("light sky blue", 135, 206, 250 ));
        colors.add(new ColorElement("LightSkyBlue", 135, 206, 250 ));
        colors.add(new ColorElement("steel blue", 70, 130, 180 ));
        colors.add(new ColorElement("SteelBlue", 70, 130, 180 ));
        colors.add(new ColorElement("light steel blue", 176, 196, 222 ));
        colors.add(new ColorElement("LightSteelBlue", 176, 196, 222 ));
        colors.add(new ColorElement("light blue", 173, 216, 230 ));
        colors.add(new ColorElement("LightBlue", 173, 216, 230 ));
        colors.add(new ColorElement("powder blue", 176, 224, 230 ));
        colors.add(new ColorElement("PowderBlue", 176, 224, 230 ));
        colors.add(new ColorElement("pale turquoise", 175, 238, 238 ));
        colors.add(new ColorElement("PaleTurquoise", 175, 238, 238 ));
        colors.add(new ColorElement("dark turquoise", 0, 206, 209 ));
        colors.add(new ColorElement("DarkTurquoise", 0, 206, 209 ));
        colors.add(new ColorElement("medium turquoise", 72, 209, 204 ));
        colors.add(new ColorElement("MediumTurquoise", 72, 209, 204 ));
        colors.add(new ColorElement("turquoise", 64, 224, 208 ));
        colors.add(new ColorElement("cyan", 0, 255, 255 ));
        colors.add(new ColorElement("light cyan", 224, 255, 255 ));
        colors.add(new ColorElement("LightCyan", 224, 255, 255 ));
        colors.add(new ColorElement("cadet blue", 95, 158, 160 ));
        colors.add(new ColorElement("CadetBlue", 95, 158, 160 ));
        colors.add(new ColorElement("medium aquamarine", 102, 205, 170 ));
        colors.add(new ColorElement("MediumAquamarine", 102, 205, 170 ));
        colors.add(new ColorElement("aquamarine", 127, 255, 212 ));
        colors.add(new ColorElement("dark green", 0, 100, 0 ));
        colors.add(new ColorElement("DarkGreen", 0, 100, 0 ));
        colors.add(new ColorElement("dark olive green", 85, 107, 47 ));
        colors.add(new ColorElement("DarkOliveGreen", 85, 107, 47 ));
        colors.add(new ColorElement("dark sea green", 143, 188, 143 ));
        colors.add(new ColorElement("DarkSeaGreen", 143, 188, 143 ));
        colors.add(new ColorElement("sea green", 46, 139, 87 ));
        colors.add(new ColorElement("SeaGreen", 46, 139, 87 ));
        colors.add(new ColorElement("medium sea green", 60, 179, 113 ));
        colors.add(new ColorElement("MediumSeaGreen", 60, 179, 113 ));
        colors.add(new ColorElement("light sea green", 32, 178, 170 ));
        colors.add(new ColorElement("LightSeaGreen", 32, 178, 170 ));
        colors.add(new ColorElement("pale green", 152, 251, 152 ));
        colors.add(new ColorElement("PaleGreen", 152, 251, 152 ));
        colors.add(new ColorElement("spring green", 0, 255, 127 ));
        colors.add(new ColorElement("SpringGreen", 0, 255, 127 ));
        colors.add(new ColorElement("lawn green", 124, 252, 0 ));
        colors.add(new ColorElement("LawnGreen", 124, 252, 0 ));
        // The "dark" and "light" words in a base name do not follow a fixed scale. "green" is 0,
        // 255, 0 but "dark green" is 0, 100, 0, which does not match the numbered green ladder
        // further down (green1 through green4).
        colors.add(new ColorElement("green", 0, 255, 0 ));
        colors.add(new ColorElement("chartreuse", 127, 255, 0 ));
        colors.add(new ColorElement("medium spring green", 0, 250, 154 ));
        colors.add(new ColorElement("MediumSpringGreen", 0, 250, 154 ));
        colors.add(new ColorElement("green yellow", 173, 255, 47 ));
        colors.add(new ColorElement("GreenYellow", 173, 255, 47 ));
        colors.add(new ColorElement("lime green", 50, 205, 50 ));
        colors.add(new ColorElement("LimeGreen", 50, 205, 50 ));
        colors.add(new ColorElement("yellow green", 154, 205, 50 ));
        colors.add(new ColorElement("YellowGreen", 154, 205, 50 ));
        colors.add(new ColorElement("forest green", 34, 139, 34 ));
        colors.add(new ColorElement("ForestGreen", 34, 139, 34 ));
        colors.add(new ColorElement("olive drab", 107, 142, 35 ));
        colors.add(new ColorElement("OliveDrab", 107, 142, 35 ));
        colors.add(new ColorElement("dark khaki", 189, 183, 107 ));
        colors.add(new ColorElement("DarkKhaki", 189, 183, 107 ));
        colors.add(new ColorElement("khaki", 240, 230, 140 ));
        colors.add(new ColorElement("pale goldenrod", 238, 232, 170 ));
        colors.add(new ColorElement("PaleGoldenrod", 238, 232, 170 ));
        colors.add(new ColorElement("light goldenrod yellow", 250, 250, 210 ));
        colors.add(new ColorElement("LightGoldenrodYellow", 250, 250, 210 ));
        colors.add(new ColorElement("light yellow", 255, 255, 224 ));
        colors.add(new ColorElement("LightYellow", 255, 255, 224 ));
        colors.add(new ColorElement("yellow", 255, 255, 0 ));
        colors.add(new ColorElement("gold", 255, 215, 0 ));
        colors.add(new ColorElement("light goldenrod", 238, 221, 130 ));
        colors.add(new ColorElement("LightGoldenrod", 238, 221, 130 ));
        colors.add(new ColorElement("goldenrod", 218, 165, 32 ));
        colors.add(new ColorElement("dark goldenrod", 184, 134, 11 ));
        colors.add(new ColorElement("DarkGoldenrod", 184, 134, 11 ));
        colors.add(new ColorElement("rosy brown", 188, 143, 143 ));
        colors.add(new ColorElement("RosyBrown", 188, 143, 143 ));
        colors.add(new ColorElement("indian red", 205, 92, 92 ));
        colors.add(new ColorElement("IndianRed", 205, 92, 92 ));
        colors.add(new ColorElement("saddle brown", 139, 69, 19 ));
        colors.add(new ColorElement("SaddleBrown", 139, 69, 19 ));
        colors.add(new ColorElement("sienna", 160, 82, 45 ));
        colors.add(new ColorElement("peru", 205, 133, 63 ));
        colors.add(new ColorElement("burlywood", 222, 184, 135 ));
        colors.add(new ColorElement("beige", 245, 245, 220 ));
        colors.add(new ColorElement("wheat", 245, 222, 179 ));
        colors.add(new ColorElement("sandy brown", 244, 164, 96 ));
        colors.add(new ColorElement("SandyBrown", 244, 164, 96 ));
        colors.add(new ColorElement("tan", 210, 180, 140 ));
        colors.add(new ColorElement("chocolate", 210, 105, 30 ));
        colors.add(new ColorElement("firebrick", 178, 34, 34 ));
        colors.add(new ColorElement("brown", 165, 42, 42 ));
        colors.add(new ColorElement("dark salmon", 233, 150, 122 ));
        colors.add(new ColorElement("DarkSalmon", 233, 150, 122 ));
        colors.add(new ColorElement("salmon", 250, 128, 114 ));
        colors.add(new ColorElement("light salmon", 255, 160, 122 ));
        colors.add(new ColorElement("LightSalmon", 255, 160, 122 ));
        colors.add(new ColorElement("orange", 255, 165, 0 ));
        colors.add(new ColorElement("dark orange", 255, 140, 0 ));
        colors.add(new ColorElement("DarkOrange", 255, 140, 0 ));
        colors.add(new ColorElement("coral", 255, 127, 80 ));
        colors.add(new ColorElement("light coral", 240, 128, 128 ));
        colors.add(new ColorElement("LightCoral", 240, 128, 128 ));
        colors.add(new ColorElement("tomato", 255, 99, 71 ));
        colors.add(new ColorElement("orange red", 255, 69, 0 ));
        colors.add(new ColorElement("OrangeRed", 255, 69, 0 ));
        colors.add(new ColorElement("red", 255, 0, 0 ));
        colors.add(new ColorElement("hot pink", 255, 105, 180 ));
        colors.add(new ColorElement("HotPink", 255, 105, 180 ));
        colors.add(new ColorElement("deep pink", 255, 20, 147 ));
        colors.add(new ColorElement("DeepPink", 255, 20, 147 ));
        colors.add(new ColorElement("pink", 255, 192, 203 ));
        colors.add(new ColorElement("light pink", 255, 182, 193 ));
        colors.add(new ColorElement("LightPink", 255, 182, 193 ));
        colors.add(new ColorElement("pale violet red", 219, 112, 147 ));
        colors.add(new ColorElement("PaleVioletRed", 219, 112, 147 ));
        // "maroon" here is 176, 48, 96, while maroon1 in the second block is 255, 52, 179. Variant
        // 1 sometimes repeats its base color exactly, as snow1 does with snow, and sometimes does
        // not.
        colors.add(new ColorElement("maroon", 176, 48, 96 ));
        colors.add(new ColorElement("medium violet red", 199, 21, 133 ));
        colors.add(new ColorElement("MediumVioletRed", 199, 21, 133 ));
        colors.add(new ColorElement("violet red", 208, 32, 144 ));
        colors.add(new ColorElement("VioletRed", 208, 32, 144 ));
        colors.add(new ColorElement("magenta", 255, 0, 255 ));
        colors.add(new ColorElement("violet", 238, 130, 238 ));
        colors.add(new ColorElement("plum", 221, 160, 221 ));
        colors.add(new ColorElement("orchid", 218, 112, 214 ));
        colors.add(new ColorElement("medium orchid", 186, 85, 211 ));
        colors.add(new ColorElement("MediumOrchid", 186, 85, 211 ));
        colors.add(new ColorElement("dark orchid", 153, 50, 204 ));
        colors.add(new ColorElement("DarkOrchid", 153, 50, 204 ));
        colors.add(new ColorElement("dark violet", 148, 0, 211 ));
        colors.add(new ColorElement("DarkViolet", 148, 0, 211 ));
        colors.add(new ColorElement("blue violet", 138, 43, 226 ));
        colors.add(new ColorElement("BlueViolet", 138, 43, 226 ));
        colors.add(new ColorElement("purple", 160, 32, 240 ));
        colors.add(new ColorElement("medium purple", 147, 112, 219 ));
        colors.add(new ColorElement("MediumPurple", 147, 112, 219 ));
        // Last entry of the base-name block. The blank lines below separate it from the numbered
        // variants, which the method appends into the same list straight after.
        colors.add(new ColorElement("thistle", 216, 191, 216 ));




        // The second block gives numbered variants 1 to 4 for each family. Where a family's
        // strongest value is 255, that value steps down through 255, 238, 205 and 139 across the
        // four variants. Snow shows this: snow1 through snow4 begin with 255, 238, 205 and 139.
        colors.add(new ColorElement("snow1", 255, 250, 250 ));
        colors.add(new ColorElement("snow2", 238, 233, 233 ));
        colors.add(new ColorElement("snow3", 205, 201, 201 ));
        colors.add(new ColorElement("snow4", 139, 137, 137 ));
        colors.add(new ColorElement("seashell1", 255, 245, 238 ));
        colors.add(new ColorElement("seashell2", 238, 229, 222 ));
        colors.add(new ColorElement("seashell3", 205, 197, 191 ));
        colors.add(new ColorElement("seashell4", 139, 134, 130 ));
        colors.add(new ColorElement("AntiqueWhite1", 255, 239, 219 ));
        colors.add(new ColorElement("AntiqueWhite2", 238, 223, 204 ));
        colors.add(new ColorElement("AntiqueWhite3", 205, 192, 176 ));
        colors.add(new ColorElement("AntiqueWhite4", 139, 131, 120 ));
        colors.add(new ColorElement("bisque1", 255, 228, 196 ));
        colors.add(new ColorElement("bisque2", 238, 213, 183 ));
        colors.add(new ColorElement("bisque3", 205, 183, 158 ));
        colors.add(new ColorElement("bisque4", 139, 125, 107 ));
        colors.add(new ColorElement("PeachPuff1", 255, 218, 185 ));
        colors.add(new ColorElement("PeachPuff2", 238, 203, 173 ));
        colors.add(new ColorElement("PeachPuff3", 205, 175, 149 ));
        colors.add(new ColorElement("PeachPuff4", 139, 119, 101 ));
        colors.add(new ColorElement("NavajoWhite1", 255, 222, 173 ));
        colors.add(new ColorElement("NavajoWhite2", 238, 207, 161 ));
        colors.add(new ColorElement("NavajoWhite3", 205, 179, 139 ));
        colors.add(new ColorElement("NavajoWhite4", 139, 121, 94 ));
        colors.add(new ColorElement("LemonChiffon1", 255, 250, 205 ));
        colors.add(new ColorElement("LemonChiffon2", 238, 233, 191 ));
        colors.add(new ColorElement("LemonChiffon3", 205, 201, 165 ));
        colors.add(new ColorElement("LemonChiffon4", 139, 137, 112 ));
        colors.add(new ColorElement("cornsilk1", 255, 248, 220 ));
        colors.add(new ColorElement("cornsilk2", 238, 232, 205 ));
        colors.add(new ColorElement("cornsilk3", 205, 200, 177 ));
        colors.add(new ColorElement("cornsilk4", 139, 136, 120 ));
        colors.add(new ColorElement("ivory1", 255, 255, 240 ));
        colors.add(new ColorElement("ivory2", 238, 238, 224 ));
        colors.add(new ColorElement("ivory3", 205, 205, 193 ));
        colors.add(new ColorElement("ivory4", 139, 139, 131 ));
        colors.add(new ColorElement("honeydew1", 240, 255, 240 ));
        colors.add(new ColorElement("honeydew2", 224, 238, 224 ));
        colors.add(new ColorElement("honeydew3", 193, 205, 193 ));
        colors.add(new ColorElement("honeydew4", 131, 139, 131 ));
        colors.add(new ColorElement("LavenderBlush1", 255, 240, 245 ));
        colors.add(new ColorElement("LavenderBlush2", 238, 224, 229 ));
        colors.add(new ColorElement("LavenderBlush3", 205, 193, 197 ));
        colors.add(new ColorElement("LavenderBlush4", 139, 131, 134 ));
        colors.add(new ColorElement("MistyRose1", 255, 228, 225 ));
        colors.add(new ColorElement("MistyRose2", 238, 213, 210 ));
        colors.add(new ColorElement("MistyRose3", 205, 183, 181 ));
        colors.add(new ColorElement("MistyRose4", 139, 125, 123 ));
        colors.add(new ColorElement("azure1", 240, 255, 255 ));
        colors.add(new ColorElement("azure2", 224, 238, 238 ));
        colors.add(new ColorElement("azure3", 193, 205, 205 ));
        colors.add(new ColorElement("azure4", 131, 139, 139 ));
        colors.add(new ColorElement("SlateBlue1", 131, 111, 255 ));
        colors.add(new ColorElement("SlateBlue2", 122, 103, 238 ));
        colors.add(new ColorElement("SlateBlue3", 105, 89, 205 ));
        colors.add(new ColorElement("SlateBlue4", 71, 60, 139 ));
        colors.add(new ColorElement("RoyalBlue1", 72, 118, 255 ));
        colors.add(new ColorElement("RoyalBlue2", 67, 110, 238 ));
        colors.add(new ColorElement("RoyalBlue3", 58, 95, 205 ));
        colors.add(new ColorElement("RoyalBlue4", 39, 64, 139 ));
        // The ladder appears in a single component here: blue1 to blue4 have 0, 0 in front and
        // 255, 238, 205, 139 last. The third of these, 0, 0, 205, equals "medium blue" above, and
        // the fourth equals "dark blue" near the end of the method.
        colors.add(new ColorElement("blue1", 0, 0, 255 ));
        colors.add(new ColorElement("blue2", 0, 0, 238 ));
        colors.add(new ColorElement("blue3", 0, 0, 205 ));
        colors.add(new ColorElement("blue4", 0, 0, 139 ));
        colors.add(new ColorElement("DodgerBlue1", 30, 144, 255 ));
        colors.add(new ColorElement("DodgerBlue2", 28, 134, 238 ));
        colors.add(new ColorElement("DodgerBlue3", 24, 116, 205 ));
        colors.add(new ColorElement("DodgerBlue4", 16, 78, 139 ));
        colors.add(new ColorElement("SteelBlue1", 99, 184, 255 ));
        colors.add(new ColorElement("SteelBlue2", 92, 172, 238 ));
        colors.add(new ColorElement("SteelBlue3", 79, 148, 205 ));
        colors.add(new ColorElement("SteelBlue4", 54, 100, 139 ));
        colors.add(new ColorElement("DeepSkyBlue1", 0, 191, 255 ));
        colors.add(new ColorElement("DeepSkyBlue2", 0, 178, 238 ));
        colors.add(new ColorElement("DeepSkyBlue3", 0, 154, 205 ));
        colors.add(new ColorElement("DeepSkyBlue4", 0, 104, 139 ));
        colors.add(new ColorElement("SkyBlue1", 135, 206, 255 ));
        colors.add(new ColorElement("SkyBlue2", 126, 192, 238 ));
        colors.add(new ColorElement("SkyBlue3", 108, 166, 205 ));
        colors.add(new ColorElement("SkyBlue4", 74, 112, 139 ));
        colors.add(new ColorElement("LightSkyBlue1", 176, 226, 255 ));
        colors.add(new ColorElement("LightSkyBlue2", 164, 211, 238 ));
        colors.add(new ColorElement("LightSkyBlue3", 141, 182, 205 ));
        colors.add(new ColorElement("LightSkyBlue4", 96, 123, 139 ));
        colors.add(new ColorElement("SlateGray1", 198, 226, 255 ));
        colors.add(new ColorElement("SlateGray2", 185, 211, 238 ));
        colors.add(new ColorElement("SlateGray3", 159, 182, 205 ));
        colors.add(new ColorElement("SlateGray4", 108, 123, 139 ));
        colors.add(new ColorElement("LightSteelBlue1", 202, 225, 255 ));
        colors.add(new ColorElement("LightSteelBlue2", 188, 210, 238 ));
        colors.add(new ColorElement("LightSteelBlue3", 162, 181, 205 ));
        colors.add(new ColorElement("LightSteelBlue4", 110, 123, 139 ));
        colors.add(new ColorElement("LightBlue1", 191, 239, 255 ));
        colors.add(new ColorElement("LightBlue2", 178, 223, 238 ));
        colors.add(new ColorElement("LightBlue3", 154, 192, 205 ));
        colors.add(new ColorElement("LightBlue4", 104, 131, 139 ));
        colors.add(new ColorElement("LightCyan1", 224, 255, 255 ));
        colors.add(new ColorElement("LightCyan2", 209, 238, 238 ));
        colors.add(new ColorElement("LightCyan3", 180, 205, 205 ));
        colors.add(new ColorElement("LightCyan4", 122, 139, 139 ));
        colors.add(new ColorElement("PaleTurquoise1", 187, 255, 255 ));
        colors.add(new ColorElement("PaleTurquoise2", 174, 238, 238 ));
        colors.add(new ColorElement("PaleTurquoise3", 150, 205, 205 ));
        colors.add(new ColorElement("PaleTurquoise4", 102, 139, 139 ));
        colors.add(new ColorElement("CadetBlue1", 152, 245, 255 ));
        colors.add(new ColorElement("CadetBlue2", 142, 229, 238 ));
        colors.add(new ColorElement("CadetBlue3", 122, 197, 205 ));
        colors.add(new ColorElement("CadetBlue4", 83, 134, 139 ));
        colors.add(new ColorElement("turquoise1", 0, 245, 255 ));
        colors.add(new ColorElement("turquoise2", 0, 229, 238 ));
        colors.add(new ColorElement("turquoise3", 0, 197, 205 ));
        colors.add(new ColorElement("turquoise4", 0, 134, 139 ));
        colors.add(new ColorElement("cyan1", 0, 255, 255 ));
        colors.add(new ColorElement("cyan2", 0, 238, 238 ));
        colors.add(new ColorElement("cyan3", 0, 205, 205 ));
        colors.add(new ColorElement("cyan4", 0, 139, 139 ));
        colors.add(new ColorElement("DarkSlateGray1", 151, 255, 255 ));
        colors.add(new ColorElement("DarkSlateGray2", 141, 238, 238 ));
        colors.add(new ColorElement("DarkSlateGray3", 121, 205, 205 ));
        colors.add(new ColorElement("DarkSlateGray4", 82, 139, 139 ));
        colors.add(new ColorElement("aquamarine1", 127, 255, 212 ));
        colors.add(new ColorElement("aquamarine2", 118, 238, 198 ));
        colors.add(new ColorElement("aquamarine3", 102, 205, 170 ));
        colors.add(new ColorElement("aquamarine4", 69, 139, 116 ));
        colors.add(new ColorElement("DarkSeaGreen1", 193, 255, 193 ));
        colors.add(new ColorElement("DarkSeaGreen2", 180, 238, 180 ));
        colors.add(new ColorElement("DarkSeaGreen3", 155, 205, 155 ));
        colors.add(new ColorElement("DarkSeaGreen4", 105, 139, 105 ));
        colors.add(new ColorElement("SeaGreen1", 84, 255, 159 ));
        colors.add(new ColorElement("SeaGreen2", 78, 238, 148 ));
        colors.add(new ColorElement("SeaGreen3", 67, 205, 128 ));
        // A base color does not always match variant 1. SeaGreen4, at 46, 139, 87, equals "sea
        // green" from the first block, while SeaGreen1 is much lighter.
        colors.add(new ColorElement("SeaGreen4", 46, 139, 87 ));
        colors.add(new ColorElement("PaleGreen1", 154, 255, 154 ));
        colors.add(new ColorElement("PaleGreen2", 144, 238, 144 ));
        colors.add(new ColorElement("PaleGreen3", 124, 205, 124 ));
        colors.add(new ColorElement("PaleGreen4", 84, 139, 84 ));
        colors.add(new ColorElement("SpringGreen1", 0, 255, 127 ));
        colors.add(new ColorElement("SpringGreen2", 0, 238, 118 ));
        colors.add(new ColorElement("SpringGreen3", 0, 205, 102 ));
        colors.add(new ColorElement("SpringGreen4", 0, 139, 69 ));
        colors.add(new ColorElement("green1", 0, 255, 0 ));
        colors.add(new ColorElement("green2", 0, 238, 0 ));
        colors.add(new ColorElement("green3", 0, 205, 0 ));
        colors.add(new ColorElement("green4", 0, 139, 0 ));
        colors.add(new ColorElement("chartreuse1", 127, 255, 0 ));
        colors.add(new ColorElement("chartreuse2", 118, 238, 0 ));
        colors.add(new ColorElement("chartreuse3", 102, 205, 0 ));
        colors.add(new ColorElement("chartreuse4", 69, 139, 0 ));
        colors.add(new ColorElement("OliveDrab1", 192, 255, 62 ));
        colors.add(new ColorElement("OliveDrab2", 179, 238, 58 ));
        // The table is not deduplicated by value. OliveDrab3 repeats "yellow green" (154, 205,
        // 50), and in the same way tan3 equals "peru" and chocolate4 equals "saddle brown", each
        // under its own name.
        colors.add(new ColorElement("OliveDrab3", 154, 205, 50 ));
        colors.add(new ColorElement("OliveDrab4", 105, 139, 34 ));
        colors.add(new ColorElement("DarkOliveGreen1", 202, 255, 112 ));
        colors.add(new ColorElement("DarkOliveGreen2", 188, 238, 104 ));
        colors.add(new ColorElement("DarkOliveGreen3", 162, 205, 90 ));
        colors.add(new ColorElement("DarkOliveGreen4", 110, 139, 61 ));
        colors.add(new ColorElement("khaki1", 255, 246, 143 ));
        colors.add(new ColorElement("khaki2", 238, 230, 133 ));
        colors.add(new ColorElement("khaki3", 205, 198, 115 ));
        colors.add(new ColorElement("khaki4", 139, 134, 78 ));
        colors.add(new ColorElement("LightGoldenrod1", 255, 236, 139 ));
        colors.add(new ColorElement("LightGoldenrod2", 238, 220, 130 ));
        colors.add(new ColorElement("LightGoldenrod3", 205, 190, 112 ));
        colors.add(new ColorElement("LightGoldenrod4", 139, 129, 76 ));
        colors.add(new ColorElement("LightYellow1", 255, 255, 224 ));
        colors.add(new ColorElement("LightYellow2", 238, 238, 209 ));
        colors.add(new ColorElement("LightYellow3", 205, 205, 180 ));
        colors.add(new ColorElement("LightYellow4", 139, 139, 122 ));
        colors.add(new ColorElement("yellow1", 255, 255, 0 ));
        colors.add(new ColorElement("yellow2", 238, 238, 0 ));
        colors.add(new ColorElement("yellow3", 205, 205, 0 ));
        colors.add(new ColorElement("yellow4", 139, 139, 0 ));
        colors.add(new ColorElement("gold1", 255, 215, 0 ));
        colors.add(new ColorElement("gold2", 238, 201, 0 ));
        colors.add(new ColorElement("gold3", 205, 173, 0 ));
        colors.add(new ColorElement("gold4", 139, 117, 0 ));
        colors.add(new ColorElement("goldenrod1", 255, 193, 37 ));
        colors.add(new ColorElement("goldenrod2", 238, 180, 34 ));
        colors.add(new ColorElement("goldenrod3", 205, 155, 29 ));
        colors.add(new ColorElement("goldenrod4", 139, 105, 20 ));
        colors.add(new ColorElement("DarkGoldenrod1", 255, 185, 15 ));
        colors.add(new ColorElement("DarkGoldenrod2", 238, 173, 14 ));
        colors.add(new ColorElement("DarkGoldenrod3", 205, 149, 12 ));
        colors.add(new ColorElement("DarkGoldenrod4", 139, 101, 8 ));
        colors.add(new ColorElement("RosyBrown1", 255, 193, 193 ));
        colors.add(new ColorElement("RosyBrown2", 238, 180, 180 ));
        colors.add(new ColorElement("RosyBrown3", 205, 155, 155 ));
        colors.add(new ColorElement("RosyBrown4", 139, 105, 105 ));
        colors.add(new ColorElement("IndianRed1", 255, 106, 106 ));
        colors.add(new ColorElement("IndianRed2", 238, 99, 99 ));
        colors.add(new ColorElement("IndianRed3", 205, 85, 85 ));
        colors.add(new ColorElement("IndianRed4", 139, 58, 58 ));
        colors.add(new ColorElement("sienna1", 255, 130, 71 ));
        colors.add(new ColorElement("sienna2", 238, 121, 66 ));
        colors.add(new ColorElement("sienna3", 205, 104, 57 ));
        colors.add(new ColorElement("sienna4", 139, 71, 38 ));
        colors.add(new ColorElement("burlywood1", 255, 211, 155 ));
        colors.add(new ColorElement("burlywood2", 238, 197, 145 ));
        colors.add(new ColorElement("burlywood3", 205, 170, 125 ));
        colors.add(new ColorElement("burlywood4", 139, 115, 85 ));
        colors.add(new ColorElement("wheat1", 255, 231, 186 ));
        colors.add(new ColorElement("wheat2", 238, 216, 174 ));
        colors.add(new ColorElement("wheat3", 205, 186, 150 ));
        colors.add(new ColorElement("wheat4", 139, 126, 102 ));
        colors.add(new ColorElement("tan1", 255, 165, 79 ));
        colors.add(new ColorElement("tan2", 238, 154, 73 ));
        // tan3 is 205, 133, 63, the same as "peru" in the first block, which shows again that the
        // numbered ladders and the base names overlap in value.
        colors.add(new ColorElement("tan3", 205, 133, 63 ));
        colors.add(new ColorElement("tan4", 139, 90, 43 ));
        colors.add(new ColorElement("chocolate1", 255, 127, 36 ));
        colors.add(new ColorElement("chocolate2", 238, 118, 33 ));
        colors.add(new ColorElement("chocolate3", 205, 102, 29 ));
        colors.add(new ColorElement("chocolate4", 139, 69, 19 ));
        colors.add(new ColorElement("firebrick1", 255, 48, 48 ));
        colors.add(new ColorElement("firebrick2", 238, 44, 44 ));
        colors.add(new ColorElement("firebrick3", 205, 38, 38 ));
        colors.add(new ColorElement("firebrick4", 139, 26, 26 ));
        colors.add(new ColorElement("brown1", 255, 64, 64 ));
        colors.add(new ColorElement("brown2", 238, 59, 59 ));
        colors.add(new ColorElement("brown3", 205, 51, 51 ));
        colors.add(new ColorElement("brown4", 139, 35, 35 ));
        colors.add(new ColorElement("salmon1", 255, 140, 105 ));
        colors.add(new ColorElement("salmon2", 238, 130, 98 ));
        colors.add(new ColorElement("salmon3", 205, 112, 84 ));
        colors.add(new ColorElement("salmon4", 139, 76, 57 ));
        colors.add(new ColorElement("LightSalmon1", 255, 160, 122 ));
        colors.add(new ColorElement("LightSalmon2", 238, 149, 114 ));
        colors.add(new ColorElement("LightSalmon3", 205, 129, 98 ));
        colors.add(new ColorElement("LightSalmon4", 139, 87, 66 ));
        colors.add(new ColorElement("orange1", 255, 165, 0 ));
        colors.add(new ColorElement("orange2", 238, 154, 0 ));
        colors.add(new ColorElement("orange3", 205, 133, 0 ));
        colors.add(new ColorElement("orange4", 139, 90, 0 ));
        colors.add(new ColorElement("DarkOrange1", 255, 127, 0 ));
        colors.add(new ColorElement("DarkOrange2", 238, 118, 0 ));
        colors.add(new ColorElement("DarkOrange3", 205, 102, 0 ));
        colors.add(new ColorElement("DarkOrange4", 139, 69, 0 ));
        colors.add(new ColorElement("coral1", 255, 114, 86 ));
        colors.add(new ColorElement("coral2", 238, 106, 80 ));
        colors.add(new ColorElement("coral3", 205, 91, 69 ));
        colors.add(new ColorElement("coral4", 139, 62, 47 ));
        colors.add(new ColorElement("tomato1", 255, 99, 71 ));
        colors.add(new ColorElement("tomato2", 238, 92, 66 ));
        colors.add(new ColorElement("tomato3", 205, 79, 57 ));
        colors.add(new ColorElement("tomato4", 139, 54, 38 ));
        colors.add(new ColorElement("OrangeRed1", 255, 69, 0 ));
        colors.add(new ColorElement("OrangeRed2", 238, 64, 0 ));
        colors.add(new ColorElement("OrangeRed3", 205, 55, 0 ));
        colors.add(new ColorElement("OrangeRed4", 139, 37, 0 ));
        colors.add(new ColorElement("red1", 255, 0, 0 ));
        colors.add(new ColorElement("red2", 238, 0, 0 ));
        colors.add(new ColorElement("red3", 205, 0, 0 ));
        colors.add(new ColorElement("red4", 139, 0, 0 ));
        colors.add(new ColorElement("DeepPink1", 255, 20, 147 ));
        colors.add(new ColorElement("DeepPink2", 238, 18, 137 ));
        colors.add(new ColorElement("DeepPink3", 205, 16, 118 ));
        colors.add(new ColorElement("DeepPink4", 139, 10, 80 ));
        colors.add(new ColorElement("HotPink1", 255, 110, 180 ));
        colors.add(new ColorElement("HotPink2", 238, 106, 167 ));
        colors.add(new ColorElement("HotPink3", 205, 96, 144 ));
        colors.add(new ColorElement("HotPink4", 139, 58, 98 ));
        colors.add(new ColorElement("pink1", 255, 181, 197 ));
        colors.add(new ColorElement("pink2", 238, 169, 184 ));
        colors.add(new ColorElement("pink3", 205, 145, 158 ));
        colors.add(new ColorElement("pink4", 139, 99, 108 ));
        colors.add(new ColorElement("LightPink1", 255, 174, 185 ));
        colors.add(new ColorElement("LightPink2", 238, 162, 173 ));
        colors.add(new ColorElement("LightPink3", 205, 140, 149 ));
        colors.add(new ColorElement("LightPink4", 139, 95, 101 ));
        colors.add(new ColorElement("PaleVioletRed1", 255, 130, 171 ));
        colors.add(new ColorElement("PaleVioletRed2", 238, 121, 159 ));
        colors.add(new ColorElement("PaleVioletRed3", 205, 104, 137 ));
        colors.add(new ColorElement("PaleVioletRed4", 139, 71, 93 ));
        colors.add(new ColorElement("maroon1", 255, 52, 179 ));
        colors.add(new ColorElement("maroon2", 238, 48, 167 ));
        colors.add(new ColorElement("maroon3", 205, 41, 144 ));
        colors.add(new ColorElement("maroon4", 139, 28, 98 ));
        colors.add(new ColorElement("VioletRed1", 255, 62, 150 ));
        colors.add(new ColorElement("VioletRed2", 238, 58, 140 ));
        colors.add(new ColorElement("VioletRed3", 205, 50, 120 ));
        colors.add(new ColorElement("VioletRed4", 139, 34, 82 ));
        colors.add(new ColorElement("magenta1", 255, 0, 255 ));
        colors.add(new ColorElement("magenta2", 238, 0, 238 ));
        colors.add(new ColorElement("magenta3", 205, 0, 205 ));
        colors.add(new ColorElement("magenta4", 139, 0, 139 ));
        colors.add(new ColorElement("orchid1", 255, 131, 250 ));
        colors.add(new ColorElement("orchid2", 238, 122, 233 ));
        colors.add(new ColorElement("orchid3", 205, 105, 201 ));
        colors.add(new ColorElement("orchid4", 139, 71, 137 ));
        colors.add(new ColorElement("plum1", 255, 187, 255 ));
        colors.add(new ColorElement("plum2", 238, 174, 238 ));
        colors.add(new ColorElement("plum3", 205, 150, 205 ));
        colors.add(new ColorElement("plum4", 139, 102, 139 ));
        colors.add(new ColorElement("MediumOrchid1", 224, 102, 255 ));
        colors.add(new ColorElement("MediumOrchid2", 209, 95, 238 ));
        colors.add(new ColorElement("MediumOrchid3", 180, 82, 205 ));
        colors.add(new ColorElement("MediumOrchid4", 122, 55, 139 ));
        colors.add(new ColorElement("DarkOrchid1", 191, 62, 255 ));
        colors.add(new ColorElement("DarkOrchid2", 178, 58, 238 ));
        colors.add(new ColorElement("DarkOrchid3", 154, 50, 205 ));
        colors.add(new ColorElement("DarkOrchid4", 104, 34, 139 ));
        colors.add(new ColorElement("purple1", 155, 48, 255 ));
        colors.add(new ColorElement("purple2", 145, 44, 238 ));
        colors.add(new ColorElement("purple3", 125, 38, 205 ));
        colors.add(new ColorElement("purple4", 85, 26, 139 ));
        colors.add(new ColorElement("MediumPurple1", 171, 130, 255 ));
        colors.add(new ColorElement("MediumPurple2", 159, 121, 238 ));
        colors.add(new ColorElement("MediumPurple3", 137, 104, 205 ));
        colors.add(new ColorElement("MediumPurple4", 93, 71, 139 ));
        colors.add(new ColorElement("thistle1", 255, 225, 255 ));
        colors.add(new ColorElement("thistle2", 238, 210, 238 ));
        colors.add(new ColorElement("thistle3", 205, 181, 205 ));
        colors.add(new ColorElement("thistle4", 139, 123, 139 ));
        // The numbered gray ramp runs from 0 to 100, listed under both gray and grey, with each
        // value close to N × 2.55. For example, gray20 is 51, gray40 is 102 and gray100 is 255,
        // and gray0 repeats black.
        colors.add(new ColorElement("gray0", 0, 0, 0 ));
        colors.add(new ColorElement("grey0", 0, 0, 0 ));
        colors.add(new ColorElement("gray1", 3, 3, 3 ));
        colors.add(new ColorElement("grey1", 3, 3, 3 ));
        colors.add(new ColorElement("gray2", 5, 5, 5 ));
        colors.add(new ColorElement("grey2", 5, 5, 5 ));
        colors.add(new ColorElement("gray3", 8, 8, 8 ));
        colors.add(new ColorElement("grey3", 8, 8, 8 ));
        colors.add(new ColorElement("gray4", 10, 10, 10 ));
        colors.add(new ColorElement("grey4", 10, 10, 10 ));
        colors.add(new ColorElement("gray5", 13, 13, 13 ));
        colors.add(new ColorElement("grey5", 13, 13, 13 ));
        colors.add(new ColorElement("gray6", 15, 15, 15 ));
        colors.add(new ColorElement("grey6", 15, 15, 15 ));
        colors.add(new ColorElement("gray7", 18, 18, 18 ));
        colors.add(new ColorElement("grey7", 18, 18, 18 ));
        colors.add(new ColorElement("gray8", 20, 20, 20 ));
        colors.add(new ColorElement("grey8", 20, 20, 20 ));
        colors.add(new ColorElement("gray9", 23, 23, 23 ));
        colors.add(new ColorElement("grey9", 23, 23, 23 ));
        colors.add(new ColorElement("gray10", 26, 26, 26 ));
        colors.add(new ColorElement("grey10", 26, 26, 26 ));
        colors.add(new ColorElement("gray11", 28, 28, 28 ));
        colors.add(new ColorElement("grey11", 28, 28, 28 ));
        colors.add(new ColorElement("gray12", 31, 31, 31 ));
        colors.add(new ColorElement("grey12", 31, 31, 31 ));
        colors.add(new ColorElement("gray13", 33, 33, 33 ));
        colors.add(new ColorElement("grey13", 33, 33, 33 ));
        colors.add(new ColorElement("gray14", 36, 36, 36 ));
        colors.add(new ColorElement("grey14", 36, 36, 36 ));
        colors.add(new ColorElement("gray15", 38, 38, 38 ));
        colors.add(new ColorElement("grey15", 38, 38, 38 ));
        colors.add(new ColorElement("gray16", 41, 41, 41 ));
        colors.add(new ColorElement("grey16", 41, 41, 41 ));
        colors.add(new ColorElement("gray17", 43, 43, 43 ));
        colors.add(new ColorElement("grey17", 43, 43, 43 ));
        colors.add(new ColorElement("gray18", 46, 46, 46 ));
        colors.add(new ColorElement("grey18", 46, 46, 46 ));
        colors.add(new ColorElement("gray19", 48, 48, 48 ));
        colors.add(new ColorElement("grey19", 48, 48, 48 ));
        colors.add(new ColorElement("gray20", 51, 51, 51 ));
        colors.add(new ColorElement("grey20", 51, 51, 51 ));
        colors.add(new ColorElement("gray21", 54, 54, 54 ));
        colors.add(new ColorElement("grey21", 54, 54, 54 ));
        colors.add(new ColorElement("gray22", 56, 56, 56 ));
        colors.add(new ColorElement("grey22", 56, 56, 56 ));
        colors.add(new ColorElement("gray23", 59, 59, 59 ));
        colors.add(new ColorElement("grey23", 59, 59, 59 ));
        colors.add(new ColorElement("gray24", 61, 61, 61 ));
        colors.add(new ColorElement("grey24", 61, 61, 61 ));
        colors.add(new ColorElement("gray25", 64, 64, 64 ));
        colors.add(new ColorElement("grey25", 64, 64, 64 ));
        colors.add(new ColorElement("gray26", 66, 66, 66 ));
        colors.add(new ColorElement("grey26", 66, 66, 66 ));
        colors.add(new ColorElement("gray27", 69, 69, 69 ));
        colors.add(new ColorElement("grey27", 69, 69, 69 ));
        colors.add(new ColorElement("gray28", 71, 71, 71 ));
        colors.add(new ColorElement("grey28", 71, 71, 71 ));
        colors.add(new ColorElement("gray29", 74, 74, 74 ));
        colors.add(new ColorElement("grey29", 74, 74, 74 ));
        colors.add(new ColorElement("gray30", 77, 77, 77 ));
        colors.add(new ColorElement("grey30", 77, 77, 77 ));
        colors.add(new ColorElement("gray31", 79, 79, 79 ));
        colors.add(new ColorElement("grey31", 79, 79, 79 ));
        colors.add(new ColorElement("gray32", 82, 82, 82 ));
        colors.add(new ColorElement("grey32", 82, 82, 82 ));
        colors.add(new ColorElement("gray33", 84, 84, 84 ));
        colors.add(new ColorElement("grey33", 84, 84, 84 ));
        colors.add(new ColorElement("gray34", 87, 87, 87 ));
        colors.add(new ColorElement("grey34", 87, 87, 87 ));
        colors.add(new ColorElement("gray35", 89, 89, 89 ));
        colors.add(new ColorElement("grey35", 89, 89, 89 ));
        colors.add(new ColorElement("gray36", 92, 92, 92 ));
        colors.add(new ColorElement("grey36", 92, 92, 92 ));
        colors.add(new ColorElement("gray37", 94, 94, 94 ));
        colors.add(new ColorElement("grey37", 94, 94, 94 ));
        colors.add(new ColorElement("gray38", 97, 97, 97 ));
        colors.add(new ColorElement("grey38", 97, 97, 97 ));
        colors.add(new ColorElement("gray39", 99, 99, 99 ));
        colors.add(new ColorElement("grey39", 99, 99, 99 ));
        colors.add(new ColorElement("gray40", 102, 102, 102 ));
        colors.add(new ColorElement("grey40", 102, 102, 102 ));
        // gray41 (105) equals "dim gray" from the first block. This is another pair of different
        // names that resolve to the same values.
        colors.add(new ColorElement("gray41", 105, 105, 105 ));
        colors.add(new ColorElement("grey41", 105, 105, 105 ));
        colors.add(new ColorElement("gray42", 107, 107, 107 ));
        colors.add(new ColorElement("grey42", 107, 107, 107 ));
        colors.add(new ColorElement("gray43", 110, 110, 110 ));
        colors.add(new ColorElement("grey43", 110, 110, 110 ));
        colors.add(new ColorElement("gray44", 112, 112, 112 ));
        colors.add(new ColorElement("grey44", 112, 112, 112 ));
        colors.add(new ColorElement("gray45", 115, 115, 115 ));
        colors.add(new ColorElement("grey45", 115, 115, 115 ));
        colors.add(new ColorElement("gray46", 117, 117, 117 ));
        colors.add(new ColorElement("grey46", 117, 117, 117 ));
        colors.add(new ColorElement("gray47", 120, 120, 120 ));
        colors.add(new ColorElement("grey47", 120, 120, 120 ));
        colors.add(new ColorElement("gray48", 122, 122, 122 ));
        colors.add(new ColorElement("grey48", 122, 122, 122 ));
        colors.add(new ColorElement("gray49", 125, 125, 125 ));
        colors.add(new ColorElement("grey49", 125, 125, 125 ));
        colors.add(new ColorElement("gray50", 127, 127, 127 ));
        colors.add(new ColorElement("grey50", 127, 127, 127 ));
        colors.add(new ColorElement("gray51", 130, 130, 130 ));
        colors.add(new ColorElement("grey51", 130, 130, 130 ));
        colors.add(new ColorElement("gray52", 133, 133, 133 ));
        colors.add(new ColorElement("grey52", 133, 133, 133 ));
        colors.add(new ColorElement("gray53", 135, 135, 135 ));
        colors.add(new ColorElement("grey53", 135, 135, 135 ));
        colors.add(new ColorElement("gray54", 138, 138, 138 ));
        colors.add(new ColorElement("grey54", 138, 138, 138 ));
        colors.add(new ColorElement("gray55", 140, 140, 140 ));
        colors.add(new ColorElement("grey55", 140, 140, 140 ));
        colors.add(new ColorElement("gray56", 143, 143, 143 ));
        colors.add(new ColorElement("grey56", 143, 143, 143 ));
        colors.add(new ColorElement("gray57", 145, 145, 145 ));
        colors.add(new ColorElement("grey57", 145, 145, 145 ));
        colors.add(new ColorElement("gray58", 148, 148, 148 ));
        colors.add(new ColorElement("grey58", 148, 148, 148 ));
        colors.add(new ColorElement("gray59", 150, 150, 150 ));
        colors.add(new ColorElement("grey59", 150, 150, 150 ));
        colors.add(new ColorElement("gray60", 153, 153, 153 ));
        colors.add(new ColorElement("grey60", 153, 153, 153 ));
        colors.add(new ColorElement("gray61", 156, 156, 156 ));
        colors.add(new ColorElement("grey61", 156, 156, 156 ));
        colors.add(new ColorElement("gray62", 158, 158, 158 ));
        colors.add(new ColorElement("grey62", 158, 158, 158 ));
        colors.add(new ColorElement("gray63", 161, 161, 161 ));
        colors.add(new ColorElement("grey63", 161, 161, 161 ));
        colors.add(new ColorElement("gray64", 163, 163, 163 ));
        colors.add(new ColorElement("grey64", 163, 163, 163 ));
        colors.add(new ColorElement("gray65", 166, 166, 166 ));
        colors.add(new ColorElement("grey65", 166, 166, 166 ));
        colors.add(new ColorElement("gray66", 168, 168, 168 ));
        colors.add(new ColorElement("grey66", 168, 168, 168 ));
        colors.add(new ColorElement("gray67", 171, 171, 171 ));
        colors.add(new ColorElement("grey67", 171, 171, 171 ));
        colors.add(new ColorElement("gray68", 173, 173, 173 ));
        colors.add(new ColorElement("grey68", 173, 173, 173 ));
        colors.add(new ColorElement("gray69", 176, 176, 176 ));
        colors.add(new ColorElement("grey69", 176, 176, 176 ));
        colors.add(new ColorElement("gray70", 179, 179, 179 ));
        colors.add(new ColorElement("grey70", 179, 179, 179 ));
        colors.add(new ColorElement("gray71", 181, 181, 181 ));
        colors.add(new ColorElement("grey71", 181, 181, 181 ));
        colors.add(new ColorElement("gray72", 184, 184, 184 ));
        colors.add(new ColorElement("grey72", 184, 184, 184 ));
        colors.add(new ColorElement("gray73", 186, 186, 186 ));
        colors.add(new ColorElement("grey73", 186, 186, 186 ));
        colors.add(new ColorElement("gray74", 189, 189, 189 ));
        colors.add(new ColorElement("grey74", 189, 189, 189 ));
        colors.add(new ColorElement("gray75", 191, 191, 191 ));
        colors.add(new ColorElement("grey75", 191, 191, 191 ));
        colors.add(new ColorElement("gray76", 194, 194, 194 ));
        colors.add(new ColorElement("grey76", 194, 194, 194 ));
        colors.add(new ColorElement("gray77", 196, 196, 196 ));
        colors.add(new ColorElement("grey77", 196, 196, 196 ));
        colors.add(new ColorElement("gray78", 199, 199, 199 ));
        colors.add(new ColorElement("grey78", 199, 199, 199 ));
        colors.add(new ColorElement("gray79", 201, 201, 201 ));
        colors.add(new ColorElement("grey79", 201, 201, 201 ));
        colors.add(new ColorElement("gray80", 204, 204, 204 ));
        colors.add(new ColorElement("grey80", 204, 204, 204 ));
        colors.add(new ColorElement("gray81", 207, 207, 207 ));
        colors.add(new ColorElement("grey81", 207, 207, 207 ));
        colors.add(new ColorElement("gray82", 209, 209, 209 ));
        colors.add(new ColorElement("grey82", 209, 209, 209 ));
        colors.add(new ColorElement("gray83", 212, 212, 212 ));
        colors.add(new ColorElement("grey83", 212, 212, 212 ));
        colors.add(new ColorElement("gray84", 214, 214, 214 ));
        colors.add(new ColorElement("grey84", 214, 214, 214 ));
        colors.add(new ColorElement("gray85", 217, 217, 217 ));
        colors.add(new ColorElement("grey85", 217, 217, 217 ));
        colors.add(new ColorElement("gray86", 219, 219, 219 ));
        colors.add(new ColorElement("grey86", 219, 219, 219 ));
        colors.add(new ColorElement("gray87", 222, 222, 222 ));
        colors.add(new ColorElement("grey87", 222, 222, 222 ));
        colors.add(new ColorElement("gray88", 224, 224, 224 ));
        colors.add(new ColorElement("grey88", 224, 224, 224 ));
        colors.add(new ColorElement("gray89", 227, 227, 227 ));
        colors.add(new ColorElement("grey89", 227, 227, 227 ));
        colors.add(new ColorElement("gray90", 229, 229, 229 ));
        colors.add(new ColorElement("grey90", 229, 229, 229 ));
        colors.add(new ColorElement("gray91", 232, 232, 232 ));
        colors.add(new ColorElement("grey91", 232, 232, 232 ));
        colors.add(new ColorElement("gray92", 235, 235, 235 ));
        colors.add(new ColorElement("grey92", 235, 235, 235 ));
        colors.add(new ColorElement("gray93", 237, 237, 237 ));
        colors.add(new ColorElement("grey93", 237, 237, 237 ));
        colors.add(new ColorElement("gray94", 240, 240, 240 ));
        colors.add(new ColorElement("grey94", 240, 240, 240 ));
        colors.add(new ColorElement("gray95", 242, 242, 242 ));
        colors.add(new ColorElement("grey95", 242, 242, 242 ));
        colors.add(new ColorElement("gray96", 245, 245, 245 ));
        colors.add(new ColorElement("grey96", 245, 245, 245 ));
        colors.add(new ColorElement("gray97", 247, 247, 247 ));
        colors.add(new ColorElement("grey97", 247, 247, 247 ));
        colors.add(new ColorElement("gray98", 250, 250, 250 ));
        colors.add(new ColorElement("grey98", 250, 250, 250 ));
        colors.add(new ColorElement("gray99", 252, 252, 252 ));
        colors.add(new ColorElement("grey99", 252, 252, 252 ));
        colors.add(new ColorElement("gray100", 255, 255, 255 ));
        colors.add(new ColorElement("grey100", 255, 255, 255 ));
        // A second gray ramp follows, in steps of 4 from 0 to 100. Its names carry an extra prefix
        // word, lowercase when spaced and capitalized when joined, and each step appears in all
        // four spellings. Its values are close to the plain ramp but not always equal: step 20 is
        // 51, like gray20, while step 12 is 30 against gray12's 31.
        colors.add(new ColorElement("sgi gray 0", 0, 0, 0 ));
        colors.add(new ColorElement("SGIGray0", 0, 0, 0 ));
        colors.add(new ColorElement("sgi grey 0", 0, 0, 0 ));
        colors.add(new ColorElement("SGIGrey0", 0, 0, 0 ));
        colors.add(new ColorElement("sgi gray 4", 10, 10, 10 ));
        colors.add(new ColorElement("SGIGray4", 10, 10, 10 ));
        colors.add(new ColorElement("sgi grey 4", 10, 10, 10 ));
        colors.add(new ColorElement("SGIGrey4", 10, 10, 10 ));
        colors.add(new ColorElement("sgi gray 8", 20, 20, 20 ));
        colors.add(new ColorElement("SGIGray8", 20, 20, 20 ));
        colors.add(new ColorElement("sgi grey 8", 20, 20, 20 ));
        colors.add(new ColorElement("SGIGrey8", 20, 20, 20 ));
        colors.add(new ColorElement("sgi gray 12", 30, 30, 30 ));
        colors.add(new ColorElement("SGIGray12", 30, 30, 30 ));
        colors.add(new ColorElement("sgi grey 12", 30, 30, 30 ));
        colors.add(new ColorElement("SGIGrey12", 30, 30, 30 ));
        colors.add(new ColorElement("sgi gray 16", 40, 40, 40 ));
        colors.add(new ColorElement("SGIGray16", 40, 40, 40 ));
        colors.add(new ColorElement("sgi grey 16", 40, 40, 40 ));
        colors.add(new ColorElement("SGIGrey16", 40, 40, 40 ));
        colors.add(new ColorElement("sgi gray 20", 51, 51, 51 ));
        colors.add(new ColorElement("SGIGray20", 51, 51, 51 ));
        colors.add(new ColorElement("sgi grey 20", 51, 51, 51 ));
        colors.add(new ColorElement("SGIGrey20", 51, 51, 51 ));
        colors.add(new ColorElement("sgi gray 24", 61, 61, 61 ));
        colors.add(new ColorElement("SGIGray24", 61, 61, 61 ));
        colors.add(new ColorElement("sgi grey 24", 61, 61, 61 ));
        colors.add(new ColorElement("SGIGrey24", 61, 61, 61 ));
        colors.add(new ColorElement("sgi gray 28", 71, 71, 71 ));
        colors.add(new ColorElement("SGIGray28", 71, 71, 71 ));
        colors.add(new ColorElement("sgi grey 28", 71, 71, 71 ));
        colors.add(new ColorElement("SGIGrey28", 71, 71, 71 ));
        colors.add(new ColorElement("sgi gray 32", 81, 81, 81 ));
        colors.add(new ColorElement("SGIGray32", 81, 81, 81 ));
        colors.add(new ColorElement("sgi grey 32", 81, 81, 81 ));
        colors.add(new ColorElement("SGIGrey32", 81, 81, 81 ));
        colors.add(new ColorElement("sgi gray 36", 91, 91, 91 ));
        colors.add(new ColorElement("SGIGray36", 91, 91, 91 ));
        colors.add(new ColorElement("sgi grey 36", 91, 91, 91 ));
        colors.add(new ColorElement("SGIGrey36", 91, 91, 91 ));
        colors.add(new ColorElement("sgi gray 40", 102, 102, 102 ));
        colors.add(new ColorElement("SGIGray40", 102, 102, 102 ));
        colors.add(new ColorElement("sgi grey 40", 102, 102, 102 ));
        colors.add(new ColorElement("SGIGrey40", 102, 102, 102 ));
        colors.add(new ColorElement("sgi gray 44", 112, 112, 112 ));
        colors.add(new ColorElement("SGIGray44", 112, 112, 112 ));
        colors.add(new ColorElement("sgi grey 44", 112, 112, 112 ));
        colors.add(new ColorElement("SGIGrey44", 112, 112, 112 ));
        colors.add(new ColorElement("sgi gray 48", 122, 122, 122 ));
        colors.add(new ColorElement("SGIGray48", 122, 122, 122 ));
        colors.add(new ColorElement("sgi grey 48", 122, 122, 122 ));
        colors.add(new ColorElement("SGIGrey48", 122, 122, 122 ));
        colors.add(new ColorElement("sgi gray 52", 132, 132, 132 ));
        colors.add(new ColorElement("SGIGray52", 132, 132, 132 ));
        colors.add(new ColorElement("sgi grey 52", 132, 132, 132 ));
        colors.add(new ColorElement("SGIGrey52", 132, 132, 132 ));
        colors.add(new ColorElement("sgi gray 56", 142, 142, 142 ));
        colors.add(new ColorElement("SGIGray56", 142, 142, 142 ));
        colors.add(new ColorElement("sgi grey 56", 142, 142, 142 ));
        colors.add(new ColorElement("SGIGrey56", 142, 142, 142 ));
        colors.add(new ColorElement("sgi gray 60", 153, 153, 153 ));
        colors.add(new ColorElement("SGIGray60", 153, 153, 153 ));
        colors.add(new ColorElement("sgi grey 60", 153, 153, 153 ));
        colors.add(new ColorElement("SGIGrey60", 153, 153, 153 ));
        colors.add(new ColorElement("sgi gray 64", 163, 163, 163 ));
        colors.add(new ColorElement("SGIGray64", 163, 163, 163 ));
        colors.add(new ColorElement("sgi grey 64", 163, 163, 163 ));
        colors.add(new ColorElement("SGIGrey64", 163, 163, 163 ));
        colors.add(new ColorElement("sgi gray 68", 173, 173, 173 ));
        colors.add(new ColorElement("SGIGray68", 173, 173, 173 ));
        colors.add(new ColorElement("sgi grey 68", 173, 173, 173 ));
        colors.add(new ColorElement("SGIGrey68", 173, 173, 173 ));
        colors.add(new ColorElement("sgi gray 72", 183, 183, 183 ));
        colors.add(new ColorElement("SGIGray72", 183, 183, 183 ));
        colors.add(new ColorElement("sgi grey 72", 183, 183, 183 ));
        colors.add(new ColorElement("SGIGrey72", 183, 183, 183 ));
        colors.add(new ColorElement("sgi gray 76", 193, 193, 193 ));
        colors.add(new ColorElement("SGIGray76", 193, 193, 193 ));
        colors.add(new ColorElement("sgi grey 76", 193, 193, 193 ));
        colors.add(new ColorElement("SGIGrey76", 193, 193, 193 ));
        colors.add(new ColorElement("sgi gray 80", 204, 204, 204 ));
        colors.add(new ColorElement("SGIGray80", 204, 204, 204 ));
        colors.add(new ColorElement("sgi grey 80", 204, 204, 204 ));
        colors.add(new ColorElement("SGIGrey80", 204, 204, 204 ));
        colors.add(new ColorElement("sgi gray 84", 214, 214, 214 ));
        colors.add(new ColorElement("SGIGray84", 214, 214, 214 ));
        colors.add(new ColorElement("sgi grey 84", 214, 214, 214 ));
        colors.add(new ColorElement("SGIGrey84", 214, 214, 214 ));
        colors.add(new ColorElement("sgi gray 88", 224, 224, 224 ));
        colors.add(new ColorElement("SGIGray88", 224, 224, 224 ));
        colors.add(new ColorElement("sgi grey 88", 224, 224, 224 ));
        colors.add(new ColorElement("SGIGrey88", 224, 224, 224 ));
        colors.add(new ColorElement("sgi gray 92", 234, 234, 234 ));
        colors.add(new ColorElement("SGIGray92", 234, 234, 234 ));
        colors.add(new ColorElement("sgi grey 92", 234, 234, 234 ));
        colors.add(new ColorElement("SGIGrey92", 234, 234, 234 ));
        colors.add(new ColorElement("sgi gray 96", 244, 244, 244 ));
        colors.add(new ColorElement("SGIGray96", 244, 244, 244 ));
        colors.add(new ColorElement("sgi grey 96", 244, 244, 244 ));
        colors.add(new ColorElement("SGIGrey96", 244, 244, 244 ));
        colors.add(new ColorElement("sgi gray 100", 255, 255, 255 ));
        colors.add(new ColorElement("SGIGray100", 255, 255, 255 ));
        colors.add(new ColorElement("sgi grey 100", 255, 255, 255 ));
        colors.add(new ColorElement("SGIGrey100", 255, 255, 255 ));
        // Named colors in the same prefixed style, in two or four spellings each. Their values are
        // independent of the unprefixed names: the prefixed dark gray is 85, whereas the plain
        // "dark gray" added near the end is 169.
        colors.add(new ColorElement("sgi light blue", 125, 158, 192 ));
        colors.add(new ColorElement("SGILightBlue", 125, 158, 192 ));
        colors.add(new ColorElement("sgi dark gray", 85, 85, 85 ));
        colors.add(new ColorElement("SGIDarkGray", 85, 85, 85 ));
        colors.add(new ColorElement("sgi dark grey", 85, 85, 85 ));
        colors.add(new ColorElement("SGIDarkGrey", 85, 85, 85 ));
        colors.add(new ColorElement("sgi salmon", 198, 113, 113 ));
        colors.add(new ColorElement("SGISalmon", 198, 113, 113 ));
        colors.add(new ColorElement("sgi chartreuse", 113, 198, 113 ));
        colors.add(new ColorElement("SGIChartreuse", 113, 198, 113 ));
        colors.add(new ColorElement("sgi olive drab", 142, 142, 56 ));
        colors.add(new ColorElement("SGIOliveDrab", 142, 142, 56 ));
        colors.add(new ColorElement("sgi slate blue", 113, 113, 198 ));
        colors.add(new ColorElement("SGISlateBlue", 113, 113, 198 ));
        colors.add(new ColorElement("sgi beet", 142, 56, 142 ));
        colors.add(new ColorElement("SGIBeet", 142, 56, 142 ));
        colors.add(new ColorElement("sgi teal", 56, 142, 142 ));
        colors.add(new ColorElement("SGITeal", 56, 142, 142 ));
        colors.add(new ColorElement("sgi light gray", 170, 170, 170 ));
        colors.add(new ColorElement("SGILightGray", 170, 170, 170 ));
        colors.add(new ColorElement("sgi light grey", 170, 170, 170 ));
        colors.add(new ColorElement("SGILightGrey", 170, 170, 170 ));
        colors.add(new ColorElement("sgi very light gray", 214, 214, 214 ));
        colors.add(new ColorElement("SGIVeryLightGray", 214, 214, 214 ));
        colors.add(new ColorElement("sgi very light grey", 214, 214, 214 ));
        colors.add(new ColorElement("SGIVeryLightGrey", 214, 214, 214 ));
        colors.add(new ColorElement("sgi medium gray", 132, 132, 132 ));
        colors.add(new ColorElement("SGIMediumGray", 132, 132, 132 ));
        colors.add(new ColorElement("sgi medium grey", 132, 132, 132 ));
        colors.add(new ColorElement("SGIMediumGrey", 132, 132, 132 ));
        colors.add(new ColorElement("sgi very dark gray", 40, 40, 40 ));
        colors.add(new ColorElement("SGIVeryDarkGray", 40, 40, 40 ));
        colors.add(new ColorElement("sgi very dark grey", 40, 40, 40 ));
        colors.add(new ColorElement("SGIVeryDarkGrey", 40, 40, 40 ));
        colors.add(new ColorElement("sgi bright gray", 197, 193, 170 ));
        colors.add(new ColorElement("SGIBrightGray", 197, 193, 170 ));
        colors.add(new ColorElement("sgi bright grey", 197, 193, 170 ));
        colors.add(new ColorElement("SGIBrightGrey", 197, 193, 170 ));
        // Capitalized single names with one spelling each. The digit in Indigo2 does not mark a
        // shade of Indigo: the two are 75, 0, 130 and 33, 136, 104, unlike the numbered ladders
        // above.
        colors.add(new ColorElement("Indigo", 75, 0, 130 ));
        colors.add(new ColorElement("Indigo2", 33, 136, 104 ));
        colors.add(new ColorElement("Crimson", 220, 20, 60 ));
        // These grays, blues and reds sit here at the end rather than beside their relatives in
        // the first block. List position follows insertion order only, and it affects both the
        // serialized order and list equality.
        colors.add(new ColorElement("dark grey", 169, 169, 169 ));
        colors.add(new ColorElement("DarkGrey", 169, 169, 169 ));
        colors.add(new ColorElement("dark gray", 169, 169, 169 ));
        colors.add(new ColorElement("DarkGray", 169, 169, 169 ));
        colors.add(new ColorElement("dark blue", 0, 0, 139 ));
        colors.add(new ColorElement("DarkBlue", 0, 0, 139 ));
        colors.add(new ColorElement("dark cyan", 0, 139, 139 ));
        colors.add(new ColorElement("DarkCyan", 0, 139, 139 ));
        colors.add(new ColorElement("dark magenta", 139, 0, 139 ));
        colors.add(new ColorElement("DarkMagenta", 139, 0, 139 ));
        colors.add(new ColorElement("dark red", 139, 0, 0 ));
        colors.add(new ColorElement("DarkRed", 139, 0, 0 ));
        // "light green" and "LightGreen" repeat PaleGreen2's values, 144, 238, 144.
        colors.add(new ColorElement("light green", 144, 238, 144 ));
        colors.add(new ColorElement("LightGreen", 144, 238, 144 ));
        // The final seven entries use a lowercase prefix followed by role-like words such as
        // Foreground, TopShadow and Highlight, each with a single joined spelling. Their values
        // are literals like all the others; for example, the Highlight entry repeats blue at 0, 0,
        // 255.
        colors.add(new ColorElement("scoForeground", 11, 0, 113 ));
        colors.add(new ColorElement("scoTopShadow", 255, 240, 248 ));
        colors.add(new ColorElement("scoActiveBackground", 255, 206, 137 ));
        colors.add(new ColorElement("scoActiveForeground", 43, 45, 49 ));
        colors.add(new ColorElement("scoActiveTopShadow", 254, 222, 255 ));
        colors.add(new ColorElement("scoAltBackground", 172, 186, 204 ));
        // Last entry of the default table. Any entry added or removed here changes the list built
        // by every later createDefault call. Because equals and hashCode cover the whole list, two
        // default schemes only match when both were built from the same table.
        colors.add(new ColorElement("scoHighlight", 0, 0, 255 ));
    }
}
