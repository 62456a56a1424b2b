// Stand-in for Cocos2d-x's Java activity (the engine, which no registry serves): it shows the
// game's view and runs engine tasks. There is no renderer and so no GL thread: tasks run at once.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        // Runs on the caller's thread, whereas Cocos2d-x queues it on the game view's GL thread.
        runnable.run();
    }
}
