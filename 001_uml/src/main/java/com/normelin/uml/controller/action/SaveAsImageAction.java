/*
 * Exports the diagram's printable layers to a GIF, PNG or JPEG file chosen in a save dialog. The
 * instance run asks for the file name and derives the format from its extension. Inside a busy
 * cursor it then hands the graphical viewer and an output stream to the static pipeline: paint the
 * figures into an SWT image, copy out its pixel data, reduce direct-color data to an 8-bit
 * palette, then encode it. The static steps can also be called on their own with any viewer and
 * stream.
 */
package com.normelin.uml.controller.action;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;
import com.normelin.uml.util.EclipseHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.draw2d.FreeformFigure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchPart;

public class SaveAsImageAction extends ObjectActionDelegate {

	public static final String ID = "com.normelin.uml.saveAsImage";

	private static final Logger LOG = FeatureActivator.logger(SaveAsImageAction.class);

	public static void run(GraphicalViewer viewer, ImageType fileType, OutputStream outputStream) {
		// Antialiasing is turned off only for GIF, which keeps edges free of blended shades that
		// would otherwise crowd its palette.
		final Image image = createImage(viewer, fileType != ImageType.GIF);
		final ImageData imageData = createImageData(image);
		// The pixel data is a separate copy, so the native image can be released before encoding.
		image.dispose();
		saveImageData(imageData, fileType, outputStream);
	}

	public SaveAsImageAction() {}

	public SaveAsImageAction(IWorkbenchPart part) {
		super(part);
		setId(ID);
		setText("Save As &Image...");
		setToolTipText("Save As Image");
	}

	@Override
	protected boolean calculateEnabled() {
		return true;
	}

