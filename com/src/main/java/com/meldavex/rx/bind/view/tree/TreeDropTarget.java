/*
 * Drag-and-drop listener for a Tree that lets a node be dropped only among its siblings and leaves
 * the actual reorder to a subclass through move. During a drag, dragOver finds the node under the
 * pointer and the dragged node in a JVM-local transfer, accepts only when both share a parent, and
 * draws an insertion line in XOR mode above or below the hovered row. XOR drawing is undone by
 * drawing the same rectangle again, so clearInsertionPoint must run before lastRowRect changes.
 * drop repeats the sibling check, works out the child indices and calls move.
 */
package com.meldavex.rx.bind.view.tree;

import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.bind.view.Bindings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class TreeDropTarget implements DropTargetListener
{
    private final static Logger logger = LogManager.getLogger();
    /**
     * XOR colour for the insertion line; drawing the same rectangle twice restores the pixels.
     */
    private final static Color xorBackgroundColor = new Color(0xf7, 0xdb, 0x94);
    /**
     * Static, so shared by every instance; together with lastIncoming it is used only to log once
     * per change of hovered or dragged node instead of on every dragOver.
     */
    private static Node lastNode = null;
    private static Node lastIncoming =null;
    private final Tree targetTree;
    /**
     * Rectangle of the line last drawn, reused; it must not change between drawing and erasing.
     */
    private final Rectangle lastRowRect;
    /**
     * True while the XOR line is on screen; each draw flips it.
     */
    private boolean rectangleDrawingIsVisible;
    /**
     * True only while the current drag position is accepted; drawInsertionPoint does nothing
     * otherwise.
     */
    private boolean canInsert;
    
    public TreeDropTarget(Tree targetTree)
    {
        this.targetTree = targetTree;
        this.lastRowRect = new Rectangle();
        this.canInsert = false;
        this.rectangleDrawingIsVisible = false;
    }

    @Override
    public void dragEnter(DropTargetDragEvent dropTargetDragEvent)
    {
        // Entering is handled like moving, so feedback appears at once.
        dragOver(dropTargetDragEvent);
    }

    @Override
    public void dragOver(DropTargetDragEvent dropTargetDragEvent)
    {
        Node node = getNodeForPoint(dropTargetDragEvent.getLocation());
        Node incoming = (Node)getObjectForTransferable(dropTargetDragEvent.getTransferable());
        boolean logit=false;
        if(node!=lastNode || incoming!=lastIncoming)
        {
            lastNode = node;
            lastIncoming = incoming;
            logit = true;
        }
        if(logit)logger.debug("target dragOver: node={}, incoming={}", node, incoming);
        // Erases the line at its old position before the rectangle is recomputed.
        clearInsertionPoint();
        // Transfers that are not a single JVM-local object give null and are rejected.
        if (incoming == null)
        {
            if(logit)logger.debug("tgt dragOver: reject drag");
            canInsert = false;
            dropTargetDragEvent.rejectDrag();
            return;
        }
        Point pt = dropTargetDragEvent.getLocation();
        int lastRow = targetTree.getClosestRowForLocation(pt.x, pt.y);
        // The dragged node's visible row, compared with the hovered row to put the line above or
        // below it.
        int srcRow = targetTree.getRowForPath(Bindings.constructPath(incoming));
        computeInsertionPoint(lastRow, srcRow);
        if(logit)logger.debug("tgt dragOver, srcRow={}, cursor row (lastRow)={}", srcRow, lastRow);
        // Parents are compared by identity, and dropping a node onto itself is rejected.
        if (node.getParent() == incoming.getParent() && node != incoming)
        {
            if(logit)logger.debug("tgt dragOver: accept drag");
            canInsert = true;
            // The line was erased above, so with canInsert now true this draws it and marks it
            // visible.
            drawInsertionPoint();
            dropTargetDragEvent.acceptDrag(DnDConstants.ACTION_COPY);
        }
        else
        {
            if(logit)logger.debug("tgt dragOver: reject drag");
            canInsert = false;
            dropTargetDragEvent.rejectDrag();
        }
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent)
    {
    }

    @Override
    public void dragExit(DropTargetEvent dropTargetEvent)
    {
        // Leaving the tree erases the line and forgets the logging state, so the next drag logs
        // afresh.
        clearInsertionPoint();
        canInsert = false;
        lastNode = null;
        lastIncoming = null;
    }

    @Override
    public void drop(DropTargetDropEvent dropTargetDropEvent)
    {
        clearInsertionPoint();
        canInsert = false;
        Node dstNode = getNodeForPoint(dropTargetDropEvent.getLocation());
        Node srcNode = (Node)getObjectForTransferable(dropTargetDropEvent.getTransferable());
        // The same sibling rule as in dragOver, checked again on the drop's own location and
        // transfer.
        if (srcNode != null && dstNode != null && srcNode.getParent() == dstNode.getParent())
        {
            Node parent = srcNode.getParent();
            assert parent != null;

            // Both are indices in the shared parent's child list; with srcIndex 4 and dstRow 1 the
            // node goes before, with 1 and 4 it goes after, and equal indices reject the drop.
            int dstRow = parent.getChildren().indexOf(dstNode);
            int srcIndex = parent.getChildren().indexOf(srcNode);
            boolean before = true;
            if (srcIndex < dstRow)
            {
                logger.debug("drop: move {} after {}", srcIndex, dstRow);
                before = false;
            }
            else if (srcIndex == dstRow)
            {
                dropTargetDropEvent.rejectDrop();
                return;
            }
            else
            {
                logger.debug("drop: move {} before {}", srcIndex, dstRow);
            }
            logger.debug("move selection to dstRow{}, before={}", dstRow, before);
            // move runs before acceptDrop, with the drop action chosen during the drag.
            move(srcNode, dstNode, srcIndex, dstRow);
            dropTargetDropEvent.acceptDrop(dropTargetDropEvent.getDropAction());
            dropTargetDropEvent.dropComplete(true);
        }
        else
        {
            logger.debug("reject drop of {} onto {}; parents are different", srcNode, dstNode);
            dropTargetDropEvent.rejectDrop();
        }
    }

    public void clearInsertionPoint()
    {
        // Erases only when the line is shown, because drawing again is what removes it.
        if (rectangleDrawingIsVisible)
            drawInsertionPoint();
    }

    public void drawInsertionPoint()
    {
        if(canInsert)
        {
            Graphics g = targetTree.getGraphics();
            g.setXORMode(xorBackgroundColor);
            g.drawRect(lastRowRect.x, lastRowRect.y, lastRowRect.width, lastRowRect.height);
            // Flips, since a second XOR draw of the same rectangle erases the first.
            rectangleDrawingIsVisible = !rectangleDrawingIsVisible;
        }
    }

    /**
     * Sets a zero-height line: on the row's top edge when the hovered row is above the source row,
     * on its bottom edge when below, and a zero-size rectangle on the source row itself; for a row
     * at y=36 with height 18 below the source, the line is at y=53.
     */
    public void computeInsertionPoint(int row, int srcRow)
    {
        Rectangle rowBounds = targetTree.getRowBounds(row);

        if(row<srcRow)
            lastRowRect.setBounds(rowBounds.x, rowBounds.y, rowBounds.width, 0);
        else if(row>srcRow)
            lastRowRect.setBounds(rowBounds.x, rowBounds.y + rowBounds.height - 1, rowBounds.width, 0);
        else
            lastRowRect.setBounds(rowBounds.x, rowBounds.y, 0,0);
    }

    protected final Node getNodeForPoint(Point p)
    {
        // Uses the closest path, so a point below the last row maps to the last row.
        TreePath path = targetTree.getClosestPathForLocation(p.x, p.y);
        return (Node)path.getLastPathComponent();
    }

    protected final Object getObjectForTransferable(Transferable tr)
    {
        DataFlavor[] flavors = tr.getTransferDataFlavors();
        try
        {
            // Exactly one flavor with the JVM-local object MIME type is accepted; other transfers
            // and transfer errors give null.
            if (flavors.length == 1 && flavors[0].isMimeTypeEqual(DataFlavor.javaJVMLocalObjectMimeType))
            {
                return tr.getTransferData(flavors[0]);
            }
            else
            {
                return null;
            }
        }
        catch (UnsupportedFlavorException ufex)
        {
            return null;
        }
        catch (IOException ioex)
        {
            return null;
        }
    }

    /**
     * Called only for two different siblings; srcIndex and dstIndex are their positions in the
     * shared parent's children.
     */
    protected abstract void move(Node srcNode, Node dstNode, int srcIndex, int dstIndex);
}
