package com.meldavex.rx.xserver.extensions.GLX;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.XAddVisuals;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLCaps;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXFBConfig;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXSurfaceAttributes;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXVisualConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Structure to hold all the GLX-specific visual information for a given screen.
 */

public class GLXVisualManager implements IVisualManagerAccessor {
    // Ignore the screen in comparisons
    @OmitFromEqualsAndHashCode
    private final @NotNull IScreen screen;

    // Ignore client in comparisons, since it's only here to hold FBConfig resources
    @OmitFromEqualsAndHashCode
    private final @NotNull Client client;

    /**
     * List of all GLXVisualConfigs that are currently valid.
     */
    private final @NotNull List<GLXVisualConfig> glXVisualConfigs;

	/**
	 * List of all registered FBConfigs.
	 */
	private final @NotNull List<GLXFBConfig> glXFBConfigs;
	protected final @NotNull XAddVisuals addVisuals;


    /**
     * The visual and FBConfig lists start empty; they are filled only through addVisualConfig and
     * addFBConfig, or emptied by cleanUp.
     */
    public GLXVisualManager(@NotNull IScreen screen, GLCaps [] caps) {
        this.screen = screen;
        // FBConfigs are registered as resources of the server client, so no ordinary client owns
        // them; cleanUp is what releases them.
        client = screen.getServer().getClientManager().getServerClient();

        glXVisualConfigs = new ArrayList<GLXVisualConfig>();
        glXFBConfigs = new ArrayList<GLXFBConfig>();
        // This manager is handed to XAddVisuals as its accessor, while both lists are still empty.
        addVisuals = new XAddVisuals(this, screen.getServer().getSettings().getGLXExtension(), caps);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        GLXVisualManager that = (GLXVisualManager) o;
        // Only the two config lists and addVisuals are compared; screen and client are left out,
        // and hashCode uses the same three fields.
        return addVisuals.equals(that.addVisuals) && glXFBConfigs.equals(that.glXFBConfigs) && glXVisualConfigs.equals(that.glXVisualConfigs);

    }

    @Override
    public int hashCode() {
        int result = glXVisualConfigs.hashCode();
        result = 31 * result + glXFBConfigs.hashCode();
        result = 31 * result + addVisuals.hashCode();
        return result;
    }

    /**
     * Add a visual config to the list
     */
    @Override
    public void addVisualConfig(@NotNull GLXVisualConfig glXVisConfig)
	{
        glXVisualConfigs.add(glXVisConfig);
    }

	/**
	 * Finds the glXVisualConfig associated with a VID
	 * @param vid VID you want visual config for.
	 * @return the glx visual config that is associated with the VID
	 */
	public @Nullable GLXVisualConfig glXGetGLXVisConfigFromVID(XID vid)
	{
		for(GLXVisualConfig config : glXVisualConfigs) {
			// The first match in insertion order wins; a later config with the same VID is never
			// returned. Null when none matches.
			if (config.getVisual().getXID().equals(vid)) {
				return config;
			}
		}
		return null;
	}

	/**
	 * Add an FBConfig to the list
	 */
	@Override
	public void addFBConfig(@NotNull GLXFBConfig config) {
		glXFBConfigs.add(config);
		// Each FBConfig is both listed here and held by the server client; cleanUp undoes both.
		config.addToResource(client);
	}

	/**
	 * Destroys all resources held by this manager.
	 */
    public void cleanUp() {
        // Resources are released from the server client before the lists are cleared; clearing
        // first would leave no way to reach them.
        addVisuals.cleanUp();
		for(GLXFBConfig config : glXFBConfigs) {
			// Free the FBConfig resources held by the server client.
			config.removeFromResource(client);
		}
		glXVisualConfigs.clear();
		glXFBConfigs.clear();
	}

	public static @NotNull GLXVisualManager
	findVisualManager(@NotNull XServer server, int scrnum)
	{
		GLXExtension ext = GLXExtension.findGLX(server);
		final GLXExtension.GLXExtensionIndirect glx = ext.getIndirectModeImpl();
		return glx.getVisualManager(scrnum);
	}

	public @NotNull List<GLXFBConfig> getGlXFBConfigs()
	{
		// Read-only views of the live lists: later additions show through, and cleanUp empties
		// them.
		return Collections.unmodifiableList(glXFBConfigs);
	}

	@Override
	public @NotNull List<GLXVisualConfig> getGLXVisualConfigs()
	{
		return Collections.unmodifiableList(glXVisualConfigs);
	}


	/**
	 * Finds the GLXFBConfig associated with a VID
	 * @param vid XID of GLXFBConfig
	 * @return GLXFBConfig associated with the VID.
	 */
	public @Nullable GLXFBConfig glXGetFBConfigFromVID(@NotNull XID vid) {
		for(GLXFBConfig config : glXFBConfigs) {
			// Unlike the visual lookup, this compares the raw XID value with the config's VID
			// rather than using XID.equals.
			if (config.getVID() == vid.value()) {
				return config;
			}
		}
		return null;
	}

    public int numVisConfigs() {
        return glXVisualConfigs.size();
    }

    public GLXFBConfig glXGetFBConfigFromAttr(GLXSurfaceAttributes attr) {
        for(GLXFBConfig config : glXFBConfigs) {
            // An FBConfig may have no surface attributes.
            GLXSurfaceAttributes thisAttr;
            // Returns the first config whose attributes equal attr, or null if none does.
            if ((thisAttr = config.getAttributes()) != null && thisAttr.equals(attr)) {
                return config;
            }
        }

        return null;
    }

    public void addVisuals() {
        addVisuals.addXVisuals(screen);
    }
}
