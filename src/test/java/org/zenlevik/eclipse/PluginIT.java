/*
 * Integration tests for the plug-in as a running bundle. They cover its activation and error log,
 * and the ResourceUtils persistent and session properties and flags on a project. They also cover
 * the error logged when a persistent value is refused, and the ZenlevikException thrown when a
 * copy source is missing. logged captures log output by registering a platform log listener for
 * the span of one task only, so a test can count exactly the statuses its own call produced.
 */
package org.zenlevik.eclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.zenlevik.eclipse.util.ResourceUtils;

public class PluginIT {

	/**
	 * One property key shared by the tests; each test uses its own project, so the values do not
	 * collide.
	 */
	private static final QualifiedName KEY = new QualifiedName("org.zenlevik.test", "key");

	/**
	 * Runs the task and returns the statuses that reached the platform log meanwhile.
	 */
	public static List<IStatus> logged(Runnable task) {
		// Final so the anonymous listener can add to it; it becomes the result of logged.
		final List<IStatus> statuses = new ArrayList<IStatus>();
		ILogListener listener = new ILogListener() {
			public void logging(IStatus status, String plugin) {
				statuses.add(status);
			}
		};
		Platform.addLogListener(listener);
		try {
			task.run();
		} finally {
			// Removed in finally, so a failing task leaves no listener attached to later tests.
			Platform.removeLogListener(listener);
		}
		return statuses;
	}

	@Test
	public void pluginIsActiveAndLogsErrors() {
		// getDefault is null until the bundle has started, so the ACTIVE check also shows that
		// start ran.
		final ZenlevikEclipsePlugin plugin = ZenlevikEclipsePlugin.getDefault();
		assertEquals(Bundle.ACTIVE, plugin.getBundle().getState());
		final IllegalStateException cause = new IllegalStateException("cause");
		List<IStatus> statuses = logged(new Runnable() {
			public void run() {
				plugin.logError("Something failed", cause);
			}
		});
		// Exactly one status must arrive for the single logError call.
		assertEquals(1, statuses.size());
		assertEquals(IStatus.ERROR, statuses.get(0).getSeverity());
		// logError takes the bundle's symbolic name as the status plug-in id.
		assertEquals("org.zenlevik.eclipse", statuses.get(0).getPlugin());
		assertEquals("Something failed", statuses.get(0).getMessage());
		// The status must hold the very throwable passed in, not a copy or a wrapper.
		assertSame(cause, statuses.get(0).getException());
	}

	@Test
	public void propertiesAndFlagsOfAResource() throws Exception {
		final IProject project = ResourceUtils.createProject("properties", true, null);
		ResourceUtils.setPersistentProperty(project, KEY, "value");
		assertEquals("value", ResourceUtils.getPersistentProperty(project, KEY));
		ResourceUtils.clearPersistentProperty(project, KEY);
		assertFalse(ResourceUtils.hasPersistentProperty(project, KEY));
		ResourceUtils.setPersistentFlag(project, KEY);
		assertTrue(ResourceUtils.hasPersistentFlag(project, KEY));
		ResourceUtils.unsetPersistentFlag(project, KEY);
		assertFalse(ResourceUtils.hasPersistentFlag(project, KEY));

		ResourceUtils.setSessionProperty(project, KEY, Integer.valueOf(7));
		assertEquals(Integer.valueOf(7), ResourceUtils.getSessionProperty(project, KEY));
		assertTrue(ResourceUtils.hasSessionProperty(project, KEY));
		// Setting a session value to null clears it, as the next line checks.
		ResourceUtils.setSessionProperty(project, KEY, null);
		assertFalse(ResourceUtils.hasSessionProperty(project, KEY));
		ResourceUtils.setSessionFlag(project, KEY);
		assertTrue(ResourceUtils.hasSessionFlag(project, KEY));
		ResourceUtils.unsetSessionFlag(project, KEY);
		assertFalse(ResourceUtils.hasSessionFlag(project, KEY));

		// Once the project is closed, both getters are expected to give null rather than throw.
		project.close(null);
		assertNull(ResourceUtils.getPersistentProperty(project, KEY));
		assertNull(ResourceUtils.getSessionProperty(project, KEY));
	}

	@Test
	public void refusedPersistentValueIsLogged() throws Exception {
		final IProject project = ResourceUtils.createProject("refused", true, null);
		List<IStatus> statuses = logged(new Runnable() {
			public void run() {
				// This is 2049 characters, one past 2048, a length the workspace refuses as a
				// persistent value. setPersistentProperty is expected to log the failure instead
				// of throwing it.
				ResourceUtils.setPersistentProperty(project, KEY, StringUtils.repeat("x", 2049));
			}
		});
		assertEquals(1, statuses.size());
		String message = statuses.get(0).getMessage();
		// Only the start is compared, because the value follows "to" and runs on for thousands of
		// characters. The assertion message shows the actual text on failure.
		assertTrue(message, message.startsWith("Could not set persistent property " + KEY + " of " + project + " to xxx"));
		// A refused value leaves no property behind.
		assertFalse(ResourceUtils.hasPersistentProperty(project, KEY));
	}

	@Test
	public void copyingAMissingFileThrowsZenlevikException() throws Exception {
		// The test relies on no file of this name existing in the temp folder.
		File missing = new File(System.getProperty("java.io.tmpdir"), "zenlevik-missing.txt");
		try {
			ResourceUtils.copy(missing.toURI().toURL(), new File(System.getProperty("java.io.tmpdir")));
			fail();
		} catch (ZenlevikException ex) {
			// The status must carry this plug-in's id, and its cause must be an IOException.
			assertEquals("org.zenlevik.eclipse", ex.getStatus().getPlugin());
			assertTrue(ex.getStatus().getException() instanceof IOException);
		}
	}
}
