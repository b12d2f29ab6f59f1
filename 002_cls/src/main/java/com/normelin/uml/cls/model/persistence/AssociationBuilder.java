/*
 * Rebuilds an association from its persisted form during unmarshalling. It extends the generic
 * relationship steps with per-end attribute, multiplicity and navigability data, and with a looser
 * validity check. populate first lets the superclass resolve the end nodes and bendpoints, then
 * fills each end, then copies the display options. check accepts the association if either end
 * passes either the generic candidate test or the attribute-type test in checkEnd.
 */
package com.normelin.uml.cls.model.persistence;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.cls.model.Association;
import com.normelin.uml.cls.model.AssociationEnd;
import com.normelin.uml.cls.model.AttributeNode;
import com.normelin.uml.cls.model.MultiplicityNode;
import com.normelin.uml.model.Attribute;
import com.normelin.uml.model.IAssociationCandidateFactory;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.RelationshipType;
import com.normelin.uml.model.diagram.ConnectionEnd;

import java.util.logging.Logger;

class AssociationBuilder
    extends RelationshipBuilder<PersistedAssociation, Association>
{
    private static final Logger LOG = FeatureActivator.logger( AssociationBuilder.class );

    AssociationBuilder( UnmarshalPersistedNodesVisitor visitor, PersistedAssociation persistedAssociation,
            Association association )
    {
        super( visitor, persistedAssociation, association );
    }

    @Override
    protected boolean populate()
    {
        if ( !super.populate() )
            return false;

        // The target end's persisted navigability is passed together with the source attribute
        // because populateEnd applies it to the opposite end. Each end therefore gets its own flag
        // back, but only when the other end's attribute is resolved.
        populateEnd(
                persistedRelationship.sourceEnd().attribute(),
                persistedRelationship.sourceEnd().multiplicity(),
                persistedRelationship.targetEnd().isNavigable(),
                ConnectionEnd.Type.SOURCE
            );
        populateEnd(
                persistedRelationship.targetEnd().attribute(),
                persistedRelationship.targetEnd().multiplicity(),
                persistedRelationship.sourceEnd().isNavigable(),
                ConnectionEnd.Type.TARGET
            );

        relationship.setDisplayOptions( persistedRelationship.associationDisplayOptions() );

        return true;
    }

    protected boolean populateEnd(
        PersistedAttribute persistedAttribute, PersistedMultiplicity persistedMultiplicity,
        boolean isNavigable, ConnectionEnd.Type type
        )
    {
        // An end with no persisted attribute is left as the base populate made it.
        if ( persistedAttribute != null )
        {
            AssociationEnd end = relationship.getEnd( type );
            Attribute attribute = end.attribute( persistedAttribute.name() );

            // When the attribute no longer exists on the classifier, this end loses both its
            // labels and the opposite end becomes non-navigable. Loading continues, with a log
            // entry in place of a failure.
            if ( attribute == null )
            {
                end.setAttributeNode( null );
                end.setMultiplicityNode( null );
                relationship.getEnd( type.opposite() ).setNavigable( false );
                LOG.info( "Cannot fully unmarshal " + persistedRelationship
                        + " because an attribute does not exist." );
            }
            else
            {
                AttributeNode attributeNode =
                        new AttributeNode( end.node(), attribute );
                attributeNode.setPosition( persistedAttribute.position() );
                end.setAttributeNode( attributeNode );

                relationship.getEnd( type.opposite() ).setNavigable( isNavigable );

                // A multiplicity is restored only alongside a resolved attribute.
                if ( persistedMultiplicity != null )
                {
                    MultiplicityNode multiplicity =
                            new MultiplicityNode( end,
                                    persistedMultiplicity.minimum(),
                                    persistedMultiplicity.maximum() );
                    multiplicity.setPosition( persistedMultiplicity.position() );
                    end.setMultiplicityNode( multiplicity );
                }

            }
        }

        // Returns true in every case, so a missing attribute never fails the build.
        return true;
    }

    @Override
    protected boolean check()
    {
        // Fails only when both ends fail. For example, a source end that is not a candidate but
        // whose attribute type the factory supports still passes. The && also skips the target
        // check when the source passes.
        if ( !checkEnd( ConnectionEnd.Type.SOURCE ) && !checkEnd( ConnectionEnd.Type.TARGET ) )
            return false;

        return true;
    }

    @Override
    protected boolean checkEnd( ConnectionEnd.Type endType )
    {
        // The generic candidate test comes first; the attribute-type test below is used only when
        // it fails.
        if ( super.checkEnd( endType ) )
            return true;

        // Special check for associations for when the attribute has a type that wouldn't normally support an association.
        if ( relationship.getEnd( endType ).isAttributeInvalid() )
            return false;

        // The end's project name and its association candidate factory decide whether the
        // attribute's type name can carry a plain, non-generic association.
        IClassifierHandle classifierHandle = relationship.getEnd( endType ).node().model();
        String projectName = classifierHandle.identifier().projectName();
        Attribute attribute = relationship.getEnd( endType ).attributeNode().model();
        IAssociationCandidateFactory factory =
                (IAssociationCandidateFactory)classifierHandle.relationshipCandidateFactories().get(
                        RelationshipType.ASSOCIATION );
        // A null attribute model counts as a failure.
        return
        attribute != null
                && factory.supportsNonGenericAssociation( projectName, attribute.typeName() );
    }
}
