/*
 * Builds, once at class load, the shared REGISTRY dispatcher that maps this class and six model
 * classes to their handler singletons. valueHandlers only ever has entries removed, so it reaches
 * PluginDispatcher empty. Both maps are copied into fresh HashMaps and passed with
 * FloatMath.FALLBACK and 26.
 */
package unnamed;

import java.util.HashMap;

public abstract class TypeRegistry {
    public static final PluginDispatcher REGISTRY;

    static {
        HashMap declared = new HashMap<>();
        HashMap valueHandlers = new HashMap<>();
        FallbackHandler fallback = FloatMath.FALLBACK;
        declared.put(TypeRegistry.class, TypeRegistryHandler.INSTANCE);
        // Each removal keeps a class from sitting in both maps once its declared entry is added.
        valueHandlers.remove(TypeRegistry.class);
        declared.put(EntryModel.class, EntryModelHandler.INSTANCE);
        valueHandlers.remove(EntryModel.class);
        declared.put(SourceModel.class, SourceModelHandler.INSTANCE);
        valueHandlers.remove(SourceModel.class);
        declared.put(RecordModel.class, RecordModelHandler.INSTANCE);
        valueHandlers.remove(RecordModel.class);
        declared.put(ItemModel.class, ItemModelHandler.INSTANCE);
        valueHandlers.remove(ItemModel.class);
        declared.put(DetailModel.class, DetailModelHandler.INSTANCE);
        valueHandlers.remove(DetailModel.class);
        declared.put(StatusModel.class, StatusModelHandler.INSTANCE);
        valueHandlers.remove(StatusModel.class);

        REGISTRY = new PluginDispatcher(new HashMap(declared), new HashMap(valueHandlers), fallback, 26);
    }

    /** The entry that TypeRegistryHandler writes for a registry. */
    public abstract EntryModel entry();
}
