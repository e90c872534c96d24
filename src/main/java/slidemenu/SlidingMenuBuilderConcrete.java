/*
 * Empty subclass that makes the abstract menu builder instantiable.
 */
package slidemenu;

public class SlidingMenuBuilderConcrete extends SlidingMenuBuilderBase {

}
