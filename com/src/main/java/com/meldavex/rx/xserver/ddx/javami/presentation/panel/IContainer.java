package com.meldavex.rx.xserver.ddx.javami.presentation.panel;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Interface for managing containment of IParented objects
 */
public interface IContainer extends IParented {

    /**
     * Add the specified container to this component.
     *
     * @param container		IContainer
     * @param containerIndex	int
     */
    void icAdd(IContainer container, int containerIndex);

    /**
     * Remove the specified container from this component.
     *
     * @param container		IContainer
     */
    void icRemove(IContainer container);
    
    /**
     * Get the component's z-order
     * 
     * @param container		IContainer
     */
    int icGetComponentZOrder(IContainer container);
    
    /**
     * Sets the component's z-order
     * 
     * @param container		IContainer
     * @param containerIndex	int
     */
    void icSetComponentZOrder(IContainer container, int containerIndex);
    
    /**
     * Returns the number of components in this Container
     * 
     * @return	int
     */
    int icGetComponentCount();
    
    /**
     * Gets the n(th) component in this container
     * 
     * @return	IContainer
     */
    IContainer icGetComponent(int n);
    
    /**
     * Paints the children of the container
     * 
     * @param panel		JPanel
     * @param g			Graphics
     */
    void icPaintChildren(JPanel panel, Graphics g);
    
    /**
     * Paints the container
     * 
     * @param panel		JPanel
     * @param g			Graphics
     */
    void icPaint(JPanel panel, Graphics g);
}
