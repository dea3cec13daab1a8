package org.zenlevik.eclipse.util;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of this package, read from messages.properties beside this class.
 */
public class Messages extends NLS {
	/**
	 * Base name without ".properties", in the package of this class.
	 */
	private static final String BUNDLE_NAME = "org.zenlevik.eclipse.util.messages"; //$NON-NLS-1$

	/**
	 * Each field name must equal a key in messages.properties. NLS fills the fields in when this
	 * class loads.
	 */
	public static String ResourceUtils_SET_PERSISTENT_ERROR;
	public static String ResourceUtils_GET_PERSISTENT_ERROR;
	public static String ResourceUtils_SET_SESSION_ERROR;
	public static String ResourceUtils_GET_SESSION_ERROR;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used.
	 */
	private Messages() {
	}
}
