package app.helpers;

import app.ui.text.FormUtils;
import io.grpc.Context;
import io.grpc.InternalServiceProviders;
import io.grpc.Status;
import io.grpc.internal.JsonUtil;
import io.grpc.internal.LongCounter;
import io.grpc.internal.ServiceConfigUtil.LbConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

public final class Helpers {
    /**
     * Picks the counter type from whether LongAdderCounter is available: if so it gives a
     * LongAdderCounter, otherwise an AtomicLongCounter.
     */
    public static LongCounter createDefaultBuilder() {
        boolean stubForJUnitTests;
        if (LongAdderCounter.isAvailable()) {
            stubForJUnitTests = true;
        } else {
            stubForJUnitTests = false;
        }
        if (stubForJUnitTests) {
            return new LongAdderCounter();
        }
        return new AtomicLongCounter();
    }

    public static io.reactivex.disposables.Disposable createSerialExecutor() {
        return io.reactivex.disposables.Disposables.fromRunnable(io.reactivex.internal.functions.Functions.EMPTY_RUNNABLE);
    }

    /**
     * Returns null when the field is absent, so callers can tell "not configured" apart from an
     * empty set. Entries may be numbers or enum names, and repeats collapse into one entry. Any
     * bad entry throws, and the returned set is read-only.
     */
    public static Set<Status.Code> parseStatusCodes(Map<String, ?> serviceConfig, String field) {
        List<?> codes = JsonUtil.getList(serviceConfig, field);
        if (codes == null) {
            return null;
        }
        EnumSet<Status.Code> result = EnumSet.noneOf(Status.Code.class);
        for (Object obj : codes) {
            if (obj instanceof Double) {
                Double value = (Double) obj;
                int intVal = value.intValue();
                // Numbers arrive as Double, so a value like 14.0 is accepted as 14 while 2.5 is
                // rejected here.
                com.google.common.base.Verify.verify(((double) intVal) == value.doubleValue(), "Status code %s is not integral", obj);
                Status.Code code = Status.fromCodeValue(intVal).getCode();
                boolean valid = true;
                // Rejects numbers that Status.fromCodeValue does not map back to a code with the same value.
                if (code.value() != value.intValue()) {
                    valid = false;
                }
                com.google.common.base.Verify.verify(valid, "Status code %s is not valid", obj);
                result.add(code);
            } else if (obj instanceof String) {
                try {
                    // Enum valueOf is case-sensitive, so names must match a constant exactly.
                    result.add(Status.Code.valueOf((String) obj));
                } catch (IllegalArgumentException e) {
                    throw new com.google.common.base.VerifyException("Status code " + obj + " is not valid", e);
                }
            } else {
                throw new com.google.common.base.VerifyException("Can not convert status code " + obj + " to Status.Code, because its type is " + obj.getClass());
            }
        }
        return Collections.unmodifiableSet(result);
    }

    /**
     * An explicit "loadBalancingConfig" list wins. Only when it is absent or empty does the single
     * "loadBalancingPolicy" name become a one-entry config with no settings.
     */
    public static List<Map<String, ?>> getLoadBalancingConfigs(Map<String, ?> serviceConfig) {
        List<Map<String, ?>> lbConfigs = new ArrayList<>();
        if (serviceConfig.containsKey("loadBalancingConfig")) {
            List<?> rawConfigs = JsonUtil.getList(serviceConfig, "loadBalancingConfig");
            if (rawConfigs != null) {
                JsonUtil.checkObjectList(rawConfigs);
            }
            lbConfigs.addAll((List<Map<String, ?>>) rawConfigs);
        }
        if (lbConfigs.isEmpty()) {
            String policyName = JsonUtil.getString(serviceConfig, "loadBalancingPolicy");
            if (policyName != null) {
                // Locale.ROOT keeps the lowercasing independent of the device locale, so
                // "ROUND_ROBIN" always becomes "round_robin".
                lbConfigs.add(Collections.singletonMap(policyName.toLowerCase(Locale.ROOT), Collections.emptyMap()));
            }
        }
        return Collections.unmodifiableList(lbConfigs);
    }

