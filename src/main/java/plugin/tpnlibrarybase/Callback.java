package plugin.tpnlibrarybase;

/**
 * A callback that plug-in code may call from any thread.
 */
public interface Callback {
    void invokeWithDirectly(Object... args);
}
