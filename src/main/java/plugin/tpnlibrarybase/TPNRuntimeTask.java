package plugin.tpnlibrarybase;

/**
 * Work that must run on the Lua thread, queued with {@link TPNEnvironmentBase#dispatchTask}.
 */
public interface TPNRuntimeTask {
    void executeUsing(TPNRuntime runtime);
}
