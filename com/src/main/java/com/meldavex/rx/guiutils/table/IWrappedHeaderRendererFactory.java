package com.meldavex.rx.guiutils.table;

import java.io.Serializable;

import javax.swing.table.TableCellRenderer;

/**
 * Implement a factory that when given the delegate default header renderer for a table header,
 * creates a wrapper header renderer for the table header renderer that captures the default
 * renderer for the table header at the time that build is called. This default renderer might not be
 * the same as what's in the header later on as it might be replaced with another header renderer.
 * You can alter the look and feel of the default header renderer or partially override aspects of it.
 */
public interface IWrappedHeaderRendererFactory extends Serializable
{
   /**
    * Construct a wrapped header renderer. This build method is a callback that will be invoked to take the
    * delegate default header renderer and (re)wrap it. It is invoked again whenever the table header's default
    * renderer is replaced.
    * @param delegateDefaultHeaderRenderer the table header's current default renderer
    * @return default header renderer wrapped
    **/
   TableCellRenderer build(TableCellRenderer delegateDefaultHeaderRenderer);
}
