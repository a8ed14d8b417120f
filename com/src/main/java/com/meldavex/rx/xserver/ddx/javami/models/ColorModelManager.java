package com.meldavex.rx.xserver.ddx.javami.models;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.colormap.XColorItem;
import com.meldavex.rx.xserver.dix.screen.ColormapManager;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.screen.InstalledColormap;
import com.meldavex.rx.xserver.dix.screen.InstalledColormapType;
import com.meldavex.rx.xserver.dix.window.IVisitWindow;
import com.meldavex.rx.xserver.dix.window.WalkTree;

import java.awt.image.ColorModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ColormapManager subclass that manages ColorModels rather than Colormaps,
 * and allows for determination of whether a window's content is out of date.
 *
 *
 */
public class ColorModelManager extends ColormapManager
{
   /**
    * IVisitWindow that marks windows as having dirty content if its colormap
    * is the one that changed.
    */
   @NotNull
   protected static final IVisitWindow dirtyForColormodelFunc = new IVisitWindow()
   {
      @Override
      @NotNull
      public WalkTree visit( final Window _win, final Object _data )
      {
         // An unviewable window has no viewable descendants, so its whole subtree is skipped.
         if (_win.isViewable())
         {
            // _data is the Colormap passed to walkTree; the match is by reference.
            if (_data == _win.getColormap())
            {
               _win.getDDXWindow().dirtyForUpdatedColormap();
            }
            return WalkTree.WalkChildren;
         }
         else
         {
            return WalkTree.DoNotWalkChildren;
         }
      }
   };



   // Ctor(s)
   public ColorModelManager( final IScreen _screen )
   {
      super(_screen);
      // The minimum comes from the count of distinct dynamic colormap kinds across the screen's
      // allowed depths.
      setMinMaxInstalledMaps();
   }


   private void setMinMaxInstalledMaps()
   {
      DepthSummary depthSummary = new DepthSummary(screen.getAllowedDepths());

      // Minimum # is the number of unique pixel types supported by the server?
      setMinInstalledMaps((short)depthSummary.getNDistinctDynamicColormaps());

      // 14 bits means 16K
      setMaxInstalledMaps((short)16383);
   }


   /**
    * If _cmap is installed, we call {@link #refreshForColorModelChange}
    * @param _cmap The colormap whose colors have been updated/allocated
    * @param _itemArray Array of XColorItems allocated
    */
   @Override
   public void storeColors( final Colormap _cmap, final XColorItem[] _itemArray )
   {
      // Only the first change after a rebuild sets the flag and walks the windows. Later stores
      // return early until getModel rebuilds the model and clears the flag.
      synchronized (this)
      {
         InstalledColorModel icm = (InstalledColorModel)findInstalledColormap(_cmap);

         // if this isn't a colormap that we've noticed before, don't do anything
         if (icm == null) return;

         // if it's already dirty, don't re-notify
         if (icm.isDirty()) return;

         icm.markDirty();
      }
      // The window walk runs after the lock is released, not while holding it.
      refreshForColorModelChange(_cmap);
   }


   @Override
   protected void refreshForColorModelChange( final Colormap _cmap )
   {
      final Window rw = _cmap.getScreen().getRootWindow();
      rw.walkTree(dirtyForColormodelFunc, _cmap);
   }


   @Override
   protected InstalledColormap ddxInstallColormap( final int _installInd, final InstalledColormapType _type,
                                                   final Colormap _colormap )
   {
      // Every slot is an InstalledColorModel; storeColors and getColorModel rely on this for their
      // casts.
      return new InstalledColorModel(_installInd, _type, _colormap);
   }


   @Nullable
   public synchronized ColorModel getColorModel( final Colormap _colormap )
   {
      // Under the manager lock; getModel may rebuild a dirty model here.
      InstalledColorModel icm = (InstalledColorModel)getSlotForWindowColormap(_colormap);
      if (icm == null)
      {
         return null;
      }
      else
      {
         return icm.getModel();
      }
   }
}
