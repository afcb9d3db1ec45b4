/*
 * Contract for numbered name lookups: nameAt by number, and size.
 */
package app.content;

public interface Lookup {

	public abstract String nameAt(int number);
	public abstract int size();
}
