package plugin.tpnlibrarybase;

import android.content.Intent;

/**
 * The activity's lifecycle and results, as the engine hands them to the plug-ins.
 */
public interface TPNActivityListener {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
