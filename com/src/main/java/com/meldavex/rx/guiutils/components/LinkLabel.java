/*
 * Panel that puts a text label in the center and a ToolButton for the given Action at the east
 * edge. Text reads and writes go to the label and fire a "text" property change.
 */
package com.meldavex.rx.guiutils.components;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class LinkLabel extends JPanel
{
	@NotNull
	private final JLabel label;

	public LinkLabel(final String text, final Action a)
	{
		super(new BorderLayout());
		ToolButton button = new ToolButton(a);
		label = new JLabel(text);
		// A small minimum lets the label shrink when space is tight.
		label.setMinimumSize(new Dimension(30,5));
		add(label,BorderLayout.CENTER);
		add(button,BorderLayout.EAST);
	}

	public String getText()
	{
		return label.getText();
	}

	public void setText(String newText)
	{
		String oldText = getText();
		label.setText(newText);
		firePropertyChange("text",oldText,newText);
	}
}
