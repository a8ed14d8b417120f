/*
 * Drives the region-filling part of a composite-like request, around a `CompositeEdit` that has
 * already been edited. `run` returns at once for an empty request. Otherwise it lets the subclass
 * add exposures to a single appender, then sends the combined result for the validated
 * destination. `run` calls `getVDst`, which asserts, so `edit()` must have succeeded first.
 */
package com.meldavex.rx.xserver.extensions.render.request.helper;

import com.meldavex.rx.xserver.dix.region.RegionAppender;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.extensions.render.request.compositeop.CompositeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A strategy pattern that defines a base contract for handling the portions of the Composite-like population of regions.
 */
public abstract class CompositeRequest {
   protected final @NotNull CompositeEdit editor;

   public CompositeRequest(@NotNull CompositeEdit editor) {
      this.editor = editor;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      CompositeRequest that = (CompositeRequest) o;

      //noinspection RedundantIfStatement
      if (!editor.equals(that.editor)) return false;

      return true;
   }

   @Override
   public int hashCode() {
      return editor.hashCode();
   }

   public final void run() {
      // Checked before anything is allocated, so an empty request sends no exposures at all.
      if (isEmptyRequest())
         return;

      RegionAppender totalExposures = RegionFactory.getInstance().createRegionAppender();
      subclassRun(totalExposures);

      // Exposures are sent once, after `subclassRun` has added all of its regions to the appender.
      CompositeUtil.sendExposures(
         editor.request,
         editor.getVDst(),
         totalExposures.getResult());
   }


   protected abstract boolean isEmptyRequest();

   /**
    * Declared for subclasses; `run` does not call this or `getInitialDestY`.
    */
   protected abstract int getInitialDestX();

   protected abstract int getInitialDestY();

   protected abstract void subclassRun(RegionAppender exposures);
}
