package com.meldavex.rx.javatuner.model;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.identifiable.definition.DomainControllerElement;
import com.meldavex.rx.identifiable.definition.DomainControllersFile;
import com.meldavex.rx.identifiable.definition.DomainNodeElement;
import com.meldavex.rx.identifiable.definition.DomainNodesFile;
import com.meldavex.rx.identifiable.definition.HostNodeElement;
import com.meldavex.rx.identifiable.definition.HostNodesFile;
import com.meldavex.rx.identifiable.xml.DomainNodesFileReader;
import com.meldavex.rx.identifiable.xml.DomainsFileReader;
import com.meldavex.rx.identifiable.xml.HostNodesFileReader;
import com.meldavex.rx.javatuner.environment.ApplicationInfo;
import com.meldavex.rx.javatuner.environment.IEnvironmentReader;
import com.meldavex.rx.javatuner.environment.IEnvironmentWriter;
import com.meldavex.rx.javatuner.environment.InstalledApplication;
import com.meldavex.rx.javatuner.environment.NotAuthorizedException;
import com.meldavex.rx.javatuner.environment.ServiceProcess;
import com.meldavex.rx.javatuner.environment.files.ALPPropertiesFile;
import com.meldavex.rx.javatuner.environment.files.ApplicationPropertiesFile;
import com.meldavex.rx.javatuner.environment.files.RxsConfPropertiesFile;
import com.meldavex.rx.javatuner.environment.files.ServicePropertiesFile;
import com.meldavex.rx.javatuner.environment.jvmarg.JVMArgument;
import com.meldavex.rx.javatuner.present.GarbageCollector;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.javatuner.SaveChangesMsg;
import com.meldavex.rx.messages.javatuner.TuningLoadError;
import com.meldavex.rx.messages.javatuner.TuningSaveError;
import com.meldavex.rx.service.domain.address.DomainListeningAddress;
import com.meldavex.rx.util.Closer;
import com.meldavex.rx.util.Platform;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Model of the state of the JavaTuner frame
 *
 */
public class JavaTunerFrameModel extends AbstractBean {
	public static final Property<JavaTunerFrameModel, ObservableList<ProcessListEntry>> PROCESS_LIST
			= Property.get(JavaTunerFrameModel.class, ObservableList.class, "processList");
	public static final Property<JavaTunerFrameModel, Boolean> SERVICES_IN_LIST
			= Property.get(JavaTunerFrameModel.class, Boolean.class, "servicesInList");

	public static final Logger logger = LogManager.getLogger();

	private final IEnvironmentWriter environmentWriter;

	/**
	 * Create a new JavaTunerFrameModel
	 *
	 * @param environmentReader Interface to a settings store that we load settings from into the model
	 */
	public JavaTunerFrameModel(IEnvironmentReader environmentReader, IEnvironmentWriter environmentWriter) throws RXException {
		this.environmentWriter = environmentWriter;
		// processList must be assigned before this line, because calcServicesInList reads the
		// loaded entries.
		this.processList = loadProcessModelsFromEnvironment(environmentReader);
		this.servicesInList = calcServicesInList(this.processList);
	}

