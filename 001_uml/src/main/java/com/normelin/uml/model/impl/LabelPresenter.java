package com.normelin.uml.model.impl;

import com.normelin.uml.model.Attribute;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.IElement;
import com.normelin.uml.model.ILabelPresenter;
import com.normelin.uml.model.ILanguageElementFactory;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.Operation;
import com.normelin.uml.model.diagram.IDisplayOptions;
import com.normelin.uml.util.ImageHelper;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Base presenter: handles show their simple name, attributes "name: Type", operations their
 * signature (with parameter names and return type for NAME, types only for MESSAGE). The font is
 * the registry font of fontKey in the given SWT style.
 */
public class LabelPresenter implements ILabelPresenter {

	private final ILanguageElementFactory factory;
	private final ILabelPresenter.Type type;
	private final IDisplayOptions displayOptions;
	private final int fontStyle;
	private final String fontKey;

	public LabelPresenter(ILanguageElementFactory factory, ILabelPresenter.Type type, IDisplayOptions displayOptions,
			int fontStyle, String fontKey) {
		this.factory = factory;
		this.type = type;
		this.displayOptions = displayOptions;
		this.fontStyle = fontStyle;
		this.fontKey = fontKey;
	}

	public ILanguageElementFactory factory() {
		return factory;
	}

	public ILabelPresenter.Type type() {
		return type;
	}

	public IDisplayOptions displayOptions() {
		return displayOptions;
	}

	public String getText(IElement element) {
		if (element instanceof ILanguageElementHandle) {
			String qualifiedName = ((ILanguageElementHandle) element).identifier().qualifiedName();
			return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
		}
		if (element instanceof Operation) {
			return ((Operation) element).getSignature(type == ILabelPresenter.Type.NAME);
		}
		if (element instanceof Attribute) {
			Attribute attribute = (Attribute) element;
			return attribute.typeName() == null ? attribute.name() : attribute.name() + ": " + attribute.typeName();
		}
		return element == null ? "" : element.toString();
	}

	/**
	 * The classifier image for classifier handles; no image for other elements.
	 */
	public Image getImage(IElement element) {
		if (!(element instanceof IClassifierHandle)) {
			return null;
		}
		ImageRegistry registry = JFaceResources.getImageRegistry();
		String key = LabelPresenter.class.getName() + ".class";
		if (registry.getDescriptor(key) == null) {
			registry.put(key, ImageHelper.DSC_CLASS);
		}
		return registry.get(key);
	}

	/**
	 * The font registered under fontKey (the default font until one is registered), bold or
	 * italic as the style asks.
	 */
	public Font getFont() {
		FontRegistry registry = JFaceResources.getFontRegistry();
		if (!registry.hasValueFor(fontKey)) {
			registry.put(fontKey, JFaceResources.getDefaultFont().getFontData());
		}
		if ((fontStyle & SWT.BOLD) != 0) {
			return registry.getBold(fontKey);
		}
		if ((fontStyle & SWT.ITALIC) != 0) {
			return registry.getItalic(fontKey);
		}
		return registry.get(fontKey);
	}
}
