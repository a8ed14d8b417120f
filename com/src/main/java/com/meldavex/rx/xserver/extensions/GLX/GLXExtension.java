/*
 * Provides the GLX extension by choosing, in init, one of three implementations behind a private
 * interface: a direct mode that builds framebuffer configs per screen, an indirect mode that
 * drives a native GL library, and an empty fallback used when that library or its capabilities are
 * missing. The outer class delegates version, extension string, reset, equality and hashing to
 * whichever implementation was chosen. The methods field is only assigned in init, so every
 * delegating method relies on init having run first. Static helpers pad lengths to four bytes and
 * route messages to a shared logger.
 */
package com.meldavex.rx.xserver.extensions.GLX;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xserver.ddx.javami.BufferedImageType;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.GLXImplementor;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.RXGL;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLCaps;
import com.meldavex.rx.xserver.extensions.GLX.structuresdirect.GLXFBConfig;
import com.meldavex.rx.xserver.extensions.GLX.structuresdirect.GLXScreenData;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = false)
public class GLXExtension extends Extension {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Levels accepted by log; any other value is logged at info.
     */
    public static final int ERROR_LEVEL = 3;
    public static final int WARN_LEVEL = 4;
    public static final int DEBUG_LEVEL = 7;
    public static final int INFO_LEVEL = 8;

    private static final int glxMajor = 1;

    // OpenGL extensions advertised to clients, grouped by vendor
    private static final @NotNull String AMDeX = "GL_AMD_seamless_cubemap_per_texture GL_AMD_texture4";
    private static final @NotNull String ARBeX = "GL_ARB_color_buffer_float GL_ARB_compressed_texture_pixel_storage GL_ARB_depth_buffer_float GL_ARB_depth_clamp GL_ARB_depth_texture GL_ARB_draw_buffers GL_ARB_ES2_compatibility GL_ARB_ES3_compatibility GL_ARB_explicit_attrib_location GL_ARB_fragment_coord_conventions GL_ARB_fragment_program GL_ARB_fragment_program_shadow GL_ARB_fragment_shader GL_ARB_framebuffer_object GL_ARB_geometry_shader4 GL_ARB_get_program_binary GL_ARB_half_float_pixel GL_ARB_half_float_vertex GL_ARB_imaging GL_ARB_multisample GL_ARB_multitexture GL_ARB_occlusion_query GL_ARB_occlusion_query2 GL_ARB_point_parameters GL_ARB_point_sprite GL_ARB_provoking_vertex GL_ARB_shader_bit_encoding GL_ARB_shader_objects GL_ARB_shader_precession GL_ARB_shader_stencil_export GL_ARB_shading_language_100 GL_ARB_shading_language_420pack GL_ARB_shading_language_packing GL_ARB_shadow GL_ARB_texture_border_clamp GL_ARB_texture_compression GL_ARB_texture_compression_rgtc GL_ARB_texture_cube_map GL_ARB_texture_cube_map_array GL_ARB_texture_env_add GL_ARB_texture_env_dot3 GL_ARB_texture_env_combine GL_ARB_texture_env_crossbar GL_ARB_texture_float GL_ARB_texture_gather GL_ARB_texture_mirrored_repeat GL_ARB_texture_non_power_of_two GL_ARB_texture_rectangle GL_ARB_texture_swizzle GL_ARB_timer_query GL_ARB_transpose_matrix GL_ARB_vertex_array_object GL_ARB_vertex_program GL_ARB_vertex_shader GL_ARB_window_pos";
    private static final @NotNull String ATIeX = "GL_ATI_draw_buffers GL_ATI_meminfo GL_ATI_separate_stencil GL_ATI_texture_mirror_once";
    private static final @NotNull String EXTeX = "GL_EXT_abgr GL_EXT_bgra GL_EXT_blend_color GL_EXT_blend_equation_separate GL_EXT_blend_func_separate GL_EXT_blend_logic_op GL_EXT_blend_minmax GL_EXT_blend_subtract GL_EXT_compiled_vertex_array GL_EXT_draw_range_elements GL_EXT_fog_coord GL_EXT_framebuffer_blit GL_EXT_framebuffer_multisample GL_EXT_framebuffer_object GL_EXT_framebuffer_sRGB GL_EXT_geometry_shader4 GL_EXT_histogram GL_EXT_multi_draw_arrays GL_EXT_packed_depth_stencil GL_EXT_packed_pixels GL_EXT_paletted_texture GL_EXT_point_parameters GL_EXT_provoking_vertex GL_EXT_rescale_normal GL_EXT_secondary_color GL_EXT_separate_specular_color GL_EXT_shadow_funcs GL_EXT_stencil_two_side GL_EXT_stencil_wrap GL_EXT_subtexture GL_EXT_texture GL_EXT_texture3D GL_EXT_texture_compression_s3tc GL_EXT_texture_edge_clamp GL_EXT_texture_env_add GL_EXT_texture_env_combine GL_EXT_texture_env_dot3 GL_EXT_texture_filter_anisotropic GL_EXT_texture_lod GL_EXT_texture_lod_bias GL_EXT_texture_mirror_clamp GL_EXT_texture_object GL_EXT_texture_rectangle GL_EXT_texture_sRGB GL_EXT_texture_swizzle GL_EXT_vertex_array GL_EXT_vertex_array_bgra";
    private static final @NotNull String NVeX = "GL_NV_blend_square GL_NV_copy_depth_to_color GL_NV_depth_clamp GL_NV_fog_distance GL_NV_fragment_program GL_NV_fragment_program2 GL_NV_light_max_exponent GL_NV_multisample_filter_hint GL_NV_point_strite GL_NV_primitive_restart GL_NV_texgen_emboss GL_NV_texgen_reflection GL_NV_texture_compression_vtc GL_NV_texture_env_combine4 GL_NV_texture_expand_normal GL_NV_texture_rectangle GL_NV_texture_shader GL_NV_texture_shader2 GL_NV_texture_shader3 GL_NV_vertex_program GL_NV_vertex_program1_1 GL_NV_vertex_program2 GL_NV_vertex_program2_option GL_NV_vertex_program3 GL_NVX_gpu_memory_info";
    private static final @NotNull String OESeX = "GL_OES_read_format GL_OES_standard_derivatives GL_OES_texture_filter_anisotropic GL_OES_texture_float";
    private static final @NotNull String SGIeX = "GL_SGIS_generate_mipmap GL_SGIS_multisample GL_SGIS_texture_border_clamp GL_SGIS_texture_edge_clamp GL_SGIS_texture_lod GL_SGIX_depth_texture GL_SGIX_shadow";
    private static final @NotNull String SUNeX = "GL_SUN_multi_draw_arrays GL_SUN_slice_accum";