	/**
	 * Builds one entry per installed application, then one per domain controller, domain node and
	 * RSS host node when the service context is accessible. Any IOException while reading becomes
	 * a TuningLoadError, and all returned models start not dirty.
	 */
	private static ObservableList<ProcessListEntry> loadProcessModelsFromEnvironment(IEnvironmentReader environmentReader) throws RXException {
		MutableArrayList<ProcessListEntry> entries = new MutableArrayList<ProcessListEntry>();
		try {
			//	Application processes
			ApplicationPropertiesFile appProperties = new ApplicationPropertiesFile(environmentReader.getApplicationTuningFile());
			for (ApplicationInfo applicationInfo : environmentReader.getInstalledApplicationConfigurations()) {
				ALPPropertiesFile alpPropertiesFile = ALPPropertiesFile.build(applicationInfo.applicationALP);
				GarbageCollector modelGC = JavaTunerProcessModel.getDefaultCollector(alpPropertiesFile, applicationInfo.installedApplication.getDescription());
				JavaTunerProcessModel model = new JavaTunerProcessModel(modelGC);

				//	Import simple (i.e. inferred type) JVM property values
				for (JVMProperty<JavaTunerProcessModel, JVMArgument> property : JVMProperty.getRegisteredBeans(JavaTunerProcessModel.class)) {
					copyAppPropertyToModel(model, property, appProperties, applicationInfo.installedApplication, alpPropertiesFile);
				}

				//	Import the argument list
				copyAppArgumentListToModel(model, appProperties, applicationInfo.installedApplication);

				//	Associate all this information together as the snapshot
				entries.add(new ProcessListEntry(applicationInfo.installedApplication, null, 0, alpPropertiesFile, model));
			}

			// When the service context is not accessible, no service entries are added, so the
			// list holds only application entries and servicesInList ends up false.
			if (environmentReader.isServiceContextAccessible()) {
				try {
					//	Service processes
					ServicePropertiesFile svcProperties = new ServicePropertiesFile(environmentReader.getServiceTuningFile());

					//	Domain controllers
					String domainControllersXML = environmentReader.getDomainsXML();
					// A null XML string means there are no nodes of this kind, so the parse is
					// skipped rather than given null.
					if (domainControllersXML != null) {
						DomainControllersFile domainControllersFile = getDomainControllersFileFromContent(domainControllersXML);
						for (DomainControllerElement domainController : domainControllersFile.getDomains()) {
							addModelForValidAddress(entries, ServiceProcess.DomainController, domainController.getAddress(), svcProperties, environmentReader.getServiceConf());
						}
					}

					//	Domain Nodes
					String domainNodesXML = environmentReader.getDomainNodesXML();
					if (domainNodesXML != null) {
						DomainNodesFile domainNodesFile = getDomainNodesFileFromContent(domainNodesXML);
						for (DomainNodeElement domainController : domainNodesFile.getNodes()) {
							addModelForValidAddress(entries, ServiceProcess.DomainNode, domainController.getNodeAddress(), svcProperties, environmentReader.getServiceConf());
						}
					}

					//	RSS Host nodes
					String hostNodesXML = environmentReader.getHostNodesXML();
					if (hostNodesXML != null) {
						HostNodesFile hostNodesFile = getHostNodesFileFromContent(hostNodesXML);
						for (HostNodeElement domainController : hostNodesFile.getNodes()) {
							addModelForValidAddress(entries, ServiceProcess.RSSHostNode, domainController.getAddress(), svcProperties, environmentReader.getServiceConf());
						}
					}
				}
				catch (NotAuthorizedException ex) {
					//	If you got here, the documentation for isServiceContextAccessible() lies
					logger.error("An IEnvironmentReader implementation incorrectly threw a NotAuthorizedException when isServiceContextAccessible() returned true");
					// The reader reported the service context as accessible, so an authorization
					// failure here is an internal inconsistency rather than a user-facing load
					// error.
					throw new RXException(new RXInternalError(), ex);
				}
			}
		} catch (IOException ex) {
			throw new RXException(new TuningLoadError(), ex);
		}

		//	Prime the dirty flags of the models from the constructors to their default state (not dirty)
		for (ProcessListEntry entry : entries) {
			// Building the models and parsing loaded values into them can set the dirty flag.
			// Clearing it here keeps freshly loaded entries from triggering a save prompt.
			entry.getModel().setDirty(false);
		}

		return entries;
	}

	private static void copyAppArgumentListToModel(JavaTunerProcessModel model, ApplicationPropertiesFile appProperties, InstalledApplication installedApplication) {
		String argument;
		// Reading stops at the first missing index. Stored keys .1, .2 and .4 load only two
		// arguments, because .4 is never reached after .3 is absent.
		for (int i = 1; (argument = appProperties.getProperty(installedApplication, getArgumentListName(i))) != null; i++) {
			model.getArgumentList().add(argument);
		}
	}

	private static String getArgumentListName(int baseOne) {
		// The index is one-based to match the numbering written by writeSettings. For baseOne 3
		// the result is the ARGUMENT_LIST name followed by ".3".
		return JavaTunerProcessModel.ARGUMENT_LIST.getName() + '.' + baseOne;
	}

