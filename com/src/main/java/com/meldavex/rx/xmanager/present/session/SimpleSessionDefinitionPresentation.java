package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.filtered.BasicFilteredList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.MutableComponent;
import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.component.RadioComponent;
import com.meldavex.rx.bind.presentation.component.SliderComponent;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.CipherSuiteType;
import com.meldavex.rx.identifiable.definition.CompressionType;
import com.meldavex.rx.identifiable.definition.ImageByteOrderType;
import com.meldavex.rx.identifiable.definition.LastClientActionType;
import com.meldavex.rx.identifiable.definition.SessionPersistenceType;
import com.meldavex.rx.identifiable.definition.XSelectionType;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.util.grouppolicy.GroupPolicySettings;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.color.ColorScheme;
import com.meldavex.rx.xmanager.model.prefs.BuildFontsDirPreferences;
import com.meldavex.rx.xmanager.model.prefs.SessionPanePreferences;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.server.LogSettings;
import com.meldavex.rx.xmanager.model.server.ScreenSettings;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.model.session.SessionDefinitionsModel;
import com.meldavex.rx.xmanager.present.color.ColorDialogPresentation;
import com.meldavex.rx.xmanager.present.command.BasicNamedDefinitionPresentation;
import com.meldavex.rx.xmanager.present.command.NamedDefinitionPresentation;
import com.meldavex.rx.xmanager.present.command.SelectAndFocusNameStrategy;
import com.meldavex.rx.xmanager.present.font.FontDialogPresentation;
import com.meldavex.rx.xmanager.present.keyboardmap.KeyboardMapsDialogPresentation;
import com.meldavex.rx.xmanager.present.server.ScreenRowFactory;
import com.meldavex.rx.xmanager.present.server.ServerExtensionsPresentation;
import com.meldavex.rx.xmanager.present.server.ServerGeneralPresentation;
import com.meldavex.rx.xmanager.present.server.ServerMousePresentation;
import com.meldavex.rx.xmanager.present.server.SessionFontsPresentation;
import com.meldavex.rx.xmanager.present.server.SessionKeyboardPresentation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.UUID;

/**
 * Represents a session definition with no presentation specific listeners.
 */
public class SimpleSessionDefinitionPresentation implements NamedDefinitionPresentation
{
	private static final int MAX_DISPLAY_NUMBER = 999;

	// properties
	private final ApplicationType applicationType;
	/**
	 * The preferences bean is held only to be handed back through getPreferences.
	 */
	private final Bean<SessionPanePreferences> preferences;
	private final Value<UUID> sessionId;
	private final TextField name;
	private final MutableComponent<SessionPersistenceType> sessionPersistenceComponent;
	private final TextField locationField;
	private final TextField userNameField;
	private final TextField passwordField;

	private final CheckComponent suspendTimeoutCheckBox;
	private final NumericField suspendTimeoutField;
	private final ComboComponent<LastClientActionType> lastClientActionCombo;
	private final CheckComponent autoStartCheckBox;
	private final CheckComponent disableSharingCheckBox;
	private final CheckComponent limitInstancesCheckBox;
	private final NumericField instanceLimitField;
	private final CheckComponent fixedDisplayNumberCheckBox;
	private final NumericField fixedDisplayNumberField;
	private final NumericField lastClientActionDelayField;
	private final ComboComponent<CompressionType> compressionCombo;
	private final SliderComponent compressionImageQualitySlider;
	private final ComboComponent<CipherSuiteType> cipherSuiteCombo;
	private final ComboComponent<ImageByteOrderType> imageByteOrderCombo;
	private final ComboComponent<String> remoteWindowManagerLocaleCombo;
	private final CheckComponent disableCTextUTF8EncodingCheckBox;

	private final CheckComponent logSessionActivityCheckBox;
	private final CheckComponent logNetworkActivityCheckBox;
	private final CheckComponent logFontActivityCheckBox;
	private final CheckComponent logKeyboardActivityCheckBox;
	private final CheckComponent logProtocolErrorsCheckBox;
	private final CheckComponent logXimActivityCheckBox;
	private final CheckComponent logSshDebugOutputCheckBox;
	private final NetworkSecurityPresentation securityPresentation;
	private final XimPresentation ximPresentation;
	private final CheckComponent traceSessionCheckBox;
	private final CheckComponent configureForReplayCheckBox;
	private final ValueHolder<SessionDefinitionTabEnum> tabbedPaneIndex;
	private final ComboComponent<ModelReference<ColorScheme>> colorDatabaseCombo;
	private final CheckComponent setMaxColormapToOneCheckBox;
	private final TableComponent<ScreenSettings> screenSettingsTable;
	private final ComboComponent<XSelectionType> selectionBoundToClipboardCombo;
	private final RadioComponent multipleWindowModeRadio;
	private final RadioComponent singleWindowModeRadio;
	private final CheckComponent showRootWindowCheckBox;

