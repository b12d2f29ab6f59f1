/*
 * Iterates a type and its nested member types as a tree, taking each node's children from
 * IType.getTypes; a JavaModelException while reading children is rethrown as an unchecked
 * UMLException.
 */
package com.normelin.uml.java;

import com.normelin.uml.UMLException;
import com.normelin.uml.util.ArrayIterator;
import com.normelin.uml.util.TreeIterator;

import java.util.Iterator;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class TypeIterator extends TreeIterator<IType>
{
    public TypeIterator(IType root) {
        super(root);
    }

    @Override
    public Iterator<IType> children(IType node) {
        try {
            return new ArrayIterator(node.getTypes());
        } catch(JavaModelException e) {
            throw new UMLException(e);
        }
    }

}