	private static void copySvcArgumentListToModel(JavaTunerProcessModel model, ServicePropertiesFile svcProperties, ServiceProcess serviceProcess, int port) {
		String argument;
		for (int i = 1; (argument = svcProperties.getProperty(serviceProcess, port, getArgumentListName(i))) != null; i++) {
			model.getArgumentList().add(argument);
		}
	}

	protected static void addModelForValidAddress(MutableArrayList<ProcessListEntry> entries, ServiceProcess serviceProcess, String address, ServicePropertiesFile svcProperties, String rxsConfContent) throws RXException {
		// The port tells apart several service processes of the same type. It is part of both the
		// tuning-file key and the rxs.conf lookup.
		int servicePort = DomainListeningAddress.getInstance(address).getPort();
		assert servicePort > 0;
		RxsConfPropertiesFile rxsConfPropertiesFile = RxsConfPropertiesFile.buildRxsConf(rxsConfContent, serviceProcess, servicePort);
		GarbageCollector modelGC = JavaTunerProcessModel.getDefaultCollector(rxsConfPropertiesFile, serviceProcess.getDescription(servicePort));
		JavaTunerProcessModel model = new JavaTunerProcessModel(modelGC);

		//	Import simple (i.e. inferred type) JVM property values
		for (JVMProperty<JavaTunerProcessModel, JVMArgument> property : JVMProperty.getRegisteredBeans(JavaTunerProcessModel.class)) {
			copySvcPropertyToModel(model, property, serviceProcess, servicePort, svcProperties, rxsConfPropertiesFile);
		}

		//	Import the argument list
		copySvcArgumentListToModel(model, svcProperties, serviceProcess, servicePort);

		//	Associate all this information together as the snapshot
		entries.add(new ProcessListEntry(null, serviceProcess, servicePort, rxsConfPropertiesFile, model));
	}

	public static DomainControllersFile getDomainControllersFileFromContent(String domainControllersXML) throws RXException {
		DomainsFileReader domainsFileReader = new DomainsFileReader();
		InputStream is = new ByteArrayInputStream(domainControllersXML.getBytes());
		try {
			return domainsFileReader.readFromStream(is);
		} finally {
			// The stream is closed even when the reader throws.
			Closer.close(is);
		}
	}

	public static DomainNodesFile getDomainNodesFileFromContent(@NotNull String domainControllersXML) throws RXException {
		DomainNodesFileReader domainsFileReader = new DomainNodesFileReader();
		InputStream is = new ByteArrayInputStream(domainControllersXML.getBytes());
		try {
			return domainsFileReader.readFromStream(is);
		} finally {
			Closer.close(is);
		}
	}

	public static HostNodesFile getHostNodesFileFromContent(String hostNodesXML) throws RXException {
		HostNodesFileReader domainsFileReader = new HostNodesFileReader();
		InputStream is = new ByteArrayInputStream(hostNodesXML.getBytes());
		try {
			return domainsFileReader.readFromStream(is);
		} finally {
			Closer.close(is);
		}
	}

	/**
	 * Copy the state from a tuning properties file into the model. The installed application is first checked to see if there was a value
	 * in the tuning file. Failing that, the value is retrieved from the ALP file.
	 *
	 * @param model Model to copy data into
	 * @param property JavaTunerProcessModel property to copy data into
	 * @param tuningProperties Tuning file to read user-set values from
	 * @param installedApplication Installed application to consider (e.g. controller)
	 * @param alpProperties ALP file to read vendor tuning settings from
	 */
	private static void copyAppPropertyToModel(JavaTunerProcessModel model, JVMProperty<JavaTunerProcessModel, ? extends JVMArgument> property, ApplicationPropertiesFile tuningProperties
			, InstalledApplication installedApplication, ALPPropertiesFile alpProperties) throws RXException {
		JVMArgument jvmArgument = BeanHolder.create(model).getProperty(property).getValue();
		String propertyValue = tuningProperties.getProperty(installedApplication, property.getName());
		// A value from the user tuning file takes precedence. A null result means the user never
		// set this property, so the installed default is used instead.
		if (propertyValue != null) {
			jvmArgument.parse(propertyValue);
		}
		else {
			propertyValue = alpProperties.getProperty(property.getArgPrefix(), property.getArgSuffix());
			// An empty value means the installed file has no setting for this argument, so the
			// model keeps the value it was constructed with.
			if (!propertyValue.isEmpty()) {
				jvmArgument.parse(propertyValue);
			}
		}
	}