    /**
     * The vendor groups are joined with single spaces into one space-separated list.
     */
    public static final @NotNull String GL_EXTENSION_STRING = AMDeX + " " + ARBeX + " " + ATIeX + " " + EXTeX + " " + NVeX + " " + OESeX + " " + SGIeX + " " + SUNeX;

/**
 * Indirect-mode implementation holding the native GL implementor and one visual manager per
 * screen; built only through create.
 */
public static final class GLXExtensionIndirect implements GLXExtensionMethods {

    private final int glxMinor;
    private final @NotNull String glXExtensions;
    private boolean isReset;  ///<  simple way to make sure we don't reset twice
    /**
     * Indexed by screen number; reset sets every entry to null.
     */
    private final @NotNull GLXVisualManager[] visualManagers;
    private final @NotNull GLXImplementor glXImpl;

    /**
     * Each failure returns the null implementation, and once the implementor exists it is
     * uninitialised on every failure path, so no native state outlives a failed start.
     */
    public static @NotNull GLXExtensionMethods create(final XServer server) {
        // Without the native GL library no native call can be made, not even the set-up below.
        if (!RXGL.isLoaded()) {
            return new GLXExtensionNull();
        }
        // The implementor is created only after the library check, because constructing it makes
        // native calls.
        GLXImplementor glXImpl = new GLXImplementor(new RXGL(server.getSessionStatusUUID().hashCode()));

        // unInit is called even when initialisation failed, before falling back.
        if (!glXImpl.isInited()) {
            glXImpl.unInit();
            return new GLXExtensionNull();
        }

        GLCaps[] caps = glXImpl.queryForOGLCapabilities(0);
        // A null or empty capability list leaves nothing to build visuals from.
        if (caps == null || caps.length == 0) {
            logger.error("GLX Extension failed to find any OpenGL video capabilities");
            glXImpl.unInit();
            return new GLXExtensionNull();
        }

        @NotNull GLXVisualManager[] visualManagers = createVisualManagers(server, caps);

        // Gives a version string of "1.1" when the downgrade setting is on and "1.4" otherwise.
        int glxMinor = (server.getSettings().getGLXExtension().isDowngradeToGLX11Enabled()) ? 1 : 4;
        @NotNull String glXExtensions = createExtensionsString(server.getSettings().getName(), glXImpl.hasCreateContextProfile());

        return new GLXExtensionIndirect(glxMinor, glXExtensions, visualManagers, glXImpl);
    }