	private final Command<ColorDialogPresentation> editColorSchemesCommand;
	private final Command<ScreenSettings> newScreenCommand;
	private final Command<Void> deleteScreenCommand;

	private final ServerGeneralPresentation generalPresentation;
	private final SessionFontsPresentation fontsPresentation;
	private final ServerExtensionsPresentation extensionsPresentation;
	private final SessionKeyboardPresentation keyboardPresentation;
	private final ServerMousePresentation mousePresentation;

	// other
	private final NamedDefinitionPresentation namedDefinitionPresentation;

	/**
	 * New presentation object.
	 *
	 * @param applicationType presentation application type
	 * @param definitionBean definition bean
	 * @param preferences preferences bean
	 * @param buildFontsDirPreferences build fonts dir preferences bean
	 * @param sessionDefinitionsModel session definitions model bean
	 * @param editColorSchemesCommand edit color schemes command
	 * @param editFontCollectionsCommand edit font collections command
	 * @param editKeyboardMapCommand edit keyboard maps command
	 * @param isEditable editable state
	 * @param taskExecutors task executors
	 */
	public SimpleSessionDefinitionPresentation(
		final ApplicationType applicationType, final Bean<SessionDefinition> definitionBean,
		final Bean<SessionPanePreferences> preferences,
		final Bean<BuildFontsDirPreferences> buildFontsDirPreferences,
		final Bean<SessionDefinitionsModel> sessionDefinitionsModel,
		final Command<ColorDialogPresentation> editColorSchemesCommand,
		final Command<FontDialogPresentation> editFontCollectionsCommand,
		final Command<KeyboardMapsDialogPresentation> editKeyboardMapCommand,
		final Value<Boolean> isEditable, final TaskExecutors taskExecutors)
	{
		// General
		this.applicationType = applicationType;
		this.preferences = preferences;
		final Value<Boolean> readOnly = definitionBean.getProperty(SessionDefinition.READONLY);
		// Every control in this presentation is gated on this value. A read-only definition cannot
		// be edited even when the caller passes isEditable as true.
		final Value<Boolean> editable = Expression.and(isEditable, Expression.not(readOnly));

		// The id is only read, never written through this presentation.
		sessionId = definitionBean.getProperty(SessionDefinition.ID);
		name = TextField.create(definitionBean.getMutableProperty(SessionDefinition.NAME), editable);

		final MutableValue<SessionPersistenceType> sessionPersistenceType =
			definitionBean.getMutableProperty(SessionDefinition.SESSION_PERSISTENCE);
		// Any persistence type other than NONE counts as persistence. Location, user name,
		// password and the suspend timeout controls are editable only while this is true.
		final Value<Boolean> hasSessionPersistence = Expression.notEqual(sessionPersistenceType,
			Expression.constant(SessionPersistenceType.NONE));
		// The persistence type itself depends only on editable. The fields that follow are
		// additionally gated on its value.
		sessionPersistenceComponent = new MutableComponent<SessionPersistenceType>(sessionPersistenceType, editable);

		locationField = TextField.create(definitionBean.getMutableProperty(SessionDefinition.LOCATION),
			Expression.and(editable, hasSessionPersistence));
		userNameField = TextField.create(definitionBean.getMutableProperty(SessionDefinition.USER_NAME),
			Expression.and(editable, hasSessionPersistence));
		passwordField = TextField.create(definitionBean.getMutableProperty(SessionDefinition.PASSWORD),
			Expression.and(editable, hasSessionPersistence));
		final MutableValue<Boolean> suspendTimeoutEnabled =
			definitionBean.getMutableProperty(SessionDefinition.SUSPENDED_TIMEOUT_ENABLED);
		suspendTimeoutCheckBox = CheckComponent.create(suspendTimeoutEnabled,
			Expression.and(editable, hasSessionPersistence));
		// This field needs three things: the definition is editable, persistence is not NONE, and
		// the suspend timeout checkbox is ticked.
		suspendTimeoutField = NumericField.create(definitionBean.getMutableProperty(SessionDefinition.SUSPENDED_TIMEOUT),
			Expression.and(editable, hasSessionPersistence, suspendTimeoutEnabled));

		final MutableValue<LastClientActionType> lastClientAction =
			definitionBean.getMutableProperty(SessionDefinition.LAST_CLIENT_ACTION);

		// Both conditions are read once, when the presentation is built, and wrapped as a
		// constant. In RWeb mode, or when group policy sets exit-on-last-client, the combo stays
		// disabled for the life of this object. A later policy change is not picked up.
		// applicationType must be non-null here.
		lastClientActionCombo = ComboComponent.create(lastClientAction, LastClientActionType.values(), Expression.and(
			editable, Expression.not(Expression.constant((applicationType.isRwebMode() || GroupPolicySettings.instance
				.isExitOnLastClientEnabled())))));

		// The delay applies only when some action is taken, so it is disabled while the action is
		// DoNothing.
		lastClientActionDelayField =
			NumericField.create(definitionBean.getMutableProperty(SessionDefinition.LAST_CLIENT_ACTION_DELAY),
				Expression.and(editable, Expression.notEqual(lastClientAction,
					Expression.constant(LastClientActionType.DoNothing))));

		final MutableValue<Boolean> fixedDisplayNumberEnabled =
			definitionBean.getMutableProperty(SessionDefinition.FIXED_DISPLAY_NUMBER_ENABLED);
		fixedDisplayNumberCheckBox = CheckComponent.create(fixedDisplayNumberEnabled, editable);
		// The display number is capped at MAX_DISPLAY_NUMBER (999). It is editable only while the
		// fixed display number checkbox is ticked.
		fixedDisplayNumberField = NumericField.create(
			definitionBean.getMutableProperty(SessionDefinition.DISPLAY_NUMBER), MAX_DISPLAY_NUMBER,
			Expression.and(editable, fixedDisplayNumberEnabled));

		final MutableValue<CompressionType> compressionType =
			definitionBean.getMutableProperty(SessionDefinition.COMPRESSION_X_SERVER_PROTOCOL);
		final Value<Boolean> isCompressionOn =
			Expression.notEqual(compressionType, Expression.constant(CompressionType.NEVER));
		// High latency means the persistence type is FAULT_TOLERANCE or HIGH_LATENCY_PERFORMANCE.
		// Any other type, NONE included, disables the compression controls below.
		final Value<Boolean> hasHighLatency =
			Expression.or(Expression.equal(sessionPersistenceType,
				Expression.constant(SessionPersistenceType.FAULT_TOLERANCE)), Expression.equal(sessionPersistenceType,
				Expression.constant(SessionPersistenceType.HIGH_LATENCY_PERFORMANCE)));
		// This binds the same COMPRESSION_X_SERVER_PROTOCOL property that compressionType reads,
		// so choosing NEVER here disables the quality slider.
		compressionCombo =
			ComboComponent.create(definitionBean.getMutableProperty(SessionDefinition.COMPRESSION_X_SERVER_PROTOCOL),
				CompressionType.values(), Expression.and(editable, hasHighLatency));
		// The quality range is 0 to 4. The slider is editable only when the persistence type is a
		// high latency one and compression is not NEVER, so it depends on two other controls.
		compressionImageQualitySlider =
			SliderComponent.create(
				definitionBean.getMutableProperty(SessionDefinition.COMPRESSION_IMAGE_QUALITY), 0, 4,
				Expression.and(editable, hasHighLatency, isCompressionOn));

		final MutableValue<CipherSuiteType> cipherSuite =
			definitionBean.getMutableProperty(SessionDefinition.CIPHER_SUITE);
		// FIPS mode is read once at construction and passed as a constant. The filter also
		// receives the current cipher suite value, so the offered list can depend on both.
		cipherSuiteCombo =
			ComboComponent.create(
				cipherSuite,
				BasicFilteredList.create(MutableArrayList.create(CipherSuiteType.class,
					"SimpleSessionDefinitionPresentation.allowedCipherSuites"),
					CipherSuiteTypeFilter.getInstance(Expression.constant(RXSecurity.isFipsMode()), cipherSuite)),
				editable);
		// All ImageByteOrderType values are offered. The string argument names the list and is not
		// shown as an entry.
		imageByteOrderCombo =
			ComboComponent.create(definitionBean.getMutableProperty(SessionDefinition.IMAGE_BYTE_ORDER),
				new MutableArrayList<ImageByteOrderType>(Arrays.asList(ImageByteOrderType.values()),
					"SimpleSessionDefinitionPresentation.imageByteOrderCombo"), editable);

		// These strings are stored as they are in REMOTE_WINDOW_MANAGER_LOCALE. The array order is
		// the order shown in the combo.
		final String[] locales =
			new String[] { "US-ASCII", "UTF-8", "EUC-JP", "EUC-KR", "Big5", "JIS_X0201", "Shift_JIS", "ISO8859-1" };
		remoteWindowManagerLocaleCombo =
			ComboComponent.create(
				definitionBean.getMutableProperty(SessionDefinition.REMOTE_WINDOW_MANAGER_LOCALE),
				new MutableArrayList<String>(Arrays.asList(locales),
					"SimpleSessionDefinitionPresentation.remoteWindowManagerLocaleCombo"), editable);
		disableCTextUTF8EncodingCheckBox =
			CheckComponent.create(definitionBean.getMutableProperty(SessionDefinition.CTEXT_UTF_ENCODING_DISABLED),
				editable);

		// Session Log
		final Bean<LogSettings> logSettings =
			BeanHolder.create(LogSettings.class, definitionBean.getProperty(SessionDefinition.LOG_SETTINGS));
		logSessionActivityCheckBox =
			CheckComponent.create(logSettings.getMutableProperty(LogSettings.LOG_SESSION_ACTIVITY), editable);
		logNetworkActivityCheckBox =
			CheckComponent.create(logSettings.getMutableProperty(LogSettings.LOG_NETWORK_ACTIVITY), editable);
		logFontActivityCheckBox =
			CheckComponent.create(logSettings.getMutableProperty(LogSettings.LOG_FONT_ACTIVITY), editable);
		logKeyboardActivityCheckBox =
			CheckComponent.create(logSettings.getMutableProperty(LogSettings.LOG_KEYBOARD_ACTIVITY), editable);
		logProtocolErrorsCheckBox =
			CheckComponent.create(logSettings.getMutableProperty(LogSettings.LOG_PROTOCOL_ERRORS), editable);
		logXimActivityCheckBox =
			CheckComponent.create(logSettings.getMutableProperty(LogSettings.LOG_XIM_ACTIVITY), editable);
		logSshDebugOutputCheckBox =
			CheckComponent.create(logSettings.getMutableProperty(LogSettings.LOG_SSH_DEBUG_OUTPUT), editable);
		// Trace and replay are properties of the definition itself, not of LOG_SETTINGS.
		traceSessionCheckBox =
			CheckComponent.create(definitionBean.getMutableProperty(SessionDefinition.TRACE_SESSION), editable);
		configureForReplayCheckBox =
			CheckComponent.create(definitionBean.getMutableProperty(SessionDefinition.CONFIGURE_FOR_REPLAY), editable);

		autoStartCheckBox =
			CheckComponent.create(definitionBean.getMutableProperty(SessionDefinition.AUTO_START), editable);
		disableSharingCheckBox =
			CheckComponent.create(definitionBean.getMutableProperty(SessionDefinition.DISABLE_SHARING), editable);
		final MutableValue<Boolean> limitInstancesProperty =
			definitionBean.getMutableProperty(SessionDefinition.INSTANCE_LIMIT_ENABLED);
		limitInstancesCheckBox = CheckComponent.create(limitInstancesProperty, editable);
		// The instance limit has no practical upper bound beyond Integer.MAX_VALUE. It is editable
		// only while limiting is enabled.
		instanceLimitField =
			NumericField.create(definitionBean.getMutableProperty(SessionDefinition.INSTANCE_LIMIT),
				Integer.MAX_VALUE, Expression.and(editable, limitInstancesProperty));

		// Security
		securityPresentation =
			new NetworkSecurityPresentation(
				definitionBean.getBeanProperty(SessionDefinition.NETWORK_SECURITY_SETTINGS), editable);
		ximPresentation =
			new XimPresentation(definitionBean.getBeanProperty(SessionDefinition.XIM_SETTINGS), editable);

		// Advanced
		tabbedPaneIndex = ValueHolder.create(SessionDefinitionTabEnum.GENERAL);

		// Advanced - Color
		colorDatabaseCombo =
			ComboComponent.create(definitionBean.getMutableProperty(SessionDefinition.COLOR_DATABASE),
				sessionDefinitionsModel.getProperty(SessionDefinitionsModel.COLOR_SCHEME_REF_LIST), editable);

		setMaxColormapToOneCheckBox =
			CheckComponent.create(definitionBean.getMutableProperty(SessionDefinition.SET_MAX_COLORMAPS_TO_ONE),
				editable);

		// The table selects over the same SCREEN_SETTINGS list that the new and delete screen
		// commands change.
		screenSettingsTable =
			TableComponent.create(ScreenRowFactory.COLUMNS, new ScreenRowFactory(),
				BasicListSelection.create(definitionBean.getProperty(SessionDefinition.SCREEN_SETTINGS)), editable);

		// Advanced - Other
		selectionBoundToClipboardCombo =
			ComboComponent.create(definitionBean.getMutableProperty(SessionDefinition.SELECTION_BOUND_TO_CLIPBOARD),
				XSelectionType.values(), editable);
		// Both radios are bound to the same SINGLE_WINDOW_MODE property. This one writes false and
		// the single window radio writes true, so exactly one of them appears selected.
		multipleWindowModeRadio =
			RadioComponent.create(definitionBean.getMutableProperty(SessionDefinition.SINGLE_WINDOW_MODE), false,
				editable);
		singleWindowModeRadio =
			RadioComponent.create(definitionBean.getMutableProperty(SessionDefinition.SINGLE_WINDOW_MODE), true,
				editable);

		// The single window mode radio itself is used as the boolean here. Show root window can be
		// edited only while single window mode is not selected.
		showRootWindowCheckBox =
			CheckComponent.create(definitionBean.getMutableProperty(SessionDefinition.SHOW_ROOT_WINDOW), Expression
				.and(editable, Expression.not(singleWindowModeRadio)));

		// Wrapping the passed command in a BeanHolder gives it observable properties.
		// EditColorSchemeCommand depends on its ENABLED property.
		this.editColorSchemesCommand =
			new EditColorSchemeCommand(BeanHolder.create(editColorSchemesCommand),
				definitionBean.getProperty(SessionDefinition.COLOR_DATABASE), editable);

		this.newScreenCommand =
			new NewScreenCommand(definitionBean.getProperty(SessionDefinition.SCREEN_SETTINGS), editable);

		this.deleteScreenCommand =
			new DeleteScreenCommand(definitionBean.getProperty(SessionDefinition.SCREEN_SETTINGS), editable);

		// General
		generalPresentation =
			new ServerGeneralPresentation(definitionBean.getBeanProperty(SessionDefinition.SESSION_SETTINGS), editable);

		// Fonts
		fontsPresentation =
			new SessionFontsPresentation(definitionBean, IndirectObservableList.create(sessionDefinitionsModel
				.getProperty(SessionDefinitionsModel.FONT_COLLECTION_REF_LIST)), editFontCollectionsCommand,
				buildFontsDirPreferences, taskExecutors.getForegroundExecutor());

		// Extensions
		extensionsPresentation =
			new ServerExtensionsPresentation(definitionBean.getBeanProperty(SessionDefinition.EXTENSION_SETTINGS),
				editable);

		// Keyboard
		keyboardPresentation =
			new SessionKeyboardPresentation(definitionBean.getBeanProperty(SessionDefinition.KEYBOARD_SETTINGS),
				IndirectObservableList.create(sessionDefinitionsModel
					.getProperty(SessionDefinitionsModel.KEYBOARD_MAP_REF_LIST)), editKeyboardMapCommand, editable);

		// Mouse
		mousePresentation =
			new ServerMousePresentation(definitionBean.getBeanProperty(SessionDefinition.MOUSE_SETTINGS), editable);

		// Other
		namedDefinitionPresentation = new NamedDefinitionPresentation()
		{
			private final BasicNamedDefinitionPresentation selectAndFocus =
				new BasicNamedDefinitionPresentation(name);

			// This strategy switches to the General tab before delegating, so the name is selected
			// and focused with that tab showing, whichever tab was open.
			private final SelectAndFocusNameStrategy switchPaneSelectAndFocus = new SelectAndFocusNameStrategy()
			{
				public void selectAndFocusName()
				{
					// The tab must change before the delegate runs, or the focus request is made
					// while another tab is showing.
					tabbedPaneIndex.setValue(SessionDefinitionTabEnum.GENERAL);
					selectAndFocus.getFocusNameStrategy().selectAndFocusName();
				}
			};

			@Override
			public SelectAndFocusNameStrategy getFocusNameStrategy()
			{
				return switchPaneSelectAndFocus;
			}
		};
	}

