package com.normelin.uml.cls.controller;

import com.normelin.uml.cls.controller.action.AddRelationshipsAction;
import com.normelin.uml.cls.controller.policy.NodeDisplayEditPolicy;
import com.normelin.uml.cls.editor.ClassDiagramEditor;
import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.Relationship;
import com.normelin.uml.cls.model.RelationshipFactory;
import com.normelin.uml.cls.model.RelationshipNode;
import com.normelin.uml.controller.ModelNodeEditPart;
import com.normelin.uml.controller.request.LabeledGroupRequest;
import com.normelin.uml.model.ILabelPresenter;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.LanguageElementIdentifier;
import com.normelin.uml.model.RelationshipType;
import com.normelin.uml.util.ImageHelper;
import com.normelin.uml.util.KeySet;
import com.normelin.uml.view.Settings;
import com.normelin.uml.view.StackedLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Edit part of a node of a class diagram that takes part in relationships (classifiers, packages,
 * components): a box whose header shows the stereotype, the icon and name of the language element
 * and, if asked for, its package. It follows the node, its display options and the element's
 * handle.
 */
public abstract class RelationshipNodeEditPart extends ModelNodeEditPart {

	private Figure header;
	private Label stereotypeLabel;
	private Label nameLabel;
	private Label packageLabel;
	private ILabelPresenter presenter;

	@Override
	public RelationshipNode getModel() {
		return (RelationshipNode) super.getModel();
	}

	@Override
	public ClassDiagramEditor editor() {
		return (ClassDiagramEditor) super.editor();
	}

	/**
	 * The stereotype shown above the name, e.g. "interface"; null for none.
	 */
	protected abstract String stereotype();

	/**
	 * True if the package of the element is shown below its name.
	 */
	protected boolean showPackageName() {
		return false;
	}

	/**
	 * True if the diagram shows icons (and the coloured background that goes with them).
	 */
	public boolean showIcons() {
		ClassDiagram diagram = getModel().diagram();
		return diagram == null || diagram.showIcons() == null || diagram.showIcons();
	}

	/**
	 * The background of the node's figure and its compartments.
	 */
	public Color getBackgroundColor() {
		return Settings.backgroundColor(showIcons());
	}

	@Override
	protected IFigure createFigure() {
		IFigure figure = createNodeFigure();
		figure.setLayoutManager(new StackedLayout());
		figure.setBorder(createBorder());
		figure.setForegroundColor(ColorConstants.black);
		figure.setFont(Settings.getDiagramFont(SWT.NORMAL, Settings.FONT_SET_MEDIUM));
		header = new Figure();
		ToolbarLayout layout = new ToolbarLayout();
		layout.setMinorAlignment(ToolbarLayout.ALIGN_CENTER);
		layout.setStretchMinorAxis(false);
		header.setLayoutManager(layout);
		header.setBorder(new MarginBorder(3, 6, 3, 6));
		stereotypeLabel = new Label();
		stereotypeLabel.setFont(Settings.getDiagramFont(SWT.NORMAL, Settings.FONT_SET_SMALL));
		nameLabel = new Label();
		nameLabel.setFont(Settings.getDiagramFont(SWT.BOLD, Settings.FONT_SET_MEDIUM));
		packageLabel = new Label();
		packageLabel.setFont(Settings.getDiagramFont(SWT.ITALIC, Settings.FONT_SET_SMALL));
		figure.add(header);
		return figure;
	}

	/**
	 * The box; subclasses with another shape paint it themselves.
	 */
	protected IFigure createNodeFigure() {
		Figure figure = new Figure();
		figure.setOpaque(true);
		return figure;
	}

