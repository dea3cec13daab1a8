package org.zenlevik.eclipse.version;

import java.util.HashMap;
import java.util.Map;

/**
 * Utilities for processing and manipulating versions and version-based formulas.
 */
public class VersionUtils {
	/**
	 * Version comparison type - greater than.
	 */
	public static final String COMPARE_TYPE_GREATER_THAN = ">";
	/**
	 * Version comparison type - greater than or equals.
	 */
	public static final String COMPARE_TYPE_GREATER_THAN_OR_EQUAL = ">=";	
	/**
	 * Version comparison type - less than.
	 */
	public static final String COMPARE_TYPE_LESS_THAN = "<";
	/**
	 * Version comparison type - less than or equals.
	 */
	public static final String COMPARE_TYPE_LESS_THAN_OR_EQUAL = "<=";
	/**
	 * Version comparison type - equals.
	 */
	public static final String COMPARE_TYPE_EQUAL = "==";
	
	/**
	 * Storage of version comparers.
	 */
	private static Map<String, IVersionComparer> comparers = new HashMap<String, IVersionComparer>();
	static {
		// All built-in comparers compare the single integers from getVersionNumber, which relies
		// on the padding done in compareVersions.
		comparers.put(COMPARE_TYPE_GREATER_THAN, new IVersionComparer() {
			@Override
			public boolean compare(Version version1, Version version2) {
				if (version1.getVersionNumber() > version2.getVersionNumber()) {
					return true;
				}
				return false;
			}
		});
		
		comparers.put(COMPARE_TYPE_LESS_THAN, new IVersionComparer() {
			@Override
			public boolean compare(Version version1, Version version2) {
				if (version1.getVersionNumber() < version2.getVersionNumber()) {
					return true;
				}
				return false;
			}
		});
		
		comparers.put(COMPARE_TYPE_GREATER_THAN_OR_EQUAL, new IVersionComparer() {
			@Override
			public boolean compare(Version version1, Version version2) {
				if (version1.getVersionNumber() >= version2.getVersionNumber()) {
					return true;
				}
				return false;
			}
		});
		
		comparers.put(COMPARE_TYPE_LESS_THAN_OR_EQUAL, new IVersionComparer() {
			@Override
			public boolean compare(Version version1, Version version2) {
				if (version1.getVersionNumber() <= version2.getVersionNumber()) {
					return true;
				}
				return false;
			}
		});
		
		comparers.put(COMPARE_TYPE_EQUAL, new IVersionComparer() {
			@Override
			public boolean compare(Version version1, Version version2) {
				if (version1.getVersionNumber() == version2.getVersionNumber()) {
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Registers the version comparer for its name in the storage.
	 * 
	 * @param comparerType type of comparer to register (one of COMPARE_TYPE_...).
	 * @param versionComparer IVersionComparer implementation
	 */
	public static void registerComparer(final String comparerType, final IVersionComparer versionComparer) {
		// Replaces any comparer already stored under that key, including the built-in ones.
		comparers.put(comparerType, versionComparer);
	}
	
	/**
	 * Produces version-comparison of two versions using specified type of
	 * comparison.
	 * 
	 * @param version1Text text-version 1
	 * @param version2Text text-version 2
	 * @param comparerType type of comparison (one of COMPARE_TYPE_...)
	 * 
	 * @return true if version1 relates to version2 as the comparison type requires;
	 *         false if no comparer is registered for the type.
	 */
	public static boolean compareVersions(final String version1Text, final String version2Text, final String comparerType) {
		return compareVersions(new Version(version1Text), new Version(version2Text), comparerType);				
	}
	
	/**
	 * Produces version-comparison of two versions using specified type of
	 * comparison.
	 * 
	 * @param version1 version 1
	 * @param version2 version 2
	 * @param comparerType type of comparison (one of COMPARE_TYPE_...)
	 * 
	 * @return true if version1 relates to version2 as the comparison type requires;
	 *         false if no comparer is registered for the type.
	 */
	public static boolean compareVersions(final Version version1, final Version version2, final String comparerType) {
		IVersionComparer comparer = comparers.get(comparerType);
		// An unknown comparer type yields false, and the versions are left unnormalized.
		boolean result = false;
		if (comparer != null) {
			// This mutates both Version objects, so callers passing their own instances see padded
			// segments afterwards.
			normalizeVersions(version1, version2);
			result = comparer.compare(version1, version2);
		}
		
		return result;
	}
	
	/**
	 * Pads two versions to the same number of segments and the same
	 * length of each segment.
	 * 
	 * @param version1 version 1
	 * @param version2 version 2
	 */
	public static void normalizeVersions(final Version version1, final Version version2) {
		// Pad the shorter version with trailing "0" segments, e.g. "1.2" becomes "1.2.0" against
		// "1.2.3".
		if (version1.getSegments().size() > version2.getSegments().size()) {
			version2.fillSegments(version1.getSegments().size());
		}
		else if (version2.getSegments().size() > version1.getSegments().size()) {
			version1.fillSegments(version2.getSegments().size());				
		}
		
		// Left-pad each segment pair to the same width so that concatenation keeps the ordering.
		// Example: "1.9" against "1.10" becomes "1.09" against "1.10", giving 109 < 110, where
		// unpadded values would give 19 > 110 as false but wrongly rank "1.9.0" patterns.
		for (int index = 0; index < version1.getSegments().size(); ++ index) {
			String version1Segment = version1.getSegments().get(index);
			String version2Segment = version2.getSegments().get(index);
			if (version1Segment.length() > version2Segment.length()) {
				version2Segment = normalizeSegment(version2Segment, version1Segment.length());
				version2.getSegments().set(index, version2Segment);
			}
			else if (version2Segment.length() > version1Segment.length()) {
				version1Segment = normalizeSegment(version1Segment, version2Segment.length());
				version1.getSegments().set(index, version1Segment);
			}
		}
	}
	
	/**
	 * Inserts zero-character to normalize segment length to the specified size.
	 * 
	 * @param segment segment to process
	 * @param size target size
	 * 
	 * @return updated segment
	 */
	private static String normalizeSegment (final String segment, final int size) {
		StringBuilder buffer = new StringBuilder(segment);
		while (buffer.length() < size) {
			// A segment already at or above size is returned unchanged.
			buffer.insert(0, '0');
		}
		return buffer.toString();
	}
}