	/**
	 * Gets the session id.
	 *
	 * @return session id
	 */
	public Value<UUID> getSessionId()
	{
		return sessionId;
	}

	/**
	 * Gets the base application type.
	 *
	 * @return base application type of the presentation
	 */
	public ApplicationType getApplicationType()
	{
		return applicationType;
	}

	/**
	 * Returns the preferences bean.
	 *
	 * @return the preferences bean
	 */
	public Bean<SessionPanePreferences> getPreferences()
	{
		return preferences;
	}

	/**
	 * Returns the session name field.
	 *
	 * @return name field
	 */
	public TextField getName()
	{
		return name;
	}

	/**
	 * Returns the session persistence component.
	 *
	 * @return session persistence component
	 */
	public MutableComponent<SessionPersistenceType> getSessionPersistenceComponent()
	{
		return sessionPersistenceComponent;
	}

	/**
	 * Returns the location field.
	 *
	 * @return location field
	 */
	public TextField getLocationField()
	{
		return locationField;
	}

	/**
	 * Returns the user name field.
	 *
	 * @return user name field
	 */
	public TextField getUserNameField()
	{
		return userNameField;
	}

	/**
	 * Returns the password field.
	 *
	 * @return password field
	 */
	public TextField getPasswordField()
	{
		return passwordField;
	}