	private static void copySvcPropertyToModel(JavaTunerProcessModel model, JVMProperty<JavaTunerProcessModel, ? extends JVMArgument> property, ServiceProcess serviceProcess, int port
			, ServicePropertiesFile tuningProperties, RxsConfPropertiesFile rxsProperties) throws RXException {
		JVMArgument jvmArgument = BeanHolder.create(model).getProperty(property).getValue();
		String propertyValue = tuningProperties.getProperty(serviceProcess, port, property.getName());
		if (propertyValue != null) {
			jvmArgument.parse(propertyValue);
		}
		else {
			propertyValue = rxsProperties.getProperty(property.getArgPrefix(), property.getArgSuffix());
			if (!propertyValue.isEmpty()) {
				jvmArgument.parse(propertyValue);
			}
		}
	}

	/**
	 * Returns true as soon as any entry is a service process. An empty list gives false.
	 */
	private static boolean calcServicesInList(ObservableList<ProcessListEntry> processList) {
		for (ProcessListEntry entry : processList) {
			if (entry.getServiceProcess() != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Snapshot of the JVM settings obtained from the process when starting. This list does not change over the lifetime of the program.
	 * @return List of all known processes and their JVM settings
	 */
	@NotNull
	public final ObservableList<ProcessListEntry> getProcessList() {
		return processList;
	}

	public final boolean isServicesInList() {
		return servicesInList;
	}

	/**
	 * Regenerates the whole tuning file for the target type from every entry of that type, not
	 * only the one being saved. The file therefore also receives the current values of the other
	 * entries of that type.
	 */
	private void writeSettings(ProcessTypeSelection targetApplicationType) throws IOException {
		//	Collect content from each process model of the target type into the right text file
		StringBuilder optionsBuilder = new StringBuilder();

		//	Apply changed values back into the property file
		for (ProcessListEntry entry : getProcessList()) {

			//	One set of calls is for application changes, the other for service process changes
			if ((entry.getApplication() != null) == (targetApplicationType == ProcessTypeSelection.Application)) {
				//	First iterate over all JVMProperties, creating a value for any of these properties explicitly set to non-defaults and adding an entry
				Bean<JavaTunerProcessModel> processModelBean = BeanHolder.create(entry.getModel());
				for (JVMProperty<JavaTunerProcessModel, JVMArgument> jvmProperty : JVMProperty.getRegisteredBeans(JavaTunerProcessModel.class)) {

					//	Only mix in the changed value, if any, with others in the file. If the value is unchanged, exclude it
					//	from this output file.
					String defaultArgumentValue = entry.getInstalledProperties().getProperty(jvmProperty.getArgPrefix(), jvmProperty.getArgSuffix());
					// Values equal to the installed default are left out. Setting a property back
					// to its default therefore removes its line from the file.
					if (!processModelBean.getProperty(jvmProperty).getValue().isSameArgument(defaultArgumentValue)) {
						appendTunerProperty(targetApplicationType, optionsBuilder, entry, jvmProperty.getName(), processModelBean.getProperty(jvmProperty).getValue().getArgument());
					}
				}

				//	Then write the argument list, numbering the entries from one like we read them at load time.
				int argIndex = 0;
				for (String argument : processModelBean.getValue().getArgumentList()) {
					// The pre-increment numbers arguments 1, 2, 3 with no gaps, which the load
					// loop needs in order to read them all back.
					appendTunerProperty(targetApplicationType, optionsBuilder, entry, getArgumentListName(++argIndex), argument);
				}
			}
		}

		//	Overwrite (or erase) the content of the application or service tuning file
		try {
			// An empty buffer means no entry of this type has non-default values or arguments.
			String content = (optionsBuilder.length() == 0 ? null : optionsBuilder.toString());
			if (targetApplicationType == ProcessTypeSelection.Application) {
				environmentWriter.writeApplicationTuningFile(content);
			}
			else {
				environmentWriter.writeServiceTuningFile(content);
			}
		} catch (NotAuthorizedException ex) {
			//	This will only happen if we are attempting to call this without authorization when there is a service process running.
			throw new IllegalStateException("Service processes are present without authorization for the service context", ex);
		}
	}

	/**
	 * Configuration file property entry writing
	 *
	 * @param targetApplicationType Indicates whether updating the application or service settings
	 * @param optionsBuilder Buffer to write entry to
	 * @param entry Entry we're building the property key from; specifies what property corresponds to this entry.
	 * @param argumentName property name within the entry's key
	 * @param argument property value
	 */
	private void appendTunerProperty(ProcessTypeSelection targetApplicationType, StringBuilder optionsBuilder, ProcessListEntry entry, String argumentName, String argument) {
		String bodyPropertyKey;
		if (targetApplicationType == ProcessTypeSelection.Application) {
			bodyPropertyKey = ApplicationPropertiesFile.getKey(entry.getApplication(), argumentName);
		} else {
			bodyPropertyKey = ServicePropertiesFile.getKey(entry.getServiceProcess(), entry.getServicePort(), argumentName);
		}
		// Each entry becomes one "key=value" line, for example a key for the entry followed by
		// "=-Xmx512m" and the platform line separator.
		optionsBuilder.append(bodyPropertyKey).append('=').append(argument).append(Platform.LINE_SEPARATOR);
	}

	/**
	 * Save the settings for the specified entry on its own.
	 * 
	 * @param promptManager Prompt manager used to report error messages
	 * @param entryToSave Entry to save settings from
	 * 
	 * @return <code>true</code> if the save succeeded, and <code>false</code> otherwise. If it returns <code>false</code> will
	 * have displayed an error and the caller should abort its operation to give the user a chance to resolve it.
	 */
	public boolean saveSettingsForEntry(UserPrompter promptManager, ProcessListEntry entryToSave) {
		boolean result = true;

		try {
			//	One saving file is for application changes, the other for service process changes
			writeSettings(entryToSave.getApplication() != null ? ProcessTypeSelection.Application : ProcessTypeSelection.ServiceProcess);

			//	Now that we've saved this file, mark the model as no longer dirty.
			entryToSave.getModel().setDirty(false);
		} catch (IOException ex) {
			RXMsg errorMsg = new TuningSaveError(ex.toString());
			logger.error(errorMsg.toString());
			promptManager.prompt(new MessagePrompt(errorMsg, MessagePrompt.Type.ERROR, MessagePrompt.Choice.OK));
			result = false;
		}

		return result;
	}

	/**
	 * Create a prompt asking the user what to do with the named entry that is dirty, and then perform the appropriate function
	 * based on their answer. See returns section for more information.
	 * 
	 * @param promptManager Manager to display the prompt through
	 * @param dirtyEntry Model entry that is dirty
	 * 
	 * @return Whether the caller can continue what it was in the middle of doing. A return value of <code>false</code> means to
	 * abort the current operation. A value of <code>true</code> means to continue. A return value of <code>false</code>
	 * will have been the result of the user choosing "cancel" or the save failing, and an error message will have been presented.
	 * In either case, the caller should cancel what it's doing.
	 */
	public boolean promptForDirtySettings(UserPrompter promptManager, ProcessListEntry dirtyEntry) {
		boolean result = true;

		//	Ask to save dirty items and abort if they say "cancel"
		RXMsg savePrompt = new SaveChangesMsg(dirtyEntry.toString());
		// Any answer other than YES or NO, including cancel, aborts the caller's operation.
		switch (promptManager.prompt(new MessagePrompt(savePrompt, MessagePrompt.Type.WARN, MessagePrompt.Choice.YES_NO_CANCEL))) {
			case YES:
				//	If they asked to save, we abort the action if it fails
				result = saveSettingsForEntry(promptManager, dirtyEntry);
				break;
			case NO:
				//	If they chose not to save, revert back to the original model so that we don't prompt them about the same thing again
				dirtyEntry.getModel().discard();
				break;
			default:
				//	Canceled prompt
				result = false;
				break;
		}
		return result;
	}

	/**
	 * All known application and service processes with their JVM settings, loaded once at construction.
	 */
	private final ObservableList<ProcessListEntry> processList;
	private final boolean servicesInList;
}
