/*
 * Checks Operation and AttributeList. The short signature shows parameter types only. The full
 * signature adds parameter names and the return type, left out for void and for constructors.
 * Equality and hash code follow the parameter types, not parameter names or return types. The
 * comparator puts constructors first and then names ignoring case. AttributeList.update keeps
 * elements with matching names and ends the reset state.
 */
package com.normelin.uml.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class OperationTest {

    /**
     * Passes null to each constructor; the parameter list is the fixed-size list from
     * Arrays.asList.
     */
    static Operation operation(String name, String returnType, boolean constructor, Parameter... parameters) {
        Operation operation = new Operation(null);
        operation.setName(name);
        operation.setTypeName(returnType);
        operation.setConstructor(constructor);
        operation.setParameters(Arrays.asList(parameters));
        return operation;
    }

    @Test
    public void signatures() {
        Operation put = operation("put", "Object", false, new Parameter("key", "K"), new Parameter("value", "V"));
        // Types only, with no names and no return type.
        assertEquals("put(K, V)", put.signature());
        assertEquals(put.signature(), put.getSignature(false));
        assertEquals("put(key: K, value: V): Object", put.getSignature(true));
        // With a void return type the full form drops the ": void" part.
        assertEquals("clear()", operation("clear", "void", false).getSignature(true));
        // For a constructor the full form has no return type.
        assertEquals("Map(size: int)", operation("Map", "Map", true, new Parameter("size", "int")).getSignature(true));
    }

    @Test
    public void operationsWithTheSameSignatureAreEqualAndRenamingKeepsTheHashCode() {
        Operation a = operation("get", "Object", false, new Parameter("key", "Object"));
        Operation b = operation("get", "V", false, new Parameter("k", "Object"));
        // These are equal even though the parameter names and return types differ.
        assertTrue(a.equals(b));
        assertEquals(a.hashCode(), b.hashCode());
        // An operation with one parameter and one without are not equal.
        assertFalse(a.equals(operation("get", "Object", false)));
        a.setName("fetch");
        // After the rename, the hash code still equals b's.
        assertEquals(b.hashCode(), a.hashCode());
    }

    @Test
    public void comparatorPutsConstructorsFirstThenNamesIgnoringCase() {
        Operation b = operation("b", "void", false);
        Operation upperA = operation("A", "void", false);
        Operation constructor = operation("Z", null, true);
        Operation a2 = operation("a", "void", false, new Parameter("i", "int"));
        List<Operation> operations = Arrays.asList(b, a2, upperA, constructor);
        operations.sort(new Operation.Comparator());
        // Expected order: the constructor, then "A" before "a", then "b".
        assertEquals(Arrays.asList(constructor, upperA, a2, b), operations);
    }

    @Test
    public void updateKeepsFeaturesWithTheSameKeyAndEndsTheReset() {
        AttributeList list = new AttributeList(null);
        Attribute kept = attribute("kept", null);
        list.add(kept);
        list.add(attribute("gone", null));
        Attribute added = attribute("added", null);
        // After plain adds, the list reports that it is reset.
        assertTrue(list.isReset());

        // The new list holds "added" and a second "kept" whose type is "int".
        list.update(Arrays.asList(added, attribute("kept", "int")));

        // "gone" is dropped, the order follows the argument, and the original kept object stays in
        // the list.
        assertEquals(Arrays.asList(added, kept), list);
        // The kept object takes the type name from its counterpart in the update.
        assertEquals("int", kept.typeName());
        assertFalse(list.isReset());
    }

    private static Attribute attribute(String name, String typeName) {
        Attribute attribute = new Attribute(null);
        attribute.setName(name);
        attribute.setTypeName(typeName);
        return attribute;
    }
}
