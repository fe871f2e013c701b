/*
 * Turns a loaded achievement buffer into a "loadAchievements" Lua event and calls the listener
 * with it on a dispatched runtime task. The buffer is released on both paths, whether or not the
 * listener is still valid.
 */
package plugin.tpngoogleplaygames;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.naef.jnlua.LuaState;

import plugin.tpnlibrarybase.LuaReference;
import plugin.tpnlibrarybase.LuaTools;
import plugin.tpnlibrarybase.TPNRuntime;
import plugin.tpnlibrarybase.TPNRuntimeTask;

public class LoadAchievementsListener
	extends Listener
{
	public LoadAchievementsListener(LuaReference fListener)
	{
		super(fListener);
	}
	
	public void onAchievementsLoaded(int statusCode, final AchievementBuffer b)
	{
		// With an invalid reference no event is sent, but the buffer is still released.
		if (!fListener.valid())
		{
			b.release();
			return;
		}
		
		TPNEnvironment.dispatchTask(new TPNRuntimeTask()
		{
			@Override
			public void executeUsing(TPNRuntime runtime)
			{
				LuaState L = runtime.getLuaState();
				fListener.get(L);

				LuaTools.newEvent(L, "loadAchievements");

				L.pushString("loadAchievements");
				L.setField(-2, "type");
				
				// Entries are stored at 1-based keys as Lua arrays expect, so buffer index 0 lands
				// at key 1.
				L.newTable(b.getCount(), 0);
				for (int i = 0; i < b.getCount(); ++i)
				{
					pushAchievementToLua(L, b.get(i));
					L.rawSet(-2, i + 1);
				}
				
				L.setField(-2, "data");
				b.release();
				
				// The function pushed by fListener.get is called with the event table as its only
				// argument; the reference is released after the call.
				L.call(1, 0);
				
				fListener.release(L);
			}
		});
	}
}
