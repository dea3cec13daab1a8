package org.zenlevik.eclipse.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.zenlevik.eclipse.ZenlevikEclipsePlugin;
import org.zenlevik.eclipse.ZenlevikException;

/**
 * Utility class for Eclipse resources.
 */
public class ResourceUtils {

	private ResourceUtils() {
	}

	public static boolean isBitSet(int flags, int mask) {
		// True only when every bit of the mask is set in flags; a zero mask is always true.
		if ((flags & mask) == mask) return true;
		return false;
	}

	/**
	 * This method will create all of the container's parent folders that do not
	 * currently exist, as well as the container itself if it is a folder.
	 * Nothing is done if the container is null or already exists.
	 * 
	 * @param container
	 *            a non-existent folder
	 * @param updateFlags
	 *            the flags to support folder creation. Ignored if container is
	 *            null or already exists.
	 * @param local
	 *            - same as before with IFolder.create
	 * @param monitor
	 *            the progress monitor for the create operation
	 */
	public static final void createParentFolders(final IContainer container, final int updateFlags,
			final boolean local, IProgressMonitor monitor) throws CoreException {
		// A null or existing container stops the recursion, so already present ancestors are not
		// touched again.
		if (container == null || container.exists()) return;
		if (monitor == null) monitor = new NullProgressMonitor();

		// Parents are created first, from the top down; the recursion stops below a project, which
		// is never created here.
		if (!(container.getParent() instanceof IProject)) {
			createParentFolders(container.getParent(), updateFlags, local, new SubProgressMonitor(monitor, 1));
			// Refreshes after the parent step so the following exists check sees folders already
			// present on disk but unknown to the workspace.
			container.refreshLocal(IResource.DEPTH_ONE, new SubProgressMonitor(monitor, 1));
		}
		// Only folders are created; a missing project container is left as it is.
		if (!container.exists() && container instanceof IFolder) {
			ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
				public void run(IProgressMonitor aMonitor) throws CoreException {
					((IFolder) container).create(updateFlags, local, aMonitor);
				}
			}, container.getProject(), IWorkspace.AVOID_UPDATE, new SubProgressMonitor(monitor, 1));
		}
	}

	/**
	 * Read a file in the workspace and return its contents as a String.
	 * 
	 * @param file
	 * @return
	 * @throws CoreException
	 * @throws IOException
	 */
	public static final String readFile(IFile file) throws IOException, CoreException {
		return readFile(file, null);
	}

	/**
	 * Read a file in the workspace and return its contents as a String.
	 * 
	 * @param file
	 * @return
	 * @throws CoreException
	 * @throws IOException
	 */
	public static final String readFile(IFile file, String encoding) throws IOException,
			CoreException {
		InputStream is = null;
		try {
			is = file.getContents();
			// A null encoding leaves the charset choice to IOUtils.
			return IOUtils.toString(is, encoding);
		} finally
		{
			// Closes the stream even when reading fails; a null stream is ignored.
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * Returns an {@link InputStream} for a file that is inside the Eclipse
	 * plugin's jar, or <code>null</code> if unable to locate the file.
	 * 
	 * @param bundleId
	 * @param sourcePath
	 * @return
	 */
	public static final InputStream getPluginInputStream(String bundleId, String sourcePath) {
		// An unknown bundle id or a missing path leads to a NullPointerException below; only an
		// IOException on opening is logged and gives null.
		Bundle bundle = Platform.getBundle(bundleId);
		InputStream is = null;
		try
		{
			URL sourceURL = bundle.getResource(sourcePath);
			is = sourceURL.openStream();
		} catch (IOException exc)
		{
			ZenlevikEclipsePlugin.getDefault().logError("Error opening file: " + sourcePath, exc);
		}
		return is;
	}

	/**
	 * Reads a plugin file and returns its contents as a String
	 * 
	 * @param bundleid
	 * @param sourcePath
	 *            the name of the plugin file.
	 * @return
	 */
	public static final String readPluginFile(String bundleid, final String sourcePath)
			throws CoreException, IOException {
		final Bundle bundle = Platform.getBundle(bundleid);
		final StringBuffer fileContent = new StringBuffer();
		// The read runs as a workspace operation with no scheduling rule; an IOException is logged
		// and leaves the result empty rather than failing.
		ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				InputStream is = null;
				try
				{
					URL sourceURL = bundle.getResource(sourcePath);
					is = sourceURL.openStream();
					fileContent.append(IOUtils.toString(is));
				} catch (IOException exc)
				{
					ZenlevikEclipsePlugin.getDefault().logError("Error opening file: " + sourcePath, exc);
				} finally
				{
					if (is != null) IOUtils.closeQuietly(is);
				}
			}

		}, null);
		// Returns an empty string when the file could not be read.
		return fileContent.toString();
	}

	/**
	 * Writes a file to a workspace item. Checks if destination exists and if
	 * not creates the file. An existing file is only overwritten when the
	 * update flags ask for it.
	 * 
	 * @param destination
	 *            - a {@link IFile} representing a destination file in the
	 *            workspace.
	 * @param contents
	 *            a String with the new contents of the file.
	 */
	public static final void writeFile(final IFile destination, final String contents,
			final int updateFlags, IProgressMonitor monitor) throws CoreException {
		// Uses the platform default charset to turn the text into bytes.
		writeFile(destination, new ByteArrayInputStream(contents.getBytes()), updateFlags, monitor);
	}

	/**
	 * Writes a file to a workspace item. Checks if destination exists and if
	 * not creates the file. Otherwise, overwrites any contents.
	 * 
	 * @param destination
	 *            - a {@link IFile} representing a destination file in the
	 *            workspace.
	 * @param contents
	 *            a String with the new contents of the file.
	 */
	public static final void writeFile(final IFile destination, final String contents) throws CoreException {
		// REPLACE is the flag bit that the private writeFile checks for overwrite, so this
		// overload replaces existing contents.
		writeFile(destination, new ByteArrayInputStream(contents.getBytes()), IResource.REPLACE, null);
	}

	/**
	 * Writes to a specified {@link IFile} using the {@link InputStream}, and if
	 * the {@link IFile} does not exist, it is created.
	 * 
	 * @param destination
	 * @param is
	 * @param updateFlags
	 * @param monitor
	 * @throws CoreException
	 */
	private static final void writeFile(final IFile destination, final InputStream is,
			final int updateFlags, IProgressMonitor monitor) throws CoreException {
		// Without the REPLACE bit an existing destination is left unchanged and the stream is still
		// closed by the finally block.
		boolean overwrite = isBitSet(updateFlags, IResource.REPLACE);
		try {
			if (!overwrite && destination.exists()) { return; }
			// Existence is checked again inside the operation, which holds the project rule, so a
			// file created meanwhile is updated rather than created twice.
			ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
				public void run(IProgressMonitor aMonitor) throws CoreException {
					if (destination.exists())
					{
						destination.setContents(is, updateFlags, aMonitor);
					} else
					{
						destination.create(is, updateFlags, aMonitor);
					}
				}
			}, destination.getProject(), IWorkspace.AVOID_UPDATE, monitor);

		} finally
		{
			// This method owns the stream and closes it on every path, including early return and
			// failure.
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * Convenience method for finding files by pattern under the provided path
	 * name. See the {@link Bundle} class for more details on the format of
	 * path...
	 * 
	 * Note: the paths for the files will be rooted under the same directories,
	 * for example, all .etl files under /c/work/foo/x/y/z/... in the plugin
	 * jar, will be created as /z/...
	 * 
	 * If using the default value for the copyFolderStructure argument, then
	 * taking the previous example, the resources would be created the same as
	 * under the plugin directory /c/work/foo/x/y/z/....
	 * 
	 * 
	 * @param plugin
	 * @param sourcePath
	 * @param filePattern
	 * @param destination
	 * @return
	 */
	public static List<IFile> copyPluginResources(Plugin plugin, String sourcePath,
			String filePattern, IContainer destination, int updateFlags) throws CoreException {
		// Keeps the folder structure and recurses into subfolders.
		return copyPluginResources(plugin.getBundle(), sourcePath, filePattern, destination,
				updateFlags, true);
	}

	/**
	 * Convenience method for copying files that match the provided filePattern
	 * within a bundle, to the provided destinationContainer. It omits files in
	 * the *sourcePath* directories that match an entry in *omit*.
	 * 
	 * Takes the defaults of preserveFolderStructure=true and recurse=true
	 * 
	 * @param bundle
	 * @param sourcePath
	 * @param filePattern
	 * @param destinationContainer
	 * @param updateFlags
	 * @return
	 */
	public static List<IFile> copyPluginResources(Bundle bundle, String sourcePath,
			String filePattern, IContainer destinationContainer, int updateFlags, Set<String> omit)
			throws CoreException {
		return copyPluginResources(bundle, sourcePath, filePattern, destinationContainer,
				updateFlags, true, true, omit);
	}

	/**
	 * Convenience method for copying files that match the provided filePattern
	 * within a bundle, to the provided destinationContainer.
	 * 
	 * Takes the defaults of preserveFolderStructure=true and recurse=true
	 * 
	 * @param bundle
	 * @param sourcePath
	 * @param filePattern
	 * @param destinationContainer
	 * @param updateFlags
	 * @return
	 */
	public static List<IFile> copyPluginResources(Bundle bundle, String sourcePath,
			String filePattern, IContainer destinationContainer, int updateFlags)
			throws CoreException {
		return copyPluginResources(bundle, sourcePath, filePattern, destinationContainer,
				updateFlags, true, true);
	}

	/**
	 * Convenience method for copying files that match the provided filePattern
	 * within a bundle, to the provided destinationContainer.
	 * 
	 * Takes the default recurse=true
	 * 
	 * @param bundle
	 * @param sourcePath
	 * @param filePattern
	 * @param destinationContainer
	 * @param updateFlags
	 * @return
	 */
	public static List<IFile> copyPluginResources(Bundle bundle, String sourcePath,
			String filePattern, IContainer destinationContainer, int updateFlags,
			boolean preserveFolderStructure) throws CoreException {
		return copyPluginResources(bundle, sourcePath, filePattern, destinationContainer,
				updateFlags, preserveFolderStructure, true);
	}

	/**
	 * Copies resources that match the pattern from within the specified bundle
	 * relative to the provided sourcePath.
	 * 
	 * Example:
	 * <code>copyPluginResources(Bundle b, "/j/k/com.foo.bar_1.0.0/", "**<console />", IContainer otherContainer) from the plugin copies the
	 * files from  within "/j/k/com.foo.bar_1.0.0/" in the plugin directory, to the
	 * destinationContainer directory .</code>
	 * 
	 * @param bundle
	 * @param sourcePath
	 *            on Windows, this must be based on file://, see
	 *            {@link Bundle.findEntries} for details.
	 * @param destinationContainer
	 * @param updateFlags
	 * @param preserveFolderStructure -
	 *            set to true to preserve the directory structure, false to copy
	 *            everything into the root of destinationContainer. A value of
	 *            false is ideal for copying jars built into the plugin
	 *            directory. Any duplicate names will overwrite earlier copied
	 *            items, so be careful that there are no collisions.
	 * @return
	 */
	public static List<IFile> copyPluginResources(Bundle bundle, String sourcePath,
			String filePattern, IContainer destinationContainer, int updateFlags,
			boolean preserveFolderStructure, boolean recurse) throws CoreException {
		return copyPluginResources(bundle, sourcePath, filePattern, destinationContainer,
				updateFlags, preserveFolderStructure, recurse, null);
	}

	/**
	 * Copies resources that match the pattern from within the specified bundle
	 * relative to the provided sourcePath.
	 * 
	 * Example:
	 * <code>copyPluginResources(Bundle b, "/j/k/com.foo.bar_1.0.0/", "**<console />", IContainer otherContainer) from the plugin copies the
	 * files from  within "/j/k/com.foo.bar_1.0.0/" in the plugin directory, to the
	 * destinationContainer directory .</code>
	 * 
	 * @param bundle
	 * @param sourcePath
	 *            on Windows, this must be based on file://, see
	 *            {@link Bundle.findEntries} for details.
	 * @param destinationContainer
	 * @param updateFlags
	 * @param preserveFolderStructure -
	 *            set to true to preserve the directory structure, false to copy
	 *            everything into the root of destinationContainer. A value of
	 *            false is ideal for copying jars built into the plugin
	 *            directory. Any duplicate names will overwrite earlier copied
	 *            items, so be careful that there are no collisions.
	 * @return
	 */
	public static List<IFile> copyPluginResources(final Bundle bundle, final String sourcePath,
			final String filePattern,
			final IContainer destinationContainer,
			final int updateFlags,
			final boolean preserveFolderStructure,
			final boolean recurse,
			final Set<String> omit)
			throws CoreException {
		// Ensure the destinationContainer exists
		Assert.isTrue(destinationContainer.exists());

		// The list gets every matched destination, including ones skipped by needsUpdating, so
		// callers see all targets.
		final List<IFile> files = new ArrayList<IFile>();
		ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				Enumeration<URL> e = null;
				e = bundle.findEntries(sourcePath, filePattern, recurse);
				// findEntries gives null when nothing matches; the result is then an empty list.
				if (e == null) {
					return;
				}
				while (e.hasMoreElements())
				{
					URL sourceURL = e.nextElement();
					IFile destinationFile = null;
					if (preserveFolderStructure)
					{
						// strip the bundleentry:// host prefix to get the path
						// within the bundle, then make it relative to sourcePath
						String path = sourceURL.toString().replaceAll(
								"^bundleentry://[^/]+/",
								"/").substring(
								sourcePath.length());
						// With preserved structure, omit entries are compared against the path
						// relative to sourcePath, such as "/a/b.txt" after removing the prefix.
						if (omit != null && omit.contains(path))
						{
							continue;
						}
						destinationFile = destinationContainer.getFile(new Path(path));
					} else
					{
						// Without preserved structure only the last name segment is used, so files
						// of the same name from different folders go to the same target.
						String path = FilenameUtils.getName(sourceURL.getFile());
						if (omit != null && omit.contains(path))
						{
							continue;
						}
						destinationFile = destinationContainer.getFile(new Path(path));
					}
					// Files are copied only when missing, forced by the REPLACE flag, or older than
					// the source; a copy that is made overwrites the target.
					if (needsUpdating(sourceURL, destinationFile, updateFlags))
					{
						ResourceUtils.copy(sourceURL, destinationFile, updateFlags | IResource.REPLACE);
					}
					files.add(destinationFile);
				}
			}
		}, null);
		return files;
	}

	public static IFile copyPluginResource(Plugin plugin, String sourcePath,
			String sourceFileName, IContainer destinationContainer) throws CoreException {
		return copyPluginResource(plugin, sourcePath, sourceFileName, destinationContainer, null, IResource.NONE,
				true);
	}

	public static IFile copyPluginResource(Plugin plugin, String sourcePath,
			String sourceFileName, IContainer destinationContainer, String destinationFileName)
			throws CoreException {
		return copyPluginResource(plugin, sourcePath, sourceFileName, destinationContainer,
				destinationFileName, IResource.NONE, true);
	}

	public static IFile copyPluginResource(Plugin plugin, String sourcePath,
			String sourceFileName, IContainer destinationContainer, String destinationFileName,
			int updateFlags, boolean preserveStructure) throws CoreException {

		List<IFile> files = copyPluginResources(plugin.getBundle(), sourcePath, sourceFileName,
				destinationContainer, updateFlags, preserveStructure);
		// Fails with IndexOutOfBoundsException when no file matched the name.
		IFile destinationFile = files.get(0);
		IPath destinationFilePath;
		if (destinationFileName == null)
		{
			destinationFilePath = new Path(sourceFileName);
		} else
		{
			destinationFilePath = new Path(destinationFileName);
			// A move is made only when the names differ; the result is looked up by the new name
			// in the destination container.
			if (!sourceFileName.equals(destinationFileName))
			{
				destinationFile.move(destinationFilePath, true, new NullProgressMonitor());
			}
		}
		return destinationContainer.getFile(destinationFilePath);
	}

	/**
	 * Aligns the modified dates for the supplied IFile so that it matches that
	 * of the sourceUrl.
	 * 
	 * @param sourceUrl
	 * @param destination
	 */
	public static void alignModifiedDates(URL sourceUrl, IFile destination) {
		try
		{
			// Needs a file URL; on IOException or CoreException the timestamp stays unchanged.
			URL fileUrl = FileLocator.toFileURL(sourceUrl);
			Path tPath = new Path(fileUrl.getPath());
			File sourceFile = tPath.toFile();
			destination.setLocalTimeStamp(sourceFile.lastModified());
		} catch (IOException e)
		{
			// ignore
		} catch (CoreException e)
		{
			// ignore
		}
	}

	/**
	 * Determines if the provided sourceURL is younger than the target.
	 * 
	 * @param sourceURL
	 * @param target
	 * @param updateFlags
	 * @return
	 */
	public static boolean needsUpdating(URL sourceURL, IFile target, int updateFlags) {
		// A missing target always needs a copy.
		if (!target.exists()) return true;
		// REPLACE, the same forcing bit used in writeFile, copies regardless of dates.
		if ((updateFlags & IResource.REPLACE) != 0) return true;
		try
		{
			Path tPath = new Path(FileLocator.toFileURL(sourceURL).getPath());
			File sourceFile = tPath.toFile();
			File targetFile = target.getRawLocation().toFile();
			Date sourceDate = new Date(sourceFile.lastModified());
			Date targetDate = new Date(targetFile.lastModified());
			// update if the source file has a newer date stamp
			return targetDate.before(sourceDate);
		} catch (Exception e)
		{
			// When dates cannot be compared, a copy is made to be on the safe side of staleness.
			return true;
		}
	}

	public static void copy(URL bundleUrl, IFile destination) throws CoreException {
		// The FORCE flag is passed as the update flags.
		copy(bundleUrl, destination, IResource.FORCE);
	}

	public static void copy(URL bundleUrl, final File destination) throws CoreException {
		URL fUrl = null;
		// File URLs are used as given; others are extracted to the local file system first so a
		// plain File can be read.
		if (bundleUrl.getProtocol().equals("file"))
		{
			fUrl = bundleUrl;
		} else
		{
			try
			{
				fUrl = FileLocator.toFileURL(bundleUrl);
			} catch (IOException ex)
			{
				throw new ZenlevikException("org.zenlevik.eclipse", ex);
			}
		}
		final URL fileUrl = fUrl;
		ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				try
				{
					// Copies into the destination directory and keeps the source file name.
					FileUtils.copyFileToDirectory(new File(fileUrl.getFile()), destination);
				} catch (IOException ex)
				{
					throw new ZenlevikException("org.zenlevik.eclipse", ex);
				}
			}
		}, null);
	}

	/**
	 * Copy the file from the specified URL (pointing into the plugin jar file)
	 * to the target location.
	 * 
	 * @param bundleUrl
	 * @param destination
	 */
	public static void copy(URL bundleUrl, final IFile destination, final int updateFlags)
			throws CoreException {
		URL fUrl = null;
		if (bundleUrl.getProtocol().equals("file"))
		{
			fUrl = bundleUrl;
		} else
		{
			try
			{
				fUrl = FileLocator.toFileURL(bundleUrl);
			} catch (IOException e)
			{
				throw new ZenlevikException("org.zenlevik.eclipse", e);
			}
		}
		final URL fileUrl = fUrl;
		ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				try
				{
					// ensure the folder exists
					ResourceUtils.createParentFolders(destination.getParent(), updateFlags, true,
							null);
					// writeFile closes the opened stream.
					ResourceUtils.writeFile(destination, fileUrl.openStream(), updateFlags, monitor);
				} catch (IOException e)
				{
					throw new ZenlevikException("org.zenlevik.eclipse", e);
				}
			}

		}, null);
	}

	/**
	 * Delete the IFile specified iff it exists.
	 * 
	 * @param file
	 * @param updateFlags
	 * @param monitor
	 * @throws CoreException
	 */
	public static void deleteIfExists(final IFile file, final int updateFlags, IProgressMonitor monitor) throws CoreException {
		// Checking before running the operation avoids a delete error on a missing file.
		if (file.exists())
		{
			ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
				public void run(IProgressMonitor aMonitor) throws CoreException {
					file.delete(updateFlags, aMonitor);
				}
			}, monitor);
		}
	}

	public static IProject createProject(String name, boolean deleteIfExists, IProgressMonitor monitor) throws CoreException {
		return createProject(WorkspaceUtils.getProject(name), deleteIfExists, monitor);
	}

	/**
	 * Creates and opens the given Eclipse project. Checks if the project
	 * exists before trying to create it <code> project.create(monitor);
	 * project.open(monitor);</code>.
	 * 
	 * @param iProject
	 * @param deleteIfExists
	 * @param monitor
	 * @return the provided {@link IProject}.
	 * @throws CoreException
	 */
	public static IProject createProject(final IProject iProject, final boolean deleteIfExists, IProgressMonitor monitor) throws CoreException {
		ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
			public void run(IProgressMonitor aMonitor) throws CoreException {
				// Deleting also removes the contents on disk; the create and open steps then run
				// on the same handle.
				if (deleteIfExists && iProject.exists()) iProject.delete(true, true, aMonitor);
				if (!iProject.exists()) iProject.create(aMonitor);
				// Open is checked separately so an existing closed project is opened too.
				if (!iProject.isOpen()) iProject.open(aMonitor);
			}
		}, monitor);
		return iProject;
	}

	/**
	 * Creates an IFile resource at workspaceFile and copies the file specified
	 * by externalFileName, to it. If <code>workspaceFile</code> already exists,
	 * it is overwritten.
	 * 
	 * @param externalFileName
	 * @param workspaceFile
	 * @param monitor
	 * @throws CoreException
	 */
	public static void copyExternalFile(String externalFileName, IFile workspaceFile,
			IProgressMonitor monitor) throws CoreException {
		File file = new File(externalFileName);
		copyExternalFile(workspaceFile, file, monitor);
	}

	public static void copyExternalFile(IFile workspaceFile, File externalFile, IProgressMonitor monitor) throws CoreException {
		// A missing source file is silently ignored.
		if (externalFile == null || !externalFile.exists()) return;
		// createParentFolders passes these flags on as folder creation flags.
		createParentFolders(workspaceFile.getParent(), IResource.FORCE | IResource.REPLACE, true, monitor);
		try
		{
			// The copy goes straight to disk and the refresh afterwards makes the workspace see
			// it; failures are only printed.
			FileUtils.copyFile(externalFile, workspaceFile.getLocation().toFile());
			workspaceFile.refreshLocal(IResource.DEPTH_ONE, monitor);
		} catch (Exception x)
		{
			x.printStackTrace();
		}
	}

	/**
	 * Attempt to find a container by visiting
	 */
	public static IContainer findContainer(IProject project, final String name, int depth)
			throws CoreException {
		final List<IContainer> list = new ArrayList<IContainer>(1); // size one
																	// because
																	// we only
																	// expect
																	// one
		try
		{
			// Only containers are descended into; files return false.
			project.accept(new IResourceVisitor() {
				@Override
				public boolean visit(IResource resource) {
					if (resource instanceof IContainer)
					{
						if (resource.getName().equals(name))
						{
							list.add((IContainer) resource);
							// Throwing here ends the walk at the first match; the exception is
							// caught below.
							throw new OperationCanceledException();
						}
						return true;
					}
					return false;
				}
			}, depth, IResource.NONE);
		} catch (OperationCanceledException x)
		{
			// ignore
		}
		// Returns null when no container of that name exists within the given depth.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Load a document from an external url source
	 * 
	 * @param location
	 * @return
	 * @throws IOException
	 */
	public static String loadExternalURL(String location) throws IOException {
		BufferedReader in = null;
		URL url = new URL(location);
		StringBuilder buffer;
		try
		{
			buffer = new StringBuilder();
			in = new BufferedReader(new InputStreamReader(url.openStream()));
			String line;
			while ((line = in.readLine()) != null)
			{
				// Every line, including the last, ends in CRLF, whatever line ends the source
				// used.
				buffer.append(line).append("\r\n");
			}
		} finally
		{
			try
			{
				// When opening the URL fails, in is still null; the resulting exception is
				// swallowed here.
				in.close();
			} catch (Exception x)
			{
				// ignore
			}
		}
		return buffer.toString();
	}

	/**
	 * Set a persistent property value (i.e. will not go away if restart
	 * Eclipse).
	 * 
	 * @param resource
	 * @param qn
	 * @param value
	 */
	public static void setPersistentProperty(IResource resource, QualifiedName qn, String value) {
		try
		{
			if (resource.isAccessible())
			{
				resource.setPersistentProperty(qn, value);
			}
		} catch (CoreException ex)
		{
			String message = NLS.bind(Messages.ResourceUtils_SET_PERSISTENT_ERROR, new Object[] { qn, resource, value });
			ZenlevikEclipsePlugin.getDefault().logError(message, ex);
		}
	}

	public static String getPersistentProperty(IResource resource, QualifiedName qn) {
		try
		{
			// An inaccessible resource reads as absent instead of throwing.
			if (!resource.isAccessible()) return null;
			return resource.getPersistentProperty(qn);
		} catch (CoreException ex)
		{
			String message = NLS.bind(Messages.ResourceUtils_GET_PERSISTENT_ERROR, new Object[] { qn, resource });
			ZenlevikEclipsePlugin.getDefault().logError(message, ex);
			return null;
		}
	}

	public static void clearPersistentProperty(IResource resource, QualifiedName qn) {
		// Storing null removes the property.
		setPersistentProperty(resource, qn, null);
	}

	public static boolean hasPersistentProperty(IResource resource, QualifiedName qn) {
		if (getPersistentProperty(resource, qn) != null) return true;
		return false;
	}

	public static void setPersistentFlag(IResource resource, QualifiedName qn) {
		setPersistentProperty(resource, qn, Boolean.TRUE.toString());
	}

	public static void unsetPersistentFlag(IResource resource, QualifiedName qn) {
		setPersistentProperty(resource, qn, null);
	}

	public static boolean hasPersistentFlag(IResource resource, QualifiedName qn) {
		// Any stored value counts as a set flag, not just "true".
		if (getPersistentProperty(resource, qn) != null) return true;
		return false;
	}

	/**
	 * Set a session property value (i.e. will go away if restart Eclipse).
	 * 
	 * @param resource
	 * @param qn
	 * @param value
	 */
	public static void setSessionProperty(IResource resource, QualifiedName qn, Object value) {
		try
		{
			if (resource.isAccessible())
			{
				resource.setSessionProperty(qn, value);
			}
		} catch (CoreException ex)
		{
			String message = NLS.bind(Messages.ResourceUtils_SET_SESSION_ERROR, new Object[] { qn, resource, value });
			ZenlevikEclipsePlugin.getDefault().logError(message, ex);
		}
	}

	public static Object getSessionProperty(IResource resource, QualifiedName qn) {
		try
		{
			// Session values are not kept across restarts; inaccessible resources give null.
			if (!resource.isAccessible()) return null;
			return resource.getSessionProperty(qn);
		} catch (CoreException ex)
		{
			String message = NLS.bind(Messages.ResourceUtils_GET_SESSION_ERROR, new Object[] { qn, resource });
			ZenlevikEclipsePlugin.getDefault().logError(message, ex);
			return null;
		}
	}

	public static boolean hasSessionProperty(IResource resource, QualifiedName qn) {
		if (getSessionProperty(resource, qn) != null) return true;
		return false;
	}

	public static void setSessionFlag(IResource resource, QualifiedName qn) {
		setSessionProperty(resource, qn, Boolean.TRUE);
	}

	public static void unsetSessionFlag(IResource resource, QualifiedName qn) {
		setSessionProperty(resource, qn, null);
	}

	public static boolean hasSessionFlag(IResource resource, QualifiedName qn) {
		if (getSessionProperty(resource, qn) != null) return true;
		return false;
	}

	/**
	 * Returns a temp {@link File} copy of the contents of the resource URL.
	 * 
	 * @param resourceUrl
	 * @return
	 * @throws IOException
	 */
	public static File getTempCopyOfPluginResource(URL resourceUrl) throws IOException {
		File temp = null;
		InputStream is = null;
		OutputStream os = null;
		try
		{
			// The temp file is marked for deletion at JVM exit even when copying fails, and it may
			// be returned partially written only if no exception occurs.
			temp = File.createTempFile("zenlevik", null);
			is = resourceUrl.openStream();
			os = new FileOutputStream(temp);
			IOUtils.copy(is, os);
		} finally
		{
			// The output is closed before the input; both closes ignore null and errors.
			IOUtils.closeQuietly(os);
			IOUtils.closeQuietly(is);
			if (temp != null) temp.deleteOnExit();
		}
		return temp;
	}
}
