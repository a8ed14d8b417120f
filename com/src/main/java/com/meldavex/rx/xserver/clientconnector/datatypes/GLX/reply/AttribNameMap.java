/*
 * Translates GLX framebuffer-configuration attribute numbers, and a set of enumerated attribute
 * values, into readable constant names for debug output. Two public static maps are filled once by
 * static initializers when the class loads. One is keyed by attribute number and the other by
 * attribute value, and getName and getValueName each read only their own map. A number that is not
 * in the map comes back as its decimal text, so a caller always gets a printable string.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Has only static members; the private constructor below blocks instantiation.
 */
public class AttribNameMap
{
	private AttribNameMap()
	{
	}

	/**
	 * An initial capacity of 40 gives a 64-slot table with a resize threshold of 48 at the default
	 * load factor, so the 40 names put below fit without rehashing.
	 */
	@NotNull
	public static final Map<Integer, String> attribNames = new HashMap<Integer, String>( 40 );

	static
	{
		attribNames.put( Integer.valueOf( 0x8013 ), "GLX_FBCONFIG_ID" );

		attribNames.put( Integer.valueOf( 0x2 ), "GLX_BUFFER_SIZE" );
		attribNames.put( Integer.valueOf( 0x3 ), "GLX_LEVEL" );
		attribNames.put( Integer.valueOf( 0x5 ), "GLX_DOUBLEBUFFER" );
		attribNames.put( Integer.valueOf( 0x6 ), "GLX_STEREO" );
		attribNames.put( Integer.valueOf( 0x7 ), "GLX_AUX_BUFFERS" );
		attribNames.put( Integer.valueOf( 0x8 ), "GLX_RED_SIZE" );
		attribNames.put( Integer.valueOf( 0x9 ), "GLX_GREEN_SIZE" );
		attribNames.put( Integer.valueOf( 0xa ), "GLX_BLUE_SIZE" );
		attribNames.put( Integer.valueOf( 0xb ), "GLX_ALPHA_SIZE" );
		attribNames.put( Integer.valueOf( 0xc ), "GLX_DEPTH_SIZE" );
		attribNames.put( Integer.valueOf( 0xd ), "GLX_STENCIL_SIZE" );
		attribNames.put( Integer.valueOf( 0xe ), "GLX_ACCUM_RED_SIZE" );
		attribNames.put( Integer.valueOf( 0xf ), "GLX_ACCUM_GREEN_SIZE" );
		attribNames.put( Integer.valueOf( 0x10 ), "GLX_ACCUM_BLUE_SIZE" );
		attribNames.put( Integer.valueOf( 0x11 ), "GLX_ACCUM_ALPHA_SIZE" );
		attribNames.put( Integer.valueOf( 0x8011 ), "GLX_RENDER_TYPE" );
		attribNames.put( Integer.valueOf( 0x8010 ), "GLX_DRAWABLE_TYPE" );
		attribNames.put( Integer.valueOf( 0x8012 ), "GLX_X_RENDERABLE" );
		attribNames.put( Integer.valueOf( 0x800b ), "GLX_VISUAL_ID" );
		attribNames.put( Integer.valueOf( 0x22 ), "GLX_X_VISUAL_TYPE" );
		attribNames.put( Integer.valueOf( 0x20 ), "GLX_CONFIG_CAVEAT" );
		attribNames.put( Integer.valueOf( 0x23 ), "GLX_TRANSPARENT_TYPE" );
		attribNames.put( Integer.valueOf( 0x24 ), "GLX_TRANSPARENT_INDEX_VALUE" );
		attribNames.put( Integer.valueOf( 0x25 ), "GLX_TRANSPARENT_RED_VALUE" );
		attribNames.put( Integer.valueOf( 0x26 ), "GLX_TRANSPARENT_GREEN_VALUE" );
		attribNames.put( Integer.valueOf( 0x27 ), "GLX_TRANSPARENT_BLUE_VALUE" );
		attribNames.put( Integer.valueOf( 0x28 ), "GLX_TRANSPARENT_ALPHA_VALUE" );
		attribNames.put( Integer.valueOf( 0x8016 ), "GLX_MAX_PBUFFER_WIDTH" );
		attribNames.put( Integer.valueOf( 0x8017 ), "GLX_MAX_PBUFFER_HEIGHT" );
		attribNames.put( Integer.valueOf( 0x8018 ), "GLX_MAX_PBUFFER_PIXELS" );
		attribNames.put( Integer.valueOf( 0x186a1 ), "GLX_SAMPLES" );
		attribNames.put( Integer.valueOf( 0x186a0 ), "GLX_SAMPLE_BUFFERS" );

		// GLX extensions
		attribNames.put( Integer.valueOf( 0x20b2 ), "GLX_FRAMEBUFFER_SRGB_CAPABLE_EXT" );
		attribNames.put( Integer.valueOf( 0x20b0 ), "GLX_FLOAT_COMPONENTS_NV" );

		attribNames.put( Integer.valueOf( 0x20d3 ), "GLX_BIND_TO_TEXTURE_TARGETS_EXT" );
		attribNames.put( Integer.valueOf( 0x20d0 ), "GLX_BIND_TO_TEXTURE_RGB_EXT" );
		attribNames.put( Integer.valueOf( 0x20d1 ), "GLX_BIND_TO_TEXTURE_RGBA_EXT" );
		attribNames.put( Integer.valueOf( 0x20d2 ), "GLX_BIND_TO_MIPMAP_TEXTURE_EXT" );
		// Hex literals ignore letter case, so 0x20D4 is simply the key that follows 0x20d3.
		attribNames.put( Integer.valueOf( 0x20D4 ), "GLX_Y_INVERTED_EXT" );
	}