	/**
	 * Returns the suspend timeout checkbox state.
	 *
	 * @return suspend timeout checkbox state
	 */
	public CheckComponent getSuspendTimeoutCheckBox()
	{
		return suspendTimeoutCheckBox;
	}

	/**
	 * Returns the 'suspend after disconnect field in minutes' field.
	 *
	 * @return 'suspend after disconnect field in minutes' field
	 */
	public NumericField getSuspendTimeoutField()
	{
		return suspendTimeoutField;
	}

	/**
	 * Returns the last client action dropdown box state.
	 *
	 * @return last client action dropdown box state
	 */
	public ComboComponent<LastClientActionType> getLastClientActionCombo()
	{
		return lastClientActionCombo;
	}

	/**
	 * Returns the auto-start checkbox state.
	 *
	 * @return auto-start checkbox state
	 */
	public CheckComponent getAutoStartCheckBox()
	{
		return autoStartCheckBox;
	}

	/**
	 * Returns the desktop sharing checkbox state.
	 *
	 * @return desktop sharing checkbox state
	 */
	public CheckComponent getDisableSharingCheckBox()
	{
		return disableSharingCheckBox;
	}

	/**
	 * Returns the limit instances checkbox state.
	 *
	 * @return limit instances checkbox state
	 */
	public CheckComponent getLimitInstancesCheckBox()
	{
		return limitInstancesCheckBox;
	}

