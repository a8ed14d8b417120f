/*
 * Describes a GLX framebuffer configuration registered under its own XID, pairing an optional X
 * Visual with optional GLX surface attributes. The query getters prefer one source and fall back
 * to the other, returning zero or the none value when both are missing. addToResource registers
 * the config with the client's resource manager under the FB-config resource type, and
 * removeFromResource frees that same ID. Equality and hashing cover the visual, the ID and the
 * attributes.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableType;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// this is a wrapper for a Vis
public class GLXFBConfig implements IHasXID, IResourceObject, Serializable
{
	public GLXFBConfig (@Nullable Visual vis, @NotNull XID id, @Nullable GLXSurfaceAttributes attributes)
	{
		this.vis = vis;
		this.attributes = attributes;
		this.id = id;
	}

	@Nullable
	public GLXSurfaceAttributes getAttributes ()
	{
		return attributes;
	}

	public XID getXID ()
	{
		return id;
	}

	public int getVID ()
	{
		// Returns 0 when there is no X visual.
		return vis != null? vis.getXID ().value () : 0;
	}
	public int getColorDepth ()
	{
		// Uses the attribute buffer size first, then the visual depth, then 0 when both are
		// missing.
		return attributes != null? attributes.getBufferSize () : vis != null? vis.getDepth () : 0;
	}
	// render type bits: 1 = RGBA, 2 = color index, 4 = float RGBA
	public int getRenderType ()
	{
		// Float RGBA takes priority over plain RGBA. Without attributes, a TrueColor visual gives
		// 1 and any other class gives 2; with neither source the result is 0.
		final int ret;
		if (attributes != null)
			ret = attributes.isFloatRgba ()? 4 : (attributes.isRgba ()? 1 : 2);
		else
			ret = vis != null? ((vis.getVisualClass () == VisualClass.TrueColor)? 1 : 2) : 0;
		return ret;
	}

	/**
	 * The visual takes priority here, unlike in getColorDepth, and the attributes are asked only
	 * when there is no visual.
	 */
	public int getXVisualType ()
	{
		final int ret;
		if (vis != null)
		{
			switch (vis.getVisualClass ())
			{
				case TrueColor:
					ret = 0x8002; // GLX_TRUE_COLOR_EXT
					break;
				case PseudoColor:
					ret = 0x8004; // GLX_PSEUDO_COLOR_EXT
					break;
				case StaticColor:
					ret = 0x8005; // GLX_STATIC_COLOR_EXT
					break;
				case StaticGray:
					ret = 0x8007; // GLX_STATIC_GRAY_EXT
					break;
				case GrayScale:
					ret = 0x8006; // GLX_GRAY_SCALE_EXT
					break;
				default:
					ret = 0x8000; // GLX_NONE_EXT
					break;
			}
		}
		else
			ret = attributes != null? attributes.getVisualType () : 0x8000;
		return ret;
	}
	/**
	 * Only a config backed by an X visual counts as X-renderable.
	 */
	public boolean isXRenderable ()
	{
		return vis != null;
	}
	public boolean isCompatible (@NotNull GLXDrawableType type)
	{
		// Returns false when there are no attributes, even if a visual is present.
		return (attributes != null) && attributes.isCompatible (type);
	}

	public void addToResource (@NotNull Client client)
	{
		final ResourceTypeManager rtm = client.getXserver ().getGlobals ().getResourceTypeManager ();
		final Resource res = new Resource (client, id, rtm.rtFBConfig, this);
		client.getResourceManager ().addResource (res);
	}

	public void removeFromResource (@NotNull Client client)
	{
		// Frees the same id that addToResource registered.
		client.freeResourceSkipDelete (id, null);
	}

	@Override
	public boolean equals (Object o)
	{
		if (this == o) return true;
		if (o == null || getClass () != o.getClass ()) return false;

		GLXFBConfig glxFBConfig = (GLXFBConfig) o;

		//noinspection SimplifiableIfStatement
		if (attributes != null ? !attributes.equals (glxFBConfig.attributes) : glxFBConfig.attributes != null) return false;
		if (!id.equals (glxFBConfig.id)) return false;
		return vis != null ? vis.equals (glxFBConfig.vis) : glxFBConfig.vis == null;
	}

	@Override
	public int hashCode ()
	{
		int result = vis != null ? vis.hashCode () : 0;
		// Combines the same three fields that equals compares, so equal configs hash alike.
		result = 31 * result + id.hashCode ();
		result = 31 * result + (attributes != null ? attributes.hashCode () : 0);
		return result;
	}

	public String toString ()
	{
		final StringBuilder strBuilder = new StringBuilder ();
		// With id 0x2a, no visual and null attributes, StringBuilder gives "GLX FBConfig 2a (no X
		// visual) null".
		strBuilder.append ("GLX FBConfig ").append (Integer.toHexString (id.value ())).append (" (")
				.append (vis != null? vis.toString () : "no X visual").append (')').append (' ').append (attributes);
		return strBuilder.toString ();
	}

	@Nullable
	private final Visual vis;
	@NotNull
	private final XID id;
	private final GLXSurfaceAttributes attributes;
}
