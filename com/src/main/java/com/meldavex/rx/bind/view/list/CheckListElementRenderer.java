/*
 * Renders each check list cell by unwrapping a CheckListElement to its value and handing the whole
 * cell, with its index, selection and focus state, to the wrapped renderer. The component returned
 * is always the wrapped renderer's.
 */
package com.meldavex.rx.bind.view.list;

import com.meldavex.rx.bind.presentation.list.CheckListElement;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders a {@link CheckListElement} of a check list by handing the element's value to another renderer. The check
 * box beside it is drawn by the check list. Values that are not check list elements are handed on unchanged.
 *
 * @param <Type> the type of the elements' values
 */
public class CheckListElementRenderer<Type> implements ListCellRenderer {

   private final ListCellRenderer subjectRenderer;

   /**
    * @param subjectRenderer renders the value of each element
    */
   public CheckListElementRenderer(ListCellRenderer subjectRenderer) {
      this.subjectRenderer = subjectRenderer;
   }

   @Override
   @SuppressWarnings("unchecked")
   public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      if (value instanceof CheckListElement) {
         // An unchecked cast: Type is erased, so any CheckListElement passes whatever its value
         // type, and only its value reaches the wrapped renderer.
         value = ((CheckListElement<Type>) value).getValue();
      }
      return subjectRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
   }
}
