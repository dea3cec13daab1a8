package org.zenlevik.eclipse;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator: keeps the started instance and writes errors to the plug-in's log.
 */
public class ZenlevikEclipsePlugin extends Plugin {

	private static ZenlevikEclipsePlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after the superclass has started, so getDefault returns null until the bundle
		// is fully started.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stops, so getDefault already returns null while the bundle
		// shuts down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the started plug-in, or null when it is not active
	 */
	public static ZenlevikEclipsePlugin getDefault() {
		return plugin;
	}

	/**
	 * Logs an ERROR status of this plug-in with the message and the throwable.
	 */
	public void logError(String message, Throwable t) {
		// The status's plug-in id is this bundle's symbolic name.
		getLog().log(new Status(IStatus.ERROR, getBundle().getSymbolicName(), message, t));
	}
}
