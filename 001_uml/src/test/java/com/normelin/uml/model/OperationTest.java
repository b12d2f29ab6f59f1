package com.normelin.uml.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class OperationTest {

    static Operation operation(String name, String returnType, boolean constructor, Parameter... parameters) {
        Operation operation = new Operation(null);
        operation.setName(name);
        operation.setTypeName(returnType);
        operation.setConstructor(constructor);
        operation.setParameters(Arrays.asList(parameters));
        return operation;
    }

    @Test
    public void signatureListsParameterTypes() {
        Operation put = operation("put", "Object", false, new Parameter("key", "K"), new Parameter("value", "V"));
        assertEquals("put(K, V)", put.signature());
        assertEquals(put.signature(), put.getSignature(false));
    }

    @Test
    public void detailedSignatureHasParameterNamesAndReturnType() {
        Operation put = operation("put", "Object", false, new Parameter("key", "K"), new Parameter("value", "V"));
        assertEquals("put(key: K, value: V): Object", put.getSignature(true));
    }

    @Test
    public void detailedSignatureOmitsVoidAndConstructorReturnTypes() {
        assertEquals("clear()", operation("clear", "void", false).getSignature(true));
        assertEquals("Map(size: int)", operation("Map", "Map", true, new Parameter("size", "int")).getSignature(true));
    }

    @Test
    public void operationsWithTheSameSignatureAreEqual() {
        Operation a = operation("get", "Object", false, new Parameter("key", "Object"));
        Operation b = operation("get", "V", false, new Parameter("k", "Object"));
        assertTrue(a.equals(b));
        assertEquals(a.hashCode(), b.hashCode());
        assertFalse(a.equals(operation("get", "Object", false)));
    }

    @Test
    public void renamingKeepsTheHashCode() {
        Operation a = operation("get", "Object", false, new Parameter("key", "Object"));
        int hashCode = a.hashCode();
        a.setName("fetch");
        assertEquals(hashCode, a.hashCode());
    }

    @Test
    public void operationComparatorPutsConstructorsFirstThenNamesIgnoringCase() {
        Operation b = operation("b", "void", false);
        Operation upperA = operation("A", "void", false);
        Operation constructor = operation("Z", null, true);
        Operation a2 = operation("a", "void", false, new Parameter("i", "int"));
        List<Operation> operations = new ArrayList<Operation>(Arrays.asList(b, a2, upperA, constructor));
        Collections.sort(operations, new Operation.Comparator());
        assertEquals(Arrays.asList(constructor, upperA, a2, b), operations);
    }

    @Test
    public void featureComparatorOrdersByNameIgnoringCase() {
        Attribute b = new Attribute(null);
        b.setName("b");
        Attribute upperA = new Attribute(null);
        upperA.setName("A");
        Attribute a = new Attribute(null);
        a.setName("a");
        List<Attribute> attributes = new ArrayList<Attribute>(Arrays.asList(b, a, upperA));
        Collections.sort(attributes, new Feature.Comparator());
        assertEquals(Arrays.asList(upperA, a, b), attributes);
    }

    @Test
    public void updateKeepsFeaturesWithTheSameKeyAndEndsTheReset() {
        AttributeList list = new AttributeList(null);
        Attribute kept = new Attribute(null);
        kept.setName("kept");
        Attribute gone = new Attribute(null);
        gone.setName("gone");
        list.add(kept);
        list.add(gone);
        Attribute keptAgain = new Attribute(null);
        keptAgain.setName("kept");
        keptAgain.setTypeName("int");
        Attribute added = new Attribute(null);
        added.setName("added");
        assertTrue(list.isReset());

        list.update(Arrays.asList(added, keptAgain));

        assertEquals(Arrays.asList(added, kept), list);
        assertEquals("int", kept.typeName());
        assertFalse(list.isReset());
    }
}
