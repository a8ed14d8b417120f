package com.meldavex.rx.xserver.ddx.javami.presentation.rwmevents;

import com.meldavex.rx.xserver.ddx.javami.presentation.XClientWindowListener;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Listener that ignores every notification. Use it where a window needs a listener but no changes
 * should be reverted.
 */
public class NullEventBridge implements XClientWindowListener {
   /**
    * Shared single instance; the private constructor keeps it the only one.
    */
   @NotNull public static final XClientWindowListener instance = new NullEventBridge();
   private NullEventBridge() {

   }

   @Override
   public void expectLocation(Point location) {
      // Nothing to do
   }

   @Override
   public void expectSize(Dimension size) {
      // Nothing to do
   }

   @Override
   public void expectIconified() {
      // Nothing to do
   }

   @Override
   public void expectDeiconified() {
      // Nothing to do
   }

   @Override
   public void expectZOrder() {
      // Nothing to do
   }

   @Override
   public void configured(ConfigType type, boolean forceRWMConfigure) {
      // Nothing to do
   }

   @Override
   public void activated(@Nullable Window oppositeAwtWindow) {
      // Nothing to do
   }

   @Override
   public void deactivated(@Nullable Window oppositeAwtWindow) {
      // Nothing to do
   }

   @Override
   public void iconified() {
      // Nothing to do
   }

   @Override
   public void deiconified() {
      // Nothing to do
   }

   @Override
   public void stateChanged(int oldState, int newState) {
      // Nothing to do
   }

   @Override
   public void closing() {
      // Nothing to do
   }
}
