/*
 * Turns the class diagram's requests into undoable commands: it lays out the diagram, sets
 * diagram-level boolean options, moves and resizes nodes, and adds classifiers that are created or
 * dropped onto it. Layout requests wrap every current relationship node in a
 * LayoutClassifiersCommand, and option requests bind a clone of the request's accessor to the
 * diagram model. Creation either adds one classifier or decomposes a dropped selection into
 * elements. In both cases it builds nodes at the pointer through the diagram factory, then adds
 * the relationships that factory finds to the existing nodes. Element handles are looked up in the
 * manager before new ones are made, so a shared handle is reused.
 */
package com.normelin.uml.cls.controller.policy;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.cls.controller.ClassDiagramEditPart;
import com.normelin.uml.cls.editor.ClassDiagramEditor;
import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.ClassifierDisplayOptions;
import com.normelin.uml.cls.model.Relationship;
import com.normelin.uml.cls.model.RelationshipFactory;
import com.normelin.uml.cls.model.RelationshipNode;
import com.normelin.uml.cls.model.command.AddLanguageElementNodeCommand;
import com.normelin.uml.cls.model.command.LayoutClassifiersCommand;
import com.normelin.uml.controller.ModelNodeEditPart;
import com.normelin.uml.controller.action.AddClassifierFromDialogAction;
import com.normelin.uml.controller.request.LabeledRequest;
import com.normelin.uml.controller.request.SetValueRequest;
import com.normelin.uml.editor.DiagramEditor;
import com.normelin.uml.model.Accessor;
import com.normelin.uml.model.ILanguageElementFactory;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.LanguageElementIdentifier;
import com.normelin.uml.model.command.ChangeConstraintCommand;
import com.normelin.uml.model.command.SetValueCommand;
import com.normelin.uml.model.diagram.Node;
import com.normelin.uml.util.KeySet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * The main {@link org.eclipse.gef.EditPolicy} for the {@link ClassDiagramEditPart}, accepting drops from
 * the workspace and handling child creation.
 *
 */
public class DiagramLayoutEditPolicy extends XYLayoutEditPolicy
{
    /**
     * Traces entry and exit of constraint changes and logs selection objects that have no factory
     * and new nodes that have no connections.
     */
    private static final Logger LOG = FeatureActivator.logger( DiagramLayoutEditPolicy.class );

    /**
     * Accepts layout, create, the six relationship-default types and any String type prefixed by
     * ClassDiagramEditor.AUTOMATIC_IMAGE; everything else goes to XYLayoutEditPolicy. This list
     * must match the routing in getCommand, or an accepted type falls through to super.getCommand.
     */
    @Override
    public boolean understandsRequest(Request request) {
        // Request types are plain Objects, so the instanceof test must come before the String cast
        // and startsWith.
        if (   ClassDiagramEditor.LAYOUT.equals(request.getType())
            || request.getType() instanceof String && ((String)request.getType()).startsWith(ClassDiagramEditor.AUTOMATIC_IMAGE)
            || REQ_CREATE.equals(request.getType())
            || "com.normelin.uml.relationship.relationships.default".equals(request.getType())
            || "com.normelin.uml.relationship.generalization.default".equals(request.getType())
            || "com.normelin.uml.relationship.realization.default".equals(request.getType())
            || "com.normelin.uml.relationship.association.default".equals(request.getType())
            || "com.normelin.uml.relationship.dependency.default".equals(request.getType())
            || "com.normelin.uml.relationship.nesting.default".equals(request.getType())
           )
            return true;
        else
            return super.understandsRequest(request);
    }

    /**
     * Layout goes to createLayoutDiagramCommand, and the option types become SetValueCommands on
     * the diagram; creation and constraint changes are left to the XYLayoutEditPolicy dispatch,
     * which calls back into the overrides below.
     */
    @Override
    public Command getCommand(Request request) {
        if (ClassDiagramEditor.LAYOUT.equals(request.getType()))
            return createLayoutDiagramCommand((LabeledRequest) request);
        else if (request.getType() instanceof String && ((String)request.getType()).startsWith(ClassDiagramEditor.AUTOMATIC_IMAGE)
                 || "com.normelin.uml.relationship.relationships.default".equals(request.getType())
                 || "com.normelin.uml.relationship.generalization.default".equals(request.getType())
                 || "com.normelin.uml.relationship.realization.default".equals(request.getType())
                 || "com.normelin.uml.relationship.association.default".equals(request.getType())
                 || "com.normelin.uml.relationship.dependency.default".equals(request.getType())
                 || "com.normelin.uml.relationship.nesting.default".equals(request.getType())
           )
        {
            // Every request of these types must be a SetValueRequest, otherwise this cast throws
            // ClassCastException.
            SetValueRequest setValueRequest = (SetValueRequest) request;
            @SuppressWarnings("unchecked")
			Accessor<Boolean> accessor = (Accessor<Boolean>) setValueRequest.accessor().clone();
            // A clone, not the request's own accessor, is bound to the diagram model, so the
            // command acts on this host whatever element the request's accessor holds.
            accessor.setElement(getHost().getModel());
            return new SetValueCommand(setValueRequest.label(), accessor);
        }
        else
            return super.getCommand(request);

    }

