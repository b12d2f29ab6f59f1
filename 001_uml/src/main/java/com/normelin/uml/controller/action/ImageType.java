/*
 * Export formats: extension is the uppercase, dotless suffix matched against file names, format is
 * the SWT save constant, and name is the dialog filter label.
 */
package com.normelin.uml.controller.action;

import org.eclipse.swt.SWT;

public enum ImageType {

	GIF("GIF", SWT.IMAGE_GIF, "GIF File"),
	PNG("PNG", SWT.IMAGE_PNG, "PNG File"),
	JPEG("JPG", SWT.IMAGE_JPEG, "JPEG File");

	public final String extension;
	public final int format;
	public final String name;

	private ImageType(String extension, int format, String name) {
		this.extension = extension;
		this.format = format;
		this.name = name;
	}
}
