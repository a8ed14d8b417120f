/*
 * Builds a fixed registry of resource types for the core protocol and its extensions, each pairing
 * a name, a data-type object and a set of resource classes. The constructor creates the name map
 * first and then calls defineResourceType once per type. Each result is stored both in a public
 * final field for direct use and in the map for lookup by name. getResourceType answers string
 * lookups from that map, and equality, hashing and serialization all rest on the map and on
 * default field handling.
 */
package com.meldavex.rx.xserver.dix.resource;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.extensions.composite.structures.OverlayWindowDataType;
import com.meldavex.rx.xserver.extensions.composite.structures.SubwindowsRedirectDataType;
import com.meldavex.rx.xserver.extensions.composite.structures.WindowRedirectDataType;
import com.meldavex.rx.xserver.extensions.damage.structures.DamageResourceDataType;
import com.meldavex.rx.xserver.extensions.render.structures.GlyphSetResourceDataType;
import com.meldavex.rx.xserver.extensions.render.structures.PictFormInfoResourceDataType;
import com.meldavex.rx.xserver.extensions.render.structures.PictureResourceDataType;
import com.meldavex.rx.xserver.extensions.sync.structures.AlarmDataType;
import com.meldavex.rx.xserver.extensions.sync.structures.CounterDataType;
import com.meldavex.rx.xserver.extensions.sync.structures.FenceDataType;
import com.meldavex.rx.xserver.extensions.xfixes.structures.BarrierDataType;
import com.meldavex.rx.xserver.extensions.xfixes.structures.RegionDataType;
import com.meldavex.rx.xserver.extensions.xkeyboard.XkbSelectDataType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instances are Serializable with default field handling, so the map and every public type field
 * travel with the object, while equals and hashCode look only at the map.
 */
public class ResourceTypeManager implements Serializable {
    /**
     * special ResourceClass meaning just stored in the hash table
     */
    private static final ResourceClass[] VANILLA_RESOURCE_CLASS = new ResourceClass[0];

    /**
     * Provide a quick mapping of resource names to resource type instances.
     */
    @NotNull
    private final Map<String, IResourceType> resourceTypeMap;

    /* all types of resources for CORE and currently supported extensions */
    @OmitFromEqualsAndHashCode
    public final IResourceType rtWindow;
    @OmitFromEqualsAndHashCode
    public final IResourceType rtPixmap;
    @OmitFromEqualsAndHashCode
    public final IResourceType rtGC;
    @OmitFromEqualsAndHashCode
    public final IResourceType rtFont;
    @OmitFromEqualsAndHashCode
    public final IResourceType rtCursor;
    @OmitFromEqualsAndHashCode
    public final IResourceType rtColormap;
    @OmitFromEqualsAndHashCode
    public final IResourceType rtCmapEntry;
    @OmitFromEqualsAndHashCode
    public final IResourceType rtOtherClient;
    @OmitFromEqualsAndHashCode
    public final IResourceType rtPassiveGrab;
    @OmitFromEqualsAndHashCode
    public final IResourceType rtGLXContext;
    @OmitFromEqualsAndHashCode
    public final IResourceType rtFBConfig;
    @OmitFromEqualsAndHashCode
    public final IResourceType rtGLXPixmap;
    @OmitFromEqualsAndHashCode
    public final IResourceType rtGLXWindow;
    @OmitFromEqualsAndHashCode
    public final IResourceType rtGLXPbuffer;
    @OmitFromEqualsAndHashCode
    public final IResourceType rtRenderPicture;
    @OmitFromEqualsAndHashCode
    public final IResourceType rtRenderPictFormInfo;
    @OmitFromEqualsAndHashCode
    public final IResourceType rtRenderGlyphSet;
    @OmitFromEqualsAndHashCode
    public final IResourceType rtShmSegType;    // MIT-SHM
    @OmitFromEqualsAndHashCode
    public final IResourceType rtRegion;    // XFixes
    @OmitFromEqualsAndHashCode
    public final IResourceType rtBarrier;     // XFixes
    @OmitFromEqualsAndHashCode
    public final IResourceType rtDamage;    // DAMAGE
    @OmitFromEqualsAndHashCode
    public final IResourceType rtCounter;   // SYNC
    @OmitFromEqualsAndHashCode
    public final IResourceType rtAlarm;     // SYNC
    @OmitFromEqualsAndHashCode
    public final IResourceType rtFence;     // SYNC
    @OmitFromEqualsAndHashCode
    public final IResourceType rtWindowRedirect;
    @OmitFromEqualsAndHashCode
    public final IResourceType rtSubwindowsRedirect;
    @OmitFromEqualsAndHashCode
    public final IResourceType rtOverlayWindow;
    @OmitFromEqualsAndHashCode
    public final IResourceType rtXKbClient;

