/*
 * Validates workspace resource names for data binding. validate converts any value to a string
 * with ObjectUtils.toString, and validateName asks the workspace to check it against this
 * validator's fixed resource type, returning the workspace's IStatus. Three shared instances cover
 * files, folders and projects.
 */
package org.zenlevik.eclipse.util;

import org.apache.commons.lang.ObjectUtils;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;

public class ResourceNameValidator implements IValidator {
	public static final ResourceNameValidator FILE_INSTANCE = new ResourceNameValidator(IResource.FILE);
	public static final ResourceNameValidator FOLDER_INSTANCE = new ResourceNameValidator(IResource.FOLDER);
	public static final ResourceNameValidator PROJECT_INSTANCE = new ResourceNameValidator(IResource.PROJECT);
	/**
	 * One of the IResource type constants, passed unchanged to the workspace check.
	 */
	private final int resourceType;

	protected ResourceNameValidator(int resourceType) {
		this.resourceType = resourceType;
	}

	protected int getResourceType() {
		return resourceType;
	}

	@Override
	public IStatus validate(Object value) {
		String resourceName = ObjectUtils.toString(value);
		return validateName(resourceName);
	}

	/**
	 * Takes a String directly, skipping the conversion in validate.
	 */
	public IStatus validateName(String resourceName) {
		return ResourcesPlugin.getWorkspace().validateName(resourceName, getResourceType());
	}
}
