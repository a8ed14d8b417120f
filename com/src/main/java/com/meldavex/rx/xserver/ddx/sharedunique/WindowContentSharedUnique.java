/*
 * Window content tied to one server-side Window, holding that owner, the owner's x/y position and
 * a raster origin Point on top of the state inherited from WindowContent. The image,
 * buffered-image and graphics accessors first pass their color model through
 * WindowSurface.defaultNullColorModel with the owning window. A done flag starts false and is set
 * by doneWithContent; equality ignores it.
 */
package com.meldavex.rx.xserver.ddx.sharedunique;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.ddx.javami.IWindowSurfaceFactory;
import com.meldavex.rx.xserver.ddx.javami.WindowContent;
import com.meldavex.rx.xserver.ddx.javami.WindowSurface;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WindowContentSharedUnique extends WindowContent {
  @NotNull
  private final Window dixWindow;

  @NotNull
  private Point ownerLocation;

  @OmitFromEqualsAndHashCode
  private boolean done;

  @NotNull
  protected Point rasterOrigin;

  /**
   * Copy constructor: the copy refers to the same Window and the same origin and location Point
   * objects as the previous content, so mutating either Point affects both; only done is reset to
   * false.
   */
  public WindowContentSharedUnique(@NotNull WindowContentSharedUnique previous) {
    super(previous);
    dixWindow = previous.dixWindow;
    rasterOrigin = previous.rasterOrigin;
    ownerLocation = previous.ownerLocation;
    done = false;
  }

  public WindowContentSharedUnique(IWindowSurfaceFactory backupSurfaceFactory, @NotNull Window owner, @NotNull Point origin, int width, int height) {
    super(backupSurfaceFactory, owner.getXID(), owner.getScreen().getDeviceIndex(), width, height);
    dixWindow = owner;
    rasterOrigin = origin;
    // The location is copied into a new Point when the content is built, so it does not follow
    // later moves of the window unless setOwnerLocation is called.
    ownerLocation = new Point(owner.getX(), owner.getY());
    done = false;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    WindowContentSharedUnique that = (WindowContentSharedUnique)o;

    // The window is compared by XID rather than by identity; done is not compared, and hashCode
    // uses the same three fields.
    return dixWindow.getXID().equals(that.dixWindow.getXID()) && ownerLocation.equals(that.ownerLocation) && rasterOrigin.equals(that.rasterOrigin);
  }

  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + dixWindow.getXID().hashCode();
    result = 31 * result + ownerLocation.hashCode();
    result = 31 * result + rasterOrigin.hashCode();
    return result;
  }

  public boolean isDone() {
    return done;
  }

  public void doneWithContent() {
    // Nothing in this class clears the flag again; only a copy made with the copy constructor
    // starts with done false.
    done = true;
  }

  @Override
  public Image getImage(@Nullable final ColorModel cm) {
    return super.getImage(givenElseDefaultColorModel(cm));
  }

  @Override
  public BufferedImage getBufferedImage(final ColorModel cm) {
    return super.getBufferedImage(givenElseDefaultColorModel(cm));
  }

  @Override
  public Graphics2D getGraphics2D(@Nullable final ColorModel cm) {
    return super.getGraphics2D(givenElseDefaultColorModel(cm));
  }

  @NotNull
  public Window getSurfaceOwner() {
    return dixWindow;
  }

  @NotNull
  public Point getOwnerLocation() {
    return ownerLocation;
  }

  public void setOwnerLocation(@NotNull final Point location) {
    ownerLocation = location;
  }

  @Nullable
  private ColorModel givenElseDefaultColorModel(final @Nullable ColorModel cm) {
    return WindowSurface.defaultNullColorModel(cm, dixWindow);
  }

  @NotNull
  public Point getOrigin() {
    return rasterOrigin;
  }

  public void setOrigin(final Point origin) {
  }

  public void lostDrawnArea(final Region damage) {
    // Subtracts the damaged region from the inherited drawnArea.
    drawnArea.subtract(damage);
  }
}
