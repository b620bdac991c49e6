/*
 * Wraps a provider so that its value is made at most once and then reused. get uses double-checked
 * locking on the volatile value field, with UNINITIALIZED marking a value not yet set, and drops
 * the delegate once the value is stored.
 */
package scope;

public final class ScopedProvider<T> implements javax.inject.Provider<T> {
    public static final Object UNINITIALIZED = new Object();
    public volatile Object value = UNINITIALIZED;
    public volatile javax.inject.Provider<T> provider;

    public ScopedProvider(javax.inject.Provider<T> provider) {
        this.provider = provider;
    }

    /**
     * Returns provided unchanged unless expected already holds a real value that differs from it,
     * which means a nested get stored another result first.
     */
    public static Object checkRecursion(Object expected, Object provided) {
        boolean startsComputation;
        if (expected != UNINITIALIZED) {
            startsComputation = true;
        } else {
            startsComputation = false;
        }
        if (startsComputation && expected != provided) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + expected + " & " + provided + ". This is likely due to a circular dependency.");
        }
        return provided;
    }

    @Override
    public T get() {
        Object currentValue = this.value;
        if (currentValue == UNINITIALIZED) {
            synchronized (this) {
                currentValue = this.value;
                if (currentValue == UNINITIALIZED) {
                    currentValue = this.provider.get();
                    // A recursive call may already have stored a value while the provider ran
                    checkRecursion(this.value, currentValue);
                    this.value = currentValue;
                    // Cleared once the value is set, since later calls return from the first check
                    // and never reach the delegate again.
                    this.provider = null;
                }
            }
        }
        return (T) currentValue;
    }
}
