/*
 * Integration tests of workspace helpers. They cover WorkspaceUtils project lookups, nature
 * filters, the auto-build switch and plug-in versions, and ResourceCounter counting a project tree
 * and a resource delta. They also cover ResourceNameValidator on file, folder and project names,
 * and ResourceUtils creating, writing, reading, copying, finding and deleting files. Each test
 * makes projects under its own names, so the tests share one workspace without clashing.
 */
package org.zenlevik.eclipse.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;
import org.zenlevik.eclipse.JavaProjectFixture;
import org.zenlevik.eclipse.ZenlevikEclipsePlugin;

public class WorkspaceIT {

	@Test
	public void projectLookUpsAndSettings() throws Exception {
		IProject open = ResourceUtils.createProject("lookup-open", true, null);
		IProject closed = ResourceUtils.createProject("lookup-closed", true, null);
		// The closed project tells the two getProjects calls apart: true includes it and false
		// leaves it out.
		closed.close(null);
		IJavaProject java = JavaProjectFixture.create("lookup-java");
		assertEquals(java, WorkspaceUtils.getJavaProject("lookup-java"));

		List<IProject> all = Arrays.asList(WorkspaceUtils.getProjects(true));
		assertTrue(all.containsAll(Arrays.asList(open, closed, java.getProject())));
		assertFalse(Arrays.asList(WorkspaceUtils.getProjects(false)).contains(closed));
		// Only the Java project has the Java nature; the plain project made above has none.
		List<IProject> withNature = Arrays.asList(WorkspaceUtils.getProjectsWithNature(JavaCore.NATURE_ID, false));
		assertTrue(withNature.contains(java.getProject()));
		assertFalse(withNature.contains(open));

		boolean autoBuild = WorkspaceUtils.isAutoBuildEnabled();
		// setAutoBuild returns the previous setting. Toggling it and then setting it back leaves
		// the workspace as it was before the test.
		assertEquals(autoBuild, WorkspaceUtils.setAutoBuild(!autoBuild));
		assertEquals(!autoBuild, WorkspaceUtils.isAutoBuildEnabled());
		assertEquals(!autoBuild, WorkspaceUtils.setAutoBuild(autoBuild));
		assertEquals(autoBuild, WorkspaceUtils.isAutoBuildEnabled());

		assertEquals(ZenlevikEclipsePlugin.getDefault().getBundle().getVersion().toString(),
				WorkspaceUtils.getPluginVersion("org.zenlevik.eclipse"));
		// A blank id and an unknown id both give null.
		assertNull(WorkspaceUtils.getPluginVersion(" "));
		assertNull(WorkspaceUtils.getPluginVersion("org.zenlevik.missing"));
	}

	@Test
	public void countsResourcesOfAProjectAndOfADelta() throws Exception {
		IProject project = ResourceUtils.createProject("count", true, null);
		// The baseline counts whatever a new project already holds. The check below then only
		// needs a/b to add its two folders.
		int count = ResourceCounter.countByVisiting(project);
		ResourceUtils.createParentFolders(project.getFolder("a/b"), IResource.FORCE, true, null);
		assertEquals(count + 2, ResourceCounter.countByVisiting(project));

		final IFile file = project.getFile("a/new.txt");
		final List<IResourceDelta> deltas = new ArrayList<IResourceDelta>();
		IResourceChangeListener listener = new IResourceChangeListener() {
			public void resourceChanged(IResourceChangeEvent event) {
				// Keeps only the deltas that reach the new file and drops others broadcast
				// meanwhile.
				if (event.getDelta().findMember(file.getFullPath()) != null) {
					deltas.add(event.getDelta());
				}
			}
		};
		// broadcasts the changes still held back, so that the next delta holds only the new file
		ResourcesPlugin.getWorkspace().checkpoint(false);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
		try {
			file.create(new ByteArrayInputStream(new byte[0]), true, null);
		} finally {
			// Removed in finally, so the listener outlives neither a failing create nor the test.
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
		}
		// the workspace root, the project, the folder and the file
		assertEquals(4, ResourceCounter.count(deltas.get(0)));
		// Visiting the same delta must give the same count of four.
		assertEquals(4, ResourceCounter.countByVisiting(deltas.get(0)));
		// A null delta counts as zero rather than throwing.
		assertEquals(0, ResourceCounter.count(null));
	}

	@Test
	public void validatesNames() {
		assertTrue(ResourceNameValidator.FILE_INSTANCE.validate("a.txt").isOK());
		// A slash makes a path, not a file name.
		assertFalse(ResourceNameValidator.FILE_INSTANCE.validate("a/b.txt").isOK());
		assertTrue(ResourceNameValidator.FOLDER_INSTANCE.validate("src").isOK());
		assertFalse(ResourceNameValidator.FOLDER_INSTANCE.validate("").isOK());
		assertTrue(ResourceNameValidator.PROJECT_INSTANCE.validate("demo").isOK());
		// A null name yields a failed status rather than an exception.
		assertFalse(ResourceNameValidator.PROJECT_INSTANCE.validate(null).isOK());
	}

	@Test
	public void createsWritesReadsCopiesAndDeletesFiles() throws Exception {
		IProject project = ResourceUtils.createProject("files", true, null);
		IFile file = project.getFile("a/b/c.txt");
		ResourceUtils.createParentFolders(file.getParent(), IResource.FORCE, true, null);
		assertTrue(project.getFolder("a/b").exists());
		ResourceUtils.writeFile(file, "one");
		assertEquals("one", ResourceUtils.readFile(file));
		// With this overload and these arguments the earlier content is expected to stay, as the
		// next line reads back "one". The two-argument call after it does replace the content.
		ResourceUtils.writeFile(file, "two", IResource.FORCE, null);
		assertEquals("one", ResourceUtils.readFile(file, "UTF-8"));
		ResourceUtils.writeFile(file, "three");
		assertEquals("three", ResourceUtils.readFile(file));

		File external = File.createTempFile("external", ".txt");
		FileUtils.writeStringToFile(external, "outside", "UTF-8");
		IFile copy = project.getFile("x/y/copy.txt");
		// The folders x/y do not exist yet and are created by the copy.
		ResourceUtils.copyExternalFile(external.getPath(), copy, null);
		assertEquals("outside", ResourceUtils.readFile(copy));

		assertEquals(project.getFolder("a/b"), ResourceUtils.findContainer(project, "b", IResource.DEPTH_INFINITE));
		// b lies two levels below the project, so a search one level deep finds nothing.
		assertNull(ResourceUtils.findContainer(project, "b", IResource.DEPTH_ONE));

		ResourceUtils.deleteIfExists(file, IResource.NONE, null);
		assertFalse(file.exists());
		// A second delete of the now missing file must not throw.
		ResourceUtils.deleteIfExists(file, IResource.NONE, null);
		// Calling createProject on the existing project is expected to leave it without the
		// earlier copy.
		ResourceUtils.createProject(project, true, null);
		assertFalse(copy.exists());
	}
}
