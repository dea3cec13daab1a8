package org.zenlevik.eclipse.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

/**
 * Visits resources and builds a total count of the number visited. Can be used
 * as an {@link IResourceDeltaVisitor} or an {@link IResourceVisitor}.
 */
public class ResourceCounter implements IResourceDeltaVisitor, IResourceVisitor {

	// number of resources visited
	private int count = 0;

	public ResourceCounter() {
	}

	public int getCount() {
		return count;
	}

	/**
	 * Updates the {@link #count} and always returns <code>true</code> so that
	 * children are visited.
	 * 
	 */
	public boolean visit(IResourceDelta delta) {
		IResource r = delta.getResource();
		// Delegates to the resource overload so both visitor kinds share one counter; every delta
		// node counts once, including the root, whatever its kind of change.
		return visit(r);
	}

	public boolean visit(IResource r) {
		// Each call adds one; an instance is not reset, so reusing it for a second walk adds to
		// the earlier total.
		count++;
		return true;
	}

	/**
	 * Counts the resources associated with the project by visiting them, and returns
	 * the count.
	 * 
	 * @param p
	 * @return
	 * @throws CoreException
	 */
	public static int countByVisiting(IProject p) throws CoreException {
		// A fresh counter per call keeps totals from separate walks apart.
		ResourceCounter rc = new ResourceCounter();
		p.accept(rc);
		return rc.getCount();
	}

	/**
	 * Counts the resources associated with the delta by visiting them, and returns
	 * the count.
	 * 
	 * @param delta
	 * @return
	 * @throws CoreException
	 */
	public static int countByVisiting(IResourceDelta delta) throws CoreException {
		ResourceCounter rc = new ResourceCounter();
		delta.accept(rc);
		return rc.getCount();
	}

	/**
	 * Counts the number of resources associated with the delta by following the
	 * resource delta tree.
	 * 
	 * @param delta
	 * @return
	 */
	public static int count(IResourceDelta delta) {
		if (delta == null) return 0;
		// Starts at 1 for this delta itself, so a delta with no affected children gives 1 and a
		// null delta gives 0. A root with two leaf children gives 1 + 1 + 1 = 3.
		int count = 1;
		IResourceDelta[] children = delta.getAffectedChildren();
		// A null children array is treated like an empty one.
		for (int x = 0; children != null && x < children.length; x++) {
			count += count(children[x]);
		}
		return count;
	}
}