	/**
	 * Returns the 'limit instances' value.
	 *
	 * @return 'limit instances' value
	 */
	public NumericField getInstanceLimitField()
	{
		return instanceLimitField;
	}

	/**
	 * Gets the fixed display number checkbox state.
	 *
	 * @return fixed display number checkbox state
	 */
	public CheckComponent getFixedDisplayNumberCheckBox()
	{
		return fixedDisplayNumberCheckBox;
	}

	/**
	 * Gets the fixed display number field.
	 *
	 * @return fixed display number field
	 */
	public NumericField getFixedDisplayNumberField()
	{
		return fixedDisplayNumberField;
	}

	/**
	 * Returns the time delay last client action field.
	 *
	 * @return the time delay last client action field
	 */
	public NumericField getLastClientActionDelayField()
	{
		return lastClientActionDelayField;
	}

	/**
	 * Returns the high latency x server protocol compression.
	 *
	 * @return the high latency x server protocol compression
	 */
	public ComboComponent<CompressionType> getCompressionCombo()
	{
		return compressionCombo;
	}

	/**
	 * Returns the high latency compression image quality slider.
	 *
	 * @return the high latency compression image quality slider
	 */
	public SliderComponent getCompressionImageQualitySlider()
	{
		return compressionImageQualitySlider;
	}