    /**
     * SGI-compatible sessions get only the three legacy extensions, others the full list; either
     * list gains the two profile and robustness extensions when the implementor supports context
     * profiles, e.g. a compatible session with profiles ends in "GLX_EXT_visual_rating
     * GLX_ARB_create_context_profile GLX_ARB_create_context_robustness".
     */
    private static String createExtensionsString(String sessionName, boolean hasCreateContextProfile) {
        String extensions;
        if (isSgiCompatibilityEnabledSession(sessionName)) {
            extensions = "GLX_EXT_import_context GLX_EXT_visual_info GLX_EXT_visual_rating";
        } else {
            extensions = "GLX_ARB_create_context GLX_ARB_fbconfig_float GLX_ARB_multisample GLX_EXT_framebuffer_sRGB GLX_EXT_import_context GLX_EXT_swap_control GLX_EXT_texture_from_pixmap GLX_EXT_visual_info GLX_EXT_visual_rating GLX_SGI_make_current_read GLX_SGI_swap_control GLX_SGIX_fbconfig GLX_SGIS_multisample GLX_SGIX_pbuffer";
        }

        if (hasCreateContextProfile) {
            extensions = extensions + " GLX_ARB_create_context_profile GLX_ARB_create_context_robustness";
        }
        return extensions;
    }

    private static boolean isSgiCompatibilityEnabledSession(String sessionName) {
        String sgiCompatibilityEnabledSessions = SystemProperties.GlxSgiCompatibleSessions.get();
        // The property is either "ALL" in any case or a comma-separated list of session names
        // matched exactly, so with "a,b" the session "b" matches but "B" and " b" do not.
        return sgiCompatibilityEnabledSessions.equalsIgnoreCase("ALL") || Arrays.asList(sgiCompatibilityEnabledSessions.split(",")).contains(sessionName);
    }

    private static GLXVisualManager[] createVisualManagers(final XServer server, final GLCaps[] caps) {
        // Sized by screen count and indexed by each screen's own number, so screen numbers must
        // lie in 0 to count minus one or the store throws.
        @NotNull GLXVisualManager[] visualManagers = new GLXVisualManager[server.getScreenManager().getNumScreens()];
        for (IScreen screen : server.getScreenManager().getScreens()) {
            int screenNum = screen.getMyNum();
            visualManagers[screenNum] = new GLXVisualManager(screen, caps);
            // Visuals are added right after construction, so each manager is ready before the
            // array is returned.
            visualManagers[screenNum].addVisuals();
        }
        return visualManagers;
    }

    private GLXExtensionIndirect(int glxMinor, @NotNull String glXExtensions, @NotNull GLXVisualManager[] visualManagers, @NotNull GLXImplementor glXImpl) {
        isReset = false;
        this.glxMinor = glxMinor;
        this.glXExtensions = glXExtensions;
        this.visualManagers = visualManagers;
        this.glXImpl = glXImpl;
    }

    @Override
    public boolean isDirectMode() {
        return false;
    }

    @Override
    public int getMinorVersion() {
        return glxMinor;
    }

    @Override
    public @NotNull String getGLXExtensions() {
        return glXExtensions;
    }

    @Override
    public void reset() {
        // Makes reset idempotent: the second call would otherwise call cleanUp on null entries and
        // uninitialise the implementor twice.
        if (isReset) return;

        isReset = true;

        for (int i = 0; i < visualManagers.length; i++) {
            visualManagers[i].cleanUp();
            visualManagers[i] = null;
        }
        // The implementor is released only after every visual manager has been cleaned up.
        glXImpl.unInit();
    }

    @NotNull GLXVisualManager getVisualManager(int scrnum) {
        // The assert runs only with assertions enabled; otherwise a bad index throws
        // ArrayIndexOutOfBoundsException, and after reset a valid index returns null.
        assert (scrnum >= 0 && scrnum < visualManagers.length);
        return visualManagers[scrnum];
    }

    public @NotNull GLXImplementor getDDglX() {
        return glXImpl;
    }

    /**
     * Compares only the reset flag, minor version and extension string; the visual managers and
     * implementor are not compared.
     */
    @Override
    public boolean isEqual(@NotNull GLXExtensionMethods other) {
        if (this.getClass() != other.getClass()) return false;

        GLXExtensionIndirect otherIndirect = (GLXExtensionIndirect)other;
        return
                isReset == otherIndirect.isReset &&
                glxMinor == otherIndirect.glxMinor &&
                glXExtensions.equals(otherIndirect.glXExtensions);
    }

