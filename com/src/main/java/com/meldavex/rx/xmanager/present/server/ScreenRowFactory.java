/*
 * Builds one editable table row per screen settings object. create wraps the element in a bean,
 * asks createComponent for a cell component for each index from 0 up to the length of COLUMNS, and
 * returns a row holding the element and those cells. The index constants, the COLUMNS array and
 * the switch cases must stay aligned, because entry i of COLUMNS describes the cell built for case
 * i. Two cells are editable only under conditions on the row's visual type.
 */
package com.meldavex.rx.xmanager.present.server;

import com.meldavex.rx.bind.presentation.component.TableCellComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.table.BeanRow;
import com.meldavex.rx.bind.presentation.table.Column;
import com.meldavex.rx.bind.presentation.table.Row;
import com.meldavex.rx.bind.presentation.table.RowFactory;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.identifiable.definition.BlackAndWhitePixel;
import com.meldavex.rx.identifiable.definition.VisualType;
import com.meldavex.rx.xmanager.model.server.ScreenSettings;

import java.util.ArrayList;
import java.util.List;

public class ScreenRowFactory implements RowFactory<ScreenSettings>
{
	/**
	 * Column indices run without gaps from 0 to 10, so they serve both as positions in COLUMNS and
	 * as positions in each row's cell list.
	 */
	public static final int MONITOR_COLUMN                     = 0;
	public static final int DEFAULT_VISUAL_COLUMN              = 1;
	public static final int VIRTUAL_WIDTH_COLUMN               = 2;
	public static final int VIRTUAL_HEIGHT_COLUMN              = 3;
	public static final int MM_WIDTH_COLUMN                    = 4;
	public static final int MM_HEIGHT_COLUMN                   = 5;
	public static final int BW_PIXEL_COLUMN                    = 6;
	public static final int PREALLOCATE_BW_PIXEL_COLUMN        = 7;
	public static final int LINEAR_VISUALS_COLUMN              = 8;
	public static final int SINGLE_DEPTH_VISUALS_COLUMN        = 9;
	public static final int HIDE_TITLE_BAR_COLUMN              = 10;
	
	/**
	 * Entry i gives the value class of column i: Integer for the monitor and the four size
	 * columns, the visual and black/white pixel enums, then four Boolean flags.
	 */
	public static final Column[] COLUMNS = new Column[] {
		new Column(Integer.class),
		new Column(VisualType.class),
		new Column(Integer.class),
		new Column(Integer.class),
		new Column(Integer.class),
		new Column(Integer.class),
		new Column(BlackAndWhitePixel.class),
		new Column(Boolean.class),
		new Column(Boolean.class),
		new Column(Boolean.class),
		new Column(Boolean.class)
		};
	
	@Override
	public Row<ScreenSettings> create(ScreenSettings element)
	{
		// Each row gets its own bean around its element, so the conditions built below read only
		// that row's visual type.
		Bean<ScreenSettings> bean = BeanHolder.create(element);
		
		List<TableCellComponent<?>> components = new ArrayList<TableCellComponent<?>>(COLUMNS.length);
		
		// Adding an entry to COLUMNS without a matching case makes every create call fail with the
		// IllegalArgumentException from the default branch.
		for (int column = 0; column < COLUMNS.length; ++column)
		{
			TableCellComponent<?> component = createComponent(bean, column);
			components.add(component);
		}
		
		return new BeanRow<ScreenSettings>(element, components);
	}

	@SuppressWarnings("unchecked")
	private TableCellComponent<?> createComponent(Bean<ScreenSettings> bean, int column)
	{
		TableCellComponent<?> component;
		
		switch (column)
		{
			case MONITOR_COLUMN :
			{
				component = TableCellComponent.create(bean.getMutableProperty(ScreenSettings.DEVICE_NUMBER));
				break;
			}
			case DEFAULT_VISUAL_COLUMN :
			{
				component = TableCellComponent.create(bean.getMutableProperty(ScreenSettings.VISUAL_TYPE));
				break;
			}
			case VIRTUAL_WIDTH_COLUMN :
			{
				component = TableCellComponent.create(bean.getMutableProperty(ScreenSettings.VIRTUAL_X));
				break;
			}
			case VIRTUAL_HEIGHT_COLUMN :
			{
				component = TableCellComponent.create(bean.getMutableProperty(ScreenSettings.VIRTUAL_Y));
				break;
			}
			case MM_WIDTH_COLUMN :
			{
				component = TableCellComponent.create(bean.getMutableProperty(ScreenSettings.MM_WIDTH));
				break;
			}
			case MM_HEIGHT_COLUMN :
			{
				component = TableCellComponent.create(bean.getMutableProperty(ScreenSettings.MM_HEIGHT));
				break;
			}
			case BW_PIXEL_COLUMN :
			{
				// The black/white pixel cell is editable only while the row's visual type equals
				// PseudoColor8BitDepth; for example, switching the visual to BestVisual turns it
				// off. The same condition is passed for both boolean arguments.
				Value<Boolean> blackAndWithPixelEditable = Expression.equal(
						bean.getProperty(ScreenSettings.VISUAL_TYPE), 
						Expression.constant(VisualType.PseudoColor8BitDepth));
				
				component = TableCellComponent.create(bean.getMutableProperty(ScreenSettings.BLACK_AND_WHITE_PIXELS), 
						blackAndWithPixelEditable,
						blackAndWithPixelEditable);
				
				break;
			}
			case PREALLOCATE_BW_PIXEL_COLUMN :
			{
				component = TableCellComponent.create(bean.getMutableProperty(ScreenSettings.PREALLOCATE_BW_IN_CLIENT_CM));
				break;
			}
			case LINEAR_VISUALS_COLUMN :
			{
				component = TableCellComponent.create(bean.getMutableProperty(ScreenSettings.ADVERTISE_LINEAR_VISUALS));
				break;
			}
			case SINGLE_DEPTH_VISUALS_COLUMN :
			{
				// The opposite kind of rule: the single-depth visuals flag is editable for every
				// visual type except BestVisual, again with one condition for both boolean
				// arguments.
				Value<Boolean> singleDepthVisualsEditable = Expression.notEqual(
						bean.getProperty(ScreenSettings.VISUAL_TYPE), 
						Expression.constant(VisualType.BestVisual));
				
				component = TableCellComponent.create(bean.getMutableProperty(ScreenSettings.ADVERTISE_SINGLE_DEPTH_VISUALS), 
						singleDepthVisualsEditable,
						singleDepthVisualsEditable);
				
				break;
			}
			case HIDE_TITLE_BAR_COLUMN :
			{
				component = TableCellComponent.create(bean.getMutableProperty(ScreenSettings.HIDE_TITLE_BAR));
				break;
			}
			// Reached only for indices outside 0 to 10, which create never passes while COLUMNS
			// has eleven entries.
			default :
				throw new IllegalArgumentException("Invalid column: " + column);
		}
		return component;
	}
}
