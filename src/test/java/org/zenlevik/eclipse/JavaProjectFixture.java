/*
 * Builds Java projects for tests. create makes a project through ResourceUtils and gives it the
 * Java nature alone. It then creates each named source folder and sets a raw classpath of those
 * folders plus the running JDK's jrt-fs.jar, with compiled output in the project's bin folder.
 * write puts text files, such as sources, into such a project, creating their parent folders
 * first.
 */
package org.zenlevik.eclipse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.zenlevik.eclipse.util.ResourceUtils;

/**
 * Test helper: Java projects whose classpath holds source folders and the running JDK.
 */
public class JavaProjectFixture {

	/**
	 * Creates a Java project with the named source folders. With no source folder names, the
	 * classpath holds only the JDK entry, as for the plain "lookup-java" and "jars" projects.
	 */
	public static IJavaProject create(String name, String... sourceFolders) throws CoreException {
		IProject project = ResourceUtils.createProject(name, true, null);
		IProjectDescription description = project.getDescription();
		// Replaces any natures the description had with the Java nature alone.
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
		for (String folder : sourceFolders) {
			// Each folder and its parents are created before the source entry that names it.
			ResourceUtils.createParentFolders(project.getFolder(folder), IResource.FORCE, true, null);
			entries.add(JavaCore.newSourceEntry(project.getFolder(folder).getFullPath()));
		}
		// The JDK entry is found through the java.home property of the running VM.
		entries.add(JavaCore.newLibraryEntry(new Path(System.getProperty("java.home") + "/lib/jrt-fs.jar"), null, null));
		IJavaProject javaProject = JavaCore.create(project);
		// The second argument sends compiled output to the project's bin folder.
		javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[0]), project.getFullPath().append("bin"), null);
		return javaProject;
	}

	/**
	 * Writes the lines into a file of the project, creating its folders.
	 */
	public static IFile write(IJavaProject javaProject, String path, String... lines) throws CoreException {
		IFile file = javaProject.getProject().getFile(path);
		ResourceUtils.createParentFolders(file.getParent(), IResource.FORCE, true, null);
		// Lines are joined with "\n", so the file ends without a trailing line break.
		ResourceUtils.writeFile(file, StringUtils.join(lines, "\n"));
		return file;
	}
}
