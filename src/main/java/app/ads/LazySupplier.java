package app.ads;

/*
Lazily obtains the value from the provider once, using double-checked locking,
and returns that same value on every later call.
*/
public final class LazySupplier<T> implements Supplier<T> {
    private final Provider<T> provider;

    /**
     * volatile, so a value written inside the lock is seen by readers outside it.
     */
    private volatile Object value;
    // Marks a value not yet obtained, so that null can still be a value the provider returned.
    private static final Object uninitializedSentinel = new Object();

    private LazySupplier(Provider<T> provider) {
        assert provider != null;
        this.provider = provider;
        this.value = uninitializedSentinel;

    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Object result = value;
        if (result == uninitializedSentinel) {
            synchronized (this) {
                // Read again under the lock, so the provider runs at most once even when callers
                // race.
                result = value;
                if (result == uninitializedSentinel) {
                    // If the provider throws, the value stays unset and the next call retries.
                    value = result = provider.get();
                }
            }
        }
        return (T) result;
    }

    public static <T> Supplier<T> of(Provider<T> provider) {
        if (provider == null) {
            throw new NullPointerException();
        }
        return new LazySupplier<>(provider);
    }
}
