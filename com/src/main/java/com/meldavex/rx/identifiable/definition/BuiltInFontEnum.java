/*
 * Fixed catalogue of bundled font collections, each with a UUID, a display name, a catalog
 * directory name, a jar name and a count. The constructor parses the UUID and looks up the display
 * name in a resource bundle while the enum class initialises, so both happen once per JVM.
 * createFontRef pairs the UUID with that display name to reference a collection.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.ResourceBundle;
import java.util.UUID;

public enum BuiltInFontEnum {
    /**
     * These UUIDs become the ids of the built-in font collections and are what isBuiltInObject
     * checks against, so changing one makes that collection look unknown.
     */
    F75DPI("b838f1cd-be9f-44fd-b73e-269c9450df42", "LABEL_XOrg75DpiFontsTitle", "75dpi", "75dpi.jar", 222),
    F100DPI("c2e76cef-d7d3-4575-aa8b-f4bf1320e2b5", "LABEL_XOrg100DpiFontsTitle", "100dpi", "100dpi.jar", 222),
    MISC("95f44d52-bfa7-4421-929d-8cacb68fd563", "LABEL_XOrgMiscFontsTitle", "misc", "misc.jar", 64),
    SUN("25e82b2b-7883-433d-bfc5-c1cd4d4bdb3f", "LABEL_SunFontsTitle", "sun", "sun.jar", 29),
    IBM("402e2b8f-f0c2-4488-8eff-880fb827bce2", "LABEL_IbmFontsTitle", "ibm", "ibm.jar", 322),
    HP("074be54c-9870-48f3-a48d-8c653c893504", "LABEL_HpFontsTitle", "hp", "hp.jar", 288),
    DEC("9348cc95-dee2-476f-8efa-444f80e261ea", "LABEL_DecFontsTitle", "dec", "dec.jar", 106),
    KORCOM("686eeced-8af0-4d60-baf4-df0e0b4fcbe5", "LABEL_KoreanCommonFontsTitle", "korcom", "korcom.jar", 3),
    CHICOM("efe564e4-ce98-44c8-8653-aabba7acf620", "LABEL_ChineseCommonFontsTitle", "chicom", "chicom.jar", 3),
    JPNXCOM("5c2b573e-273f-40a9-99e6-e86bbd8a6818", "LABEL_JapaneseCommonFontsTitle", "jpnxcom", "jpnxcom.jar", 49),
    EURO75DPI("5eed5c8f-7deb-420a-8eb9-1babbadddce8", "LABEL_Euro75DpiFontsTitle", "euro75dpi", "euro75dpi.jar", 1480),
    EURO100DPI("d0e0c389-4d7d-421c-88b8-7414b1790f9c", "LABEL_Euro100DpiFontsTitle", "euro100dpi", "euro100dpi.jar", 1480),
    EUROMISC("d530f523-21cd-4825-b493-e54cf67e2e25", "LABEL_EuroMiscFontsTitle", "euromisc", "euromisc.jar", 297),
    UTF75DPI("a7faf69b-b7ff-4ccf-b825-5e9f6258fdbc", "LABEL_Utf75DpiFontsTitle", "utf75dpi", "utf75dpi.jar", 176),
    UTF100DPI("ed7b85df-2093-4543-8bfa-eef5bf216f7d", "LABEL_Utf100DpiFontsTitle", "utf100dpi", "utf100dpi.jar", 176),
    UTFMISC("3a11cc2e-3473-40c2-9532-4c5ccc492572", "LABEL_UtfMiscFontsTitle", "utfmisc", "utfmisc.jar", 25),
    CYRILLIC("a7f84d3a-b424-465e-89cd-2c5b0f402cda", "LABEL_CyrillicFontsTitle", "cyrillic", "cyrillic.jar", 82),
    TTF("0f5105a5-2687-44b8-ab87-1767a6e87f5f", "LABEL_TrueTypeFontsTitle", "TTF", "TTF.jar", 22);

    private final UUID uuid;
    private final String name;
    private final String catalog;
    private final String jar;
    private final int count;

    BuiltInFontEnum(String uuid, String resourceKey, String catalog, String jar, int count) {
        // A malformed UUID string makes fromString throw IllegalArgumentException during class
        // initialisation, which leaves the whole enum unusable.
        this.uuid = UUID.fromString(uuid);
        // getBundle uses the default locale at that moment, so the name does not follow later
        // locale changes. A missing bundle or key throws MissingResourceException, which again
        // fails class initialisation.
        String displayName = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager").getString(resourceKey);
        this.name = displayName;
        this.catalog = catalog;
        this.jar = jar;
        this.count = count;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getJar() {
        return jar;
    }

    public int getCount() {
        return count;
    }

    /**
     * Builds a new reference on each call from the UUID and the display name already resolved at
     * initialisation.
     */
    public DefinitionRefElement createFontRef() {
        return new DefinitionRefElement(getUuid(), getName());
    }
}
