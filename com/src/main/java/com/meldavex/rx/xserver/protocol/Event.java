/*
 * Lists event kinds whose declaration order sets their mask bits, since Enumerations.mask ORs 1 <<
 * ordinal for each constant, and builds fixed unmodifiable sets for common masks. The static
 * blocks that extend MOTION_MASK run in textual order, so MOTION_MASK must stay declared above
 * them.
 */
package com.meldavex.rx.xserver.protocol;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings( { "UnusedDeclaration" } /* lots of unused public members. */)
public enum Event {

  // Reordering or inserting constants shifts every later bit; for example OwnerGrabButton is
  // ordinal 24, so its mask is 1 << 24 = 16777216.
  KeyPress, // 1 << 0
  KeyRelease, // 1 << 1
  ButtonPress, // 1 << 2
  ButtonRelease, // 1 << 3
  EnterWindow, // 1 << 4
  LeaveWindow, // 1 << 5
  PointerMotion, // 1 << 6
  PointerMotionHint, // 1 << 7
  Button1Motion, // 1 << 8
  Button2Motion, // 1 << 9
  Button3Motion, // 1 << 10
  Button4Motion, // 1 << 11
  Button5Motion, // 1 << 12
  ButtonMotion, // 1 << 13
  KeymapState, // 1 << 14
  Exposure, // 1 << 15
  VisibilityChange, // 1 << 16
  StructureNotify, // 1 << 17
  ResizeRedirect, // 1 << 18
  SubstructureNotify, // 1 << 19
  SubstructureRedirect, // 1 << 20
  FocusChange, // 1 << 21
  PropertyChange, // 1 << 22
  ColormapChange, // 1 << 23
  OwnerGrabButton; // 1 << 24

  @NotNull public static final Set<Event> NO_EVENT_MASK = Collections.unmodifiableSet( EnumSet.<Event>noneOf( Event.class ) );
  @NotNull public static final Set<Event> STRUCTURE_AND_SUB_MASK = Collections.unmodifiableSet( EnumSet.<Event>of( StructureNotify, SubstructureNotify ) );
  @NotNull public static final Set<Event> STRUCTURE_NOTIFY_MASK = Collections.unmodifiableSet( EnumSet.<Event>of( StructureNotify ) );
  @NotNull public static final Set<Event> SUBSTRUCTURE_NOTIFY_MASK = Collections.unmodifiableSet( EnumSet.<Event>of( SubstructureNotify ) );
  @NotNull public static final Set<Event> MOTION_MASK = Collections.unmodifiableSet( EnumSet.<Event> of( PointerMotion, Button1Motion, Button2Motion, Button3Motion, Button4Motion, Button5Motion, ButtonMotion ) );
  @NotNull public static final Set<Event> PROPAGATE_MASK;

  static {
    // EnumSet.of returns a mutable set, so the motion events can be added before the result is
    // wrapped read-only.
    Set<Event> t = EnumSet.<Event> of( KeyPress, KeyRelease, ButtonPress, ButtonRelease );
    t.addAll( MOTION_MASK );
    PROPAGATE_MASK = Collections.unmodifiableSet( t );
  }

  @NotNull public static final Set<Event> POINTER_GRAB_MASK;
  static {
    // Built like PROPAGATE_MASK, but with crossing, motion-hint and keymap events in place of key
    // events.
    Set<Event> t = EnumSet.<Event>of( ButtonPress, ButtonRelease, EnterWindow, LeaveWindow, PointerMotionHint, KeymapState );
    t.addAll( MOTION_MASK );
    POINTER_GRAB_MASK = Collections.unmodifiableSet( t );
  }

  // Covers all 25 constants, so mask() of this set is 2^25 - 1 = 33554431.
  @NotNull public static final Set<Event> ALL_EVENT_MASK = Collections.unmodifiableSet( EnumSet.allOf( Event.class ) );

  @NotNull public static final Set<Event> AT_MOST_ONE_CLIENT = Collections.unmodifiableSet( EnumSet.<Event>of( SubstructureRedirect, ResizeRedirect, ButtonPress ) );

}
