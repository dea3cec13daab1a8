package org.zenlevik.eclipse.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.TypeNameMatch;
import org.eclipse.jdt.core.search.TypeNameMatchRequestor;
import org.zenlevik.eclipse.ZenlevikEclipsePlugin;

/**
 * Collects the types whose names match a simple or a qualified class name within a search scope.
 */
public class JavaTypeNameMatchRequestor extends TypeNameMatchRequestor {

	private final IJavaSearchScope scope;
	private final List<TypeNameMatch> typeNameMatches = new ArrayList<TypeNameMatch>();

	/**
	 * Searches the named Java project, or the whole workspace when the name is null or empty.
	 */
	public JavaTypeNameMatchRequestor(String projectName) {
		// A null or empty name searches the whole workspace. Otherwise the named project is the
		// only element of the scope.
		this(StringUtils.isEmpty(projectName) ? SearchEngine.createWorkspaceScope()
				: SearchEngine.createJavaSearchScope(new IJavaElement[] { WorkspaceUtils.getJavaProject(projectName) }));
	}

	public JavaTypeNameMatchRequestor(IJavaSearchScope scope) {
		this.scope = scope;
	}

	@Override
	public void acceptTypeNameMatch(TypeNameMatch match) {
		// The search engine calls this once per match during searchAllTypeNames.
		typeNameMatches.add(match);
	}

	/**
	 * Searches the scope for the class name, waiting until the index is ready; the package part of
	 * a qualified name must match too.
	 * 
	 * @return the matches found
	 */
	public List<TypeNameMatch> getTypeNameMatches(String className, IProgressMonitor monitor) {
		// The same list is reused and returned on every call. A new search drops earlier results
		// and also changes lists returned before.
		typeNameMatches.clear();
		int lastDot = className.lastIndexOf('.');
		// "beans.Person" gives package "beans" and type "Person". With no dot, lastDot is -1, so
		// the package is null (any package) and substring(0) keeps the whole name. A leading dot
		// (lastDot 0) also leaves the package null.
		char[] packageName = lastDot > 0 ? className.substring(0, lastDot).toCharArray() : null;
		// Both the package and the type name must match exactly, including case.
		int matchRule = SearchPattern.R_EXACT_MATCH | SearchPattern.R_CASE_SENSITIVE;
		try {
			new SearchEngine().searchAllTypeNames(packageName, matchRule, className.substring(lastDot + 1).toCharArray(),
					matchRule, IJavaSearchConstants.TYPE, scope, this, IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH, monitor);
		} catch (JavaModelException ex) {
			// A failed search is logged, and whatever matches were collected so far, possibly
			// none, are returned.
			ZenlevikEclipsePlugin.getDefault().logError("Could not search for type " + className, ex);
		}
		return typeNameMatches;
	}
}
