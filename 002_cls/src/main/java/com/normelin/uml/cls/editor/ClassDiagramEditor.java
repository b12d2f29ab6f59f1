/*
 * Plugs class diagrams into the GEF editor framework. The overridden hooks supply the edit part
 * factory, the context menu provider and the outline page, each built with this editor.
 * configureGraphicalViewer chains three routers on the connection layer. createActions registers
 * this editor's actions after the base class's: classifier creation per language factory,
 * relationship adding, self-connection corners, selection, display-option toggles,
 * automatic-relationship toggles and automatic-image choices. setFocus hands the workbench's
 * shared edit commands to the registered actions.
 */
package com.normelin.uml.cls.editor;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.cls.controller.action.AddRelationshipsAction;
import com.normelin.uml.cls.controller.action.MergeAssociationsAction;
import com.normelin.uml.cls.controller.action.SetCornerAction;
import com.normelin.uml.cls.controller.action.SplitAssociationAction;
import com.normelin.uml.cls.model.AssociationDisplayOptions;
import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.accessor.AddAssociationsAccessor;
import com.normelin.uml.cls.model.accessor.AddDependenciesAccessor;
import com.normelin.uml.cls.model.accessor.AddGeneralizationsAccessor;
import com.normelin.uml.cls.model.accessor.AddNestingAccessor;
import com.normelin.uml.cls.model.accessor.AddRealizationsAccessor;
import com.normelin.uml.cls.model.accessor.AlwaysAddRelationhipsAccessor;
import com.normelin.uml.cls.model.accessor.AutoSizeAccessor;
import com.normelin.uml.cls.model.accessor.SelfConnectionCornerAccessor;
import com.normelin.uml.cls.model.accessor.ShowAllAttributesAccessor;
import com.normelin.uml.cls.model.accessor.ShowAllOperationsAccessor;
import com.normelin.uml.cls.model.accessor.ShowAttributeDefaultAccessor;
import com.normelin.uml.cls.model.accessor.ShowIconsAccessor;
import com.normelin.uml.cls.model.accessor.ShowLabelsAccessor;
import com.normelin.uml.cls.model.accessor.ShowMultiplicityAccessor;
import com.normelin.uml.cls.model.accessor.ShowNoAttributesAccessor;
import com.normelin.uml.cls.model.accessor.ShowNoOperationsAccessor;
import com.normelin.uml.cls.model.accessor.ShowOperationSignatureAccessor;
import com.normelin.uml.cls.model.accessor.ShowPackageAttributesAccessor;
import com.normelin.uml.cls.model.accessor.ShowPackageNameAccessor;
import com.normelin.uml.cls.model.accessor.ShowPackageOperationsAccessor;
import com.normelin.uml.cls.model.accessor.ShowPrivateAttributesAccessor;
import com.normelin.uml.cls.model.accessor.ShowPrivateOperationsAccessor;
import com.normelin.uml.cls.model.accessor.ShowProtectedAttributesAccessor;
import com.normelin.uml.cls.model.accessor.ShowProtectedOperationsAccessor;
import com.normelin.uml.cls.model.accessor.ShowPublicAttributesAccessor;
import com.normelin.uml.cls.model.accessor.ShowPublicOperationsAccessor;
import com.normelin.uml.cls.model.accessor.ShowVisibilityAccessor;
import com.normelin.uml.cls.view.FanRouter;
import com.normelin.uml.cls.view.SelfConnectionRouter;
import com.normelin.uml.controller.action.AddClassifierFromDialogAction;
import com.normelin.uml.controller.action.CommandAction;
import com.normelin.uml.controller.action.DeleteAction;
import com.normelin.uml.controller.action.ImageType;
import com.normelin.uml.controller.action.MultiSelectAction;
import com.normelin.uml.controller.action.OpenSourceAction;
import com.normelin.uml.controller.action.OpenTypeHierarchyAction;
import com.normelin.uml.controller.action.RefreshAction;
import com.normelin.uml.controller.action.RouteConnectionAction;
import com.normelin.uml.controller.action.SaveAsImageAction;
import com.normelin.uml.controller.action.SetValueAction;
import com.normelin.uml.controller.request.LabeledRequest;
import com.normelin.uml.editor.DiagramEditor;
import com.normelin.uml.model.Accessor;
import com.normelin.uml.model.IElement;
import com.normelin.uml.model.ILanguageElementFactory;
import com.normelin.uml.model.diagram.Diagram;
import com.normelin.uml.model.diagram.Node;

