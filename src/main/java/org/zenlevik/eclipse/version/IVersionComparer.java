package org.zenlevik.eclipse.version;

/**
 * Interface to implement a custom version comparer.
 */
public interface IVersionComparer {
	
	/**
	 * Implements comparison of two versions.
	 * 
	 * @param version1 Version to compare
	 * @param version2 Other version to compare
	 * 
	 * @return comparison result
	 */
	public boolean compare(Version version1, Version version2);
}
