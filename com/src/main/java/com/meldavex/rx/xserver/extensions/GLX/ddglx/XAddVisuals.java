/*
 * Turns native GL capabilities into GLX visual configs and FBConfigs for a screen. The constructor
 * filters the caps into surface attributes held by the base class. addXVisuals then works in four
 * steps: attach attributes to suitable core visuals, allocate new visuals for attributes still
 * unreserved, make one FBConfig per visual config, and make visual-less FBConfigs for the
 * remaining pbuffer attributes. Reserving an attribute marks it as used, so later steps pass over
 * it. The visual manager is shared state that collects every config produced.
 */
package com.meldavex.rx.xserver.extensions.GLX.ddglx;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.identifiable.definition.GLXExtensionElement;
import com.meldavex.rx.xserver.ddx.javami.BufferedImageType;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.extensions.GLX.GLXAddVisuals;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.IVisualManagerAccessor;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLCaps;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableType;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXFBConfig;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXSurfaceAttributes;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXVisualConfig;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class XAddVisuals extends GLXAddVisuals
{
  /**
   * Marked to be left out of equality, so two instances differing only in their manager can
   * compare equal.
   */
  @OmitFromEqualsAndHashCode
  private final IVisualManagerAccessor visManager;

  public XAddVisuals(@NotNull final IVisualManagerAccessor visManager, @NotNull final GLXExtensionElement settings, @NotNull final GLCaps[] caps)
  {
    super(XAddVisuals.capsToSurfaceAttributes(settings.isStereoCapabilitiesEnabled(), caps));
    this.visManager = visManager;
  }

  @Override
  public boolean equals(final Object o) {return (this == o || (o != null && getClass() == o.getClass() && super.equals(o)));}

  @Override
  public int hashCode() {return super.hashCode();}

  public static ArrayList<GLXSurfaceAttributes> capsToSurfaceAttributes(final boolean allowStereo, final GLCaps[] caps)
  {
    final ArrayList<GLXSurfaceAttributes> result = new ArrayList<>();
    // Keeps the input order. caps must not be null.
    for (final GLCaps capabilities : caps) if (XAddVisuals.filterCaps(capabilities, allowStereo)) result.add(new GLXSurfaceAttributes(capabilities));
    return result;
  }

  /**
   * Keeps only pbuffer-capable caps, and drops stereo caps unless stereo is allowed. RGBA or float
   * caps need equal red, green and blue bits: 8/8/8 passes, 5/6/5 fails. Any other cap needs a
   * buffer size of exactly 8.
   */
  protected static boolean filterCaps(final GLCaps cap, final boolean stereo)
  {
    boolean result = false;
    if (cap.isForPbuffer() && (stereo || !cap.getStereo()))
    {
      if (cap.isRgba() || cap.isRgbaFloat())
      {
        final int r = cap.getRedBits();
        if (r == cap.getGreenBits() && r == cap.getBlueBits()) result = true;
      }
      else if (cap.getBufferSize() == 8) result = true;
    }

    return result;
  }

  public void addXVisuals(final IScreen screen)
  {
    final Client serverClient = screen.getServer().getGlobals().getClientManager().getServerClient();

    createVisualConfigsForCoreVisuals(screen);
    createVisualConfigsForGLXAttributes(screen);

    createFBConfigsForVisualConfigs(serverClient);
    createFBConfigsForPBuffers(serverClient);

    // The check runs only when assertions are enabled, and a failure is logged rather than thrown.
    try{assert allUsed();} catch (AssertionError e) {GLXExtension.log(8, "not using all attribute paris for FBConfigs");}
  }

  private void createVisualConfigsForCoreVisuals(final IScreen screen)
  {
    final int screenNum = screen.getMyNum();
    GLXSurfaceAttributes attr;
    for(Visual visual : screen.getVisuals())
    {
      final VisualClass vc = visual.getVisualClass();

      // Only PseudoColor visuals, and TrueColor visuals backed by INT_RGB, are given attributes.
      // All others get a config with null attributes.
      if (vc == VisualClass.PseudoColor || (vc == VisualClass.TrueColor && visual.getBufferedImageType() == BufferedImageType.INT_RGB))
        {attr = findAttributesForVisual(visual);}
      else {attr = null;}

      visManager.addVisualConfig(buildVisualConfig(visual, screenNum, attr));
    }
  }

  private void createVisualConfigsForGLXAttributes(final IScreen screen)
  {
    final int screenNum = screen.getMyNum();
    // A one-element array, so the search method can update the scan position across calls.
    final int[] start = {0};
    GLXSurfaceAttributes attr;
    while ((attr = findNextUnreserved(start)) != null)
    {
      short depth = (short) attr.getBufferSize();
      // A 32-bit window attribute is treated as depth 24. A 32-bit attribute not for windows stays
      // at 32 and is skipped by the next check.
      if (depth == 32 && attr.isForWindow()) depth = 24;

      // Skipped when the screen lacks the depth, or when the depth is 32 or more.
      if (!(screen.isDepthSupported(depth) && depth < 32)) continue;

      final VisualClass vc;
      final BufferedImageType type;
      if (attr.isRGB())
      {
        vc = VisualClass.TrueColor;
        // A 24-bit buffer maps to INT_RGB, and any other RGB buffer size maps to CUSTOM.
        type = attr.getBufferSize() == 24 ? BufferedImageType.INT_RGB : BufferedImageType.CUSTOM;
      }
      else
      {
        // Colour-index attributes deeper than 8 bits get no visual.
        if (depth > 8) continue;
        vc = VisualClass.PseudoColor;
        type = BufferedImageType.BYTE_INDEXED;
      }

      final Visual visual = screen.allocateVisual(depth, vc, type, true);
      visManager.addVisualConfig(buildVisualConfig(visual, screenNum, attr));
    }
  }

  private GLXVisualConfig buildVisualConfig(final Visual visual, final int screenNum, final GLXSurfaceAttributes attr)
  {
    // Reserving here stops later steps from using the same attributes twice.
    if (attr != null) attr.reserve();
    return new GLXVisualConfig(visual, screenNum, attr);
  }

  private void createFBConfigsForVisualConfigs(final Client serverClient)
  {
    GLXSurfaceAttributes attr;
    for (final GLXVisualConfig visualConfig : visManager.getGLXVisualConfigs())
    {
      attr = visualConfig.getAttr();
      // Every visual config, including those with null attributes, gets an FBConfig with a fresh
      // fake client id.
      visManager.addFBConfig(new GLXFBConfig(visualConfig.getVisual(), serverClient.fakeClientID(), attr));
    }
  }

  private void createFBConfigsForPBuffers(final Client serverClient)
  {
    final int[] start = {0};
    GLXSurfaceAttributes attr;
    while ((attr = findNextUnreservedForType(start, GLXDrawableType.GLXPBUFFER)) != null)
    {
      attr.reserve();
      // Pbuffer FBConfigs carry no visual because they are never shown on screen.
      visManager.addFBConfig(new GLXFBConfig(null, serverClient.fakeClientID(), attr));
    }
  }
}
