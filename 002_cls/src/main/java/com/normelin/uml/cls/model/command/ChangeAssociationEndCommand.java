package com.normelin.uml.cls.model.command;

import com.normelin.uml.cls.model.AssociationEnd;
import com.normelin.uml.cls.model.AttributeNode;
import com.normelin.uml.cls.model.MultiplicityNode;
import com.normelin.uml.model.IElement;

import org.eclipse.gef.commands.Command;

/**
 * Gives an association end the attribute label, multiplicity label and navigability it shows
 * (null labels for none); undo gives back the former ones. Labels taken from another end belong
 * to that end again after undo.
 */
public class ChangeAssociationEndCommand extends Command
{
    private final AssociationEnd end;
    private final AttributeNode attributeNode;
    private final MultiplicityNode multiplicityNode;
    private final boolean navigable;

    private AttributeNode oldAttributeNode;
    private MultiplicityNode oldMultiplicityNode;
    private boolean oldNavigable;
    private IElement attributeNodeParent;
    private IElement multiplicityNodeParent;

    /**
     * @param end the end to change
     * @param attributeNode the attribute label the end shows, or null
     * @param multiplicityNode the multiplicity label the end shows, or null
     * @param navigable whether the end is navigable: the classifier at the other end holds an
     *            attribute of this end's type
     */
    public ChangeAssociationEndCommand( AssociationEnd end, AttributeNode attributeNode,
            MultiplicityNode multiplicityNode, boolean navigable )
    {
        super( "Change Association End" );
        this.end = end;
        this.attributeNode = attributeNode;
        this.multiplicityNode = multiplicityNode;
        this.navigable = navigable;
    }

    @Override
    public boolean canExecute()
    {
        return end != null;
    }

    @Override
    public void execute()
    {
        oldAttributeNode = end.attributeNode();
        oldMultiplicityNode = end.multiplicityNode();
        oldNavigable = end.isNavigable();
        attributeNodeParent = attributeNode == null ? null : attributeNode.getParent();
        multiplicityNodeParent = multiplicityNode == null ? null : multiplicityNode.getParent();
        redo();
    }

    @Override
    public void redo()
    {
        end.setAttributeNode( attributeNode );
        end.setMultiplicityNode( multiplicityNode );
        end.setNavigable( navigable );
    }

    @Override
    public void undo()
    {
        end.setAttributeNode( oldAttributeNode );
        end.setMultiplicityNode( oldMultiplicityNode );
        end.setNavigable( oldNavigable );
        if ( attributeNode != null && attributeNode != oldAttributeNode )
            attributeNode.setParent( attributeNodeParent );
        if ( multiplicityNode != null && multiplicityNode != oldMultiplicityNode )
            multiplicityNode.setParent( multiplicityNodeParent );
    }
}
