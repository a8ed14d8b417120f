/*
 * Thin panel that shows a running task as a sliding green block, then a solid green or red fill
 * once the task succeeds or fails. A Swing Timer fires every STEP_DURATION ms, advances position
 * through STEP_COUNT steps and repaints. setState, addNotify and removeNotify all go through
 * evaluateTimer, so the timer runs only while the state is in progress and the panel is
 * displayable.
 */
package com.meldavex.rx.guiutils.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

public class IndeterminateProgressBar extends JPanel implements ActionListener
{
	public static final int STATE_IN_PROGRESS = 1;
	public static final int STATE_COMPLETED_SUCCESS = 2;
	public static final int STATE_COMPLETED_ERROR = 3;

	public static final int STYLE_SCAN = 1;
	public static final int STYLE_WRAP = 2;

	public static final Color IN_PROGRESS_BACKGROUND = new Color(0,110,0);
	public static final Color IN_PROGRESS_FOREGROUND = new Color(0,220,0);
	public static final Color SUCCESS_BACKGROUND     = new Color(0,220,0);
	public static final Color ERROR_BACKGROUND       = new Color(220,0,0);

	private static final int STEP_COUNT = 10;
	private static final int STEP_DURATION = 100;

	/**
	 * Holds one of the STATE_ constants; setState rejects any other value.
	 */
	private int state;
	private int style;
	private int thickness;
	/**
	 * Stays within 0..STEP_COUNT-1. direction is only used by the scan style.
	 */
	private int position = 0;
	private int direction = +1;

	private final Timer timer;

	public IndeterminateProgressBar()
	{
		thickness = 5;
		style = STYLE_WRAP;
		timer = new Timer(STEP_DURATION,this);
		// Going through setState sets the background and evaluates the timer. The timer cannot
		// start yet because the panel is not displayable.
		setState(STATE_IN_PROGRESS);
	}

	public final void setState(int desiredState)
	{
		if (desiredState != STATE_COMPLETED_ERROR && desiredState != STATE_COMPLETED_SUCCESS &&
			desiredState != STATE_IN_PROGRESS)
		{
			throw new IllegalArgumentException("Invalid State");
		}
		state = desiredState;
		if (state == STATE_COMPLETED_ERROR || state == STATE_COMPLETED_SUCCESS)
		{
			setBackground(state == STATE_COMPLETED_ERROR ? ERROR_BACKGROUND : SUCCESS_BACKGROUND);
		}
		else
		{
			setBackground(IN_PROGRESS_BACKGROUND);
		}
		evaluateTimer();
	}

	private void evaluateTimer()
	{
		// Stops the timer once the task is finished or the panel is removed from display, so a bar
		// that is not shown does not keep ticking.
		if (getState() != STATE_IN_PROGRESS || !isDisplayable())
		{
			if (timer.isRunning())
			{
				timer.stop();
			}
		}
		else
		{
			//Timer is off and we're on?  Start it.
			if (!timer.isRunning())
			{
				timer.start();
			}
		}
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		evaluateTimer();
	}

	@Override
	public void removeNotify()
	{
		super.removeNotify();
		evaluateTimer();
	}

	public int getState()
	{
		return state;
	}

	public void setStyle(int style)
	{
		if (style != STYLE_SCAN && style != STYLE_WRAP)
		{
			throw new IllegalArgumentException("Invalid style");
		}
		this.style = style;
	}

	public int getStyle()
	{
		return style;
	}

	public void setThickness(int pixels)
	{
		thickness = pixels;
		revalidate();
	}

	public int getThickness()
	{
		return thickness;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (style == STYLE_SCAN)
		{
			// Scan bounces between the ends. At 9 the direction flips to -1, so the next position
			// is 8; at 0 it flips back to +1.
			if (position == (STEP_COUNT-1))
			{
				direction = -1;
			}
			if (position == 0)
			{
				direction = +1;
			}
			position += direction;
		}
		else if (style == STYLE_WRAP)
		{
			// Wrap counts 0..9, then jumps back to 0.
			position++;
			if (position == STEP_COUNT)
			{
				position = 0;
			}
		}
		repaint();
	}


	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (state == STATE_IN_PROGRESS)
		{
			Insets insets = getInsets();
			int width = getWidth() - insets.left - insets.right;
			int height = getHeight() - insets.top - insets.bottom;

			if (style == STYLE_SCAN)
			{
				// The block is a third of the width and ends flush right at the last step. With
				// width 300 the block is 100 wide, and position 9 gives x = 9*200/9 = 200.
				int eyeWidth = width/3;

				int x = position * (width-eyeWidth) / (STEP_COUNT - 1);

				g.setColor(IN_PROGRESS_FOREGROUND);
				g.fillRect(x + insets.left,insets.top,eyeWidth,height);
			}
			else if (style == STYLE_WRAP)
			{
				int eyeWidth = width/8;
				// The block is an eighth of the width, and near the right edge it overhangs. The
				// overhang is drawn again at the left edge: with width 80, position 9 gives x 72
				// and a block 10 wide, so 2 pixels wrap to the left.
				int x = position * width / STEP_COUNT;

				g.setColor(IN_PROGRESS_FOREGROUND);
				g.fillRect(x+insets.left,insets.top,eyeWidth,height);

				if (width - (x + eyeWidth) < 0)
				{
					g.fillRect(insets.left,insets.top,eyeWidth+x-width,height);
				}
			}
		}
	}

	@Override
	public Dimension getMinimumSize()
	{
		// Unless a size was set explicitly, the height is thickness plus the vertical insets.
		if (isMinimumSizeSet())
		{
			return super.getMinimumSize();
		}

		Insets insets = getInsets();
		return new Dimension(10,thickness+insets.top+insets.bottom);
	}

	@Override
	public Dimension getPreferredSize()
	{
		if (isPreferredSizeSet())
		{
			return super.getPreferredSize();
		}

		Insets insets = getInsets();
		return new Dimension(100,thickness+insets.top+insets.bottom);
	}
}
