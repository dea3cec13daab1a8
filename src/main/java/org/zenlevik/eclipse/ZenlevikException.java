package org.zenlevik.eclipse;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A {@link CoreException} carrying an ERROR status of the given plug-in and its cause.
 */
public class ZenlevikException extends CoreException {
	private static final long serialVersionUID = 1L;

	public ZenlevikException(String pluginId, Throwable cause) {
		// The cause must not be null. Its message, which may be null, becomes the status message.
		super(new Status(IStatus.ERROR, pluginId, cause.getMessage(), cause));
	}
}
