package org.zenlevik.eclipse.version;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Representation for texts of versions.
 */
public class Version {
	/**
	 * Version segments separator
	 */
	public static final String SEPARATOR = ".";
	/**
	 * Text-zero representation
	 */
	public static final String ZERO = "0";
	
	/**
	 * Parsed list of segments
	 */
	private List<String> segments = new ArrayList<String>();
	
	/**
	 * Creates new instance of version-container class.
	 * 
	 * @param versionText text version of the version
	 */
	public Version(final String versionText) {
		setVersionText(versionText);
	}
	
	/**
	 * @return text-representation of version
	 */
	protected String getVersionText(final boolean includeSeparator) {
		StringBuilder buffer = new StringBuilder();
		for (String segment : segments) {
			if (includeSeparator && buffer.length() > 0) {
				buffer.append(SEPARATOR);
			}
			buffer.append(segment);
		}
		return buffer.toString();
	}
	
	/**
	 * @return text-representation of version
	 */
	public String getVersionText() {
		return getVersionText(true);
	}
	
	/**
	 * Sets version by the text-version representation.
	 * 
	 * @param versionText text version
	 */
	public void setVersionText(final String versionText) {
		parse(versionText);
	}
	
	/**
	 * Parses the text by the customized rules.
	 * 
	 * @param versionText text to parse
	 */
	public void parse(final String versionText) {
		// StringUtils.split drops empty tokens, so "1..2" gives two segments. Only whitespace-only
		// segments such as "1. .2" reach the blank check and become "0".
		String[] parsedSegments = StringUtils.split(versionText, SEPARATOR);		
		segments = new ArrayList<String>();		
		
		for (int index = 0; index < parsedSegments.length; ++index) {
			String segment = parsedSegments[index].trim();
			if (StringUtils.isBlank(segment)) {
				segment = ZERO;
			}
			
			try {
				// Parsed only to validate. The original text is stored, so "01" stays "01" and
				// keeps its length for padding.
				Integer.parseInt(segment);
				segments.add(segment);
			}
			catch (NumberFormatException x) {
				// A non-numeric last segment (qualifier) is dropped;
				// anywhere else it is an error.
				if (index != parsedSegments.length - 1) {
					// A non-numeric segment before the last one makes the constructor fail with
					// NumberFormatException.
					throw x;
				}
			}
		}
	}
	
	/**
	 * @return List of version segments
	 */
	public List<String> getSegments() {
		// Returns the live list. VersionUtils.normalizeVersions changes segments through it.
		return segments;
	}
	
	/**
	 * Inserts elements into segment-list to fill size.
	 * 
	 * @param size size to fill
	 */
	public void fillSegments(final int size) {
		// Appends "0" segments; does nothing if size is not larger than the current count.
		while (segments.size() < size) {
			segments.add(ZERO);
		}
	}
	
	/**
	 * @return Transforms the version to the one-integer-value.
	 */
	public long getVersionNumber() {
		// Segments are joined with no separator, so "1.10" gives 110. Values are comparable only
		// after normalizeVersions has given both versions equal segment counts and widths. A
		// result beyond long range throws NumberFormatException.
		return Long.parseLong(getVersionText(false));
	}
}
