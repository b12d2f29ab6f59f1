/*
 * Finds the chain of types linking a subtype to one of its supertypes; callers use the shared
 * INSTANCE. getInheritanceTrail starts a depth-first search. The type-based addInheritanceTrail
 * tries the superclass first and then each declared interface, and the name-based overload
 * resolves each supertype name to an IType and recurses. On success each level prepends its type,
 * so the list runs from child to parent. A null result means no path exists.
 */
package com.normelin.uml.java;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class JavaService
{
    public static final JavaService INSTANCE = new JavaService();
    private static final Logger LOG = FeatureActivator.logger(JavaService.class);

    protected JavaService()
    {
    }

    public List<IType> getInheritanceTrail(IType child, IType parent)
    {
        List<IType> trail = new ArrayList<IType>();
        boolean result = addInheritanceTrail(child, parent, trail);
        return result ? trail : null;
    }

    protected boolean addInheritanceTrail(IType child, IType parent, List<IType> trail)
    {
        if (child.equals(parent))
        {
            trail.add(parent);
            return true;
        }
        String className;
        try
        {
            className = child.getSuperclassName();
        }
        catch (JavaModelException e)
        {
            // JDT model failures are rethrown unchecked as UMLException, ending the whole search.
            throw new UMLException(e);
        }
        if (className != null)
        {
            if (addInheritanceTrail(className, child, parent, trail))
                return true;
        }
        String[] interfaceNames;
        try
        {
            interfaceNames = child.getSuperInterfaceNames();
        }
        catch (JavaModelException e)
        {
            throw new UMLException(e);
        }
        for (String interfaceName : interfaceNames)
        {
            if (addInheritanceTrail(interfaceName, child, parent, trail))
                return true;
        }
        return false;
    }

    protected boolean addInheritanceTrail(String typeName, IType child, IType parent, List<IType> trail)
    {
        // Type arguments are stripped before lookup, and only source types resolve the name in the
        // child's context; binary types keep the name as read.
        String normalizedName = JavaHelper.getNonGenericTypeName(typeName);
        if (!child.isBinary())
        {
            normalizedName = JavaHelper.resolveType(child, normalizedName);
        }
        IType superType = JavaHelper.findType(child.getJavaProject(), normalizedName);
        // An unresolvable supertype ends only this branch with a warning, and the caller goes on
        // to the remaining supertypes.
        if (superType == null)
        {
            LOG.warning("Cannot find type " + child.getJavaProject().getElementName() + ":" + normalizedName + " for inheritance trail of " + parent);
        }
        else if (addInheritanceTrail(superType, parent, trail))
        {
            trail.add(0, child);
            return true;
        }
        return false;
    }

}
