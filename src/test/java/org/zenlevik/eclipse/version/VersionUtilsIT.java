/*
 * Integration tests pinning how VersionUtils compares dotted version strings. Segments compare
 * numerically, and a shorter version behaves as if padded with zero segments. A trailing
 * non-numeric segment is ignored, and an unrecognized compare type yields false. Comparers can
 * also be registered under a name and then chosen by that name.
 */
package org.zenlevik.eclipse.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.zenlevik.eclipse.version.VersionUtils.COMPARE_TYPE_EQUAL;
import static org.zenlevik.eclipse.version.VersionUtils.COMPARE_TYPE_GREATER_THAN;
import static org.zenlevik.eclipse.version.VersionUtils.COMPARE_TYPE_GREATER_THAN_OR_EQUAL;
import static org.zenlevik.eclipse.version.VersionUtils.COMPARE_TYPE_LESS_THAN;
import static org.zenlevik.eclipse.version.VersionUtils.COMPARE_TYPE_LESS_THAN_OR_EQUAL;
import static org.zenlevik.eclipse.version.VersionUtils.compareVersions;

import org.junit.Test;

public class VersionUtilsIT {

	@Test
	public void comparesVersionsOfUnequalLengthAndWidth() {
		// 1.9 is below 1.10 because 9 and 10 compare as numbers, not as text.
		assertTrue(compareVersions("1.9", "1.10", COMPARE_TYPE_LESS_THAN));
		assertFalse(compareVersions("1.9", "1.10", COMPARE_TYPE_GREATER_THAN));
		assertTrue(compareVersions("2.0.1", "2", COMPARE_TYPE_GREATER_THAN));
		assertTrue(compareVersions("1.2", "1.2.0", COMPARE_TYPE_EQUAL));
		assertTrue(compareVersions("1.2", "1.2.0", COMPARE_TYPE_GREATER_THAN_OR_EQUAL));
		assertTrue(compareVersions("1.2", "1.2.0", COMPARE_TYPE_LESS_THAN_OR_EQUAL));
		assertFalse(compareVersions("1.3", "1.2.9", COMPARE_TYPE_LESS_THAN_OR_EQUAL));
		// The trailing qualifier segment is not numeric, yet 1.0.0.qualifier still equals 1.
		assertTrue(compareVersions("1.0.0.qualifier", "1", COMPARE_TYPE_EQUAL));
		// An unknown compare type returns false rather than throwing.
		assertFalse(compareVersions("1.0", "1.0", "unknown"));
	}

	@Test
	public void normalizesCountAndWidthOfSegments() {
		Version version1 = new Version("1.9");
		Version version2 = new Version("1.10.2");
		VersionUtils.normalizeVersions(version1, version2);
		// 1.9 gains a zero third segment, and 9 is widened to 09 to match the width of 10.
		assertEquals("1.09.0", version1.getVersionText());
		assertEquals("1.10.2", version2.getVersionText());
	}

	@Test
	public void registeredComparerIsUsed() {
		VersionUtils.registerComparer("sameMajor", new IVersionComparer() {
			public boolean compare(Version version1, Version version2) {
				// Only the first segment is compared, so 3.1 and 3.7.2 match.
				return version1.getSegments().get(0).equals(version2.getSegments().get(0));
			}
		});
		assertTrue(compareVersions(new Version("3.1"), new Version("3.7.2"), "sameMajor"));
		assertFalse(compareVersions("3.1", "4.1", "sameMajor"));
	}

	@Test(expected = NumberFormatException.class)
	public void nonNumericSegmentBeforeTheLastThrows() {
		// Unlike the qualifier case, x is not the final segment, so it is not skipped and the
		// comparison throws.
		compareVersions("1.x.2", "1.0", COMPARE_TYPE_EQUAL);
	}
}