    /**
     * On Android the hardcoded classes are instantiated through their public no-arg constructors.
     * Elsewhere ServiceLoader is used, first with the given loader and then, if that finds
     * nothing, with the thread context loader. Only candidates accepted by priorityAccessor.isAvailable are
     * kept, and they are returned with the highest ranked first.
     */
    public static <T> List<T> loadProviders(Class<T> type, Iterable<Class<? >> hardcoded, ClassLoader classLoader, InternalServiceProviders.PriorityAccessor<T> priorityAccessor) {
        Iterable<T> candidates;
        boolean survivedAssumption = true;
        // Detects Android by looking up its Application class without initializing it
        try {
            Class.forName("android.app.Application", false, classLoader);
        } catch (Exception e) {
            survivedAssumption = false;
        }
        if (survivedAssumption) {
            List<T> candidatesList = new ArrayList<>();
            for (Class<? > candidate : hardcoded) {
                Object newInstance = candidate;
                try {
                    // asSubclass throws if a class does not implement type; like any other
                    // failure, this surfaces as ServiceConfigurationError.
                    Class<? extends Object> asSubclass = candidate.asSubclass(type);
                    newInstance = asSubclass.getConstructor(new Class[0]).newInstance(new Object[0]);
                } catch (Throwable t) {
                    throw new ServiceConfigurationError(String.format("Provider %s could not be instantiated %s", candidate.getName(), t), t);
                }
                candidatesList.add((T) newInstance);
            }
            candidates = candidatesList;
        } else {
            candidates = ServiceLoader.load(type, classLoader);
            if (!candidates.iterator().hasNext()) {
                candidates = ServiceLoader.load(type);
            }
        }
        List<T> candidatesList2 = new ArrayList<>();
        for (T current : candidates) {
            if (!priorityAccessor.isAvailable(current)) {
                continue;
            } else {
                candidatesList2.add(current);
            }
        }
        // Collections.sort is stable, so candidates that compare equal keep their discovery order.
        Collections.sort(candidatesList2, Collections.reverseOrder((T f1, T f2) -> priorityAccessor.getPriority(f1) - priorityAccessor.getPriority(f2)));
        return Collections.unmodifiableList(candidatesList2);
    }

    /**
     * Returns null while the context is not cancelled; a cancelled context always yields a status
     * that carries its cause.
     */
    public static Status statusFromContext(Context context) {
        com.google.common.base.Preconditions.checkNotNull(context, "context must not be null");
        if (!context.isCancelled()) {
            return null;
        }
        Throwable cause = context.cancellationCause();
        if (cause == null) {
            return Status.CANCELLED.withDescription("io.grpc.Context was cancelled without error");
        }
        if (cause instanceof TimeoutException) {
            return Status.DEADLINE_EXCEEDED.withDescription(cause.getMessage()).withCause(cause);
        }
        Status status = Status.fromThrowable(cause);
        // When Status.fromThrowable could derive nothing more specific than UNKNOWN wrapping the cause
        // itself, the result is reported as CANCELLED instead.
        if (Status.Code.UNKNOWN.equals(status.getCode()) && status.getCause() == cause) {
            return Status.CANCELLED.withDescription("Context cancelled").withCause(cause);
        }
        return status.withCause(cause);
    }

    /**
     * Returns false only when o is not Callable, leaving the caller to subscribe normally.
     * Otherwise s is fully served here: every exit hands s the INSTANCE through s.onSubscribe before
     * s.onError or s.onComplete. A null from either call() counts as empty and completes.
     */
    public static <T, R> boolean trySubscribeCallable(org.reactivestreams.Publisher<T> o, org.reactivestreams.Subscriber<? super R> s, io.reactivex.functions.Function<? super T, ? extends org.reactivestreams.Publisher<? extends R>> mapper) {
        io.reactivex.internal.subscriptions.EmptySubscription empty = io.reactivex.internal.subscriptions.EmptySubscription.INSTANCE;
        if (!(o instanceof Callable)) {
            return false;
        }
        Object v;
        try {
            v = ((Callable) o).call();
        } catch (Throwable error) {
            // Fatal errors propagate instead of being delivered to s.
            rethrowIfFatal(error);
            s.onSubscribe(empty);
            s.onError(error);
            return true;
        }
        if (v == null) {
            s.onSubscribe(empty);
            s.onComplete();
            return true;
        }
        org.reactivestreams.Publisher<? extends R> p;
        try {
            p = mapper.apply((T) v);
            Objects.requireNonNull(p, "The mapper returned a null Publisher");
        } catch (Throwable error) {
            rethrowIfFatal(error);
            s.onSubscribe(empty);
            s.onError(error);
            return true;
        }
        if (p instanceof Callable) {
            Object r;
            try {
                r = ((Callable) p).call();
            } catch (Throwable error) {
                rethrowIfFatal(error);
                s.onSubscribe(empty);
                s.onError(error);
                return true;
            }
            if (r == null) {
                s.onSubscribe(empty);
                s.onComplete();
                return true;
            }
            s.onSubscribe(new io.reactivex.internal.subscriptions.ScalarSubscription(s, r));
        } else {
            p.subscribe(s);
        }
        return true;
    }

