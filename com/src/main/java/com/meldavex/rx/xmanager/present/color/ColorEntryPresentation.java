/*
 * Builds the view-model for one color entry: a name label, an editable color component, and six
 * read-only labels. The labels show red, green and blue, and hue, saturation and brightness, each
 * as a whole number. Each label wraps a ColorValue subclass in a CompositeValue. That subclass
 * reads the entry's COLOR property and turns it into a decimal string, so all six labels follow
 * whatever entry the bean currently holds. Edits to the color go through a BeanHolder over the
 * bean, and the editable value decides whether they are accepted.
 */
package com.meldavex.rx.xmanager.present.color;

import com.meldavex.rx.bind.presentation.component.MutableComponent;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.expression.ValueCompositor;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.color.ColorEntry;

import java.awt.Color;

public class ColorEntryPresentation
{
    private final TextLabel nameLabel;
    private final MutableComponent<Color> colorComponent;
    private final TextLabel redLabel;
    private final TextLabel greenLabel;
    private final TextLabel blueLabel;
    private final TextLabel hueLabel;
    private final TextLabel saturationLabel;
    private final TextLabel brightnessLabel;

    public ColorEntryPresentation(Bean<ColorEntry> bean, Value<Boolean> editable)
    {
        nameLabel = TextLabel.create(bean.getProperty(ColorEntry.NAME));
        // The name label reads the bean directly, but the color is edited through this holder,
        // which supplies a mutable COLOR property.
        Bean<ColorEntry> entry = BeanHolder.create(ColorEntry.class, bean);
        MutableValue<Color> color = entry.getMutableProperty(ColorEntry.COLOR);
        // The component writes back through the holder's COLOR property and accepts edits only
        // while editable is true.
        colorComponent = new MutableComponent<Color>(color, editable);

        // Each label gets its own read of the same COLOR property, so a color change updates all
        // six strings together.
        redLabel = TextLabel.create(CompositeValue.create(new Red(bean.getProperty(ColorEntry.COLOR))));
        greenLabel = TextLabel.create(CompositeValue.create(new Green(bean.getProperty(ColorEntry.COLOR))));
        blueLabel = TextLabel.create(CompositeValue.create(new Blue(bean.getProperty(ColorEntry.COLOR))));

        hueLabel = TextLabel.create(CompositeValue.create(new Hue(bean.getProperty(ColorEntry.COLOR))));
        saturationLabel = TextLabel.create(CompositeValue.create(new Saturation(bean.getProperty(ColorEntry.COLOR))));
        brightnessLabel = TextLabel.create(CompositeValue.create(new Brightness(bean.getProperty(ColorEntry.COLOR))));
    }

    public TextLabel getNameLabel()
    {
        return nameLabel;
    }

    public MutableComponent<Color> getColorComponent()
    {
        return colorComponent;
    }

    public TextLabel getRedLabel()
    {
        return redLabel;
    }

    public TextLabel getGreenLabel()
    {
        return greenLabel;
    }

    public TextLabel getBlueLabel()
    {
        return blueLabel;
    }

    public TextLabel getHueLabel()
    {
        return hueLabel;
    }

    public TextLabel getSaturationLabel()
    {
        return saturationLabel;
    }

    public TextLabel getBrightnessLabel()
    {
        return brightnessLabel;
    }

    /**
     * Turns a Color into the decimal string of one integer; subclasses only choose that integer. A
     * null color gives a null string, so an empty selection shows no number instead of failing.
     */
    private static abstract class ColorValue extends ValueCompositor<String, Color>
    {
        protected ColorValue(Value<Color> arg)
        {
            super(arg);
        }

        @Override
        public String getValue()
        {
            Color color = arg.getValue();
            if (color == null)
                return null;
            int value = getValue(color);
            return String.valueOf(value);
        }

        protected abstract int getValue(Color color);
    }

    /**
     * Channel value from 0 to 255; for (255,165,0) this label shows 255.
     */
    private static class Red extends ColorValue
    {
        private Red(Value<Color> arg)
        {
            super(arg);
        }

        @Override
        protected int getValue(Color color)
        {
            return color.getRed();
        }
    }

    private static class Green extends ColorValue
    {
        private Green(Value<Color> arg)
        {
            super(arg);
        }

        @Override
        protected int getValue(Color color)
        {
            return color.getGreen();
        }
    }

    private static class Blue extends ColorValue
    {
        private Blue(Value<Color> arg)
        {
            super(arg);
        }

        @Override
        protected int getValue(Color color)
        {
            return color.getBlue();
        }
    }

    /**
     * RGBtoHSB gives hue as a fraction from 0 up to 1, and scaling by 359 then rounding maps it to
     * 0 to 359. For pure green (0,255,0) the hue is 1/3, and 0.3333 × 359 = 119.67, shown as 120.
     */
    private static class Hue extends ColorValue
    {
        private Hue(Value<Color> arg)
        {
            super(arg);
        }

        @Override
        protected int getValue(Color color)
        {
            float[] hsbArray = new float[3];
            Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsbArray);
            return Math.round(hsbArray[0] * 359);
        }
    }

    /**
     * Saturation fraction shown as a percent: for (255,128,128) it is (255−128)/255 ≈ 0.498, and
     * rounding 49.8 gives 50.
     */
    private static class Saturation extends ColorValue
    {
        private Saturation(Value<Color> arg)
        {
            super(arg);
        }

        @Override
        protected int getValue(Color color)
        {
            float[] hsbArray = new float[3];
            Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsbArray);
            return Math.round(hsbArray[1] * 100);
        }
    }

    /**
     * Brightness is the largest channel divided by 255, shown as a percent: for (128,64,0) it is
     * 128/255 ≈ 0.502, shown as 50.
     */
    private static class Brightness extends ColorValue
    {
        private Brightness(Value<Color> arg)
        {
            super(arg);
        }

        @Override
        protected int getValue(Color color)
        {
            float[] hsbArray = new float[3];
            Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsbArray);
            return Math.round(hsbArray[2] * 100);
        }
    }
}