	@Override
	public void run() {

		String fileName = enterFileName();
		// A null name means the dialog was cancelled.
		if (fileName == null || fileName.length() == 0) {
			return;
		}
		// The format is resolved before any file is opened, so an unsupported extension fails
		// without creating a file.
		final ImageType fileType = getFileType(fileName);
		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				GraphicalViewer viewer = EclipseHelper.getAdapter(getWorkbenchPart(), GraphicalViewer.class);
				try {
					OutputStream outputStream = new FileOutputStream(new File(fileName));
					try {
						SaveAsImageAction.run(viewer, fileType, outputStream);
					} finally {
						// The stream is closed even when encoding throws; checked I/O errors are
						// rewrapped because Runnable cannot declare them.
						outputStream.close();
					}
				} catch (FileNotFoundException e) {
					throw new UMLException(e);
				} catch (IOException e) {
					throw new UMLException(e);
				}
			}

		});
	}

	private String enterFileName() {

		FileDialog dialog = new FileDialog(getWorkbenchPart().getSite().getWorkbenchWindow().getShell(), SWT.SAVE);
		String[] filterExtensions = new String[ImageType.values().length];
		String[] filterNames = new String[ImageType.values().length];
		for (int i = 0; i < ImageType.values().length; i++) {
			filterExtensions[i] = "*." + ImageType.values()[i].extension;
			filterNames[i] = ImageType.values()[i].name;
		}
		dialog.setFilterExtensions(filterExtensions);
		dialog.setFilterNames(filterNames);
		return dialog.open();
	}

	public static ImageType getFileType(String fileName) {
		// Takes the text after the last dot and uppercases it: report.png gives PNG, but
		// photo.jpeg gives JPEG, which matches no constant and throws. Without a dot, the whole
		// name is compared.
		int dot = fileName.lastIndexOf('.');
		String extension = fileName.substring(dot + 1).toUpperCase();
		for (ImageType fileType : ImageType.values()) {
			if (fileType.extension.equals(extension)) {
				return fileType;
			}
		}
		throw new UMLException("Unknown file type for " + fileName);
	}

	public static Image createImage(GraphicalViewer viewer, boolean antialiasing) {
		LayerManager layers = (LayerManager) viewer.getEditPartRegistry().get(LayerManager.ID);
		IFigure figure = layers.getLayer(LayerConstants.PRINTABLE_LAYERS);
		Rectangle bounds = figure.getBounds();
		// A freeform layer's extent covers every figure, including any at negative coordinates.
		if (figure instanceof FreeformFigure) {
			bounds = ((FreeformFigure) figure).getFreeformExtent();
		}

		Image image = new Image(Display.getDefault(), bounds.width, bounds.height);
		GC gc = new GC(image);
		gc.setAntialias(antialiasing ? SWT.ON : SWT.OFF);
		gc.setTextAntialias(antialiasing ? SWT.ON : SWT.OFF);
		Graphics graphics = new SWTGraphics(gc);
		// Shifting by the negated origin maps the extent's top-left to pixel 0,0; an extent at
		// (-20,-10) sized 300x200 is drawn 20 right and 10 down into a 300x200 image.
		graphics.translate(bounds.getLocation().negate());
		figure.paint(graphics);
		graphics.dispose();
		gc.dispose();
		return image;
	}

	public static ImageData createImageData(Image image) {
		ImageData imageData = image.getImageData();
		Rectangle bounds = new Rectangle(image.getBounds());
		// Data of 8 bits or less is returned unchanged.
		if (imageData.depth > 8) {
			//convert direct color images to an 8 bit palette image
			List<RGB> colors = new ArrayList<RGB>();
			Map<Integer, Integer> colorIndex = new HashMap<Integer, Integer>();
			// Masking with the combined channel masks drops any bits outside the color channels,
			// so pixels that differ only there share one palette slot.
			final int mask = imageData.palette.redMask | imageData.palette.greenMask | imageData.palette.blueMask;
			LOG.fine("mask=" + mask);
			for (int y = 0; y < imageData.height; y++) {
				for (int x = 0; x < imageData.width; x++) {
					int pixel = imageData.getPixel(x, y);
					int masked = pixel & mask;
					if (!colorIndex.containsKey(masked)) {
						//find nearest color
						RGB rgb = imageData.palette.getRGB(masked);
						int closestDistance = Integer.MAX_VALUE;
						Integer closestIndex = null;
						for (int i = 0; i < colors.size(); i++) {
							// Manhattan distance in RGB: (100,100,100) against an entry
							// (102,99,104) gives 2+1+4 = 7, close enough to reuse that entry.
							int distance = Math.abs(rgb.red - colors.get(i).red) + Math.abs(rgb.green - colors.get(i).green) + Math.abs(rgb.blue - colors.get(i).blue);
							if (distance < closestDistance) {
								closestDistance = distance;
								closestIndex = i;
							}
						}
						// Colors within 7 reuse the nearest entry, and so does every color once
						// the palette holds 255. With an empty palette, closestDistance stays
						// MAX_VALUE, so the first color always gets a new entry.
						if (closestDistance <= 7 || colors.size() == 255) {
							colorIndex.put(masked, closestIndex);
						} else {
							colorIndex.put(masked, colors.size());
							LOG.fine("masked=" + masked + " colors.size()=" + colors.size() + " rgb=" + rgb);
							colors.add(rgb);
						}
					}
				}
			}
			//limit the palette to 255 colors
			for (int i = colors.size() - 1; i >= 255; i--) {
				colors.remove(i);
			}
			PaletteData paletteData = new PaletteData(colors.toArray(new RGB[colors.size()]));
			ImageData backup = imageData;
			// The second pass rewrites every pixel as the palette index recorded for its masked
			// value in the first pass.
			imageData = new ImageData(bounds.width, bounds.height, 8, paletteData);
			for (int y = 0; y < backup.height; y++) {
				for (int x = 0; x < backup.width; x++) {
					int pixel = backup.getPixel(x, y);
					int masked = pixel & mask;
					imageData.setPixel(x, y, colorIndex.get(masked));
				}
			}
		}
		return imageData;
	}

	/**
	 * Encodes with the SWT image loader and flushes, but leaves closing the stream to the caller;
	 * both I/O and runtime failures surface as UMLException.
	 */
	public static void saveImageData(ImageData imageData, ImageType fileType, OutputStream outputStream) {
		try {
			ImageLoader imageLoader = new ImageLoader();
			imageLoader.data = new ImageData[] { imageData };
			imageLoader.save(outputStream, fileType.format);
			outputStream.flush();
		} catch (IOException e) {
			throw new UMLException(e);
		} catch (RuntimeException e) {
			throw new UMLException(e);
		}
	}

}
