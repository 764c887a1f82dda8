/*
 * Hands out Consumer instances. noOpConsumer shares one enum singleton that throws on null and
 * otherwise ignores its argument, and asConsumer views a supertype consumer as Consumer<T> through
 * an unchecked cast.
 */
package app.ads;

public final class Consumers {
    public static <T> Consumer<T> noOpConsumer() {
        return (Consumer<T>) NullCheckingConsumer.INSTANCE;
    }

    public static <T> Consumer<T> asConsumer(Consumer<? super T> consumer) {
        return (Consumer<T>) consumer;
    }

    private enum NullCheckingConsumer implements Consumer<Object> {
        INSTANCE;

        @Override
        public void accept(Object element) {
            if (element == null) {
                throw new NullPointerException();
            }
        }
    }
}
