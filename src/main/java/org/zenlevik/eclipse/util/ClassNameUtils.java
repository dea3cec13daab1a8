package org.zenlevik.eclipse.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Knows the fully qualified names of well-known classes that Java code names by their simple
 * names.
 */
public class ClassNameUtils {

	private static Map<String, String> wellKnownClassNames = new HashMap<String, String>();
	static {
		for (String name : new String[] { "java.lang.String", "java.lang.Object", "java.lang.Boolean",
				"java.lang.Byte", "java.lang.Character", "java.lang.Short", "java.lang.Integer",
				"java.lang.Long", "java.lang.Float", "java.lang.Double", "java.lang.Number",
				"java.lang.Class", "java.util.Collection", "java.util.List", "java.util.ArrayList",
				"java.util.Set", "java.util.HashSet", "java.util.Map", "java.util.HashMap",
				"java.util.Date", "java.util.Calendar", "java.math.BigDecimal", "java.math.BigInteger" }) {
			// Keyed by the part after the last dot, so "java.math.BigDecimal" is stored under
			// "BigDecimal". No two names in the list share a simple name.
			wellKnownClassNames.put(name.substring(name.lastIndexOf('.') + 1), name);
		}
	}

	/**
	 * Returns the fully qualified name of a well-known simple class name, such as
	 * "java.lang.String" for "String"; null for any other name, qualified names included.
	 */
	public static String resolveWellKnownClassName(String className) {
		// The lookup is exact and case sensitive, so "string" and "java.lang.String" both give
		// null.
		return wellKnownClassNames.get(className);
	}
}