	/**
	 * Getter for the cipher suite combo.
	 *
	 * @return the cipher suite combo
	 */
	public ComboComponent<CipherSuiteType> getCipherSuiteCombo()
	{
		return cipherSuiteCombo;
	}

	/**
	 * Getter for the image byte order combo.
	 *
	 * @return the image byte order combo
	 */
	public ComboComponent<ImageByteOrderType> getImageByteOrderCombo()
	{
		return imageByteOrderCombo;
	}

	/**
	 * Getter for the remote window manager locale combo.
	 *
	 * @return the remote window manager locale combo
	 */
	public ComboComponent<String> getRemoteWindowManagerLocaleCombo()
	{
		return remoteWindowManagerLocaleCombo;
	}

	/**
	 * Getter for the disable ctext utf8 encoding checkbox state.
	 *
	 * @return the disable ctext utf8 encoding checkbox state
	 */
	public CheckComponent getDisableCTextUTF8EncodingCheckBox()
	{
		return disableCTextUTF8EncodingCheckBox;
	}

	/**
	 * Returns the log session activity checkBox.
	 *
	 * @return log session activity checkBox
	 */
	public CheckComponent getLogSessionActivityCheckBox()
	{
		return logSessionActivityCheckBox;
	}

	/**
	 * Returns the log network activity checkBox.
	 *
	 * @return log network activity checkBox
	 */
	public CheckComponent getLogNetworkActivityCheckBox()
	{
		return logNetworkActivityCheckBox;
	}

	/**
	 * Returns the log font activity checkBox.
	 *
	 * @return log font activity checkBox
	 */
	public CheckComponent getLogFontActivityCheckBox()
	{
		return logFontActivityCheckBox;
	}

	/**
	 * Returns the log keyboard activity checkBox.
	 *
	 * @return log keyboard activity checkBox
	 */
	public CheckComponent getLogKeyboardActivityCheckBox()
	{
		return logKeyboardActivityCheckBox;
	}

	/**
	 * Returns the log protocol checkBox.
	 *
	 * @return log protocol checkBox
	 */
	public CheckComponent getLogProtocolErrorsCheckBox()
	{
		return logProtocolErrorsCheckBox;
	}

	/**
	 * Returns the log XIM activity checkBox.
	 *
	 * @return log XIM activity checkBox
	 */
	public CheckComponent getLogXimActivityCheckBox()
	{
		return logXimActivityCheckBox;
	}

	/**
	 * Returns the log SSH debug output checkBox.
	 *
	 * @return log SSH debug output checkBox
	 */
	public CheckComponent getLogSshDebugOutputCheckBox()
	{
		return logSshDebugOutputCheckBox;
	}

	/**
	 * Getter for the security presentation.
	 *
	 * @return the security presentation
	 */
	public NetworkSecurityPresentation getSecurityPresentation()
	{
		return securityPresentation;
	}

