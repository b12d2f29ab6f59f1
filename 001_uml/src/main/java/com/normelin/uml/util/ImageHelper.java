package com.normelin.uml.util;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Image descriptors of the icons shipped in the bundle's icons folder.
 */
public final class ImageHelper {

    public static final ImageDescriptor DSC_CLASS = create("class.png");

    public static final ImageDescriptor DSC_REFRESH = create("refresh.png");

    private ImageHelper() {
    }

    /**
     * The descriptor loads the icon lazily from the bundle's class path; a missing icon shows as
     * the default missing image.
     */
    private static ImageDescriptor create(String fileName) {
        return ImageDescriptor.createFromFile(ImageHelper.class, "/icons/" + fileName);
    }
}
