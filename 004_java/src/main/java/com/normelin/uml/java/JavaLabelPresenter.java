/*
 * Chooses the text and icon of each diagram element backed by Java code. getText gives packages
 * and components the qualified name from their identifier and leaves every other element to the
 * base presenter. getImage works in steps: the Java views' own icon when the handle is bound to an
 * element that exists, otherwise a plain JDT icon chosen by the handle's kind, and for features an
 * icon chosen by visibility and by whether the feature is an operation. All icons come from the
 * Java UI's shared images or from one lazily built label provider.
 */
package com.normelin.uml.java;

import com.normelin.uml.model.Feature;
import com.normelin.uml.model.IElement;
import com.normelin.uml.model.ILabelPresenter;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.LanguageElementType;
import com.normelin.uml.model.Operation;
import com.normelin.uml.model.Visibility;
import com.normelin.uml.model.diagram.IDisplayOptions;
import com.normelin.uml.model.impl.LabelPresenter;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.ui.ISharedImages;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of Java elements: the simple name of a type (the whole name of a package or source
 * folder) with the icon the Java views show for it, and the features with the icon of their
 * visibility.
 */
public class JavaLabelPresenter extends LabelPresenter {

	/**
	 * Shared by all presenters: the images belong to the Java UI's registry, not to the provider.
	 */
	private static JavaElementLabelProvider labelProvider;

	/**
	 * NAME labels are bold and all others normal; the font key ends in the type's name in lower
	 * case, so NAME gives "com.normelin.uml.font.name".
	 */
	public JavaLabelPresenter(JavaElementFactory factory, ILabelPresenter.Type type, IDisplayOptions options) {
		super(factory, type, options, type == ILabelPresenter.Type.NAME ? SWT.BOLD : SWT.NORMAL,
				"com.normelin.uml.font." + type.name().toLowerCase());
	}

	@Override
	public String getText(IElement element) {
		if (element instanceof ILanguageElementHandle) {
			ILanguageElementHandle handle = (ILanguageElementHandle) element;
			// Reads only the identifier, so an unbound handle whose element is not found still
			// gets its full name.
			if (handle.getType() == LanguageElementType.PACKAGE || handle.getType() == LanguageElementType.COMPONENT) {
				return handle.identifier().qualifiedName();
			}
		}
		return super.getText(element);
	}

	@Override
	public Image getImage(IElement element) {
		if (element instanceof ILanguageElementHandle) {
			ILanguageElementHandle handle = (ILanguageElementHandle) element;
			// An unbound handle fails the instanceof test, and a bound element that no longer
			// exists fails exists(); both fall through to the plain icon of the handle's kind.
			if (handle.languageElement() instanceof IJavaElement && ((IJavaElement) handle.languageElement()).exists()) {
				return labelProvider().getImage(handle.languageElement());
			}
			return sharedImage(handle.getType());
		}
		if (element instanceof Feature) {
			return featureImage((Feature) element);
		}
		return super.getImage(element);
	}

	private static JavaElementLabelProvider labelProvider() {
		// Built on the first image request and then reused by every presenter.
		if (labelProvider == null) {
			labelProvider = new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_SMALL_ICONS);
		}
		return labelProvider;
	}

	/**
	 * The plain icon of a kind of element, for handles whose element is not found.
	 */
	private static Image sharedImage(LanguageElementType type) {
		String key;
		// A handle with no kind gets the class icon, as does any kind not named below, such as a
		// plain class.
		if (type == null) {
			key = ISharedImages.IMG_OBJS_CLASS;
		} else {
			switch (type) {
			case INTERFACE:
				key = ISharedImages.IMG_OBJS_INTERFACE;
				break;
			case ENUMERATION:
				key = ISharedImages.IMG_OBJS_ENUM;
				break;
			case ANNOTATION:
				key = ISharedImages.IMG_OBJS_ANNOTATION;
				break;
			case PACKAGE:
				key = ISharedImages.IMG_OBJS_PACKAGE;
				break;
			case COMPONENT:
				key = ISharedImages.IMG_OBJS_PACKFRAG_ROOT;
				break;
			default:
				key = ISharedImages.IMG_OBJS_CLASS;
			}
		}
		return JavaUI.getSharedImages().getImage(key);
	}

	private static Image featureImage(Feature feature) {
		// A feature with no visibility is treated as package visible, so an operation without one
		// gets IMG_OBJS_DEFAULT.
		Visibility visibility = feature.visibility() == null ? Visibility.PACKAGE : feature.visibility();
		// Operations take the method icons (IMG_OBJS_*), and all other features take the field
		// icons (IMG_FIELD_*).
		boolean operation = feature instanceof Operation;
		String key;
		switch (visibility) {
		case PUBLIC:
			key = operation ? ISharedImages.IMG_OBJS_PUBLIC : ISharedImages.IMG_FIELD_PUBLIC;
			break;
		case PROTECTED:
			key = operation ? ISharedImages.IMG_OBJS_PROTECTED : ISharedImages.IMG_FIELD_PROTECTED;
			break;
		case PRIVATE:
			key = operation ? ISharedImages.IMG_OBJS_PRIVATE : ISharedImages.IMG_FIELD_PRIVATE;
			break;
		default:
			key = operation ? ISharedImages.IMG_OBJS_DEFAULT : ISharedImages.IMG_FIELD_DEFAULT;
		}
		return JavaUI.getSharedImages().getImage(key);
	}
}
