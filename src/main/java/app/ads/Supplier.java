package app.ads;

/**
 * Supplies values of a given type.
 * @param <T> type of the object provided by the supplier
 */
public interface Supplier<T> {
    /**
     * May return null; LazySupplier caches a null result too.
     */
    T get();
}
