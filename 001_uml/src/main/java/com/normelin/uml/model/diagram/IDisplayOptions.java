package com.normelin.uml.model.diagram;

/**
 * Display options a label presenter follows. IDisplayOptions only marks the type; each diagram
 * kind defines its options (see ClassifierDisplayOptions).
 */
public interface IDisplayOptions {
}
