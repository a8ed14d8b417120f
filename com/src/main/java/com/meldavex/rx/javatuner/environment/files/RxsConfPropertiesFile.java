package com.meldavex.rx.javatuner.environment.files;

import com.meldavex.rx.javatuner.environment.ServiceProcess;
import com.meldavex.rx.javatuner.environment.jvmarg.MemoryJVMArgument;
import com.meldavex.rx.javatuner.model.JavaTunerProcessModel;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.javatuner.TuningLoadError;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * RXS Conf file.
 *
 * The heap settings and the numbered additional arguments of the file are collected into the JVM
 * arguments of one service process, so that it can be used like any other ALPPropertiesFile.
 */
public class RxsConfPropertiesFile extends ALPPropertiesFile {
	public final static String MIN_HEAP_KEY = "wrapper.java.initmemory";
	public final static String MAX_HEAP_KEY = "wrapper.java.maxmemory";
	public final static String ADDITIONAL_KEY_PREFIX = "wrapper.java.additional.";

	public final static String MIN_HEAP_ARG_PREFIX = JavaTunerProcessModel.MIN_HEAP.getArgPrefix();
	public final static String MAX_HEAP_ARG_PREFIX = JavaTunerProcessModel.MAX_HEAP.getArgPrefix();

	public final static String SERVICE_SPECIFIC_ARG_PREFIX = "-Drx.svc";

	/**
	 * Matched by prefix, so sub-options such as "-Dcom.sun.management.jmxremote.port=..." are
	 * dropped too.
	 */
	private final static String[] EXCLUDED_ARGS = new String[] {
		"-Dcom.sun.management.jmxremote"
	};

	private final ServiceProcess serviceProcess;

	/**
	 * Builds an RxsConfPropertiesFile by parsing the given contents of an RXS CONF fill
	 * and collecting the JVM arguments that apply to the given process.
	 *
	 * @param serviceSpecificSection The file contents.  Arguments of the form "-Drx.svc[key]." apply only to
	 *                               the service whose type key or port matches.
	 * @return an instance of this class
	 * @throws RXException thrown when given string could not be parsed as a properties file
	 */
	public static RxsConfPropertiesFile buildRxsConf(String serviceSpecificSection, ServiceProcess processType, int port) throws RXException {
		JavaPropertiesFile javaPropertiesFile = new JavaPropertiesFile(serviceSpecificSection);

		// DomainNode gives "-Drx.svcNODE.", and port 8080 gives "-Drx.svc8080.". The port is
		// joined by string concatenation, with no grouping.
		String servicePrefixForType = SERVICE_SPECIFIC_ARG_PREFIX + processType.getRxsConfKey() + ".";

		String servicePrefixForPort = SERVICE_SPECIFIC_ARG_PREFIX + port + ".";

		String minHeapArgument = convertMemoryValueToArgument(javaPropertiesFile.lookupProperty(MIN_HEAP_KEY), MIN_HEAP_ARG_PREFIX);
		String maxHeapArgument = convertMemoryValueToArgument(javaPropertiesFile.lookupProperty(MAX_HEAP_KEY), MAX_HEAP_ARG_PREFIX);

		List<String> argList = new ArrayList<String>();
		String temp;
		// Reads additional.1, .2, … and stops at the first missing number, so entries after a gap
		// are never seen.
		for(int i=1; null != (temp = javaPropertiesFile.lookupProperty(ADDITIONAL_KEY_PREFIX + i)); i++) {
			if(isExcludedArg(temp)) {
				continue;
			}

			// handle the service specific arguments
			if(temp.startsWith(SERVICE_SPECIFIC_ARG_PREFIX)) {
				if(temp.startsWith(servicePrefixForType)) { // in case it's applicable, remove the prefix
					// "-Drx.svcNODE.Xmx256m" becomes "-Xmx256m". The type prefix is tested before
					// the port prefix.
					temp = "-" + temp.substring(servicePrefixForType.length());
				} else if(temp.startsWith(servicePrefixForPort)) {
					temp = "-" + temp.substring(servicePrefixForPort.length());
				} else {
					continue; // the argument is not for this particular process, so skip over it
				}
			}

			// Else this is a normal argument in its normal context, so process it normally
			if(temp.startsWith(MIN_HEAP_ARG_PREFIX)) {
				minHeapArgument = temp;
			} else if(temp.startsWith(MAX_HEAP_ARG_PREFIX)) {
				maxHeapArgument = temp;
			} else {
				argList.add(temp);
			}
		}

		// These may or may not be set; for consistency, they are first in the list
		if(!maxHeapArgument.isEmpty()) {
			// Max is inserted first and min then goes ahead of it, so the list starts min, max.
			argList.add(0, maxHeapArgument);
		}
		if(!minHeapArgument.isEmpty()) {
			argList.add(0, minHeapArgument);
		}

		return new RxsConfPropertiesFile(javaPropertiesFile, argList.toArray(new String[argList.size()]), processType);
	}

	private static boolean isExcludedArg(String arg) {
		for(String excludedArg : EXCLUDED_ARGS) {
			if(arg.startsWith(excludedArg)) {
				return true;
			}
		}

		return false;
	}

	private static @NotNull String convertMemoryValueToArgument(String rxsConfValue, String argPrefix) throws RXException {
		// A missing or empty value gives "", which leaves that heap option out of the list.
		return (rxsConfValue == null || rxsConfValue.isEmpty()) ? "" : convertToArgument(rxsConfValue, argPrefix);
	}

	private static String convertToArgument(String rxsConfValue, String argPrefix) throws RXException {
		MemoryJVMArgument temp = new MemoryJVMArgument(argPrefix, 20);
		try {
			// The value must be a plain integer. Anything else, such as "512m", becomes an
			// RXException.
			temp.setValue(Integer.parseInt(rxsConfValue));
		} catch (NumberFormatException e) {
			throw new RXException(new TuningLoadError(), e);
		}

		return temp.getArgument();
	}

	/**
	 * Private: instances come only from buildRxsConf.
	 */
	private RxsConfPropertiesFile(JavaPropertiesFile javaPropertiesFile, String[] args, ServiceProcess serviceProcess) throws RXException {
		super(javaPropertiesFile, args);

		this.serviceProcess = serviceProcess;
	}

	public final ServiceProcess getServiceProcess() {
		return serviceProcess;
	}
}
