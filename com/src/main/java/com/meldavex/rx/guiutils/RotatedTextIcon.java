package com.meldavex.rx.guiutils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An Icon (and sometime Label) replacement that can show rotate text usefully for 90 degrees in either direction.
 * The icon and text are treated as a single element for purposes of rotation - that is they are rotated as a single
 * unit.<br>
 * Use this class in place of a regular icon in a regular label and the Swing components and layouts should
 * treat it correctly. The positions of the icon and text are laid out each time the icon is painted.
 *
 */
public class RotatedTextIcon implements Icon {
    /**
     * Any rotation value other than CLOCKWISE or COUNTER_CLOCKWISE lays out and paints unrotated.
     */
    public static final int NONE = 0;
    public static final int CLOCKWISE = 1;
    public static final int COUNTER_CLOCKWISE = 2;

    private final static int ICON_TEXT_GAP = 4;

    private final int rotation;
    private final Font font;
    private final String fullText;
    private final int fullTextWidth;
    private final int fullTextHeight;
    private final ImageIcon icon;
    private final int iconHeight;
    private final int iconWidth;
    private final int iconTextGap;
    @NotNull
    private final RenderingHints renderHints;

    /**
     * Constructs a rotated text icon instance that will rotate the icon and text together.
     * @param rotate The direction to rotate the icon and the text (if any)
     * @param icn The icon to rotate (if any)
     * @param font The font to use for the text
     * @param text The full text to display, if any
     */
    public RotatedTextIcon(int rotate, @Nullable ImageIcon icn, Font font, String text) {
        rotation = rotate;
        this.font = font;
        icon = icn;
        fullText = text;

        if(icon != null){
            iconHeight = icon.getIconHeight();
            iconWidth = icon.getIconWidth();
            iconTextGap = ICON_TEXT_GAP;
        }else{
            iconHeight = 0;
            iconWidth = 0;
            iconTextGap = 0;
        }

        //Figure out the height and width of the text
        FontRenderContext fontRenderContext = new FontRenderContext(null, true, false);
        // TextLayout rejects null or empty text, so this icon needs non-empty text even when only
        // the icon is wanted.
        TextLayout textLayout = new TextLayout(fullText, font, fontRenderContext);
        // Rounded up so the reported size never cuts off a fraction of a pixel of text.
        fullTextWidth = (int) Math.ceil(textLayout.getAdvance());
        fullTextHeight = (int) Math.ceil(textLayout.getAscent() + textLayout.getDescent());

        renderHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        renderHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

    }


    /**
     * When rotated, the on-screen width and height swap. Example: text 50x12, icon 16x16, gap 4
     * gives 70x16 unrotated and 16x70 rotated.
     */
    @Override
    public int getIconWidth() {
        return isRotated() ? Math.max(fullTextHeight, iconHeight) : fullTextWidth + iconTextGap + iconWidth;
    }

    @Override
    public int getIconHeight() {
        return isRotated() ? fullTextWidth + iconTextGap + iconWidth : Math.max(fullTextHeight, iconHeight);
    }

    private boolean isRotated() {
        return rotation == CLOCKWISE || rotation == COUNTER_CLOCKWISE;
    }

    /**
     * Ignores x and y. The whole inset content area of the component is laid out again on each
     * paint, so the component must be a JComponent.
     */
    @Override
    public void paintIcon(Component component, Graphics g, int x, int y) {
        Graphics2D g2d = ((Graphics2D) g);
        JComponent comp = (JComponent) component;

        final Dimension size = comp.getSize();
        final Insets insets = comp.getInsets();
        FontRenderContext fontRenderContext = g2d.getFontRenderContext();
        Rectangle content = new Rectangle(insets.left, insets.top, size.width - insets.left - insets.right, size.height - insets.top - insets.bottom);

        // The Graphics is shared with the rest of the component's painting, so the transform, clip
        // and hints are saved here and put back at the end.
        AffineTransform oldTransform = g2d.getTransform();
        Shape oldClip = g2d.getClip();
        RenderingHints oldHints = g2d.getRenderingHints();

        //This transform needs to associate a transform with the text AND the icon
        g2d.setFont(font);
        g2d.setRenderingHints(renderHints);
        g2d.setColor(component.getForeground());

        Rectangle clipRect = new Rectangle(content.x, content.y, content.width + 1, content.height + 1);
        // clip() intersects with the existing clip, so this can only narrow the painted area.
        g2d.clip(clipRect);
        Rectangle layoutRect = content;
        // In either rotated case, layout happens in rotated coordinates. The transform maps them
        // back onto the content area turned a quarter turn.
        if(rotation == CLOCKWISE){
            AffineTransform trans = new AffineTransform();
            trans.translate(content.x, content.y);
            trans.rotate(Math.PI / 2);
            //rotation by Pi/2 makes positive X values negative and Y be positive. Translate more to afix our origin to our top-left corner
            trans.translate(-content.x, -(content.y + content.width));
            g2d.transform(trans);

            //In the rotated space, width and height need to be swapped
            layoutRect = new Rectangle(content.x, content.y, content.height, content.width);
        }else if(rotation == COUNTER_CLOCKWISE){
            AffineTransform trans = new AffineTransform();
            trans.translate(content.x, content.y);
            trans.rotate(-Math.PI / 2);
            //rotation by pi/2 makes positive X become negative, but the Y is oppositely negative
            trans.translate(-(content.x + content.height), -content.y);
            g2d.transform(trans);

            //In the rotated space, width and height need to be swapped
            layoutRect = new Rectangle(content.x, content.y, content.height, content.width);
        }

        // layoutCompoundLabel uses these metrics to decide whether the text fits in layoutRect. It
        // returns the text shortened with an ellipsis when it doesn't, and that string is what
        // gets drawn.
        FontMetrics fm = component.getFontMetrics(font);
        Rectangle iconR = new Rectangle();
        Rectangle textR = new Rectangle();

        // Icon and text are centred as a group, with the text after the icon in the rotated
        // reading direction.
        String modifiedText = SwingUtilities.layoutCompoundLabel(comp, fm, fullText, icon,
                SwingConstants.CENTER, SwingConstants.CENTER,
                SwingConstants.CENTER, SwingConstants.TRAILING,
                layoutRect,
                iconR, textR, iconTextGap);
        GlyphVector modGlyphs = font.createGlyphVector(fontRenderContext, modifiedText);
        TextLayout textLayout = new TextLayout(modifiedText, font, fontRenderContext);

        if(icon != null){
            g2d.drawImage(icon.getImage(), iconR.x, iconR.y, icon.getImageObserver());
        }
        // drawGlyphVector takes the baseline, but textR.y is the top of the text box, so the
        // ascent is added.
        g2d.drawGlyphVector(modGlyphs, (float) textR.getX(), (float) textR.getY() + textLayout.getAscent());

        g2d.setTransform(oldTransform);
        g2d.setClip(oldClip);
        g2d.setRenderingHints(oldHints);

    }
}