    /**
     * Construct the resource type manager.  Declare each resource
     * type used by the server.
     */
    public ResourceTypeManager() {
        // The map must exist before the first defineResourceType call below, because each call
        // puts its new type into it; moving this line further down would cause a
        // NullPointerException during construction.
        this.resourceTypeMap = new HashMap<String, IResourceType>();

        // Windows are the only type placed in three classes: rcCached, rcDrawable and
        // rcGLXDrawable.
        this.rtWindow = defineResourceType("RT_WINDOW",
                new WindowDataType(),
                new ResourceClass[]{ResourceClass.rcCached, ResourceClass.rcDrawable, ResourceClass.rcGLXDrawable});

        // Pixmaps join rcCached and rcDrawable, the two classes they share with windows, but not
        // rcGLXDrawable.
        this.rtPixmap = defineResourceType("RT_PIXMAP",
                new PixmapDataType(),
                new ResourceClass[]{ResourceClass.rcCached, ResourceClass.rcDrawable});

        this.rtGC = defineResourceType("RT_GC",
                new GCDataType(),
                new ResourceClass[]{ResourceClass.rcCached});

        // Passing the empty VANILLA_RESOURCE_CLASS array makes the loop in defineResourceType add
        // nothing, so this type, like every other one given that array, belongs to no resource
        // class.
        this.rtFont = defineResourceType("RT_FONT",
                new FontDataType(),
                VANILLA_RESOURCE_CLASS);

        this.rtCursor = defineResourceType("RT_CURSOR",
                new CursorDataType(),
                VANILLA_RESOURCE_CLASS);

        this.rtColormap = defineResourceType("RT_COLORMAP",
                new ColormapDataType(),
                VANILLA_RESOURCE_CLASS);

        this.rtCmapEntry = defineResourceType("RT_CMAPENTRY",
                new CmapEntryDataType(),
                VANILLA_RESOURCE_CLASS);

        // rcNeverRetain is the sole class here, and the same single-class set is used for the
        // passive-grab, the three composite and the keyboard-select types.
        this.rtOtherClient = defineResourceType("RT_OTHERCLIENT",
                new OtherClientDataType(),
                new ResourceClass[]{ResourceClass.rcNeverRetain});

        this.rtPassiveGrab = defineResourceType("RT_PASSIVEGRAB",
                new PassiveGrabDataType(),
                new ResourceClass[]{ResourceClass.rcNeverRetain});

        this.rtGLXContext = defineResourceType("RT_GLXCONTEXT",
                new GLXContextDataType(),
                VANILLA_RESOURCE_CLASS);

        this.rtFBConfig = defineResourceType("RT_FBCONFIG",
                new FBConfigDataType(),
                VANILLA_RESOURCE_CLASS);

        // GLX pixmaps, windows and pbuffers each carry only rcGLXDrawable, a class they share with
        // core windows but not with pixmaps.
        this.rtGLXPixmap = defineResourceType("RT_GLXPIXMAP",
                new GLXPixmapDataType(),
                new ResourceClass[]{ResourceClass.rcGLXDrawable});

        this.rtGLXWindow = defineResourceType("RT_GLXWINDOW",
                new GLXWindowDataType(),
                new ResourceClass[]{ResourceClass.rcGLXDrawable});

        // The name passed here is RT_PBUFFER rather than one echoing the field, so a lookup by
        // name must use that exact string to reach rtGLXPbuffer.
        this.rtGLXPbuffer = defineResourceType("RT_PBUFFER",
                new GLXPbufferDataType(),
                new ResourceClass[]{ResourceClass.rcGLXDrawable});

        this.rtRenderPicture = defineResourceType("RT_PICTURE",
                new PictureResourceDataType(),
                VANILLA_RESOURCE_CLASS);

        this.rtRenderPictFormInfo = defineResourceType("RT_PICTFORMINFO",
                new PictFormInfoResourceDataType(),
                VANILLA_RESOURCE_CLASS);

        this.rtRenderGlyphSet = defineResourceType("RT_GLYPHSET",
                new GlyphSetResourceDataType(),
                VANILLA_RESOURCE_CLASS);

        // The name is mixed case, RT_ShmSeg, and HashMap lookups compare strings exactly, so
        // asking for RT_SHMSEG would not find this type.
        this.rtShmSegType = defineResourceType("RT_ShmSeg",
                new MIT_SHMDataType(),
                VANILLA_RESOURCE_CLASS);

        this.rtRegion = defineResourceType("RT_REGION",
                new RegionDataType(),
                VANILLA_RESOURCE_CLASS);

        this.rtBarrier = defineResourceType("RT_BARRIER",
                new BarrierDataType(),
                VANILLA_RESOURCE_CLASS);

        this.rtDamage = defineResourceType("RT_DAMAGE",
                new DamageResourceDataType(),
                VANILLA_RESOURCE_CLASS);

        this.rtCounter = defineResourceType("RT_COUNTER",
                new CounterDataType(),
                VANILLA_RESOURCE_CLASS);

        this.rtAlarm = defineResourceType("RT_ALARM",
                new AlarmDataType(),
                VANILLA_RESOURCE_CLASS);

        this.rtFence = defineResourceType("RT_FENCE",
                new FenceDataType(),
                VANILLA_RESOURCE_CLASS);

        this.rtWindowRedirect = defineResourceType("RT_COMPOSITE_WINDOW_REDIRECT",
                new WindowRedirectDataType(),
                new ResourceClass[]{ResourceClass.rcNeverRetain});

        this.rtSubwindowsRedirect = defineResourceType("RT_COMPOSITE_SUBWINDOWS_REDIRECT",
                new SubwindowsRedirectDataType(),
                new ResourceClass[]{ResourceClass.rcNeverRetain});

        this.rtOverlayWindow = defineResourceType("RT_COMPOSITE_OVERLAY_WINDOW",
                new OverlayWindowDataType(),
                new ResourceClass[]{ResourceClass.rcNeverRetain});

        // The keyboard-select data type sits in the field rtXKbClient under the name
        // RT_KEYBOARD_SELECT, so the field and the string lookup use different identifiers for the
        // same type.
        this.rtXKbClient = defineResourceType("RT_KEYBOARD_SELECT",
                new XkbSelectDataType(),
                new ResourceClass[]{ResourceClass.rcNeverRetain});

    }

