/*
 * Declares an empty public class with no fields or methods.
 */
package recycle;

public class dishfrag_current {

}
