/*
 * Extracts a zip archive into a folder by walking the Eclipse zip structure provider's tree from
 * its root. The public method opens the archive and starts the walk, and it always closes the
 * provider and the file afterwards. The private recursive method writes each file entry and
 * creates each directory entry. Every entry path is first checked by resolveEntry against the
 * canonical output folder.
 */
package org.zenlevik.eclipse.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.eclipse.ui.internal.wizards.datatransfer.ZipLeveledStructureProvider;
import org.zenlevik.eclipse.ZenlevikEclipsePlugin;

public class ZipUtils
{
	/**
	 * Returns false when extraction failed; errors, including entries that resolve outside
	 * outputFolder, are logged, and extraction stops at the first one.
	 */
	public static boolean unZip(File input, File outputFolder)
	{
		ZipFile zipFile = null;
		ZipLeveledStructureProvider structureProvider = null;
		boolean unzipped = false;
		try
		{
			zipFile = new ZipFile(input);
			structureProvider = new ZipLeveledStructureProvider(zipFile);

			Object root = structureProvider.getRoot();
			// Any IOException from the walk, including a rejected entry path, skips the next line,
			// so the result stays false.
			unZip(structureProvider, root, outputFolder);
			unzipped = true;
		}
		catch (IOException e)
		{
			ZenlevikEclipsePlugin.getDefault().logError("Could not unzip file", e);
		}

		// Cleanup sits outside the try, so it runs both after a full extraction and after a logged
		// failure.
		if (structureProvider != null)
			structureProvider.closeArchive();

		if (zipFile != null)
		{
			try
			{
				zipFile.close();
			}
			catch (IOException e)
			{
			}
		}

		return unzipped;
	}

	/**
	 * Directory entries recurse with the same output root rather than the directory itself,
	 * because each entry name already holds its full archive path; with no children the method
	 * returns at once.
	 */
	private static void unZip(ZipLeveledStructureProvider sProvider, Object root, File parent) throws IOException
	{
		List<?> children = sProvider.getChildren(root);

		if (children == null)
			return;

		Iterator<?> iter = children.iterator();
		while (iter.hasNext())
		{
			ZipEntry entry = (ZipEntry) iter.next();
			// entry names are full paths within the archive, so they resolve against the output root
			File output = resolveEntry(parent, entry.getName());

			if (!entry.isDirectory())
			{
				InputStream stream = sProvider.getContents(entry);
				BufferedOutputStream bos = null;
				try
				{
					bos = new BufferedOutputStream(new FileOutputStream(output));
					// IOUtils.copy uses a buffer of its own per call, so concurrent extractions do not mix data.
					IOUtils.copy(stream, bos);
					bos.flush();
					bos.close();
					stream.close();
				}
				finally
				{
					IOUtils.closeQuietly(bos);
					IOUtils.closeQuietly(stream);
				}
			}
			else
			{
				if (!output.exists())
					output.mkdir();

				// Recursing after mkdir means the directory exists before any of its children are
				// written.
				unZip(sProvider, entry, parent);
			}
		}
	}

	/**
	 * Canonical paths resolve "..", so root /out with entry "../x" gives /x, which neither equals
	 * /out nor starts with "/out/" and is rejected. Adding the separator to the prefix stops a
	 * sibling such as /outside from passing as if it were inside /out.
	 */
	private static File resolveEntry(File root, String name) throws IOException
	{
		File output = new File(root, name);
		String rootPath = root.getCanonicalPath();
		String outputPath = output.getCanonicalPath();
		String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
		if (!outputPath.equals(rootPath) && !outputPath.startsWith(prefix))
			throw new IOException("Zip entry is outside of the output folder: " + name);
		return output;
	}
}
