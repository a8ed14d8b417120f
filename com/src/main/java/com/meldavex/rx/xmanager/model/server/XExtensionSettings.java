/*
 * Holds one settings object per X protocol extension, as a bean. Each of the 21 final fields is
 * built once, with its own XProtocolExtType (or its own type, for GLX and Render) and a boolean
 * that differs between extensions, and is never replaced. Callers read an extension through its
 * getter and work on that object in place. Eighteen of the extensions also have a static Property
 * constant that names them by owner class, value type and name string. equals and hashCode both
 * walk every field, so two settings objects match only when all 21 extension objects match.
 */
package com.meldavex.rx.xmanager.model.server;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extends AbstractBean but has no setters and never calls firePropertyChange itself, since every
 * field is final and set once at construction.
 */
public class XExtensionSettings extends AbstractBean {
    /**
     * Each Property pairs this class with the field's declared type and a name string equal to
     * that field's name. GLX and Render use their own types rather than BasicXExtension, so the
     * type argument must follow the field's type when either changes.
     */
    public static final Property<XExtensionSettings, GLXExtension> GLX_EXTENSION
            = Property.get(XExtensionSettings.class, GLXExtension.class, "glxExtension");

    public static final Property<XExtensionSettings, BasicXExtension> XTEST_EXTENSION
            = Property.get(XExtensionSettings.class, BasicXExtension.class, "xtestExtension");

    public static final Property<XExtensionSettings, BasicXExtension> XINPUT_EXTENSION
            = Property.get(XExtensionSettings.class, BasicXExtension.class, "xinputExtension");

    public static final Property<XExtensionSettings, BasicXExtension> BIG_REQUESTS_EXTENSION
            = Property.get(XExtensionSettings.class, BasicXExtension.class, "bigRequestsExtension");

    public static final Property<XExtensionSettings, BasicXExtension> MIT_SHM_EXTENSION
            = Property.get(XExtensionSettings.class, BasicXExtension.class, "mitShmExtension");

    public static final Property<XExtensionSettings, BasicXExtension> MIT_SUNDRY_EXTENSION
            = Property.get(XExtensionSettings.class, BasicXExtension.class, "mitSundryExtension");

    public static final Property<XExtensionSettings, RenderExtension> RENDER_EXTENSION
            = Property.get(XExtensionSettings.class, RenderExtension.class, "renderExtension");

    public static final Property<XExtensionSettings, BasicXExtension> SHAPE_EXTENSION
            = Property.get(XExtensionSettings.class, BasicXExtension.class, "shapeExtension");

    public static final Property<XExtensionSettings, BasicXExtension> FIXES_EXTENSION
            = Property.get(XExtensionSettings.class, BasicXExtension.class, "fixesExtension");

    public static final Property<XExtensionSettings, BasicXExtension> XKEYBOARD_EXTENSION
            = Property.get(XExtensionSettings.class, BasicXExtension.class, "xkeyboardExtension");

    public static final Property<XExtensionSettings, BasicXExtension> COMPOSITE_EXTENSION
            = Property.get(XExtensionSettings.class, BasicXExtension.class, "compositeExtension");

    public static final Property<XExtensionSettings, BasicXExtension> DAMAGE_EXTENSION
            = Property.get(XExtensionSettings.class, BasicXExtension.class, "damageExtension");

    public static final Property<XExtensionSettings, BasicXExtension> GP_MIT_SHM_EXTENSION
            = Property.get(XExtensionSettings.class, BasicXExtension.class, "gpMitShmExtension");

    public static final Property<XExtensionSettings, BasicXExtension> X_DIRECT_ACCESS_EXTENSION
            = Property.get(XExtensionSettings.class, BasicXExtension.class, "xDirectAccessExtension");

    public static final Property<XExtensionSettings, BasicXExtension> SYNC_EXTENSION
            = Property.get(XExtensionSettings.class, BasicXExtension.class, "syncExtension");

    public static final Property<XExtensionSettings, BasicXExtension> BIG_FONT_EXTENSION
            = Property.get(XExtensionSettings.class, BasicXExtension.class, "bigFontExtension");

    public static final Property<XExtensionSettings, BasicXExtension> GENERIC_EVENT_EXTENSION
            = Property.get(XExtensionSettings.class, BasicXExtension.class, "genericEventExtension");

    public static final Property<XExtensionSettings, BasicXExtension> R_AND_R_EXTENSION
            = Property.get(XExtensionSettings.class, BasicXExtension.class, "randRExtension");