	/**
	 * A capacity of 12 gives a 16-slot table with a threshold of 12, which leaves room for the ten
	 * value names put below.
	 */
	@NotNull
	public static final Map<Integer, String> attribValues = new HashMap<Integer, String>( 12 );
	static
	{
		attribValues.put( Integer.valueOf( 0x8002 ), "GLX_TRUE_COLOR" );
		attribValues.put( Integer.valueOf( 0x8004 ), "GLX_PSEUDO_COLOR" );
		attribValues.put( Integer.valueOf( 0x8003 ), "GLX_DIRECT_COLOR" );
		attribValues.put( Integer.valueOf( 0x8006 ), "GLX_GRAY_SCALE" );
		attribValues.put( Integer.valueOf( 0x8007 ), "GLX_STATIC_GRAY" );
		attribValues.put( Integer.valueOf( 0x8000 ), "GLX_NONE" );
		attribValues.put( Integer.valueOf( 0x8001 ), "GLX_SLOW_CONFIG" );
		attribValues.put( Integer.valueOf( 0x800d ), "GLX_NON_CONFORMANT_CONFIG" );

		attribValues.put( Integer.valueOf( 0x8008 ), "GLX_TRANSPARENT_RGB" );
		attribValues.put( Integer.valueOf( 0x8009 ), "TRANSPARENT_INDEX" );
	}

	/**
	 * Looks the key up in attribNames only. For example, 0x8013 yields "GLX_FBCONFIG_ID", while
	 * the unlisted 0x20d5 yields "8405" in decimal, not hex. A null key finds no entry and then
	 * fails with a NullPointerException on intValue.
	 */
	public static String getName( final Integer key )
	{
		final String result = attribNames.get( key );
		return result == null ? Integer.toString( key.intValue() ) : result;
	}

	/**
	 * Does the same lookup against attribValues, a table separate from attribNames. Here 0x8002
	 * gives "GLX_TRUE_COLOR", but getName(0x8002) gives "32770", so the caller must choose the
	 * method by whether the number is an attribute or an attribute's value.
	 */
	public static String getValueName( final Integer value )
	{
		final String result = attribValues.get( value );
		return result == null ? Integer.toString( value.intValue() ) : result;
	}
}
