/*
 * Declares nothing of its own; it only extends CollectionsBase.
 */
package app.util;

public abstract class ComparableBase extends CollectionsBase {}