    /**
     * Null in, null out. Each map must hold exactly one key, the policy name, so {"pick_first":
     * {}} yields one LbConfig, and a map with zero or two keys throws.
     */
    public static List<LbConfig> toLoadBalancingConfigList(List<Map<String, ?>> loadBalancingConfigs) {
        if (loadBalancingConfigs == null) {
            return null;
        }
        List<LbConfig> ifNonDropConfigs = new ArrayList<>();
        for (Map<String, ?> lbConfig : loadBalancingConfigs) {
            if (lbConfig.size() != 1) {
                throw new RuntimeException(FormUtils.newBuilderWith("There are ").append(lbConfig.size()).append(" fields in a LoadBalancingConfig object. Exactly one is expected. Config=").append(lbConfig).toString());
            }
            String policyName = (String) lbConfig.entrySet().iterator().next().getKey();
            ifNonDropConfigs.add(new LbConfig(policyName, JsonUtil.getObject(lbConfig, policyName)));
        }
        return Collections.unmodifiableList(ifNonDropConfigs);
    }

    /**
     * CAS loop that returns the value held before the add. Long.MAX_VALUE is sticky and means
     * unbounded. With r = MAX-1 and n = 5, the loop stores MAX and returns MAX-1.
     */
    public static long getAndAddCapped(AtomicLong requested, long n) {
        long r;
        do {
            r = requested.get();
            if (r == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
        } while (!requested.compareAndSet(r, saturatedAdd(r, n)));
        return r;
    }

    /**
     * Valid only for non-negative inputs: an overflowing sum wraps negative and is clamped, so MAX
     * + 1 returns MAX.
     */
    public static long saturatedAdd(long a, long n) {
        long result = a + n;
        if (result < 0) {
            return Long.MAX_VALUE;
        }
        return result;
    }

    /**
     * Returns the value after subtraction, not before. An unbounded MAX is left untouched. With r
     * = 3 and n = 5, u = -2 is reported through RxJavaPlugins.onError and 0 is stored.
     */
    public static long getAndReduceRequested(AtomicLong requested, long n) {
        long r;
        long u;
        do {
            r = requested.get();
            if (r == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            u = r - n;
            if (u < 0) {
                io.reactivex.plugins.RxJavaPlugins.onError(new IllegalStateException(FormUtils.concatStringLong("More produced than requested: ", u)));
                u = 0;
            }
        } while (!requested.compareAndSet(r, u));
        return u;
    }

    /**
     * Computes 1 << (32 - numberOfLeadingZeros(x - 1)): 5 gives 8, 8 stays 8, and 1 gives 1. The
     * input must be 1..2^30, since larger values give Integer.MIN_VALUE. For 0 the shift of 32 is
     * masked to 0, so it returns 1.
     */
    public static int roundUpToPowerOfTwo(int x) {
        return 1 << ((Integer.numberOfLeadingZeros(x - 1) ^ -1) + 33);
    }

    /**
     * VM, thread-death and linkage errors are rethrown; every other throwable returns normally so
     * the caller can deliver it.
     */
    public static void rethrowIfFatal(Throwable t) {
        if (t instanceof VirtualMachineError) {
            throw ((VirtualMachineError) t);
        } else if (t instanceof ThreadDeath) {
            throw ((ThreadDeath) t);
        } else if (t instanceof LinkageError) {
            throw ((LinkageError) t);
        }
    }

    /**
     * Counts through a LongAdder, which spreads contended adds over cells. Android has the class only
     * from API 24, so it is looked up before a counter is made.
     */
    private static final class LongAdderCounter implements LongCounter {
        private final LongAdder adder = new LongAdder();

        static boolean isAvailable() {
            try {
                Class.forName("java.util.concurrent.atomic.LongAdder");
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }

        @Override
        public void add(long delta) {
            adder.add(delta);
        }

        @Override
        public long value() {
            return adder.sum();
        }
    }

    /**
     * Counts with a single AtomicLong, for runtimes without LongAdder.
     */
    private static final class AtomicLongCounter implements LongCounter {
        private final AtomicLong counter = new AtomicLong();

        @Override
        public void add(long delta) {
            counter.getAndAdd(delta);
        }

        @Override
        public long value() {
            return counter.get();
        }
    }
}
