/*
 * Declares the linked window tree, in which each node has nullable parent, previous and next
 * sibling, and first and last child links, each with a setter. It adds structural queries,
 * insertion, restacking, removal and tree walks that call an IVisitWindow and return a WalkTree.
 * It also offers iterables over children in either direction, with optional start and end
 * children.
 */
package com.meldavex.rx.xserver.dix.window;

import com.meldavex.rx.xserver.dix.Window;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parent, sibling and child links of a window in the window tree.
 */
public interface IWindowTreeNode {
  @Nullable Window getParent();
  @Nullable Window getPrevSib();
  @Nullable Window getNextSib();
  @Nullable Window getFirstChild();
  @Nullable Window getLastChild();
  
  boolean isRoot();
  
  boolean isOnlyChild();
  
  boolean hasChildren();
  
  boolean isParentOf(final Window otherWindow);
  
  boolean isChildOf(final Window otherWindow);
  
  boolean isSiblingAboveMe(final Window w2);
  void setParent(final Window pParent);
  void setPrevSib(final Window winPrevSib);
  void setNextSib(final Window winNextSib);
  void setFirstChild(final Window firstChild);
  void setLastChild(final Window lastChild);
  void addTopChild(final Window parent);
  
  void addBelowSibling(final Window newbottom);
  
  /**
   * @param moveAfter the sibling to move the window relative to.<br>
   *                  A null sibling means move to the top of the z-stack.
   */
  Window moveAbove(final @Nullable Window moveAfter);
  void remove();
  void crushTree();
  
  @NotNull WalkTree walkTree(final IVisitWindow visitWindow, final Object userData);
  /**
   * Same walk, but takes fnRoot as an extra root window argument.
   */
  @NotNull WalkTree walkTree(final IVisitWindow visitFunc, final Object userData, final Window fnRoot);
  
  /**
   * Walks the window hierarchy backwards.
   */
  @NotNull WalkTree walkTreeBackwards(final IVisitWindow visitWindow, final Object userData);
  
  /**
   * Names give direction and bounds: LastToFirst runs from the last child back, FirstToLast runs
   * forward, and Specified marks a given start or end child.
   */
  @NotNull Iterable<Window> childrenLastToFirst();
  @NotNull Iterable<Window> childrenSpecifiedToFirst(final Window from);
  @NotNull Iterable<Window> childrenLastToSpecified(final Window to);
  @NotNull Iterable<Window> childrenLastToFirstSpecified(final Window from, final Window to);
  
  @NotNull Iterable<Window> childrenFirstToLast();
  @NotNull Iterable<Window> childrenSpecifiedToLast(final Window from);
  @NotNull Iterable<Window> childrenFirstToSpecified(final Window to);
  @NotNull Iterable<Window> childrenFirstToLastSpecified(final Window from, final Window to);
}
