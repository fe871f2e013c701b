package plugin.tpnads;

import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

/**
 * A part of an ad network's Lua module: its functions, and the Lua references it keeps.
 */
public interface WrapperBase {
    void addFunctions(ArrayList<NamedJavaFunction> wrapperFunctions);

    void discardReferences();
}
