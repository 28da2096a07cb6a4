/*
 * Declares nothing of its own; it only adds a link to the IterablesKt class chain.
 */
package app.util;

public abstract class CollectionsBase extends IterablesKt {}
