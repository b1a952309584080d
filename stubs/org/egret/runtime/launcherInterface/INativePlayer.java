// Engine stand-in (stubs/): not the Egret runtime; the shape of an interface the game calls.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
