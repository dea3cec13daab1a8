/*
 * Integration tests of ResourceUtils and ZipUtils against real files. The plug-in's own
 * messages.properties is read from its bundle, copied into workspace folders under various flags,
 * exclusions and target names, and compared by timestamp. A URL is read with its line ends
 * rewritten, and zip archives are unpacked into a temp folder. copiesThePluginsOwnResources is one
 * long sequence in which later steps reuse the copies made earlier, so the order of its steps
 * matters.
 */
package org.zenlevik.eclipse.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.zenlevik.eclipse.ZenlevikEclipsePlugin;

public class PluginResourcesIT {

	private static final String BUNDLE_ID = "org.zenlevik.eclipse";
	/**
	 * Bundle-relative path of the properties file that holds the Messages texts.
	 */
	private static final String MESSAGES = "org/zenlevik/eclipse/util/messages.properties";
	/** The plug-in's source folder, an entry of the bundle as the test runtime installs it. */
	private static final String SOURCES = "/src/main/java/org/zenlevik/eclipse";

	@Test
	public void copiesThePluginsOwnResources() throws Exception {
		ZenlevikEclipsePlugin plugin = ZenlevikEclipsePlugin.getDefault();
		Bundle bundle = plugin.getBundle();
		String messages = ResourceUtils.readPluginFile(BUNDLE_ID, MESSAGES);
		// A Messages key in the text shows it really is that file.
		assertTrue(messages.contains("ResourceUtils_SET_PERSISTENT_ERROR="));
		assertEquals(messages, IOUtils.toString(ResourceUtils.getPluginInputStream(BUNDLE_ID, MESSAGES)));

		IProject project = ResourceUtils.createProject("plugin-resources", true, null);
		IFolder kept = project.getFolder("kept");
		ResourceUtils.createParentFolders(kept, IResource.FORCE, true, null);
		// The copy keeps its path below SOURCES, util/messages.properties. It is the only
		// *.properties match there, so the returned list holds one file.
		List<IFile> files = ResourceUtils.copyPluginResources(plugin, SOURCES, "*.properties", kept, IResource.FORCE);
		IFile copy = kept.getFile("util/messages.properties");
		assertEquals(Collections.singletonList(copy), files);
		assertEquals(messages, ResourceUtils.readFile(copy));

		// With the final false, the copy lands directly in the project, without the util folder.
		ResourceUtils.copyPluginResources(bundle, SOURCES, "*.properties", project, IResource.FORCE, false);
		assertEquals(messages, ResourceUtils.readFile(project.getFile("messages.properties")));
		// The third argument true makes findEntries search below SOURCES recursively.
		URL source = bundle.findEntries(SOURCES, "messages.properties", true).nextElement();
		// The copy is current, so FORCE alone reports no update needed, while REPLACE asks for
		// one.
		assertFalse(ResourceUtils.needsUpdating(source, copy, IResource.FORCE));
		assertTrue(ResourceUtils.needsUpdating(source, copy, IResource.REPLACE));

		// an up-to-date file is not copied again, unless the REPLACE flag forces it
		ResourceUtils.writeFile(copy, "changed");
		ResourceUtils.copyPluginResources(bundle, SOURCES, "*.properties", kept, IResource.FORCE);
		assertEquals("changed", ResourceUtils.readFile(copy));
		// a file older than its source is copied again without the REPLACE flag
		copy.setLocalTimeStamp(0);
		ResourceUtils.copyPluginResources(bundle, SOURCES, "*.properties", kept, IResource.FORCE);
		assertEquals(messages, ResourceUtils.readFile(copy));
		ResourceUtils.writeFile(copy, "changed");
		// REPLACE overwrites even a copy that is newer than its source and changed.
		ResourceUtils.copyPluginResources(bundle, SOURCES, "*.properties", kept, IResource.REPLACE);
		assertEquals(messages, ResourceUtils.readFile(copy));

		IFolder omitted = project.getFolder("omitted");
		ResourceUtils.createParentFolders(omitted, IResource.FORCE, true, null);
		// The excluded path is written relative to SOURCES with a leading slash. Once it is
		// excluded nothing is copied, and the returned list is empty.
		assertTrue(ResourceUtils.copyPluginResources(bundle, SOURCES, "*.properties", omitted, IResource.FORCE,
				Collections.singleton("/util/messages.properties")).isEmpty());

		// Copies a single resource into the folder under a new name.
		IFile renamed = ResourceUtils.copyPluginResource(plugin, SOURCES + "/util", "messages.properties", omitted, "texts.properties");
		assertEquals(omitted.getFile("texts.properties"), renamed);
		assertEquals(messages, ResourceUtils.readFile(renamed));
		ResourceUtils.alignModifiedDates(source, renamed);
		// The copy's timestamp must equal the source file's modification time, read by resolving
		// the bundle URL to a local file.
		assertEquals(new File(FileLocator.toFileURL(source).getPath()).lastModified(), renamed.getLocalTimeStamp());

		assertEquals(messages, FileUtils.readFileToString(ResourceUtils.getTempCopyOfPluginResource(source)));
		File folder = new File(System.getProperty("java.io.tmpdir"), "zenlevik-copy");
		folder.mkdirs();
		// Copying a URL into a directory keeps the file's name.
		ResourceUtils.copy(source, folder);
		assertEquals(messages, FileUtils.readFileToString(new File(folder, "messages.properties")));
		IFile copiedByUrl = project.getFile("deep/er/messages.properties");
		// The folders deep/er do not exist yet; the copy is expected to create them.
		ResourceUtils.copy(source, copiedByUrl);
		assertEquals(messages, ResourceUtils.readFile(copiedByUrl));
	}

