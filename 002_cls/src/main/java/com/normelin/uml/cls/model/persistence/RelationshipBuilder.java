/*
 * Rebuilds one relationship from its persisted form and attaches it only if it is still valid.
 * build runs populate, which finds both end nodes in the diagram being loaded and copies the
 * bendpoints, and then check, which asks whether the source node's factory still offers this
 * relationship as a candidate. A failure at either step records the persisted relationship as a
 * problem element on the visitor and returns false. Subclasses extend populate, check and
 * checkEnd.
 */
package com.normelin.uml.cls.model.persistence;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.cls.model.Relationship;
import com.normelin.uml.cls.model.RelationshipEnd;
import com.normelin.uml.cls.model.RelationshipNode;
import com.normelin.uml.model.LanguageElementIdentifier;
import com.normelin.uml.model.RelationshipCandidate;
import com.normelin.uml.model.diagram.ConnectionEnd;
import com.normelin.uml.model.diagram.LanguageElementNode;

import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.draw2d.geometry.Point;

public class RelationshipBuilder<P extends PersistedRelationship, R extends Relationship>
{
    private static final Logger LOG = FeatureActivator.logger( RelationshipBuilder.class );

    /**
     * Package-visible so that subclasses such as AssociationBuilder read these directly.
     */
    final UnmarshalPersistedNodesVisitor visitor;
    final P persistedRelationship;
    final R relationship;

    RelationshipBuilder( UnmarshalPersistedNodesVisitor visitor, P persistedRelationship, R relationship )
    {
        this.visitor = visitor;
        this.persistedRelationship = persistedRelationship;
        this.relationship = relationship;
    }

    public final boolean build()
    {
        // populate records its own problems, so only a failed check is recorded in this method.
        if ( !populate() )
            return false;

        if ( !check() )
        {
            LOG.info( "Problem unmarshalling " + persistedRelationship.toString()
                    + " because it does not exist any more." );
            visitor.addProblemElement( persistedRelationship );
            return false;
        }

        // attach is reached only after both populate and check succeed.
        relationship.attach();
        return true;
    }

    protected boolean populate()
    {
        // Ends are resolved against nodes already present in the visitor's diagram, so nodes need
        // to be loaded before relationships or the lookup finds nothing.
        LanguageElementNode source = getNode( persistedRelationship.sourceEnd().identifier() );
        if ( source == null )
        {
            LOG.info( "Problem unmarshalling " + persistedRelationship.toString() + " because source "
                    + persistedRelationship.sourceEnd().name() + " is not in diagram." );
            visitor.addProblemElement( persistedRelationship );
            return false;
        }
        LanguageElementNode target = getNode( persistedRelationship.targetEnd().identifier() );
        if ( target == null )
        {
            LOG.info( "Problem unmarshalling " + persistedRelationship.toString() + " because target "
                    + persistedRelationship.targetEnd().name() + " is not in diagram." );
            visitor.addProblemElement( persistedRelationship );
            return false;
        }
        // Both ends are set only after both lookups succeed, so a failed lookup leaves the
        // relationship's ends unset.
        relationship.sourceEnd().setNode( source );
        relationship.targetEnd().setNode( target );

        // Bendpoints are appended in their stored order.
        for ( Point point : persistedRelationship.bendpoints() )
        {
            relationship.bendpoints().add( point );
        }

        return true;
    }

    private LanguageElementNode getNode( LanguageElementIdentifier identifier )
    {
        // With no project name, the first node with the same qualified name wins, in map iteration
        // order. With a project name, the full identifier is used. No identifier: no node.
        if ( identifier == null )
            return null;
        if ( identifier.projectName() == null )
        {
            // No project name: match on the qualified name only.
            for ( final Iterator<RelationshipNode> i = visitor.diagram().relationshipNodes().values().iterator(); i.hasNext(); )
            {
                final RelationshipNode relationshipNode = i.next();
                // For example, an identifier with qualified name a.B and no project name matches
                // the first node whose model is named a.B, whichever project it belongs to.
                if ( relationshipNode.model().identifier().qualifiedName()
                        .equals( identifier.qualifiedName() ) ) { return relationshipNode; }
            }
            return null;
        }
        else
            return visitor.diagram().getNode( identifier );
    }

    protected boolean check()
    {
        // The base check looks only at the source end; AssociationBuilder widens it to either end.
        return checkEnd( ConnectionEnd.Type.SOURCE );
    }

    protected boolean checkEnd( ConnectionEnd.Type endType )
    {
        RelationshipEnd end = relationship.getEnd( endType );
        // Candidates come from the end node's factory for this relationship's type.
        Set<? extends RelationshipCandidate> candidates = end.node().factory( relationship.type() ).candidates();

        RelationshipCandidate candidate = relationship.candidate( endType );

        // Matching is by equals against this relationship's own candidate for the end, so an empty
        // candidate set always fails.
        for ( RelationshipCandidate c : candidates )
        {
            if ( c.equals( candidate ) )
            {
                return true;
            }
        }

        return false;
    }
}
