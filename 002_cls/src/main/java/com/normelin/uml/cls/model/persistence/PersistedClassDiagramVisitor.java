/*
 * Declares one boolean callback per kind of persisted class-diagram element, plus a Stub whose
 * callbacks all return true. Element classes call the matching callback from their own accept or
 * visit method. When a relationship callback returns false, PersistedRelationship.accept skips
 * both ends. When visitRelationshipEnd returns false, that end skips its attribute and
 * multiplicity. Subclassing Stub and overriding only the needed callbacks keeps the traversal
 * going everywhere else.
 */
package com.normelin.uml.cls.model.persistence;

/**
 * Visitor over the persisted form of a class diagram. PersistedClassDiagram.accept visits the
 * diagram first, then every node, then every relationship followed by its two ends; an end's
 * attribute and multiplicity are visited only when visitRelationshipEnd returns true.
 */
public interface PersistedClassDiagramVisitor
{
    boolean visitClassDiagram( PersistedClassDiagram persistedDiagram );

    boolean visitAnnotation( PersistedAnnotation persistedAnnotation );

    boolean visitClass( PersistedClass persistedClass );

    boolean visitEnumeration( PersistedEnumeration persistedEnumeration );

    boolean visitInterface( PersistedInterface persistedInterface );

    boolean visitComponent( PersistedComponent persistedComponent );

    boolean visitPackage( PersistedPackage persistedPackage );

    boolean visitAssociation( PersistedAssociation persistedAssociation );

    /**
     * Reached through PersistedDependency.visit; returning false makes
     * PersistedRelationship.accept return false without visiting either end.
     */
    boolean visitDependency( PersistedDependency persistedDependency );

    boolean visitGeneralization( PersistedGeneralization persistedGeneralization );

    boolean visitNesting( PersistedNesting persistedNesting );

    boolean visitRealization( PersistedRealization persistedRealization );

    /**
     * Returning false skips this end's attribute and multiplicity only:
     * PersistedRelationship.accept ignores the end's result, still visits the other end and
     * returns true.
     */
    boolean visitRelationshipEnd( PersistedRelationshipEnd end );

    /**
     * Reached through the attribute's accept, which PersistedRelationshipEnd.accept calls only
     * when the end has an attribute; the end ignores what that accept returns.
     */
    boolean visitAttribute( PersistedAttribute attribute );

    /**
     * Reached only through PersistedMultiplicity.accept, called by an end whose multiplicity is
     * not null; the result comes back through that accept and the end ignores it.
     */
    boolean visitMultiplicity( PersistedMultiplicity multiplicity );

    /**
     * Returns true for every element and does nothing else; subclass it and override only the
     * visits you need.
     */
    public class Stub implements PersistedClassDiagramVisitor
    {
        public boolean visitClassDiagram( PersistedClassDiagram persistedDiagram )
        {
            return true;
        }

        public boolean visitAnnotation( PersistedAnnotation persistedAnnotation )
        {
            return true;
        }

        public boolean visitClass( PersistedClass persistedClass )
        {
            return true;
        }

        public boolean visitEnumeration( PersistedEnumeration persistedEnumeration )
        {
            return true;
        }

        public boolean visitInterface( PersistedInterface persistedInterface )
        {
            return true;
        }

        public boolean visitComponent( PersistedComponent persistedComponent )
        {
            return true;
        }

        public boolean visitPackage( PersistedPackage persistedPackage )
        {
            return true;
        }

        public boolean visitAssociation( PersistedAssociation persistedAssociation )
        {
            return true;
        }

        public boolean visitDependency( PersistedDependency persistedDependency )
        {
            return true;
        }

        public boolean visitGeneralization( PersistedGeneralization persistedGeneralization )
        {
            return true;
        }

        public boolean visitNesting( PersistedNesting persistedNesting )
        {
            return true;
        }

        public boolean visitRealization( PersistedRealization persistedRealization )
        {
            return true;
        }

        public boolean visitRelationshipEnd( PersistedRelationshipEnd end )
        {
            // Returning true lets every end's attribute and multiplicity be visited, so a Stub
            // subclass that overrides only visitAttribute or visitMultiplicity still reaches them.
            return true;
        }

        public boolean visitAttribute( PersistedAttribute attribute )
        {
            return true;
        }

        public boolean visitMultiplicity( PersistedMultiplicity multiplicity )
        {
            return true;
        }
    }
}
