package com.normelin.uml.cls.controller;

import com.normelin.uml.cls.model.ClassifierDisplayOptions;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.controller.ElementEditPart;
import com.normelin.uml.model.Attribute;
import com.normelin.uml.model.Feature;
import com.normelin.uml.model.FeatureDisplayFilter;
import com.normelin.uml.model.ILabelPresenter;
import com.normelin.uml.view.Settings;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * Edit part of an attribute in the attribute compartment of a classifier: one line
 * "+ name: Type = initial value", the visibility marker and the initial value as the classifier's
 * display options say, underlined if static. Hidden when the attribute filter leaves out its
 * visibility. Clicks select the classifier.
 */
public class AttributeEditPart extends ElementEditPart {

	private ILabelPresenter presenter;

	@Override
	public Attribute getModel() {
		return (Attribute) super.getModel();
	}

	@Override
	protected IFigure createFigure() {
		return new FeatureLabel();
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	protected void refreshVisuals() {
		Attribute attribute = getModel();
		ClassifierNode node = classifierNode(this);
		ClassifierDisplayOptions options = node.classifierDisplayOptions();
		StringBuilder text = new StringBuilder();
		if (Boolean.TRUE.equals(options.showVisibility()) && attribute.visibility() != null) {
			text.append(attribute.visibility().symbol()).append(' ');
		}
		text.append(attribute.name());
		if (attribute.typeName() != null) {
			text.append(": ").append(attribute.typeName());
		}
		if (Boolean.TRUE.equals(options.showInitialValue()) && attribute.initialValue() != null) {
			text.append(" = ").append(attribute.initialValue());
		}
		FeatureLabel label = (FeatureLabel) getFigure();
		label.setText(text.toString());
		label.setUnderline(attribute.isStatic());
		label.setIcon(icon(node, attribute));
		label.setVisible(isShown(options.attributeFilter(), attribute));
	}

	private Image icon(ClassifierNode node, Feature feature) {
		if (node.diagram() == null || !Boolean.TRUE.equals(node.diagram().showIcons()) || feature.factory() == null) {
			return null;
		}
		if (presenter == null) {
			presenter = feature.factory().createPresenter(ILabelPresenter.Type.NAME, null);
		}
		return presenter == null ? null : presenter.getImage(feature);
	}

	/**
	 * The classifier node whose compartment shows the feature of the edit part.
	 */
	static ClassifierNode classifierNode(AbstractGraphicalEditPart featureEditPart) {
		return ((CompartmentEditPart) featureEditPart.getParent()).getParent().getModel();
	}

	/**
	 * True if the filter shows features of the feature's visibility; a feature without
	 * visibility is shown.
	 */
	static boolean isShown(FeatureDisplayFilter filter, Feature feature) {
		if (feature.visibility() == null) {
			return true;
		}
		switch (feature.visibility()) {
		case PUBLIC:
			return filter.showPublic();
		case PROTECTED:
			return filter.showProtected();
		case PRIVATE:
			return filter.showPrivate();
		default:
			return filter.showPackage();
		}
	}

	/**
	 * A left-aligned line of a compartment in the diagram's medium font, underlined for static
	 * features.
	 */
	static class FeatureLabel extends Label {

		private boolean underline;

		FeatureLabel() {
			setLabelAlignment(PositionConstants.LEFT);
			setFont(Settings.getDiagramFont(SWT.NORMAL, Settings.FONT_SET_MEDIUM));
		}

		void setUnderline(boolean underline) {
			if (this.underline != underline) {
				this.underline = underline;
				repaint();
			}
		}

		/**
		 * A hidden line takes no room: the compartment's size leaves it out.
		 */
		@Override
		public Dimension getPreferredSize(int wHint, int hHint) {
			return isVisible() ? super.getPreferredSize(wHint, hHint) : new Dimension(0, 0);
		}

		@Override
		protected void paintFigure(Graphics graphics) {
			super.paintFigure(graphics);
			if (underline) {
				Point location = getTextLocation().getTranslated(getBounds().getLocation());
				Dimension size = getTextSize();
				int y = location.y + size.height - Settings.FONT_UNDERLINE_DISTANCE + 1;
				graphics.setForegroundColor(getForegroundColor());
				graphics.drawLine(location.x, y, location.x + size.width, y);
			}
		}
	}
}
