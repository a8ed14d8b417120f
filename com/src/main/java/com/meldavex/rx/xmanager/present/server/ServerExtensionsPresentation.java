/*
 * Presents the X server extensions as a check list with an options dialog for the selected entry.
 * The constructor collects one bean per extension property of the settings bean. It mirrors that
 * list into check list elements whose checked state is each extension's ENABLED property, and puts
 * a single selection over them. The selected element's value is exposed as a bean of the selected
 * extension. That bean drives the options dialog, which is enabled only for a selected GLX or
 * RENDER extension and builds the matching options presentation when asked.
 */
package com.meldavex.rx.xmanager.present.server;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredList;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.CheckListComponent;
import com.meldavex.rx.bind.presentation.list.CheckListElement;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.server.BasicXExtension;
import com.meldavex.rx.xmanager.model.server.GLXExtension;
import com.meldavex.rx.xmanager.model.server.RenderExtension;
import com.meldavex.rx.xmanager.model.server.XExtensionSettings;
import com.meldavex.rx.xmanager.model.server.XProtocolExtType;

public class ServerExtensionsPresentation
{
	private final CheckListComponent<BasicXExtension> extensionList;
	
	private final ExtensionDialogComponent optionsDialog;
	
	public ServerExtensionsPresentation(Bean<XExtensionSettings> bean, Value<Boolean> enabled)
	{
		// Source list for the mirrored check list below; the eighteen adds that follow fill it
		// with one bean per extension.
		MutableList<Bean<? extends BasicXExtension>> beans = new MutableArrayList<Bean<? extends BasicXExtension>>();
		
		beans.add(bean.getBeanProperty(XExtensionSettings.COMPOSITE_EXTENSION));
		beans.add(bean.getBeanProperty(XExtensionSettings.DAMAGE_EXTENSION));
		beans.add(bean.getBeanProperty(XExtensionSettings.GP_MIT_SHM_EXTENSION));
		beans.add(bean.getBeanProperty(XExtensionSettings.GLX_EXTENSION));
		beans.add(bean.getBeanProperty(XExtensionSettings.MIT_SHM_EXTENSION));
		beans.add(bean.getBeanProperty(XExtensionSettings.MIT_SUNDRY_EXTENSION));
		beans.add(bean.getBeanProperty(XExtensionSettings.R_AND_R_EXTENSION));
		beans.add(bean.getBeanProperty(XExtensionSettings.RENDER_EXTENSION));
		beans.add(bean.getBeanProperty(XExtensionSettings.SHAPE_EXTENSION));
		beans.add(bean.getBeanProperty(XExtensionSettings.SYNC_EXTENSION));
		beans.add(bean.getBeanProperty(XExtensionSettings.BIG_REQUESTS_EXTENSION));
		beans.add(bean.getBeanProperty(XExtensionSettings.X_DIRECT_ACCESS_EXTENSION));
		beans.add(bean.getBeanProperty(XExtensionSettings.FIXES_EXTENSION));
		beans.add(bean.getBeanProperty(XExtensionSettings.BIG_FONT_EXTENSION));
		beans.add(bean.getBeanProperty(XExtensionSettings.GENERIC_EVENT_EXTENSION));
		beans.add(bean.getBeanProperty(XExtensionSettings.XINPUT_EXTENSION));
		beans.add(bean.getBeanProperty(XExtensionSettings.XKEYBOARD_EXTENSION));
		beans.add(bean.getBeanProperty(XExtensionSettings.XTEST_EXTENSION));
		
		// ExtensionCheckListElementFactory turns each bean into an element whose value is the
		// extension bean and whose checked state is that extension's mutable ENABLED property.
		ObservableList<CheckListElement<BasicXExtension>> extensions = MirroredList.create(beans, 
				new ExtensionCheckListElementFactory());
		
		ListSelection<CheckListElement<BasicXExtension>> selection = BasicListSelection.create(extensions);
		
		extensionList = CheckListComponent.create(selection, enabled);
		
		// Holding the selected element in a bean lets the next line reach its value through a
		// property; the class argument is ExtensionCheckListElement, which declares that property.
		Bean<CheckListElement<BasicXExtension>> selectedElement = BeanHolder.create(ExtensionCheckListElement.class, 
				selection.getSelectedElement());
		
		Bean<BasicXExtension> selectedExtension = selectedElement.getBeanProperty(ExtensionCheckListElement.VALUE);
		
		// The list's enabled value becomes the dialog's editable value, so the options inside
		// follow the same flag as the check list, while the dialog's own enabled state is computed
		// from the selection.
		this.optionsDialog = new ExtensionDialogComponent(selectedExtension, enabled);
	}
	
