/*
 * Serves the GLX single request for glGetString: it asks the context's renderer for the named
 * string, keeps only the text before its first NUL, and builds a reply from it. For the extension
 * list, the renderer's names are first intersected with the fixed list of names written into run.
 * If the GLX client has reported its own OpenGL extensions, the result is then intersected with
 * those. Any other name is returned unchanged with a NUL appended. The reply's length field is the
 * Java character count of the final string, so a missing renderer string gives an empty reply of
 * length 0.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetStringReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetString;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

/**
 * This is a special case.
 * We're going to intersect the base extension string with the list of supported extensions.
 * If the client reported its own extensions, the result is intersected with those as well.
 * This does not guarantee that the extension will work, but what matters is that it's in the list.
 */
public class GLGetStringSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetString> {
	public GLGetStringSingleCmd(Client client, RawGLsop_GetString cmd) {
		super(client, cmd);
	}

	/**
	 * Returns the tokens of str1, in str1's order, that also occur in str2, joined by single
	 * spaces with a NUL where the trailing space would be; for example "A B C" against "C A"
	 * yields "A C\0". A token is appended once per match, so duplicates in either string repeat in
	 * the result, and no match gives "" with no NUL. Splitting on a single space means runs of
	 * spaces produce empty tokens, which match each other.
	 */
	private String intersect(@NotNull String str1, @NotNull String str2) {
		String[] toks1 = str1.split(" ");
		String[] toks2 = str2.split(" ");

		StringBuilder ret = new StringBuilder();
		for (String tok1 : toks1) {
			for (String tok2 : toks2) {
				if (tok1.equals(tok2)) {
					ret.append(tok1).append(' ');
				}
			}
		}
		// Swaps the last separator for the NUL, and is skipped when nothing matched so an empty
		// result stays empty.
		if (ret.length() > 0) {
			ret.replace(ret.length() - 1, ret.length(),"\000");
		}
		return ret.toString();
	}