	/**
	 * Getter for the XIM presentation.
	 *
	 * @return the XIM presentation
	 */
	public XimPresentation getXimPresentation()
	{
		return ximPresentation;
	}

	/**
	 * Returns the trace session checkbox.
	 *
	 * @return Trace session checkbox
	 */
	public CheckComponent getTraceSessionCheckBox()
	{
		return traceSessionCheckBox;
	}

	/**
	 * Returns the tabbed pane selected tab enum.
	 *
	 * @return Tabbed pane selected tab enum
	 */
	public ValueHolder<SessionDefinitionTabEnum> getTabbedPaneIndex()
	{
		return tabbedPaneIndex;
	}

	/**
	 * Returns the fonts tab presentation.
	 *
	 * @return fonts tab presentation
	 */
	public SessionFontsPresentation getFontsPresentation()
	{
		return fontsPresentation;
	}

	/**
	 * Returns the keyboard tab presentation.
	 *
	 * @return keyboard tab presentation
	 */
	public SessionKeyboardPresentation getKeyboardPresentation()
	{
		return keyboardPresentation;
	}

	/**
	 * Returns the mouse tab presentation.
	 *
	 * @return mouse tab presentation
	 */
	public ServerMousePresentation getMousePresentation()
	{
		return mousePresentation;
	}

	/**
	 * Getter for the general presentation.
	 *
	 * @return properties for the general presentation
	 */
	public ServerGeneralPresentation getGeneralPresentation()
	{
		return generalPresentation;
	}

	/**
	 * Returns the extensions tab presentation.
	 *
	 * @return extensions tab presentation
	 */
	public ServerExtensionsPresentation getExtensionsPresentation()
	{
		return extensionsPresentation;
	}

	/**
	 * Returns the content for combo box that lists all the color schemes.
	 *
	 * @return the colorDatabaseCombo content.
	 */
	public ComboComponent<ModelReference<ColorScheme>> getColorDatabaseCombo()
	{
		return colorDatabaseCombo;
	}

	/**
	 * Returns the set maximum colormaps to one state.
	 *
	 * @return set maximum colormaps to one state.
	 */
	public CheckComponent getSetMaxColormapsToOneCheckBox()
	{
		return setMaxColormapToOneCheckBox;
	}

	/**
	 * Getter for the screen definitions list in a table.
	 *
	 * @return table component for screen definitions
	 */
	public TableComponent<ScreenSettings> getScreenSettingsTable()
	{
		return screenSettingsTable;
	}

	/**
	 * Gets selection bound to clipboard value.
	 *
	 * @return selection bound to clipboard value
	 */
	public ComboComponent<XSelectionType> getSelectionBoundToClipboardCombo()
	{
		return selectionBoundToClipboardCombo;
	}

	/**
	 * Gets multiple window mode radio.
	 *
	 * @return multiple window mode radio
	 */
	public RadioComponent getMultipleWindowModeRadio()
	{
		return multipleWindowModeRadio;
	}

	/**
	 * Gets single window mode radio.
	 *
	 * @return single window mode radio
	 */
	public RadioComponent getSingleWindowModeRadio()
	{
		return singleWindowModeRadio;
	}

	/**
	 * Returns the checkbox for whether the root window is displayed.
	 *
	 * @return show root window checkbox
	 */
	public CheckComponent getShowRootWindowCheckBox()
	{
		return showRootWindowCheckBox;
	}

	/**
	 * Returns the edit color schemes command.
	 *
	 * @return edit color schemes command
	 */
	public Command<ColorDialogPresentation> getEditColorSchemesCommand()
	{
		return editColorSchemesCommand;
	}

	/**
	 * Returns the command that creates a new screen.
	 *
	 * @return new Screen command
	 */
	public Command<ScreenSettings> getNewScreenCommand()
	{
		return newScreenCommand;
	}

	/**
	 * Returns the command that deletes the last entry in the screen list.
	 *
	 * @return delete last screen entry command
	 */
	public Command<Void> getDeleteScreenCommand()
	{
		return deleteScreenCommand;
	}

	/**
	 * Returns the configure for replay checkbox.
	 *
	 * @return the configure for replay option
	 */
	public CheckComponent getConfigureForReplayCheckBox()
	{
		return configureForReplayCheckBox;
	}

	/**
	 * Returns the select and focus name strategy.
	 *
	 * @return the select and focus name strategy
	 */
	@Override
	public SelectAndFocusNameStrategy getFocusNameStrategy()
	{
		// This delegates to the anonymous presentation built in the constructor, so callers always
		// get the tab-switching strategy.
		return namedDefinitionPresentation.getFocusNameStrategy();
	}

