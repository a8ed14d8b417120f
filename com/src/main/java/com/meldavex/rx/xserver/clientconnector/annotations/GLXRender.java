package com.meldavex.rx.xserver.clientconnector.annotations;

import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * GLX Render requests: a data class marked with a GLXRender annotation is associated
 * with the rendering command for the specified opcode
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface GLXRender {

  /**
   * Opcode of the rendering command; with source retention this is seen only at build time, never
   * at runtime.
   */
  @NotNull GLXRenderOpcode value();
}
