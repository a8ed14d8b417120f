/*
 * Two constants, Insert and Delete, naming the kind of host-list change.
 */
package com.meldavex.rx.xserver.dix.structures;

public enum ChangeHostAction { Insert, Delete }