    /**
     * Define a new resource type.
     *
     * @param resourceTypeName The name of the resource - must be unique.
     * @param rdt              The data type functions for this resource type.
     * @param resourceClasses  The set of resource classes to which this resource type belongs.
     * @return An instance of the IResourceType interface (without revealing the actual structure behind it).
     */
    private IResourceType defineResourceType(@NotNull String resourceTypeName, ResourceDataType rdt, ResourceClass[] resourceClasses) {
        // The type is created before its classes are added, so the classes end up on the very
        // instance that is stored and returned, and callers only see it through IResourceType.
        final IResourceType result = new ResourceType(resourceTypeName, rdt);
        for (ResourceClass rc : resourceClasses) {
            result.addResourceClass(rc);
        }
        // The key is the name the new type reports rather than the parameter itself, and put
        // returns whatever type was already stored under that key.
        final IResourceType previous = this.resourceTypeMap.put(result.getResourceTypeName(), result);
        // A duplicate name makes the constructor fail with a RuntimeException; put has already
        // replaced the earlier entry by then, but the half-built manager is never returned to any
        // caller.
        if (previous != null) {
            throw new RuntimeException("Cannot declare two resource types with the same name:"
                    + previous.getResourceTypeName());
        }
        return result;
    }


    /**
     * Retrieve the resource type for a given resource type name.
     *
     * @param resourceTypeName The name of the desired resource.
     * @return The IResourceType instance representing it.
     */
    public final IResourceType getResourceType(String resourceTypeName) {
        // Returns null for a name that was never defined, as HashMap.get does; the set of names is
        // fixed once construction ends because defineResourceType is private and only the
        // constructor calls it.
        return this.resourceTypeMap.get(resourceTypeName);
    }


    /**
     * Both serialization hooks only invoke the default mechanism, so the map and all public type
     * fields are written and read as ordinary non-transient fields.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    /**
     * Two managers are equal when their maps are equal; the public type fields are not compared,
     * so the result depends on how the stored IResourceType instances compare inside
     * HashMap.equals.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ResourceTypeManager that = (ResourceTypeManager) obj;

        return resourceTypeMap.equals(that.resourceTypeMap);

    }

    /**
     * The hash comes from the map alone, matching equals, so equal managers hash alike.
     */
    @Override
    public int hashCode() {
        return this.resourceTypeMap.hashCode();
    }
}
