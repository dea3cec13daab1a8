package org.zenlevik.eclipse.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;
import org.zenlevik.eclipse.ZenlevikEclipsePlugin;

public class WorkspaceUtils {

	public static IWorkspaceRoot getRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}
	
	public static IProject getProject(String projectName) {
		return getRoot().getProject(projectName);
	}
	
	public static IJavaProject getJavaProject(String projectName) {
		return JavaCore.create(getProject(projectName));
	}
	
	public static IFile getFile(IPath path) {
		return getRoot().getFile(path);
	}
	
	/**
	 * Returns the project handles for all projects in the workspace, optionally including closed projects.
	 * This is a convenience method, fully equivalent to:
	 * <code>getProjectsWithNature(null, includeClosedProjects)</code>.
	 * 
	 * @return The projectHandles in the workspace.
	 */
	public static IProject[] getProjects(boolean includeClosedProjects) {
		return getProjectsWithNature(null, includeClosedProjects);
	}

	/**
	 * Returns the project handles for all projects in the workspace that contain the given Nature.
	 * This is a convenience method, fully equivalent to:
	 * <code>getProjectsWithNature(workspace, natureID, includeClosedProjects)</code>.
	 * 
	 * @param natureID The nature, an ID specified in plugin.xml.
	 * @return The projectHandles in the workspace that contain the nature.
	 */
	public static IProject[] getProjectsWithNature(String natureID, boolean includeClosedProjects) {
		return getProjectsWithNature(ResourcesPlugin.getWorkspace(), natureID, includeClosedProjects);
	}

	/**
	 * Returns the project handles for all projects in the workspace that contain the given Nature.
	 * If natureID is null, returns all projects.
	 * 
	 * @param natureID The nature, an ID specified in plugin.xml.
	 * @return The projectHandles in the workspace that contain the nature.
	 */
	public static IProject[] getProjectsWithNature(IWorkspace workspace, String natureID, boolean includeClosedProjects) {
		// Closed projects are never checked for a nature, so when includeClosedProjects is true
		// they are returned whatever natureID is.
		IProject[] allProjects = workspace.getRoot().getProjects();
		List<IProject> result = new ArrayList<IProject>();
		for (IProject aProject : allProjects) {
			try {
				if (aProject.isAccessible()) {
					// hasNature runs before the null test, so a null natureID still reaches
					// hasNature; if it throws CoreException the project is logged and skipped
					// rather than added.
					if (aProject.hasNature(natureID) || natureID == null) {
						result.add(aProject);
					}
				}
				else if (includeClosedProjects) {
					result.add(aProject);
				}
			} catch (CoreException ex) {
				ZenlevikEclipsePlugin.getDefault().logError("Could not read natures from project " + aProject, ex);
			}
		}
		// Returns an empty array, never null, when nothing matches.
		return result.toArray(new IProject[0]);
	}
	
	public static IFolder getFolder(IPath path) {
		return getRoot().getFolder(path);
	}
	
	public static boolean isAutoBuildEnabled() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription desc = workspace.getDescription();
		return desc.isAutoBuilding();
	}
	
	/**
	 * Enables or disables auto-build
	 * @param enabled
	 * @return the previous setting
	 */
	public static boolean setAutoBuild(boolean enabled) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription desc = workspace.getDescription();
		boolean isAutoBuilding = desc.isAutoBuilding();
		if (isAutoBuilding != enabled) {
			desc.setAutoBuilding(enabled);
			try {
				workspace.setDescription(desc);
			} catch (CoreException ex) {
				ZenlevikEclipsePlugin.getDefault().logError("Error setting Auto-build to " + enabled, ex);
			}
		}
		return isAutoBuilding;
	}
	
	/**
	 * Returns the Bundle-Version header of the plugin, or null if the plugin
	 * is not found or the id is blank.
	 * @param pluginId
	 */
	public static String getPluginVersion(String pluginId) {
        String bundleVersion = null;
		// Blank ids (null, empty or whitespace) skip the bundle lookup and yield null.
		if (!StringUtils.isBlank(pluginId)) {
            Bundle bundle = Platform.getBundle(pluginId);
            if (bundle != null) {
                // Null when the bundle has no Bundle-Version header.
                bundleVersion = bundle.getHeaders().get("Bundle-Version");
            }
        }
        return bundleVersion;
	}

}