    /**
     * Returning null leaves add (reparent) requests without an executable command, so no child
     * edit part can be moved into the diagram from another container.
     */
    @Override
    protected Command createAddCommand(EditPart child, Object constraint) {
        return null;
    }
    
    /**
     * Lays out all relationship nodes of the diagram.
     */
    protected Command createLayoutDiagramCommand(LabeledRequest request) {
        ClassDiagramEditPart diagram = getHost();
        // An empty diagram yields no command, which leaves the layout request unexecutable.
        if (diagram.getModel().relationshipNodes().size() == 0)
            return null;

        // The node values are copied into a new HashSet, so the command holds the nodes present
        // when it is built, not a live view of the map.
        return new LayoutClassifiersCommand("Layout Diagram",
                new HashSet<RelationshipNode>( diagram.getModel().relationshipNodes().values()),
                null,false,getHost().editor());
    }

    @Override
    protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
        LOG.entering(getClass().getName(), "createChangeConstraintCommand", new Object[] { child.getModel(), constraint });
        ModelNodeEditPart nep = (ModelNodeEditPart) child;
        Rectangle currentBounds = nep.getFigure().getBounds();
        // A copy of the constraint, so adjusting r in the move branch leaves the request's
        // rectangle untouched.
        Rectangle r = new Rectangle((Rectangle)constraint);
        Command c = new ChangeConstraintCommand(nep.getModel(), r);
        // Width and height of -1 means only a move: the moved center is the current center shifted
        // by the location delta. Bounds (10,10,100,50) and constraint (30,20,-1,-1) give center
        // (60,35) shifted by (20,10) to (80,45).
        if (r.width == -1 && r.height == -1) {
            Point center = currentBounds.getCenter();
            center.translate(r.x - currentBounds.x, r.y - currentBounds.y);
            r.setLocation(center);
        } else if (r.height != currentBounds.height || r.width != currentBounds.width) {
            if (nep.getModel() instanceof ClassifierDisplayOptions.Provider) {
                // element() is cast on each call, so the accessor only works after setElement
                // below has given it a ClassifierDisplayOptions.Provider.
                final Accessor<Boolean> autoSizeAccessor = new Accessor<Boolean>(){
                    @Override
					public Boolean value() {
                        ClassifierDisplayOptions displayOptions = ((ClassifierDisplayOptions.Provider) element()).classifierDisplayOptions();
                        return displayOptions.autoSize();
                    }
                    @Override
					public void setValue(Boolean newValue) {
                        ClassifierDisplayOptions displayOptions = ((ClassifierDisplayOptions.Provider) element()).classifierDisplayOptions();
                        displayOptions.setAutoSize(newValue);
                    }
                };
                autoSizeAccessor.setElement(nep.getModel());
                autoSizeAccessor.setNewValue(false);
                SetValueCommand svc = new SetValueCommand("Automatic Resize",autoSizeAccessor);
                c = c.chain(svc);
            }
        }
        LOG.exiting(getClass().getName(), "createChangeConstraintCommand", c);
        return c;
    }

    /**
     * The figure's own minimum size bounds resize feedback, so a node cannot be shrunk below what
     * its figure reports.
     */
    @Override
    protected Dimension getMinimumSizeFor(GraphicalEditPart child) {
        return child.getFigure().getMinimumSize();
    }

    protected Command getCreateCommand(CreateRequest request) {
        // A null new object yields no command.
        if (request.getNewObject() == null)
            return null;
        // The new object type must be a String or this cast throws; types other than the three
        // handled ones give no command.
        String type = (String) request.getNewObjectType();
        Point localPos = new Point(request.getLocation());
        // The request location is absolute; translating it makes node positions relative to the
        // diagram figure, so they stay right when the view is scrolled or zoomed.
        getHost().getFigure().translateToRelative(localPos);

        // a selection dropped onto the diagram
        if (type.equals(DiagramEditor.FILE_DROP)) {
            return handleDrop(request, localPos);
        // a single classifier to add to the diagram
        } else if (type.equals(AddClassifierFromDialogAction.ID) || type.equals("com.normelin.uml.classifier.add")) {
            ClassDiagram d = getHost().getModel();

            ILanguageElementFactory factory = FeatureActivator.manager().getFactory(request.getNewObject());
            if (factory == null) return null;
            ILanguageElementHandle handle = handle(factory, request.getNewObject());
            // An element already shown on the diagram is not added twice; the request then has no
            // command.
            if (d.containsNode(handle.identifier()))
                return null;
            RelationshipNode node = (RelationshipNode) d.handle().diagramFactory().createLanguageNode(handle);
            node.setParent(d);
            // The node starts at the drop point with Node.NULL_SIZE rather than a fixed size.
            node.setPosition(new Rectangle(localPos, Node.NULL_SIZE));

            Command ret = new AddLanguageElementNodeCommand(d, node, null);

            // Relationships are searched between the new node and the nodes already on the
            // diagram. A null result means there is nothing to connect, and the add command then
            // stands alone.
            Command relationshipCommands = RelationshipFactory.makeAddConnectionCommands(null,
                    RelationshipFactory.createRelationships(node, d.relationshipNodes(), false));
            if (relationshipCommands != null)
                ret = ret.chain(relationshipCommands);
            else
                LOG.finest("No new connections for " + node);
            return ret;
        } else
            return null;
    }
    
    /**
     * Each selected object is decomposed by its factory into language elements, and each element
     * becomes a node. It then connects them to one another and to existing nodes, and lays the new
     * nodes out around the drop point.
     */
    private Command handleDrop(CreateRequest request, Point localPos) {
        IStructuredSelection s = (IStructuredSelection) request.getNewObject();

        Map<LanguageElementIdentifier, RelationshipNode> nodes = new HashMap<LanguageElementIdentifier, RelationshipNode>();
        ClassDiagram diagram = getHost().getModel();
        CompoundCommand ret = new CompoundCommand();
        
        Map<LanguageElementIdentifier, ILanguageElementHandle> handles = new HashMap<LanguageElementIdentifier, ILanguageElementHandle>();
        
        for (Iterator<?> i = s.iterator(); i.hasNext();) {
            Object o = i.next();
            ILanguageElementFactory factory = FeatureActivator.manager().getFactory(o);
            if (factory == null) {
                LOG.info("No factory for " + o);
                continue;
            }
            for (Object element : factory.decompose(o)) {
                ILanguageElementHandle h = handle(factory, element);
                // Duplicates are dropped by identifier, both within the selection and against
                // nodes already on the diagram, so each element yields at most one node.
                if (!handles.containsKey(h.identifier())
                  && !diagram.containsNode(h.identifier())) {
                    handles.put(h.identifier(), h);
                }
            }
        }


        for (ILanguageElementHandle h : handles.values()) {
            RelationshipNode node = (RelationshipNode) diagram.handle().diagramFactory().createLanguageNode(h);
            node.setParent(diagram);
            // Every new node starts at the same drop point; the layout command added last spreads
            // them out.
            node.setPosition(new Rectangle(localPos, Node.NULL_SIZE));
            nodes.put(h.identifier(), node);
            ret.add(new AddLanguageElementNodeCommand(diagram, node, null));
        }

        // If nothing new was found, the whole drop is refused rather than run as an empty compound
        // command.
        if (ret.size() == 0)
            return null;

        // The search map merges existing and new nodes, so relationships are found both among the
        // dropped elements and to classifiers already shown.
        Map<LanguageElementIdentifier, RelationshipNode> all = new HashMap<LanguageElementIdentifier, RelationshipNode>(diagram.relationshipNodes());
        all.putAll(nodes);
        // Relationships from all new nodes go into one set keyed by Relationship.KeyFactory, which
        // decides what counts as the same relationship.
        Set<Relationship> relationships = new KeySet<Relationship>(new Relationship.KeyFactory());
        for (RelationshipNode node : nodes.values()) {
            relationships.addAll(RelationshipFactory.createRelationships(node, all, false));
        }
        if (relationships.size() > 0)
            ret.add(RelationshipFactory.makeAddConnectionCommands(null, relationships));

        // finally, lay out the newly added classes
        if (nodes.size() > 0)
            ret.add(new LayoutClassifiersCommand(null, nodes.values(), localPos, true, getHost().editor()));
        
        return ret;
    }

    @Override
    protected Command getDeleteDependantCommand(Request request) {
    	// No dependant-delete command is contributed by this policy.
    	return null;
    }

    @Override
    public ClassDiagramEditPart getHost() {
        return (ClassDiagramEditPart) super.getHost();
    }

    /**
     * The handle the manager already holds for the element, so that every diagram shares it, or a new one.
     */
    private static ILanguageElementHandle handle(ILanguageElementFactory factory, Object languageElement) {
        // A handle stored under the element's identifier is reused only if it still has its
        // language element; otherwise the factory makes a new one.
        ILanguageElementHandle handle = FeatureActivator.manager().languageElementHandlesByIdentifier().get(factory.createIdentifier(languageElement));
        return handle != null && handle.hasLanguageElement() ? handle : factory.createHandle(languageElement);
    }
}
