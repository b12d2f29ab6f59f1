package com.normelin.uml.cls.model.command;

import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.RelationshipNode;
import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.ILanguageElementHandle;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * Adds a node to a class diagram; its language element handle joins the diagram's handles (and
 * the manager's) unless it is there already. Undo removes the node, and the handle if this
 * command added it.
 */
public class AddLanguageElementNodeCommand extends Command
{
    private final ClassDiagram diagram;
    private final RelationshipNode node;
    private final Rectangle position;
    private boolean handleAdded;

    /**
     * @param diagram the diagram
     * @param node the node, not in a diagram yet
     * @param position the node's bounds, or null to keep those it has
     */
    public AddLanguageElementNodeCommand( ClassDiagram diagram, RelationshipNode node, Rectangle position )
    {
        super( "Add " + ( node == null || node.model() == null ? "Node" : node.model().identifier().qualifiedName() ) );
        this.diagram = diagram;
        this.node = node;
        this.position = position;
    }

    @Override
    public boolean canExecute()
    {
        return diagram != null && node != null && !diagram.nodes().contains( node )
                && !diagram.containsNode( node.model().identifier() );
    }

    @Override
    public void execute()
    {
        if ( position != null )
            node.setPosition( position );
        DiagramHandle<?> handle = diagram.handle();
        ILanguageElementHandle languageElementHandle = node.model();
        handleAdded = handle != null && !handle.languageElementHandles().contains( languageElementHandle );
        if ( handleAdded )
            handle.addLanguageElementHandle( languageElementHandle );
        diagram.addNode( node );
    }

    @Override
    public void undo()
    {
        diagram.removeNode( node );
        if ( handleAdded )
            diagram.handle().removeLanguageElementHandle( node.model() );
    }
}
