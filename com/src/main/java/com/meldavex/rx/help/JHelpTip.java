package com.meldavex.rx.help;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JToolTip;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.text.View;
import javax.swing.text.html.InlineView;

import org.jetbrains.annotations.NotNull;

/**
 * A tool tip that shows a title, wrapped HTML content, a separator and a hint to press F1 for more information.
 */
public class JHelpTip extends JToolTip
{
	/**
	 * Construct a new help tip for the given parameters
	 * @param title title of the tip to show
	 * @param content the content to use as the body of the tip
	 */
	@SuppressWarnings("OverridableMethodCallDuringObjectConstruction")
	public JHelpTip(String title, String content)
	{
		super();

		// Pad the tool tip a bit
		setBorder(new CompoundBorder(getBorder(), new EmptyBorder(4, 4, 4, 4)));

		// Set up for a layout that allows a (tip, content, separator, icon) organization when needed
		setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:p:grow",   //NON-NLS
		                         "center:d:noGrow,top:4dlu:noGrow,center:max(p;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));     //NON-NLS

		// Add tip title
        JLabel titleLabel = new JLabel();
        titleLabel.setText("<html><b>" + title + "</b></html>");     //NON-NLS
		CellConstraints  cc  = new CellConstraints();
		// Rows 1, 3, 5 and 7 hold the title, content, separator and F1 hint, with 4dlu gap rows
		// between. Column 1 holds the icon and column 3 the hint text. Title, content and
		// separator span all three columns.
		add(titleLabel, cc.xyw(1, 1, 3, CellConstraints.LEFT, CellConstraints.DEFAULT));
		
		// Add the body for the tip.  The title is created first so its width can raise the 250 pixel minimum width.
		ContentLabel contentLabel = new ContentLabel(content, Math.max(250, titleLabel.getPreferredSize().width));
		// The wrap width is at least 250 px, or the title width if wider, e.g. a 310 px title
		// gives 310.
		add(contentLabel, cc.xyw(1, 3, 3));

		// Add a separator
		JSeparator separator1 = new JSeparator();                    
		add(separator1, cc.xyw(1, 5, 3, CellConstraints.FILL, CellConstraints.FILL));
		
		// Add a label
		JLabel helpIconLabel = new JLabel();
		helpIconLabel.setText("<html>"+ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("MSG_PressF1ForMoreInformation")+"<html>"   );   //NON-NLS
		add(helpIconLabel, cc.xy(3, 7));
        
        JLabel moreInfoLabel = new JLabel();
		moreInfoLabel.setIcon(new ImageIcon(this.getClass().getResource("/com/meldavex/rx/help/help.png"))); //NON-NLS
		add(moreInfoLabel, cc.xy(1, 7));
	}

	/**
	 * Override getPreferredSize() So that lines are wrapped but none are too wide, 
	 * but the parent can still get the correct preferred size to display the topic
	 * @return the preferred size of the tip
	 */
	@Override
	public Dimension getPreferredSize() 
	{
		// Asks the FormLayout directly, so the size follows the child labels, including
		// ContentLabel's wrapped size. JToolTip's UI would measure only the tip text.
		return getLayout().preferredLayoutSize(this);
	}
	
	/**
	 * Get the maximum width of all the views that make up this view, measured as the right edge of
	 * each inline view's allocation, searching child views recursively.
	 * @param view the view
	 * @return the maximum width of this view, or 0 if the view does not contain any inline view
	 */
	public static int getMaxViewWidth(@NotNull View view) 
	{
		int max = 0;
		int count = view.getViewCount();
		
		for (int i = 0; i < count; i++)
		{
			int width;
			View v = view.getView(i);
			
			if (v instanceof InlineView)
			{
				// The allocation is computed from a zero-origin rectangle, so x plus width is the
				// run's right edge, e.g. x=40 and width 120 give 160.
				Shape s = view.getChildAllocation(i, new Rectangle(0, 0, 0, 0));
				Rectangle b = s.getBounds();
				width = (int)(b.getX() + b.getWidth());
			}
			else
			{
				// Block views such as paragraphs are searched recursively. A view with no inline
				// children adds 0.
				width = getMaxViewWidth(v);
			}
			
			max = Math.max(max, width);
		}
		
		return max;
	}

	/**
	 * Label for the text body of the tip
	 *
	 */
	protected static class ContentLabel extends JLabel
	{
		/** Width at which the content is wrapped */
		private final int maxWidth;

		/**
		 * Constructs a new {@code ContentLabel} instance with a maximum width that should be displayed.
		 * @param text the text
		 * @param maxWidth the maximum width of the text to be used in display
		 */
		protected ContentLabel(String text, int maxWidth) 
		{
			super(text);
			this.maxWidth = maxWidth;
		}

		/**
		 * Override getPreferredSize() So that lines are wrapped but none are too wide, but the parent can still get
		 * the correct preferred size to display the topic.
		 * @return the preferred size of the content label
		 */
		@Override
		public Dimension getPreferredSize() 
		{
			// BasicHTML stores a rendered view under this key only for text starting with
			// "<html>". Plain text has none and keeps the normal JLabel size.
			View view = (View)getClientProperty(javax.swing.plaf.basic.BasicHTML.propertyKey);

			// Only content wider than maxWidth when unwrapped is rewrapped. Narrower content keeps
			// its natural size.
			if (view != null && maxWidth < view.getPreferredSpan(View.X_AXIS)) 
			{
				// Laying out at maxWidth forces the line breaks. The preferred Y span then gives
				// the wrapped height.
				view.setSize(maxWidth, 0);
				
				// The widest wrapped line can be narrower than maxWidth, so the width shrinks to
				// it and no empty right margin is left.
				int width = getMaxViewWidth(view);
				int height = (int)view.getPreferredSpan(View.Y_AXIS);
				// The view is left at the measured size, so painting uses the same wrapping that
				// was measured.
				view.setSize(width, height);
				return new Dimension(width, height);
			}
			
			return super.getPreferredSize();
		}
    }
}