import java.util.logging.Logger;

import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * The editor of class diagram files: the diagram's classifiers, packages and components with
 * their relationships, the routers of its connections (parallel connections fanned out,
 * self-connections looped around a corner of their node) and the actions of its context menu.
 */
public class ClassDiagramEditor extends DiagramEditor {

	/**
	 * Editor id; it equals this class's fully qualified name.
	 */
	public static final String ID = "com.normelin.uml.cls.editor.ClassDiagramEditor";

	/**
	 * One logger for this editor class, obtained through the feature activator.
	 */
	public static final Logger LOG = FeatureActivator.logger(ClassDiagramEditor.class);

	/**
	 * Request type (and action id) of laying out the whole diagram.
	 */
	public static final String LAYOUT = "com.normelin.uml.class-diagram.layout";

	/**
	 * Prefix of the request types (and action ids) of the display options.
	 */
	public static final String DISPLAY = "com.normelin.uml.display.";

	/**
	 * Prefix of the request types (and action ids) of the automatic image of the diagram; the
	 * image type's extension (or "none") follows.
	 */
	public static final String AUTOMATIC_IMAGE = "com.normelin.uml.automatic.image";

	/**
	 * Suffix of the request types (and action ids) of the relationships added by themselves.
	 */
	public static final String DEFAULT = ".default";

	@Override
	protected EditPartFactory createEditPartFactory() {
		return new ControllerFactory(this);
	}

	@Override
	protected ContextMenuProvider createContextMenuProvider(EditPartViewer viewer) {
		return new ClassDiagramContextMenuProvider(viewer, this);
	}

	@Override
	protected IContentOutlinePage createOutlinePage() {
		return new ClassDiagramOutlinePage(this);
	}

	/**
	 * Narrows the base diagram by a cast, so it throws ClassCastException if the editor holds a
	 * diagram that is not a ClassDiagram.
	 */
	@Override
	public ClassDiagram diagram() {
		return (ClassDiagram) super.diagram();
	}

