/*
 * Supplies a value of type T each time get is called.
 */
package app.util2;

public interface Source<T>
{
	T get();
}