    /**
     * Hashes the same three fields isEqual compares, using 1231 and 1237 for the flag as
     * Boolean.hashCode does.
     */
    public int calculateHashCode(int superHashCode) {
        int result = superHashCode;
        result = 31 * result + (isReset ? 1231 : 1237);
        result = 31 * result + glxMinor;
        result = 31 * result + glXExtensions.hashCode();
       return result;
    }

    /**
     * Java serialization calls this hook, so any attempt to serialize an indirect-mode extension
     * fails with this exception.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        throw new RuntimeException("serializing indirect mode GLX extension not supported");
    }
}

/**
 * Direct-mode implementation: fixed extension list, minor version 4, and framebuffer-config data
 * built once per screen at construction.
 */
public static final class GLXExtensionDirect implements GLXExtensionMethods {
    private static final String EXTENSIONS = "GLX_ARB_context_flush_control GLX_ARB_create_context GLX_ARB_create_context_no_error GLX_ARB_create_context_profile GLX_ARB_fbconfig_float GLX_ARB_framebuffer_sRGB GLX_ARB_multisample GLX_EXT_create_context_es_profile GLX_EXT_create_context_es2_profile GLX_EXT_fbconfig_packed_float GLX_EXT_framebuffer_sRGB GLX_EXT_import_context GLX_EXT_libglvnd GLX_EXT_no_config_context GLX_EXT_texture_from_pixmap GLX_EXT_visual_info GLX_EXT_visual_rating GLX_MESA_copy_sub_buffer GLX_OML_swap_method GLX_SGI_make_current_read GLX_SGIS_multisample GLX_SGIX_fbconfig GLX_SGIX_pbuffer GLX_SGIX_visual_select_group";

    private final @NotNull GLXScreenData[] screenData;

    /**
     * Screens are handled in list order and the result is indexed by list position, not by the
     * screen's own number.
     */
    private static GLXScreenData[] createDirectModeScreenData(List<IScreen> screens, final Client _serverClient) {
        GLXScreenData[] screenData = new GLXScreenData[screens.size()];
        for (int i = 0; i < screens.size(); ++i) {
            // Final so the anonymous allocator below can capture this screen.
            final IScreen screen = screens.get(i);

            screenData[i] = GLXDirectModeInit.createScreenData(

                    screen.getVisuals(),

                    new GLXDirectModeInit.ConfigIDGenerator() {
                        @Override
                        public XID nextID() {
                            // Every config ID on every screen comes from the server client's ID
                            // space.
                            return _serverClient.fakeClientID();
                        }
                    },

                    new GLXDirectModeInit.VisualAllocator() {
                        @Override
                        public Visual allocateVisual(int depth, VisualClass visualClass, BufferedImageType bufferedImageType, boolean wantsNotADRIVisual) {
                            // Visuals are allocated on the screen being processed, so each
                            // screen's configs refer to its own visuals.
                            return (screen.allocateVisual(depth, visualClass, bufferedImageType, wantsNotADRIVisual));
                        }
                    }
            );
        }
        return screenData;
    }

    private GLXExtensionDirect(final XServer server) {
        // Fetched once and shared by the ID generators of all screens.
        final Client _serverClient = server.getClientManager().getServerClient();
        screenData = createDirectModeScreenData(server.getScreenManager().getScreens(), _serverClient);
    }

    @Override
    public boolean isDirectMode() {
        return true;
    }

    @Override
    public int getMinorVersion() {
        return 4;
    }

    @Override
    public @NotNull String getGLXExtensions() {
        return EXTENSIONS;
    }

    @Override
    public void reset() {
    }

    public @NotNull GLXScreenData getScreenData(int screenNum) {
        // No bounds check; an index past the screen count throws ArrayIndexOutOfBoundsException.
        return screenData[screenNum];
    }

    public boolean isInvalidFBConfigID(int id) {
        // Costs a full scan of all configs on all screens.
        return getFBConfig(id) == null;
    }

    public @Nullable GLXFBConfig getFBConfig(final int id) {
        // A one-element array lets the anonymous visitor store its result, since it can only
        // capture effectively final locals.
        final GLXFBConfig[] foundConfig = { null };
        for (GLXScreenData data : screenData) {
            data.iterateAllConfigs(new GLXScreenData.ConfigVisitor() {
                @Override
                public void visit(GLXFBConfig config, XID gvid) {
                    // The scan never stops early, so if two configs share an ID the last one
                    // visited is returned; null means no config has this ID.
                    if (config.getXID().value() == id) foundConfig[0] = config;
                }
            });
        }
        return foundConfig[0];
    }

