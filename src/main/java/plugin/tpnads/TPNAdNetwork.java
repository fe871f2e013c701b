/*
 * Base of an ad network plug-in loaded as a Lua module. invoke has the subclass fill wrappers,
 * then collects their functions together with init and the two video callbacks. It also registers
 * the network for activity events and pushes the module table. onDestroy drops the Lua references
 * held by every wrapper and by both video callbacks; the other lifecycle hooks do nothing.
 */
package plugin.tpnads;

import android.content.Intent;
import android.os.Bundle;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnlibrarybase.CallbackFunction;
import plugin.tpnlibrarybase.TPNActivityListener;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

/**
 * An ad network plug-in. Its module is init(config) and the functions of its wrappers, plus the
 * callbacks registerVideoStarted(fn()) and registerVideoEnded(fn()). The wrappers' Lua references are
 * discarded when the activity is destroyed.
 */
public abstract class TPNAdNetwork implements JavaFunction, TPNActivityListener {
    /**
     * This list is filled by the subclass in addWrappers. It is read by both invoke and onDestroy.
     */
    protected final ArrayList<WrapperBase> wrappers = new ArrayList<>();
    private final CallbackFunction videoStartedCallback = new CallbackFunction("registerVideoStarted");
    private final CallbackFunction videoEndedCallback = new CallbackFunction("registerVideoEnded");

    protected abstract void addWrappers();

    protected abstract void init(Bundle b);

    @Override
    public int invoke(LuaState L) {
        // addWrappers must run before the loop below, or the module would hold no wrapper
        // functions.
        addWrappers();
        ArrayList<NamedJavaFunction> functions = new ArrayList<>();
        for (WrapperBase wrapper : wrappers) {
            wrapper.addFunctions(functions);
        }
        functions.add(new ModuleFunction("init", l -> {
            // init reads Lua argument 1 through checkBundle and passes it to the subclass's init.
            init(l.checkBundle(1));
            return 0;
        }));
        functions.add(videoStartedCallback);
        functions.add(videoEndedCallback);
        // Registering here is what lets onDestroy reach this network when the activity is
        // destroyed.
        TPNEnvironmentBase.registerActivityListeners(this);
        // The result of pushModuleTable is returned as this function's Lua result count.
        return L.pushModuleTable(functions.toArray(new NamedJavaFunction[0]));
    }

    protected void notifyVideoStarted() {
        videoStartedCallback.callFunctionWith();
    }

    protected void notifyVideoEnded() {
        videoEndedCallback.callFunctionWith();
    }

    @Override
    public void onDestroy() {
        // The wrappers' references are released first, then this network's own two video
        // callbacks.
        for (WrapperBase wrapper : wrappers) {
            wrapper.discardReferences();
        }
        videoStartedCallback.discard();
        videoEndedCallback.discard();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