	@Override
	public RawReply run(@NotNull GLXContext glXContext) {
		IGLRender gl = glXContext.getGL();
		byte[] bytes = gl.glGetString(raw.name.value);
		String ret = null;
		if (bytes != null) {
			String value = new String(bytes);
			// Drops everything from the first NUL on, so parts[0] is the plain text the renderer
			// reported.
			String[] parts = value.split("\0");

			if (raw.name.value == GLConstants.GL_EXTENSIONS.getValue()) {
				GLXClient glXClient = glXContext.getGLXClient();
				// Null when the client has reported no extensions; in that case only the
				// fixed-list intersection is applied.
				String clientExt = glXClient.getOglExtensions();
				ret = intersect(parts[0],
						"GL_AMD_seamless_cubemap_per_texture GL_AMD_texture4 GL_ARB_color_buffer_float GL_ARB_compressed_texture_pixel_storage GL_ARB_depth_buffer_float GL_ARB_depth_clamp GL_ARB_depth_texture GL_ARB_draw_buffers GL_ARB_ES2_compatibility GL_ARB_ES3_compatibility GL_ARB_explicit_attrib_location GL_ARB_fragment_coord_conventions GL_ARB_fragment_program GL_ARB_fragment_program_shadow GL_ARB_fragment_shader GL_ARB_framebuffer_object GL_ARB_geometry_shader4 GL_ARB_get_program_binary GL_ARB_half_float_pixel GL_ARB_half_float_vertex GL_ARB_imaging GL_ARB_multisample GL_ARB_multitexture GL_ARB_occlusion_query GL_ARB_occlusion_query2 GL_ARB_point_parameters GL_ARB_point_sprite GL_ARB_provoking_vertex GL_ARB_shader_bit_encoding GL_ARB_shader_objects GL_ARB_shader_precession GL_ARB_shader_stencil_export GL_ARB_shading_language_100 GL_ARB_shading_language_420pack GL_ARB_shading_language_packing GL_ARB_shadow GL_ARB_texture_border_clamp GL_ARB_texture_compression GL_ARB_texture_compression_rgtc GL_ARB_texture_cube_map GL_ARB_texture_cube_map_array GL_ARB_texture_env_add GL_ARB_texture_env_dot3 GL_ARB_texture_env_combine GL_ARB_texture_env_crossbar GL_ARB_texture_float GL_ARB_texture_gather GL_ARB_texture_mirrored_repeat GL_ARB_texture_non_power_of_two GL_ARB_texture_rectangle GL_ARB_texture_swizzle GL_ARB_timer_query GL_ARB_transpose_matrix GL_ARB_vertex_array_object GL_ARB_vertex_program GL_ARB_vertex_shader GL_ARB_window_pos GL_ATI_draw_buffers GL_ATI_meminfo GL_ATI_separate_stencil GL_ATI_texture_mirror_once GL_EXT_abgr GL_EXT_bgra GL_EXT_blend_color GL_EXT_blend_equation_separate GL_EXT_blend_func_separate GL_EXT_blend_logic_op GL_EXT_blend_minmax GL_EXT_blend_subtract GL_EXT_compiled_vertex_array GL_EXT_draw_range_elements GL_EXT_fog_coord GL_EXT_framebuffer_blit GL_EXT_framebuffer_multisample GL_EXT_framebuffer_object GL_EXT_framebuffer_sRGB GL_EXT_geometry_shader4 GL_EXT_histogram GL_EXT_multi_draw_arrays GL_EXT_packed_depth_stencil GL_EXT_packed_pixels GL_EXT_paletted_texture GL_EXT_point_parameters GL_EXT_provoking_vertex GL_EXT_rescale_normal GL_EXT_secondary_color GL_EXT_separate_specular_color GL_EXT_shadow_funcs GL_EXT_stencil_two_side GL_EXT_stencil_wrap GL_EXT_subtexture GL_EXT_texture GL_EXT_texture3D GL_EXT_texture_compression_s3tc GL_EXT_texture_edge_clamp GL_EXT_texture_env_add GL_EXT_texture_env_combine GL_EXT_texture_env_dot3 GL_EXT_texture_filter_anisotropic GL_EXT_texture_lod GL_EXT_texture_lod_bias GL_EXT_texture_mirror_clamp GL_EXT_texture_object GL_EXT_texture_rectangle GL_EXT_texture_sRGB GL_EXT_texture_swizzle GL_EXT_vertex_array GL_EXT_vertex_array_bgra GL_NV_blend_square GL_NV_copy_depth_to_color GL_NV_depth_clamp GL_NV_fog_distance GL_NV_fragment_program GL_NV_fragment_program2 GL_NV_light_max_exponent GL_NV_multisample_filter_hint GL_NV_point_strite GL_NV_primitive_restart GL_NV_texgen_emboss GL_NV_texgen_reflection GL_NV_texture_compression_vtc GL_NV_texture_env_combine4 GL_NV_texture_expand_normal GL_NV_texture_rectangle GL_NV_texture_shader GL_NV_texture_shader2 GL_NV_texture_shader3 GL_NV_vertex_program GL_NV_vertex_program1_1 GL_NV_vertex_program2 GL_NV_vertex_program2_option GL_NV_vertex_program3 GL_NVX_gpu_memory_info GL_OES_read_format GL_OES_standard_derivatives GL_OES_texture_filter_anisotropic GL_OES_texture_float GL_SGIS_generate_mipmap GL_SGIS_multisample GL_SGIS_texture_border_clamp GL_SGIS_texture_edge_clamp GL_SGIS_texture_lod GL_SGIX_depth_texture GL_SGIX_shadow GL_SUN_multi_draw_arrays GL_SUN_slice_accum");
				if (ret != null && clientExt != null) {
					// The NUL is removed first because otherwise the last token would read "X\0"
					// and could never equal the client's "X"; the second intersect appends a fresh
					// NUL.
					ret = intersect(ret.replace("\000", ""), clientExt);
				}
			} else {
				// The client reads the reply's string up to its NUL, which the length counts, as the
				// extension list's does.
				ret = parts[0] + '\0';
			}
		}
		// Reached only when the renderer returned no bytes, so the reply carries an empty string
		// with length 0.
		if (ret == null) {
			ret = "";
		}
		int clientIndex = getClientIndex();
		return new RawGLGetStringReply(clientIndex, sequenceNumber, ret.length(), ret);
	}
}