    @Override
    public boolean isEqual(@NotNull GLXExtensionMethods other) {
        if (this.getClass() != other.getClass()) return false;

        GLXExtensionDirect otherDirect = (GLXExtensionDirect)other;
        // Equality depends on GLXScreenData's own equals, compared element by element in screen
        // order.
        return
            Arrays.equals(screenData, otherDirect.screenData);
    }

    public int calculateHashCode(int superHashCode) {
        return 31 * superHashCode * Arrays.hashCode(screenData);
    }
}

/**
 * Fallback when GL cannot be used: no extensions and minor version 0, so the reported version is
 * "1.0".
 */
private static final class GLXExtensionNull implements GLXExtensionMethods {
    @Override
    public boolean isDirectMode() {
        return false;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public @NotNull String getGLXExtensions() {
        return "";
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean isEqual(@NotNull GLXExtensionMethods other) {
        if (this.getClass() != other.getClass()) return false;

        // All null implementations are equal to each other.
        return true;
    }

    public int calculateHashCode(int superHashCode) {
        return superHashCode;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        throw new RuntimeException("serializing indirect mode GLX extension not supported");
    }
}

/**
 * isEqual and calculateHashCode let the outer equals and hashCode reach the state of whichever
 * implementation is in use.
 */
private interface GLXExtensionMethods extends Serializable {
    boolean isDirectMode();
    int getMinorVersion();
    @NotNull String getGLXExtensions();
    void reset();

    boolean isEqual(@NotNull GLXExtensionMethods other);
    int calculateHashCode(int superHashCode);
}

private @NotNull GLXExtensionMethods methods;

public GLXExtension(boolean secure, IExtensionMap extMap) {
    super(ExtensionDefinition.GLX.getOpCode(), extMap, secure);
}

public void init(@NotNull XServer server) {
    // Direct mode is used only when forced by settings; otherwise create may still return the null
    // implementation.
    methods = (server.getSettings().getGLXExtension().isDirectRenderingForced() ?
            new GLXExtensionDirect(server) :
            GLXExtensionIndirect.create(server));
}

public static @NotNull GLXExtension findGLX(XServer server) {
    return server.getExtensionManager().getGLXExtension();
}

public int getMajorVersion() {
    return glxMajor;
}

public int getMinorVersion() {
    return methods.getMinorVersion();
}

public String getVersion() {
    // Combines the fixed major with the chosen minor, e.g. "1.4".
    return Integer.toString(glxMajor) + "." + getMinorVersion();
}

public @NotNull String getGLXExtensions() {
    return methods.getGLXExtensions();
}


public boolean isDirectMode() {
    return methods.isDirectMode();
}

@Override
public final void reset() {
    // Final, so subclasses cannot skip the implementation's cleanup.
    methods.reset();
}

public @NotNull GLXExtensionDirect getDirectModeImpl() {
    // Throws ClassCastException unless direct mode was chosen; check isDirectMode first.
    return (GLXExtensionDirect)this.methods;
}

public @NotNull GLXExtensionIndirect getIndirectModeImpl() {
    // isDirectMode is false for both the indirect and null implementations, so this cast can still
    // throw ClassCastException after that check when GL failed to start.
    return (GLXExtensionIndirect)this.methods;
}

@Override
public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // The base class's equality must hold before the implementations are compared.
    if (!super.equals(o)) return false;

    GLXExtension that = (GLXExtension) o;

    // Implementations of different classes are never equal, because each isEqual checks the class
    // first.
    return methods.isEqual(that.methods);
}

@Override
public int hashCode() {
    // The base hash is passed in so each implementation folds its own fields into it.
    return methods.calculateHashCode(super.hashCode());
}



/**
 * Makes sure that the number is 32-bit aligned.
 */
public static int glxPad(int intToPad) {
    // Adding 3 then clearing the two low bits rounds up to the next multiple of four: 5 gives 8, 8
    // stays 8, 0 stays 0.
    return (intToPad + 3) & ~3;
}

public static void log(int level, String msg) {
    // Every message carries the "GLX: " prefix, whatever the level.
    String newMsg = "GLX: " + msg;
    switch(level){
    case ERROR_LEVEL:
        logger.error(newMsg);
        break;
    case WARN_LEVEL:
        logger.warn(newMsg);
        break;
    case DEBUG_LEVEL:
        logger.debug(newMsg);
        break;
    case INFO_LEVEL:
    // Unknown levels fall through to info rather than being dropped.
    default:
        logger.info(newMsg);
    }
}

/**
 * Exposes the same static logger that log writes to.
 */
public static Logger getLogger(){
    return logger;
}
}
