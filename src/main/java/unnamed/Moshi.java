package unnamed;

import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Looks up JSON adapters for types by asking the registered factories in order,
 * user factories first and the built-in ones last.
 */
public final class Moshi {
    /**
     * The JsonAdapter factories of built in adapters.
     */
    public static final ArrayList BUILT_IN_ADAPTERS = new ArrayList(5);
    /**
     * User factories followed by the built-in ones. Lookup stops at the first non-null adapter, so
     * earlier factories win.
     */
    public final List factories;
    /**
     * Per-thread record of lookups in progress. A type that refers back to itself gets the pending
     * lookup instead of starting a new one.
     */
    public final ThreadLocal lookupChain = new ThreadLocal();
    /**
     * Keyed by the type alone, or by a (type, annotations) list when annotations are present.
     * Guarded by synchronizing on the map itself.
     */
    public final LinkedHashMap adapterCache = new LinkedHashMap();

    static {
        // The order matters: factories are asked in this order, so earlier ones shadow later ones
        // for the same type.
        BUILT_IN_ADAPTERS.add(ValueUtils.ADAPTER_FACTORY);
        BUILT_IN_ADAPTERS.add(BuiltInFactories.FACTORY);
        BUILT_IN_ADAPTERS.add(PairedFactories.FACTORY);
        BUILT_IN_ADAPTERS.add(PairedFactories.OTHER_FACTORY);
        BUILT_IN_ADAPTERS.add(ExtraFactories.FACTORY);
        BUILT_IN_ADAPTERS.add(FallbackFactories.FACTORY);
    }

    public Moshi(JsonBuilder jsonBuilder) {
        // Sized to hold both lists, so the copy never has to grow.
        ArrayList factoriesToBuild = new ArrayList(((ArrayList) jsonBuilder.factories).size() + BUILT_IN_ADAPTERS.size());
        // Add in the user's factories first, so they can override the default ones
        factoriesToBuild.addAll((ArrayList) jsonBuilder.factories);
        factoriesToBuild.addAll(BUILT_IN_ADAPTERS);
        // Unmodifiable, so the factory order is fixed once the instance is built.
        factories = Collections.unmodifiableList(factoriesToBuild);
    }

    /**
     * Shorthand for a type with no annotations and no field name.
     */
    public final JsonAdapter adapter(Class cl) {
        return createAdapter(cl, TypeUtils.NO_ANNOTATIONS, null);
    }

    /**
     * Returns the adapter for the given type and annotations, creating it if needed.
     */
    public final JsonAdapter createAdapter(Type type, Set annotations,
            String fieldName) {
        // A null type or null annotations are rejected before any cache or lookup work.
        if (type == null) {
            ErrorHelper.nullError("type == null");
            return null;
        }
        if (annotations == null) {
            ErrorHelper.nullError("annotations == null");
            return null;
        }
        Type adapterType = TypeUtils.canonicalize(type);
        // A wildcard without lower bounds is looked up by its single upper bound
        if (adapterType instanceof WildcardType) {
            final WildcardType wildcardType = (WildcardType) adapterType;
            if (wildcardType.getLowerBounds().length == 0) {
                Type[] wildcardTypeExtendsTypes = wildcardType.getUpperBounds();
                // A wildcard with several upper bounds has no single type to look up, so it is
                // rejected.
                if (wildcardTypeExtendsTypes.length != 1) {
                    ConflictLog.fail();
                    return null;
                }
                adapterType = wildcardTypeExtendsTypes[0];
            }
        }
        // Without annotations the type alone is the cache key
        Object actualCacheKey;
        if (annotations.isEmpty()) {
            actualCacheKey = adapterType;
        } else {
            actualCacheKey = Arrays.asList(adapterType, annotations);
        }
        // Only the cache read holds the lock. Creating the adapter below runs without it.
        synchronized (adapterCache) {
            final JsonAdapter cachedAdapter = (JsonAdapter) adapterCache.get(actualCacheKey);
            if (cachedAdapter != null) {
                return cachedAdapter;
            }
        }
        JsonAdapter foundAdapterResult = null;
        LookupChain lookupAgent = (LookupChain) lookupChain.get();
        if (lookupAgent == null) {
            // One lookup chain per thread, so recursive lookups can find pending entries
            lookupAgent = new LookupChain(Moshi.this);
            lookupChain.set(lookupAgent);
        }
        ArrayDeque agentStack = lookupAgent.stack;
        List agentEntries = lookupAgent.lookups;
        // Reuse a lookup already pending for the same key
        final int agentEntriesSize = agentEntries.size();
        for (int i = 0; i < agentEntriesSize; i++) {
            Lookup entry = ((Lookup) agentEntries.get(i));
            if (entry.cacheKey.equals(actualCacheKey)) {
                agentStack.add(entry);
                foundAdapterResult = entry.adapter;
                if (foundAdapterResult == null) {
                    // The pending lookup stands in until its adapter is known
                    foundAdapterResult = entry;
                }
                break;
            }
        }
        if (foundAdapterResult == null) {
            Lookup entry = new Lookup(adapterType, fieldName, actualCacheKey);
            agentEntries.add(entry);
            agentStack.add(entry);
        } else {
            // Balances the push above before returning the reused result.
            lookupAgent.pop(false);
            return foundAdapterResult;
        }
        JsonAdapter result = null;
        try {
            try {
                final int factoriesSize = factories.size();
                for (int i = 0; i < factoriesSize; i++) {
                    result = ((JsonAdapterFactory) factories.get(i)).create(adapterType,
                            annotations, Moshi.this);
                    if (result != null) {
                        ((Lookup) lookupAgent.stack.getLast()).adapter = result;
                        break;
                    }
                }
                if (result == null) {
                    throw new IllegalArgumentException("No JsonAdapter for "
                            + TypeUtils.describeType(adapterType, annotations));
                }
            } catch (IllegalArgumentException e) {
                // Rethrown as the exception withLookupStack builds from it and the current lookup
                // chain.
                throw lookupAgent.withLookupStack(e);
            }
        } catch (Throwable e) {
            // Every exit pops the entry pushed above. Only the successful path passes true.
            lookupAgent.pop(false);
            throw e;
        }
        lookupAgent.pop(true);
        return result;
    }
}