	/**
	 * Connections are routed through their bendpoints; parallel connections between two nodes
	 * are fanned out and self-connections loop around their node's corner.
	 */
	@Override
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		// The cast assumes the viewer's root edit part is a LayerManager, which gives access to
		// the connection layer.
		LayerManager layers = (LayerManager) getGraphicalViewer().getRootEditPart();
		ConnectionLayer connectionLayer = (ConnectionLayer) layers.getLayer(LayerConstants.CONNECTION_LAYER);
		// Routers are chained outward in. The bendpoint router is innermost, the fan router wraps
		// it, and the self-connection router wraps the fan router. Only the outermost router is
		// set on the layer, so a router left out of a setNextRouter call is never reached.
		FanRouter fanRouter = new FanRouter();
		fanRouter.setNextRouter(new BendpointConnectionRouter());
		SelfConnectionRouter selfConnectionRouter = new SelfConnectionRouter();
		selfConnectionRouter.setNextRouter(fanRouter);
		connectionLayer.setConnectionRouter(selfConnectionRouter);
	}

	/**
	 * The workbench's edit commands (undo, redo, delete, select all, print) go to this editor
	 * while it is active.
	 */
	@Override
	public void setFocus() {
		// Runs on every focus, so the workbench's shared commands are rebound to this editor's
		// actions each time it becomes active.
		super.setFocus();
		IActionBars bars = getEditorSite().getActionBars();
		String[] ids = { ActionFactory.UNDO.getId(), ActionFactory.REDO.getId(), ActionFactory.DELETE.getId(),
				ActionFactory.SELECT_ALL.getId(), ActionFactory.PRINT.getId() };
		for (String id : ids) {
			// Each handler is looked up in the registry by the workbench's own id. An id the
			// registry does not hold yields whatever getAction returns for it.
			bars.setGlobalActionHandler(id, getActionRegistry().getAction(id));
		}
		// Makes the workbench refresh its menus and toolbars to the handlers just set.
		bars.updateActionBars();
	}

	@Override
	protected void createActions() {
		// The base class registers its actions first; everything below is added on top of them.
		super.createActions();

		// One creation action per language factory from the activator's manager. For a factory
		// whose type is "java", the id is AddClassifierFromDialogAction.ID + ".java" and the label
		// is "Java Classifier". An empty type string would make substring(0, 1) throw.
		for (ILanguageElementFactory factory : FeatureActivator.manager().getFactories()) {
			String language = factory.type().substring(0, 1).toUpperCase() + factory.type().substring(1);
			registerAction(new AddClassifierFromDialogAction(this, AddClassifierFromDialogAction.ID + "." + factory.type(),
					language + " Classifier", factory));
		}

		// The six relationship-adding actions share one class and differ only in id and labels.
		// The "&" in a label marks its mnemonic letter.
		registerAction(new AddRelationshipsAction(this, AddRelationshipsAction.ID_RELATIONSHIP, "&All Relationships", "Add Relationships", null));
		registerAction(new AddRelationshipsAction(this, AddRelationshipsAction.ID_GENERALIZATION, "&Generalizations", "Add Generalizations", null));
		registerAction(new AddRelationshipsAction(this, AddRelationshipsAction.ID_REALIZATION, "&Realizations", "Add Realizations", null));
		registerAction(new AddRelationshipsAction(this, AddRelationshipsAction.ID_ASSOCIATION, "A&ssociations", "Add Associations", null));
		registerAction(new AddRelationshipsAction(this, AddRelationshipsAction.ID_DEPENDENCY, "&Dependencies", "Add Dependencies", null));
		registerAction(new AddRelationshipsAction(this, AddRelationshipsAction.ID_NESTING, "&Nestings", "Add Nestings", null));
		registerAction(new MergeAssociationsAction(this));
		registerAction(new SplitAssociationAction(this));

		// Each corner action gets a fresh accessor from cornerAccessor(), so the four corner
		// actions never share element state.
		registerAction(new SetCornerAction(this, "&Top Left", "Self Connections at the Top Left", cornerAccessor(), Node.Corner.TOP_LEFT));
		registerAction(new SetCornerAction(this, "Top &Right", "Self Connections at the Top Right", cornerAccessor(), Node.Corner.TOP_RIGHT));
		registerAction(new SetCornerAction(this, "&Bottom Left", "Self Connections at the Bottom Left", cornerAccessor(), Node.Corner.BOTTOM_LEFT));
		registerAction(new SetCornerAction(this, "B&ottom Right", "Self Connections at the Bottom Right", cornerAccessor(), Node.Corner.BOTTOM_RIGHT));

		registerAction(new DeleteAction(this));
		registerAction(new MultiSelectAction(this, MultiSelectAction.ID_ALL, "Select &All", "Select All Nodes and Connections"));
		registerAction(new MultiSelectAction(this, MultiSelectAction.ID_NODES, "Select &Nodes", "Select All Nodes"));
		registerAction(new MultiSelectAction(this, MultiSelectAction.ID_CONNECTIONS, "Select &Connections", "Select All Connections"));

		registerAction(new SaveAsImageAction(this));
		registerAction(new RefreshAction(this));
		registerAction(new OpenSourceAction(this));
		registerAction(new OpenTypeHierarchyAction(this));
		registerAction(new RouteConnectionAction(this));
		// Anonymous command action whose request is a LabeledRequest typed with the action id
		// (LAYOUT) and labelled with its tooltip, "Layout Diagram".
		registerAction(new CommandAction(this, LAYOUT, "&Layout", "Layout Diagram", null, 1, 1) {
			@Override
			protected Request createRequest() {
				return new LabeledRequest(getId(), getToolTipText());
			}
		});

		// Display toggles get the id DISPLAY + name. For example, "autosize" becomes
		// "com.normelin.uml.display.autosize", and the same string is the request type the toggle
		// sends.
		registerDisplayAction("autosize", "Automatic &Size", "Automatic Size", new AutoSizeAccessor());
		registerDisplayAction("package_name", "&Package Name", "Show Package Name", new ShowPackageNameAccessor());
		registerDisplayAction("visibility", "&Visibility", "Show Visibility", new ShowVisibilityAccessor());
		registerDisplayAction("attr_default", "Attribute &Default Values", "Show Attribute Default Values", new ShowAttributeDefaultAccessor());
		registerDisplayAction("oper_signature", "Operation Si&gnatures", "Show Operation Signatures", new ShowOperationSignatureAccessor());
		registerDisplayAction("show_icons", "&Icons", "Show Icons", new ShowIconsAccessor());
		registerDisplayAction("attributes.public", "P&ublic", "Show Public Attributes", new ShowPublicAttributesAccessor());
		registerDisplayAction("attributes.package", "P&ackage", "Show Package Attributes", new ShowPackageAttributesAccessor());
		registerDisplayAction("attributes.protected", "P&rotected", "Show Protected Attributes", new ShowProtectedAttributesAccessor());
		registerDisplayAction("attributes.private", "Pri&vate", "Show Private Attributes", new ShowPrivateAttributesAccessor());
		registerDisplayAction("attributes.all", "&All", "Show All Attributes", new ShowAllAttributesAccessor());
		registerDisplayAction("attributes.none", "&None", "Hide All Attributes", new ShowNoAttributesAccessor());
		registerDisplayAction("operations.public", "P&ublic", "Show Public Operations", new ShowPublicOperationsAccessor());
		registerDisplayAction("operations.package", "P&ackage", "Show Package Operations", new ShowPackageOperationsAccessor());
		registerDisplayAction("operations.protected", "P&rotected", "Show Protected Operations", new ShowProtectedOperationsAccessor());
		registerDisplayAction("operations.private", "Pri&vate", "Show Private Operations", new ShowPrivateOperationsAccessor());
		registerDisplayAction("operations.all", "&All", "Show All Operations", new ShowAllOperationsAccessor());
		registerDisplayAction("operations.none", "&None", "Hide All Operations", new ShowNoOperationsAccessor());
		// The accessor accepts only AssociationDisplayOptions.Provider elements, that is a
		// selected Association or the ClassDiagram, whose options new associations copy. Any other
		// selection clears the element.
		registerDisplayAction("association.labels", "Association &Labels", "Show Association Labels", new ShowLabelsAccessor() {
			@Override
			public void setElement(IElement element) {
				super.setElement(element instanceof AssociationDisplayOptions.Provider ? element : null);
			}
		});
		// Same restriction as the labels toggle, for the multiplicity option.
		registerDisplayAction("association.multiplicity", "Association &Multiplicities", "Show Association Multiplicities", new ShowMultiplicityAccessor() {
			@Override
			public void setElement(IElement element) {
				super.setElement(element instanceof AssociationDisplayOptions.Provider ? element : null);
			}
		});

		// The master toggle's id is a literal prefix plus DEFAULT, giving
		// "com.normelin.uml.relationship.relationships.default". The others append DEFAULT to the
		// relationship action ids above, pairing each toggle with its add action.
		registerAction(new SetValueAction<Boolean>(this, "com.normelin.uml.relationship.relationships" + DEFAULT, "&Add Relationships Automatically", "Add Relationships Automatically", new AlwaysAddRelationhipsAccessor()));
		registerAction(new SetValueAction<Boolean>(this, AddRelationshipsAction.ID_GENERALIZATION + DEFAULT, "&Generalizations", "Add Generalizations Automatically", new AddGeneralizationsAccessor()));
		registerAction(new SetValueAction<Boolean>(this, AddRelationshipsAction.ID_REALIZATION + DEFAULT, "&Realizations", "Add Realizations Automatically", new AddRealizationsAccessor()));
		registerAction(new SetValueAction<Boolean>(this, AddRelationshipsAction.ID_ASSOCIATION + DEFAULT, "A&ssociations", "Add Associations Automatically", new AddAssociationsAccessor()));
		registerAction(new SetValueAction<Boolean>(this, AddRelationshipsAction.ID_DEPENDENCY + DEFAULT, "&Dependencies", "Add Dependencies Automatically", new AddDependenciesAccessor()));
		registerAction(new SetValueAction<Boolean>(this, AddRelationshipsAction.ID_NESTING + DEFAULT, "&Nestings", "Add Nestings Automatically", new AddNestingAccessor()));

		// A "none" choice with a null type comes first, then one choice per ImageType, each
		// labelled with the type's name.
		registerAutomaticImageAction(null, "&None", "No Automatic Image");
		for (ImageType type : ImageType.values()) {
			registerAutomaticImageAction(type, "&" + type.name, "Save Image with Diagram as " + type.name);
		}
	}

	/**
	 * The self-connection corner of the selected node; other models are refused, so the diagram
	 * selected as a whole has no corner.
	 */
	private static Accessor<Node.Corner> cornerAccessor() {
		// Each call builds a new anonymous accessor, so every caller gets an instance of its own.
		return new SelfConnectionCornerAccessor() {
			@Override
			public void setElement(IElement element) {
				// A non-Node selection, such as the whole diagram, sets the element to null,
				// leaving the corner actions without a node to act on.
				super.setElement(element instanceof Node ? element : null);
			}
		};
	}

	/**
	 * A check box action toggling the display option of its request type (DISPLAY + name).
	 */
	private void registerDisplayAction(String name, String text, String toolTipText, Accessor<Boolean> accessor) {
		registerAction(new SetValueAction<Boolean>(this, DISPLAY + name, text, toolTipText, accessor));
	}

	/**
	 * A radio-like check box action making the diagram save an image of the type (none for null)
	 * along with itself.
	 */
	private void registerAutomaticImageAction(final ImageType type, String text, String toolTipText) {
		// Reads and writes the automatic image of a Diagram element. Any other selection is stored
		// as null, so value() and setValue() must only be called while the element is set.
		Accessor<ImageType> accessor = new Accessor<ImageType>() {
			@Override
			public ImageType value() {
				return ((Diagram) element()).automaticImage();
			}

			@Override
			public void setValue(ImageType value) {
				((Diagram) element()).setAutomaticImage(value);
			}

			@Override
			public void setElement(IElement element) {
				super.setElement(element instanceof Diagram ? element : null);
			}
		};
		// The id is the prefix, a dot, then the lower-cased extension. A type whose extension is
		// "PNG" gives "com.normelin.uml.automatic.image.png", and a null type gives
		// "com.normelin.uml.automatic.image.none".
		String id = AUTOMATIC_IMAGE + "." + (type == null ? "none" : type.extension.toLowerCase());
		registerAction(new SetValueAction<ImageType>(this, id, text, toolTipText, accessor) {
			@Override
			protected ImageType newValue() {
				// Returns the captured type instead of a toggled value, so selecting the action
				// always sets this type, or null for none.
				return type;
			}

			@Override
			protected boolean calculateEnabled() {
				// The base enablement result is kept unchanged; this override only adds the
				// checked-state refresh below.
				boolean result = super.calculateEnabled();
				// Skipped when no Diagram is selected, since value() would then call
				// automaticImage() on a null element.
				if (accessor().element() != null) {
					// Checked only while the diagram's current type is this action's type.
					// Comparing with == is exact for enum constants and for null, so just one
					// action of the group shows checked at a time.
					setChecked(accessor().value() == type);
				}
				return result;
			}
		});
	}
}
