// Engine stand-in (stubs/): not the Egret runtime. It runs no game: its view shows the game's URL, it keeps the
// interfaces the shell registers and what the shell sends to the game, and callFromGame plays the game's side.
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {
    private static EgretNativeAndroid sRunning;
    public final Config config = new Config();
    /** What the shell sent to the game: the last value under each name. */
    public final Map<String, String> sentToGame = new HashMap<>();
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final Activity activity;
    private FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
        sRunning = this;
    }

    /** The engine the shell made last. */
    public static EgretNativeAndroid running() {
        return sRunning;
    }

    /** The stand-in draws with views, not OpenGL ES, so every device can run it. */
    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        TextView game = new TextView(activity);
        game.setText(url);
        rootFrameLayout = new FrameLayout(activity);
        rootFrameLayout.addView(game);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /**
     * Only recorded, since no game runs; the Egret runtime passes the value to the game's script.
     */
    public void callExternalInterface(String name, String value) {
        sentToGame.put(name, value);
    }

    /** The game's side: calls the interface the shell registered under the name. */
    public void callFromGame(String name, String message) {
        interfaces.get(name).callback(message);
    }

    /** Nothing runs, so there is nothing to stop, pause or resume. */
    public void exitGame() {
    }

    public void pause() {
    }

    public void resume() {
    }

    /** The shell's settings; the stand-in has nothing they change. */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
    }
}