	protected Border createBorder() {
		return new LineBorder(ColorConstants.black, 1);
	}

	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(NodeDisplayEditPolicy.DISPLAY_ROLE, new NodeDisplayEditPolicy());
		installEditPolicy(AddRelationshipsEditPolicy.ROLE, new AddRelationshipsEditPolicy());
	}

	/**
	 * Also follows the handle, whose identifier (the name shown) changes with refactorings.
	 */
	@Override
	public void activate() {
		if (isActive()) {
			return;
		}
		super.activate();
		getModel().model().addListener(this);
	}

	@Override
	public void deactivate() {
		if (!isActive()) {
			return;
		}
		getModel().model().removeListener(this);
		super.deactivate();
	}

	/**
	 * The header and colours first, as the constraint of a node sized by its figure depends on
	 * them.
	 */
	@Override
	protected void refreshVisuals() {
		refreshHeader();
		getFigure().setBackgroundColor(getBackgroundColor());
		super.refreshVisuals();
	}

	/**
	 * Shows only the labels that have text, in the order stereotype, name, package.
	 */
	protected void refreshHeader() {
		ILanguageElementHandle handle = getModel().model();
		header.removeAll();
		String stereotype = stereotype();
		if (stereotype != null) {
			stereotypeLabel.setText("\u00AB" + stereotype + "\u00BB");
			header.add(stereotypeLabel);
		}
		nameLabel.setText(name(handle));
		nameLabel.setIcon(showIcons() ? image(handle) : null);
		header.add(nameLabel);
		String packageName = packageName(handle);
		if (showPackageName() && packageName.length() > 0) {
			packageLabel.setText("(from " + packageName + ")");
			header.add(packageLabel);
		}
	}

	private ILabelPresenter presenter() {
		if (presenter == null && getModel().model().factory() != null) {
			presenter = getModel().model().factory().createPresenter(ILabelPresenter.Type.NAME, null);
		}
		return presenter;
	}

	/**
	 * The presenter's text, else the simple name of the element.
	 */
	private String name(ILanguageElementHandle handle) {
		String text = presenter() == null ? null : presenter().getText(handle);
		if (text != null) {
			return text;
		}
		String qualifiedName = handle.identifier().qualifiedName();
		return qualifiedName == null ? "" : qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
	}

	/**
	 * The qualified name up to the simple name; empty for the default package.
	 */
	private static String packageName(ILanguageElementHandle handle) {
		String qualifiedName = handle.identifier().qualifiedName();
		int dot = qualifiedName == null ? -1 : qualifiedName.lastIndexOf('.');
		return dot < 0 ? "" : qualifiedName.substring(0, dot);
	}

	/**
	 * The presenter's image, else the class icon.
	 */
	private Image image(ILanguageElementHandle handle) {
		Image image = presenter() == null ? null : presenter().getImage(handle);
		if (image != null) {
			return image;
		}
		ImageRegistry registry = JFaceResources.getImageRegistry();
		String key = RelationshipNodeEditPart.class.getName() + ".class";
		if (registry.getDescriptor(key) == null) {
			registry.put(key, ImageHelper.DSC_CLASS);
		}
		return registry.get(key);
	}

	/**
	 * Answers the requests of AddRelationshipsAction: the relationships of the action's kind (of
	 * every kind for ID_RELATIONSHIP) that the code offers between the selected nodes and the
	 * diagram's nodes and that the diagram does not show yet. The first selected node makes the
	 * command for all selected nodes and takes them out of the request, so that a relationship
	 * between two of them is added once.
	 */
	private static class AddRelationshipsEditPolicy extends AbstractEditPolicy {

		static final String ROLE = "RelationshipsEditPolicy";

		private static final Map<String, RelationshipType> TYPES = new HashMap<String, RelationshipType>();

		static {
			TYPES.put(AddRelationshipsAction.ID_RELATIONSHIP, null);
			TYPES.put(AddRelationshipsAction.ID_GENERALIZATION, RelationshipType.GENERALIZATION);
			TYPES.put(AddRelationshipsAction.ID_REALIZATION, RelationshipType.REALIZATION);
			TYPES.put(AddRelationshipsAction.ID_ASSOCIATION, RelationshipType.ASSOCIATION);
			TYPES.put(AddRelationshipsAction.ID_DEPENDENCY, RelationshipType.DEPENDENCY);
			TYPES.put(AddRelationshipsAction.ID_NESTING, RelationshipType.NESTING);
		}

		@Override
		public boolean understandsRequest(Request request) {
			return request instanceof LabeledGroupRequest && TYPES.containsKey(request.getType());
		}

		@Override
		public Command getCommand(Request request) {
			if (!understandsRequest(request)) {
				return null;
			}
			LabeledGroupRequest groupRequest = (LabeledGroupRequest) request;
			RelationshipNode host = (RelationshipNode) getHost().getModel();
			ClassDiagram diagram = host.diagram();
			if (diagram == null) {
				return null;
			}
			Map<LanguageElementIdentifier, RelationshipNode> nodes = diagram.relationshipNodes();
			RelationshipType type = TYPES.get(request.getType());
			Set<Relationship> relationships = new KeySet<Relationship>(new Relationship.KeyFactory());
			List<EditPart> editParts = groupRequest.editParts() == null ? new ArrayList<EditPart>() : groupRequest.editParts();
			List<RelationshipNode> selected = new ArrayList<RelationshipNode>();
			selected.add(host);
			for (Iterator<EditPart> i = editParts.iterator(); i.hasNext();) {
				EditPart editPart = i.next();
				if (editPart != getHost() && editPart.getModel() instanceof RelationshipNode) {
					selected.add((RelationshipNode) editPart.getModel());
					i.remove();
				}
			}
			for (RelationshipNode node : selected) {
				relationships.addAll(type == null ? RelationshipFactory.createRelationships(node, nodes, true)
						: RelationshipFactory.createRelationships(node, nodes, type));
			}
			return RelationshipFactory.makeAddConnectionCommands(groupRequest.label(), relationships);
		}
	}
}