    /**
     * GLX and Render take only a boolean. Every other field is a BasicXExtension given its
     * XProtocolExtType and a boolean whose value varies per extension, for example true for X_TEST
     * and false for MIT_SHM.
     */
    @NotNull
    private final GLXExtension glxExtension = new GLXExtension(false);

    @NotNull
    private final BasicXExtension xtestExtension = new BasicXExtension(XProtocolExtType.X_TEST, true);

    @NotNull
    private final BasicXExtension xinputExtension = new BasicXExtension(XProtocolExtType.X_INPUT, true);

    @NotNull
    private final BasicXExtension bigRequestsExtension = new BasicXExtension(XProtocolExtType.X_BIG_REQUEST, true);

    @NotNull
    private final BasicXExtension mitShmExtension = new BasicXExtension(XProtocolExtType.MIT_SHM, false);

    @NotNull
    private final BasicXExtension mitSundryExtension = new BasicXExtension(XProtocolExtType.MIT_SUNDRY, true);

    @NotNull
    private final RenderExtension renderExtension = new RenderExtension(false);

    @NotNull
    private final BasicXExtension shapeExtension = new BasicXExtension(XProtocolExtType.SHAPE, false);

    @NotNull
    private final BasicXExtension fixesExtension = new BasicXExtension(XProtocolExtType.X_FIXES, true);

    @NotNull
    private final BasicXExtension xkeyboardExtension = new BasicXExtension(XProtocolExtType.X_KEYBOARD, false);

    @NotNull
    private final BasicXExtension compositeExtension = new BasicXExtension(XProtocolExtType.COMPOSITE, true);

    @NotNull
    private final BasicXExtension damageExtension = new BasicXExtension(XProtocolExtType.DAMAGE, true);

    @NotNull
    private final BasicXExtension gpMitShmExtension = new BasicXExtension(XProtocolExtType.GP_MIT_SHM, true);

    @NotNull
    private final BasicXExtension xDirectAccessExtension = new BasicXExtension(XProtocolExtType.X_DIRECT_ACCESS, true);

    @NotNull
    private final BasicXExtension syncExtension = new BasicXExtension(XProtocolExtType.SYNC, true);

    @NotNull
    private final BasicXExtension bigFontExtension = new BasicXExtension(XProtocolExtType.BIG_FONT, true);

    @NotNull
    private final BasicXExtension genericEventExtension = new BasicXExtension(XProtocolExtType.XGE, true);

    @NotNull
    private final BasicXExtension randRExtension = new BasicXExtension(XProtocolExtType.RANDR, false);

    /**
     * Xinerama, X resource and XC-misc follow the same pattern. They are read through their
     * getters and take part in equals and hashCode like the rest.
     */
    @NotNull
    private final BasicXExtension xineramaExtension = new BasicXExtension(XProtocolExtType.XINERAMA, false);

    @NotNull
    private final BasicXExtension xResourceExtension = new BasicXExtension(XProtocolExtType.X_RESOURCE, true);

    @NotNull
    private final BasicXExtension xcMiscExtension = new BasicXExtension(XProtocolExtType.XC_MISC, true);

    /**
     * Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
     * XExtensionSettings and symmetry holds between them.
     */
    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        // The cast cannot fail here, because the class check above has already matched the exact
        // runtime class.
        XExtensionSettings that = (XExtensionSettings) obj;