	/**
	 * Creates a new screen settings entry by copying the last one.
	 */
	private static class NewScreenCommand extends AbstractResultCommand<ScreenSettings>
	{
		/**
		 * This list is expected to already hold at least one entry, since its last entry is the
		 * template for a new screen.
		 */
		private final Value<MutableList<ScreenSettings>> listValue;

		private NewScreenCommand(final Value<MutableList<ScreenSettings>> listValue, final Value<Boolean> enabled)
		{
			// Enabled only while the list exists and holds fewer than 9 entries, so this command
			// can grow the list to at most 9. For example, with 8 screens one more can be added;
			// with 9 the command is disabled.
			super(Expression.and(enabled, Expression.isNotNull(listValue), Expression.lessThan(Expression
				.size(listValue), Expression.constant(9))));
			this.listValue = listValue;
		}

		@Override
		protected ScreenSettings executeImpl()
		{
			final MutableList<ScreenSettings> list = listValue.getValue();
			// The new entry is a copy of the last one, so the list must hold at least one entry
			// when this runs.
			final ScreenSettings source = list.get(list.size() - 1);
			final ScreenSettings copy = new ScreenSettings(source);
			list.add(copy);
			return copy;
		}
	}

	/**
	 * Deletes last entry from the list.
	 */
	private static class DeleteScreenCommand extends AbstractVoidCommand
	{
		private final Value<MutableList<ScreenSettings>> listValue;

		private DeleteScreenCommand(final Value<MutableList<ScreenSettings>> listValue, final Value<Boolean> enabled)
		{
			// Enabled only while more than one entry exists, so deleting never empties the list.
			// With 2 screens one can be removed; with 1 the command is disabled. NewScreenCommand
			// relies on that remaining entry as its copy source.
			super(Expression.and(enabled, Expression.isNotNull(listValue), Expression.greaterThan(Expression
				.size(listValue), Expression.constant(1))));
			this.listValue = listValue;
		}

		@Override
		protected void executeImpl()
		{
			final MutableList<ScreenSettings> list = listValue.getValue();
			// Only the last entry is removed, whatever row is selected in screenSettingsTable.
			list.remove(list.size() - 1);
		}
	}

	/**
	 * Edit color scheme command.
	 */
	private class EditColorSchemeCommand extends AbstractResultCommand<ColorDialogPresentation>
	{
		/**
		 * This is an inner, non-static class because its listener writes to the enclosing
		 * colorDatabaseCombo.
		 */
		final private Bean<Command<ColorDialogPresentation>> openCommand;
		final private Value<ModelReference<ColorScheme>> colorSchemeRef;

		private EditColorSchemeCommand(final Bean<Command<ColorDialogPresentation>> openCommand,
			final Value<ModelReference<ColorScheme>> colorSchemeRef, final Value<Boolean> enabled)
		{
			// The command is enabled only when a color scheme reference is set and the wrapped
			// open command is itself enabled. Wrapping the open command in a BeanHolder lets its
			// ENABLED property take part in this expression.
			super(Expression.and(enabled, Expression.isNotNull(colorSchemeRef),
				openCommand.getProperty(Command.ENABLED)));

			this.openCommand = openCommand;
			this.colorSchemeRef = colorSchemeRef;
		}

		@Override
		protected ColorDialogPresentation executeImpl()
		{
			// The dialog is opened first so its selection list exists before the current scheme is
			// preselected in it.
			final ColorDialogPresentation presentation = openCommand.getValue().execute();
			final ModelReference<ColorScheme> ref = colorSchemeRef.getValue();

			if (ref != null)
			{
				final UUID uuid = ref.getId();
				final ObservableList<ColorScheme> list = presentation.getSelection().getList();

				// The match is by UUID. If no scheme in the dialog has the current id, the dialog
				// keeps whatever selection it opened with.
				for (int i = 0; i < list.size(); i++)
				{
					final ColorScheme cs = list.get(i);
					if (cs.getId().equals(uuid))
					{
						presentation.getSelection().getSelectedIndex().setValue(i);
						break;
					}
				}
			}

			// Each change of the dialog selection is pushed back into the color database combo, so
			// the definition follows the user's choice in the dialog.
			presentation.getSelection().addValueChangeListener(new PropertyChangeListener()
			{
				@Override
				public void propertyChange(final PropertyChangeEvent evt)
				{
					if (presentation.getSelection().getValue() == null)
					{
						return;
					}
					final ObservableList<ModelReference<ColorScheme>> list = colorDatabaseCombo.getList();

					for (int i = 0; i < list.size(); i++)
					{
						// The dialog selection value is treated as a ColorScheme, and the combo
						// entry is matched by id. If no entry matches, the combo keeps its current
						// value.
						if (list.get(i).getId().equals(presentation.getSelection().getValue().getId()))
						{
							colorDatabaseCombo.setValue(list.get(i));
							break;
						}
					}
				}
			});

			return presentation;
		}
	}
}
