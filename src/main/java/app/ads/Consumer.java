/*
 * Callback that takes one value of type T and returns nothing.
 */
package app.ads;

public interface Consumer<T> {
    void accept(T element);
}
