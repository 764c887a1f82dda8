package app.ads;

/**
 * A Supplier passed to LazySupplier.of as the value source.
 */
public interface Provider<T> extends Supplier<T> {}