        // Delegates to each extension's own equals, and the && chain stops at the first mismatch.
        // All 21 fields are listed. A field added to the class must be added here and in hashCode,
        // or two objects that differ only in that field would still compare equal.
        return this.bigRequestsExtension.equals(that.bigRequestsExtension)
                && this.compositeExtension.equals(that.compositeExtension)
                && this.damageExtension.equals(that.damageExtension)
                && this.fixesExtension.equals(that.fixesExtension)
                && this.xkeyboardExtension.equals(that.xkeyboardExtension)
                && this.glxExtension.equals(that.glxExtension)
                && this.mitShmExtension.equals(that.mitShmExtension)
                && this.mitSundryExtension.equals(that.mitSundryExtension)
                && this.renderExtension.equals(that.renderExtension)
                && this.shapeExtension.equals(that.shapeExtension)
                && this.xinputExtension.equals(that.xinputExtension)
                && this.xtestExtension.equals(that.xtestExtension)
                && this.gpMitShmExtension.equals(that.gpMitShmExtension)
                && this.xDirectAccessExtension.equals(that.xDirectAccessExtension)
                && this.syncExtension.equals(that.syncExtension)
                && this.bigFontExtension.equals(that.bigFontExtension)
                && this.genericEventExtension.equals(that.genericEventExtension)
                && this.xineramaExtension.equals(that.xineramaExtension)
                && this.xResourceExtension.equals(that.xResourceExtension)
                && this.xcMiscExtension.equals(that.xcMiscExtension)
                && this.randRExtension.equals(that.randRExtension);
    }

    /**
     * Folds each field's hash with the usual multiply-by-31 step. For two fields hashing to 2 and
     * 5 this gives 31*2+5 = 67. The order of fields differs from equals, which does no harm
     * because equality ignores order. The same 21 fields must appear in both methods so that equal
     * objects hash equal. Int overflow in the multiplications simply wraps around.
     */
    @Override
    public int hashCode() {
        int result = glxExtension.hashCode();
        result = 31 * result + xinputExtension.hashCode();
        result = 31 * result + xtestExtension.hashCode();
        result = 31 * result + bigRequestsExtension.hashCode();
        result = 31 * result + mitShmExtension.hashCode();
        result = 31 * result + mitSundryExtension.hashCode();
        result = 31 * result + renderExtension.hashCode();
        result = 31 * result + shapeExtension.hashCode();
        result = 31 * result + fixesExtension.hashCode();
        result = 31 * result + xkeyboardExtension.hashCode();
        result = 31 * result + compositeExtension.hashCode();
        result = 31 * result + damageExtension.hashCode();
        result = 31 * result + gpMitShmExtension.hashCode();
        result = 31 * result + xDirectAccessExtension.hashCode();
        result = 31 * result + syncExtension.hashCode();
        result = 31 * result + bigFontExtension.hashCode();
        result = 31 * result + genericEventExtension.hashCode();
        result = 31 * result + randRExtension.hashCode();
        result = 31 * result + xineramaExtension.hashCode();
        result = 31 * result + xResourceExtension.hashCode();
        result = 31 * result + xcMiscExtension.hashCode();
        return result;
    }

    /**
     * Returns the field's own instance, not a copy. Any change made through the returned object
     * therefore changes this settings object, including what its equals and hashCode see.
     */
    @NotNull
    public final GLXExtension getGlxExtension() {
        return glxExtension;
    }

    /**
     * Like every getter here it is final, so a subclass cannot hand out a different instance than
     * the one compared in equals and hashCode.
     */
    @NotNull
    public final BasicXExtension getXinputExtension() {
        return xinputExtension;
    }

    @NotNull
    public final BasicXExtension getXtestExtension() {
        return xtestExtension;
    }

    @NotNull
    public final BasicXExtension getBigRequestsExtension() {
        return bigRequestsExtension;
    }

    @NotNull
    public final BasicXExtension getMitShmExtension() {
        return mitShmExtension;
    }

    @NotNull
    public final BasicXExtension getMitSundryExtension() {
        return mitSundryExtension;
    }

    @NotNull
    public final RenderExtension getRenderExtension() {
        return renderExtension;
    }

    @NotNull
    public final BasicXExtension getShapeExtension() {
        return shapeExtension;
    }

    @NotNull
    public final BasicXExtension getCompositeExtension() {
        return compositeExtension;
    }

    @NotNull
    public final BasicXExtension getDamageExtension() {
        return damageExtension;
    }

    @NotNull
    public final BasicXExtension getFixesExtension() {
        return fixesExtension;
    }

    @NotNull
    public final BasicXExtension getXkeyboardExtension() {
        return xkeyboardExtension;
    }

    @NotNull
    public final BasicXExtension getGpMitShmExtension() {
        return gpMitShmExtension;
    }

    @NotNull
    public final BasicXExtension getxDirectAccessExtension() {
        return xDirectAccessExtension;
    }

    @NotNull
    public final BasicXExtension getSyncExtension() {
        return syncExtension;
    }

    @NotNull
    public final BasicXExtension getBigFontExtension() {
        return bigFontExtension;
    }

    @NotNull
    public final BasicXExtension getGenericEventExtension() {
        return genericEventExtension;
    }

    @NotNull
    public final BasicXExtension getRandRExtension() {
        return randRExtension;
    }

    @NotNull
    public final BasicXExtension getXineramaExtension() {
        return xineramaExtension;
    }

    @NotNull
    public final BasicXExtension getXResourceExtension() {
        return xResourceExtension;
    }

    @NotNull
    public final BasicXExtension getXcMiscExtension() {
        return xcMiscExtension;
    }
}
