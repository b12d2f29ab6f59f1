package com.normelin.uml.cls.model.command;

import com.normelin.uml.cls.model.Association;
import com.normelin.uml.cls.model.AttributeNode;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.cls.model.MultiplicityNode;
import com.normelin.uml.model.IElement;

import org.eclipse.gef.commands.Command;

/**
 * Adds an association from the classifier holding an attribute to another classifier; the new
 * association's source end shows the attribute label and multiplicity label (taken over as they
 * are, positions included), its target end is navigable. Undo removes it again.
 */
public class AddAssociationCommand extends Command
{
    private final AttributeNode attributeNode;
    private final MultiplicityNode multiplicityNode;
    private final ClassifierNode target;
    private final boolean navigable;
    private Association association;
    private IElement attributeNodeParent;
    private IElement multiplicityNodeParent;

    /**
     * @param label the command label
     * @param attributeNode the label of the attribute that makes the association
     * @param multiplicityNode the label of its multiplicity, or null
     * @param target the node of the classifier the attribute refers to
     * @param navigable whether the source end is navigable (the target's classifier holds an
     *            attribute of the source's type)
     */
    public AddAssociationCommand( String label, AttributeNode attributeNode, MultiplicityNode multiplicityNode,
            ClassifierNode target, boolean navigable )
    {
        super( label );
        this.attributeNode = attributeNode;
        this.multiplicityNode = multiplicityNode;
        this.target = target;
        this.navigable = navigable;
    }

    @Override
    public boolean canExecute()
    {
        return attributeNode != null && attributeNode.classifierNode() != null && target != null;
    }

    @Override
    public void execute()
    {
        attributeNodeParent = attributeNode.getParent();
        multiplicityNodeParent = multiplicityNode == null ? null : multiplicityNode.getParent();
        association = new Association();
        association.sourceEnd().setNode( attributeNode.classifierNode() );
        association.targetEnd().setNode( target );
        redo();
    }

    @Override
    public void redo()
    {
        association.sourceEnd().setAttributeNode( attributeNode );
        association.sourceEnd().setMultiplicityNode( multiplicityNode );
        association.sourceEnd().setNavigable( navigable );
        association.targetEnd().setNavigable( true );
        association.attach();
    }

    @Override
    public void undo()
    {
        association.detach();
        attributeNode.setParent( attributeNodeParent );
        if ( multiplicityNode != null )
            multiplicityNode.setParent( multiplicityNodeParent );
    }

    /**
     * The association added by the last execution, or null.
     */
    public Association association()
    {
        return association;
    }
}