	@Test
	public void readsAURLWithCRLFLineEnds() throws Exception {
		File file = File.createTempFile("lines", ".txt");
		FileUtils.writeStringToFile(file, "first\nsecond\r\nthird");
		// The input mixes "\n" and "\r\n" and lacks a final break. The expected result ends each
		// of the three lines, the last included, with "\r\n".
		assertEquals("first\r\nsecond\r\nthird\r\n", ResourceUtils.loadExternalURL(file.toURI().toURL().toString()));
	}

	@Test
	public void unzipsNestedFoldersAndNothingOutsideTheOutputFolder() throws Exception {
		File folder = new File(System.getProperty("java.io.tmpdir"), "zenlevik-zip");
		// Cleared first, so files left by an earlier run cannot satisfy the checks.
		FileUtils.deleteDirectory(folder);
		File output = new File(folder, "out");
		output.mkdirs();
		File zip = new File(folder, "nested.zip");
		ZipOutputStream stream = new ZipOutputStream(new FileOutputStream(zip));
		// Folder entries come before the file inside them, and top/flat.txt follows the deeper
		// file.
		stream.putNextEntry(new ZipEntry("top/"));
		stream.putNextEntry(new ZipEntry("top/inner/"));
		stream.putNextEntry(new ZipEntry("top/inner/deep.txt"));
		stream.write("deep".getBytes());
		stream.putNextEntry(new ZipEntry("top/flat.txt"));
		stream.write("flat".getBytes());
		stream.close();
		assertTrue(ZipUtils.unZip(zip, output));
		assertEquals("deep", FileUtils.readFileToString(new File(output, "top/inner/deep.txt")));
		assertEquals("flat", FileUtils.readFileToString(new File(output, "top/flat.txt")));
		// A missing archive gives false.
		assertFalse(ZipUtils.unZip(new File(folder, "missing.zip"), output));

		File evil = new File(folder, "evil.zip");
		stream = new ZipOutputStream(new FileOutputStream(evil));
		// Resolved against out, this name points at folder/escaped.txt, beside the output folder.
		stream.putNextEntry(new ZipEntry("../escaped.txt"));
		stream.write("escaped".getBytes());
		stream.close();
		ZipUtils.unZip(evil, output);
		// Only the absence of a file outside out is checked, not the return value.
		assertFalse(new File(folder, "escaped.txt").exists());
	}
}
