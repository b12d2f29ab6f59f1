package com.normelin.uml.cls.model.command;

import com.normelin.uml.cls.model.AssociationEnd;
import com.normelin.uml.cls.model.AttributeNode;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.cls.model.RelationshipNode;
import com.normelin.uml.model.Attribute;

import org.eclipse.gef.commands.Command;

/**
 * Moves an association end to another classifier whose attribute now makes the association (an
 * attribute moved to another class); the attribute label keeps its position. Undo moves it back.
 * A null end (no association shows the attribute) does nothing.
 */
public class MoveAssociationEndCommand extends Command
{
    private final AssociationEnd end;
    private final ClassifierNode target;
    private final Attribute attribute;
    private RelationshipNode oldNode;
    private AttributeNode oldAttributeNode;
    private AttributeNode newAttributeNode;

    /**
     * @param label the command label, null for a default one
     * @param end the end showing the moved attribute, or null
     * @param target the node of the classifier the attribute moved to
     * @param attribute the attribute in that classifier
     */
    public MoveAssociationEndCommand( String label, AssociationEnd end, ClassifierNode target, Attribute attribute )
    {
        super( label == null ? "Move Association End" : label );
        this.end = end;
        this.target = target;
        this.attribute = attribute;
    }

    @Override
    public boolean canExecute()
    {
        return end == null || target != null && attribute != null;
    }

    @Override
    public void execute()
    {
        if ( end == null )
            return;
        oldNode = end.node();
        oldAttributeNode = end.attributeNode();
        newAttributeNode = new AttributeNode( target, attribute );
        if ( oldAttributeNode != null )
            newAttributeNode.setPosition( oldAttributeNode.position() );
        redo();
    }

    @Override
    public void redo()
    {
        if ( end == null )
            return;
        end.setNode( target );
        end.setAttributeNode( newAttributeNode );
    }

    @Override
    public void undo()
    {
        if ( end == null )
            return;
        end.setNode( oldNode );
        end.setAttributeNode( oldAttributeNode );
    }
}
