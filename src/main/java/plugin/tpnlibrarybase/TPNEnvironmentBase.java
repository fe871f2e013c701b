package plugin.tpnlibrarybase;

import android.app.Activity;
import android.content.Intent;

import com.naef.jnlua.LuaState;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The engine's activity as the plug-ins see it: its lifecycle and activity results are handed to the
 * registered listeners, and the tasks queued for Lua run when Lua calls love.thread.flushCallbacks().
 */
public class TPNEnvironmentBase {
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    private static final List<TPNActivityListener> listeners = new CopyOnWriteArrayList<>();
    private static final Queue<TPNRuntimeTask> pendingTasks = new ConcurrentLinkedQueue<>();
    private static int lastRequestCode = 0;

    public static WeakReference<Activity> getActivity() {
        return activity;
    }

    public static void setActivity(Activity newActivity) {
        activity = new WeakReference<>(newActivity);
    }

    /**
     * @return the request code that this registration answers to
     */
    public static synchronized int registerActivityListeners(TPNActivityListener listener) {
        listeners.add(listener);
        return ++lastRequestCode;
    }

    public static void unregisterActivityListeners(TPNActivityListener listener) {
        listeners.remove(listener);
    }

    public static void dispatchTask(TPNRuntimeTask task) {
        pendingTasks.add(task);
    }

    /**
     * [Lua] love.thread.flushCallbacks(): runs the queued tasks on the Lua thread.
     */
    public static int flushCallbacks(LuaState L) {
        TPNRuntime runtime = new TPNRuntime(L);
        TPNRuntimeTask task;
        while ((task = pendingTasks.poll()) != null) {
            task.executeUsing(runtime);
        }
        return 0;
    }

    private static void forEachListener(Consumer<TPNActivityListener> event) {
        for (TPNActivityListener listener : listeners) {
            event.accept(listener);
        }
    }

    public static void onCreate() {
        forEachListener(TPNActivityListener::onCreate);
    }

    public static void onStart() {
        forEachListener(TPNActivityListener::onStart);
    }

    public static void onResume() {
        forEachListener(TPNActivityListener::onResume);
    }

    public static void onPause() {
        forEachListener(TPNActivityListener::onPause);
    }

    public static void onStop() {
        forEachListener(TPNActivityListener::onStop);
    }

    /**
     * The activity and its Lua state are gone: so are its listeners and the tasks queued for it.
     */
    public static void onDestroy() {
        forEachListener(TPNActivityListener::onDestroy);
        listeners.clear();
        pendingTasks.clear();
    }

    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        forEachListener(listener -> listener.onActivityResult(requestCode, resultCode, data));
    }
}
