package com.normelin.uml.view;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * Settings for the Diagram view, such as colors and fonts.
 */
public class Settings {
	/**
	 * Small font size.
	 */
	protected static int FONT_SIZE_SMALL = 7;

	/**
	 * Medium font size.
	 */
	protected static int FONT_SIZE_MEDIUM = 8;

	/**
	 * Large font size.
	 */
	protected static int FONT_SIZE_LARGE = 9;

	/**
	 * Font name.
	 */
	protected static String FONT_NAME = "Arial";

	/**
	 * Distance from the text baseline to the underline in a font.
	 */
	public static final int FONT_UNDERLINE_DISTANCE = 2;

	/**
	 *  Background color used when the <i>Show icon</i> option is active.
	 */
	public static final Color	DEFAULT_COLOR = new Color(null, 255, 255, 200);

	/**
	 * Font size controlled by these settings.
	 */
	public static final int FONT_SET_SMALL = 0;

	/**
	 * Font size controlled by these settings.
	 */
	public static final int FONT_SET_MEDIUM = 1;

	/**
	 * Font size controlled by these settings.
	 */
	public static final int FONT_SET_LARGE = 2;

	/**
	 * Pick the background color for a class.
	 */
	public static Color backgroundColor(boolean showIcon) {
		return showIcon ? DEFAULT_COLOR : ColorConstants.white;
	}

	/**
	 * The fonts used for diagram elements, limited to a few fixed sizes
	 * and styles.
	 */
	public static class FontSet {
		/**
		 * Normal SWT (not Java(!) font) with the fixed size.
		 */
		public final Font normal;
		/**
		 * Italic SWT (not Java(!) font) with the fixed size.
		 */
		public final Font italic;
		/**
		 * Bold SWT (not Java(!) font) with the fixed size.
		 */
		public final Font bold;
		/**
		 * Bold italic SWT (not Java(!) font) with the fixed size.
		 */
		public final Font boldItalic;

		/**
		 * Each set creates four SWT fonts on the default display, one per style that
		 * checkFontStyle accepts.
		 */
		public FontSet(int fontSize) {
			normal = new Font(Display.getDefault(), FONT_NAME, fontSize,
					SWT.NORMAL);
			italic = new Font(Display.getDefault(), FONT_NAME, fontSize,
					SWT.ITALIC);
			bold = new Font(Display.getDefault(), FONT_NAME, fontSize, SWT.BOLD);
			boldItalic = new Font(Display.getDefault(), FONT_NAME, fontSize,
					SWT.BOLD | SWT.ITALIC);
		}
	};

	/**
	 * Fonts to pick from. Each set has four elements, one of each is supposed
	 * to be used with an exactly-matching <code>fontStyle</code>.
	 */
	public static final FontSet[] fontSets = new FontSet[3];

	static {
		// Static initializers run in textual order, so FONT_NAME and the FONT_SIZE_* values are
		// already set here, and indices 0 to 2 fill every slot of the three-element array.
		fontSets[FONT_SET_SMALL] = new FontSet(FONT_SIZE_SMALL);
		fontSets[FONT_SET_MEDIUM] = new FontSet(FONT_SIZE_MEDIUM);
		fontSets[FONT_SET_LARGE] = new FontSet(FONT_SIZE_LARGE);
	};

	/**
	 * Checks <code>fontStyle</code> to be one of SWT.NORMAL, SWT.ITALIC,
	 * SWT.BOLD or SWT.BOLD | SWT.ITALIC. Throws a (runtime)
	 * IllegalArgumentException if not.
	 * @param fontStyle
	 */
	public static void checkFontStyle(int fontStyle) {
		// Only these four exact values pass; any other style bit, alone or combined, is rejected
		// before the lookup.
		if (   (fontStyle != SWT.NORMAL)
			&& (fontStyle != SWT.ITALIC)
			&& (fontStyle != SWT.BOLD)
			&& (fontStyle != (SWT.BOLD | SWT.ITALIC)) ) {
			throw new IllegalArgumentException(
					"fontStyle != SWT.NORMAL" +
					" && fontStyle != SWT.ITALIC" +
					" && fontStyle != SWT.BOLD" +
					" && fontStyle != (SWT.BOLD | SWT.ITALIC)");
		}
	}

	/**
	 * fontSize is an index into fontSets, FONT_SET_SMALL to FONT_SET_LARGE (0 to 2), not a point
	 * size; any other value throws ArrayIndexOutOfBoundsException. The style must match exactly,
	 * so SWT.BOLD | SWT.ITALIC returns boldItalic rather than bold.
	 */
	public static Font getDiagramFont(int fontStyle, int fontSize) {
		checkFontStyle(fontStyle);
		switch (fontStyle) {
		case SWT.NORMAL:
			return Settings.fontSets[fontSize].normal;
		case SWT.BOLD:
			return Settings.fontSets[fontSize].bold;
		case SWT.ITALIC:
			return Settings.fontSets[fontSize].italic;
		case (SWT.BOLD | SWT.ITALIC):
			return Settings.fontSets[fontSize].boldItalic;
		}
	    throw new IllegalArgumentException("Illegal fontStyle " + fontStyle + ".");
	}

	/**
	 * The product is truncated toward zero: factor 1.5 with a 13-pixel font height gives 19, not
	 * 20.
	 */
	public static int getMediumFontHeight(double factor) {
		return (int)(factor * FigureUtilities
				.getFontMetrics(
					getDiagramFont(SWT.NORMAL, FONT_SET_MEDIUM))
				.getHeight());

	}

	public static int getMediumFontHeight() {
		return getMediumFontHeight(1.0d);
	}
}
