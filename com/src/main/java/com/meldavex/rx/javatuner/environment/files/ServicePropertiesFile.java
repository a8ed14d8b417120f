package com.meldavex.rx.javatuner.environment.files;

import com.meldavex.rx.javatuner.environment.ServiceProcess;
import com.meldavex.rx.messages.RXException;

import org.jetbrains.annotations.Nullable;

public class ServicePropertiesFile extends JavaPropertiesFile {

	/**
	 * @param contents An encoded string consisting of newline delimited name-value pairs,
	 *                 where the name and value are separated by the equal's sign.
	 * @throws RXException thrown when given string could not be parsed as a properties file
	 */
	public ServicePropertiesFile(String contents) throws RXException {
		super(contents);
	}

	/**
	 * Obtain a property value for the given service process
	 *
	 * @param serviceProcess
	 * @param port The port identifier for the service being connected to.
	 * @param propertyName The property name
	 * @return The value, or null if it's not defined.
	 */
	public @Nullable String getProperty(ServiceProcess serviceProcess, int port, String propertyName) {
		return lookupProperty(getKey(serviceProcess, port, propertyName));
	}

	public static String getKey(ServiceProcess serviceProcess, int port, String propertyName) {
		return getKeyPrefix(serviceProcess, port) + propertyName;
	}

	/**
	 * Keys have the form "<constant>.<port>.<property>", so (DomainController, 8080, "x") gives
	 * "DomainController.8080.x".
	 */
	protected static String getKeyPrefix(ServiceProcess serviceProcess, int port) {
		return serviceProcess.toString() + "." + port + ".";
	}

	/**
	 * The prefix ends in a dot, so port 80 does not match keys for port 8080.
	 */
	public String[] getValues(ServiceProcess serviceProcess, int port) {
		return getValuesForKeyPrefix(getKeyPrefix(serviceProcess, port));
	}
}
