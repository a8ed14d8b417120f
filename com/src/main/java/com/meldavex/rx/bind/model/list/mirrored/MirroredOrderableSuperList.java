/*
 * Keeps a list of destination elements, built by a factory from an orderable source list, in the
 * same order as that list. The injected strategy may keep a mirror entry after its source element
 * is deleted. A parallel list of flags marks which mirror entries still stand for a source
 * element. A source index is found by counting flagged entries, so retained entries can sit among
 * source-backed ones without shifting their numbering. Source changes reach the mirror through the
 * listener registered in initializeMirror, which is to be called after create. A move made on the
 * mirror is passed on to the source, and moveInProgress keeps the echoed source event from moving
 * the mirror a second time.
 */
package com.meldavex.rx.bind.model.list.mirrored;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.list.AbstractObservableArrayList;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.list.WeakListListener;

import java.util.ArrayList;
import java.util.List;

public final class MirroredOrderableSuperList<SourceType, DestinationType> extends AbstractObservableArrayList<DestinationType>
    implements OrderableList<DestinationType> {

  /**
   * Callbacks the source listener consults when a source element is added or removed. They decide
   * whether a retained entry can be reused for an added element and how to relink it. They also
   * decide whether a deleted element's mirror is dropped or kept.
   */
  public interface SuperListStrategy<SourceType, DestinationType> {
    boolean matchesPreviouslyDeletedItem(SourceType source, DestinationType mirror);

    void reestablishConnection(SourceType source, DestinationType mirror);

    boolean shouldRemove(int mirrorIndex, SourceType source);

    void sourceItemDeleted(int mirrorIndex, SourceType source);
  }

  private final ListListener<SourceType> sourceListListener = new SourceListListener();
  private final OrderableList<SourceType> sourceList;
  private final MirroredElementFactory<SourceType, DestinationType> elementFactory;
  private final SuperListStrategy<SourceType, DestinationType> shouldRemove; // inject SuperList-specific behavior
  /**
   * Same length and order as the mirror. An entry is true where it mirrors a live source element
   * and false where it was retained after its source was deleted; the true entries appear in
   * source order.
   */
  private final ArrayList<Boolean> mirrorHasSourceEquivalent;
  /**
   * True only while move is running, so the listener's moved callback skips the source move that
   * move itself triggers.
   */
  private boolean moveInProgress;


  public static <SourceType, DestinationType> MirroredOrderableSuperList<SourceType, DestinationType> create(
      OrderableList<SourceType> sourceList, MirroredElementFactory<SourceType, DestinationType> elementFactory, SuperListStrategy<SourceType, DestinationType> shouldRemove) {

    return new MirroredOrderableSuperList<SourceType, DestinationType>(sourceList, elementFactory, shouldRemove);
  }

  private MirroredOrderableSuperList(OrderableList<SourceType> sourceList, MirroredElementFactory<SourceType, DestinationType> elementFactory, SuperListStrategy<SourceType, DestinationType> shouldRemove) {
    this.sourceList = sourceList;
    this.elementFactory = elementFactory;
    this.shouldRemove = shouldRemove;
    mirrorHasSourceEquivalent = new ArrayList<Boolean>(Math.max(sourceList.size(), 16));
    moveInProgress = false;
  }

  /**
   * Fills the mirror from the current source contents and flags every entry as source-backed. It
   * subscribes to the source only after that, so no source event is applied to a partly built
   * mirror.
   */
  public void initializeMirror() {
    for (int sourceIndex = 0; sourceIndex < sourceList.size(); sourceIndex++) {
      final SourceType sourceElement = sourceList.get(sourceIndex);
      final DestinationType destinationElement = elementFactory.create(sourceElement);
      add(destinationElement);
      mirrorHasSourceEquivalent.add(true);
    }
    WeakListListener.add(sourceList, sourceListListener);
  }

  /**
   * Returns -1 for a retained entry. Otherwise it counts the flagged entries from 0 up to
   * mirrorIndex and subtracts one; for example, flags [true, false, true] give source index 1 for
   * mirror index 2.
   */
  private int findCorrespondingSourceIndex(int mirrorIndex) {
    int sourceIndex = -1;
    if (mirrorHasSourceEquivalent.get(mirrorIndex)) {
      for (int i = 0; i <= mirrorIndex; i++) {
        if (mirrorHasSourceEquivalent.get(i)) {
          sourceIndex++;
        }
      }
    }
    return sourceIndex;
  }

  /**
   * Returns the first mirror index at which the running count of flagged entries reaches
   * sourceIndex, or -1 when sourceIndex is past the last source-backed entry. For example, flags
   * [true, false, true] map source index 1 to mirror index 2.
   */
  private int findCorrespondingMirrorIndex(int sourceIndex) {
    int sourceEquivalent = -1;
    for (int mirrorIndex = 0; mirrorIndex < mirrorHasSourceEquivalent.size(); mirrorIndex++) {
      if (mirrorHasSourceEquivalent.get(mirrorIndex)) {
        sourceEquivalent++;
      }
      if (sourceEquivalent == sourceIndex) {
        return mirrorIndex;
      }
    }
    return -1;
  }

  @Override
  public boolean remove(DestinationType element) {
    return super.remove(element);
  }

  /**
   * Only retained entries may be removed directly, and a source-backed entry throws instead. The
   * flag is removed along with the element so that the two lists stay aligned.
   */
  @Override
  public DestinationType remove(int index) {
    if (!mirrorHasSourceEquivalent.get(index)) {
      mirrorHasSourceEquivalent.remove(index);
      return super.remove(index);
    } else {
      throw new RuntimeException("MirroredOrderableSuperList: element at index " + index + " has a source equivalent; should not be removed from mirror, but from source list");
    }
  }

  /**
   * Maps each mirror position to its source index, or to null for a retained entry; flags [true,
   * false, true] give [0, null, 1].
   */
  List<Integer> getMirrorHasSourceEquivalent() {
    List<Integer> result = new ArrayList<Integer>(size());
    int sourceEquivalent = -1;
    for (Boolean integer : mirrorHasSourceEquivalent) {
      if (integer) {
        sourceEquivalent++;
        result.add(sourceEquivalent);
      } else {
        result.add(null);
      }
    }
    return result;
  }

  @Override
  public void move(int oldIndex, int newIndex) {
    assert !moveInProgress;
    try {
      moveInProgress = true;
      Integer newSourceIndex;
      // The target source index comes from the nearest source-backed entry, scanning from newIndex
      // back toward oldIndex. Example: with flags [true, false, true, true], moving 3 to 1 checks
      // mirror 1 (yields -1), then mirror 2 (yields source 1), so source element 2 moves to 1.
      if (newIndex < oldIndex) {
        newSourceIndex = getNewSourceIndex(newIndex, oldIndex - newIndex + 1, 1);
      } else {
        newSourceIndex = getNewSourceIndex(newIndex, newIndex - oldIndex + 1, -1);
      }
      // Computed before the flags are reordered, because both source indices refer to the layout
      // before the move.
      final int corrIndex = findCorrespondingSourceIndex(oldIndex);
      final Boolean oldValue = mirrorHasSourceEquivalent.remove(oldIndex);
      mirrorHasSourceEquivalent.add(newIndex, oldValue);
      // A retained entry has no source element, so only the mirror moves.
      if (corrIndex != -1) {
        assert newSourceIndex != null;
        if (!newSourceIndex.equals(corrIndex)) {
          // The source fires moved, which the listener ignores because moveInProgress is set;
          // super.move then moves the mirror exactly once.
          sourceList.move(corrIndex, newSourceIndex);
        }
      }
      //noinspection unchecked
      super.move(oldIndex, newIndex);
    } finally {
      moveInProgress = false;
    }
  }

  /**
   * Checks iterations positions, starting at startIndex and stepping by increment, and returns the
   * first source index found, or null if all of them are retained. Because the range ends at the
   * moved entry itself, a source-backed entry always yields a result.
   */
  private Integer getNewSourceIndex(int startIndex, int iterations, int increment) {
    for (int i = 0; i < iterations; i++) {
      int mappedValue = findCorrespondingSourceIndex(startIndex);
      if (mappedValue != -1) {
        return mappedValue;
      }
      startIndex += increment;
    }
    return null;
  }

  private class SourceListListener implements ListListener<SourceType> {
    @Override
    public void added(int index, SourceType elementAdded) {
      // Only the first retained entry the strategy accepts is reused; otherwise a fresh mirror
      // element is created.
      DestinationType element = null;
      for (int equivIndex = 0; equivIndex < mirrorHasSourceEquivalent.size(); equivIndex++) {
        /**
         * see if the added element has identity with a deleted element
         * that should be retained (same identity but different name)
         */
        if (!mirrorHasSourceEquivalent.get(equivIndex) && shouldRemove.matchesPreviouslyDeletedItem(elementAdded, get(equivIndex))) {
          element = get(equivIndex);
          // remove the corresponding mirrored item for the deleted name
          remove(equivIndex);
          // reestablish the connection between the new source element and the existing mirror
          shouldRemove.reestablishConnection(elementAdded, element);
          break;
        }
      }
      if (element == null) {
        element = elementFactory.create(elementAdded);
      }

      // Computed after any reused entry has been removed, so the index fits the current flags. The
      // new entry goes just before the mirror of the source element now at index, or at the end
      // when index is past the last source-backed entry.
      int mirrorIndex = findCorrespondingMirrorIndex(index);
      if (mirrorIndex == -1) {
        mirrorIndex = size();
      }
      mirrorHasSourceEquivalent.add(mirrorIndex, true);
      //noinspection unchecked
      MirroredOrderableSuperList.super.add(mirrorIndex, element);
    }

    @Override
    public void replaced(int index, SourceType elementAdded, SourceType elementRemoved) {
      // The flag at that position stays true, because the slot still mirrors a source element.
      DestinationType element = elementFactory.create(elementAdded);
      //noinspection unchecked
      MirroredOrderableSuperList.super.set(findCorrespondingMirrorIndex(index), element);
    }

    @Override
    public void replaced(List<SourceType> elementsAdded, List<SourceType> elementsRemoved) {
      List<DestinationType> elements = new ArrayList<DestinationType>();
      // A bulk replacement drops every retained entry: the flags and the mirror are rebuilt with
      // one source-backed entry per added element.
      mirrorHasSourceEquivalent.clear();
      for (SourceType source : elementsAdded) {
        DestinationType element = elementFactory.create(source);
        elements.add(element);
        mirrorHasSourceEquivalent.add(true);
      }
      //noinspection unchecked
      MirroredOrderableSuperList.super.set(elements);
    }

    @Override
    public void moved(int oldIndex, int newIndex) {
      // Source indices are translated using the flags before the move, then the element and its
      // flag move together.
      if (!moveInProgress) {
        int mirrorOldIndex = findCorrespondingMirrorIndex(oldIndex);
        int mirrorNewIndex = findCorrespondingMirrorIndex(newIndex);
        //noinspection unchecked
        MirroredOrderableSuperList.super.move(mirrorOldIndex, mirrorNewIndex);
        final Boolean indexValue = mirrorHasSourceEquivalent.remove(mirrorOldIndex);
        mirrorHasSourceEquivalent.add(mirrorNewIndex, indexValue);
      }
    }

    @Override
    public void removed(int index, SourceType elementRemoved) {
      int mirrorIndex = findCorrespondingMirrorIndex(index);
      shouldRemove.sourceItemDeleted(mirrorIndex, elementRemoved);
      if (shouldRemove.shouldRemove(mirrorIndex, elementRemoved)) {
        //invokes super class method, so as not to reset the mirrorHasSourceEquivalent flag
        //noinspection unchecked
        MirroredOrderableSuperList.super.remove(mirrorIndex);
        // Removing through the override would throw while this flag is still true, so the element
        // goes first and the flag after.
        mirrorHasSourceEquivalent.remove(mirrorIndex);
      } else {
        // A kept entry's flag turns false, so later source-index counts skip it.
        mirrorHasSourceEquivalent.set(mirrorIndex, false);
      }
    }
  }
}