	public CheckListComponent<BasicXExtension> getExtensionList()
	{
		return extensionList;
	}
	
	public DialogComponent<DialogPresentation> getOptionsDialog()
	{
		return optionsDialog;
	}
	
	/**
	 * Subclass that declares VALUE, the "value" property of CheckListElement, so the selected
	 * element's extension can be reached as a bean property.
	 */
	private static class ExtensionCheckListElement extends CheckListElement<BasicXExtension>
	{
		/**
		 * The property is declared against CheckListElement rather than this subclass, which is
		 * why the declaring-class check is turned off.
		 */
		@SkipPropertyCheck(checkPropertyDeclaredClass = false)
		public static final Property<CheckListElement, BasicXExtension> VALUE = Property.get(CheckListElement.class, BasicXExtension.class, "value");
		
		@SuppressWarnings("unchecked")
		private ExtensionCheckListElement(Value<BasicXExtension> basicXExtensionValue, MutableValue<Boolean> checked)
		{
			super(basicXExtensionValue, checked);
		}
	}
	
	private static class ExtensionCheckListElementFactory implements MirroredElementFactory<Bean<? extends BasicXExtension>, CheckListElement<BasicXExtension>>
	{
		@SuppressWarnings("unchecked")
		@Override
		public CheckListElement<BasicXExtension> create(Bean<? extends BasicXExtension> element)
		{
			// Unchecked cast of a bean of some BasicXExtension subtype to Bean<BasicXExtension>,
			// the type taken by the element constructor and used for the ENABLED lookup.
			Bean<BasicXExtension> bean = (Bean<BasicXExtension>)element;
			
			return new ExtensionCheckListElement(bean, bean.getMutableProperty(BasicXExtension.ENABLED));
		}
	}
	
	/**
	 * Options dialog for the selected extension; only the GLX and RENDER kinds have presentations.
	 */
	private static class ExtensionDialogComponent extends AbstractDialogComponent<DialogPresentation>
	{
		private final Bean<BasicXExtension> selection;
		
		private final Value<Boolean> editable;
		
		private ExtensionDialogComponent(Bean<BasicXExtension> selection, Value<Boolean> editable)
		{
			// Enabled when a selection exists and its KIND is GLX or RENDER; selecting an
			// extension of any other kind leaves the dialog disabled.
			super(Expression.and(
					Expression.isNotNull(selection), 
					Expression.or(
							Expression.equal(selection.getProperty(BasicXExtension.KIND), Expression.constant(XProtocolExtType.GLX)),
							Expression.equal(selection.getProperty(BasicXExtension.KIND), Expression.constant(XProtocolExtType.RENDER)))));
			
			this.selection = selection;
			this.editable = editable;
		}

		@Override
		protected DialogPresentation createPresentation()
		{
			// Reads the selection at the moment the presentation is built; the casts below depend
			// on KIND matching the extension's concrete class.
			XProtocolExtType type = selection.getValue().getKind();
			
			DialogPresentation presentation;
			
			if (type == XProtocolExtType.GLX)
			{
				// The extension object currently selected is wrapped in its own bean for the GLX
				// presentation.
				Bean<GLXExtension> bean = BeanHolder.create((GLXExtension)selection.getValue());
				
				presentation = new GLXOptionsPresentation(bean, editable, getCloseCommand());
			}
			else if (type == XProtocolExtType.RENDER)
			{
				Bean<RenderExtension> bean = BeanHolder.create((RenderExtension)selection.getValue());
				
				presentation = new RenderOptionsPresentation(bean, editable, getCloseCommand());
			}
			else
			{
				// Any kind other than GLX or RENDER ends here with an IllegalStateException naming
				// the kind.
				throw new IllegalStateException("No dialog for selection: " + type);
			}
			
			return presentation;
		}
	}
}
