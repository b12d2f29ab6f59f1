package com.normelin.uml.model;

import java.util.List;

/**
 * A list of model elements that announces its changes.
 *
 * @param <E> Element type
 */
public interface IElementList<E> extends List<E> {
}
