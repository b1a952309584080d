// Channel API replacement (stubs/): not the channel vendor's library; the shell's result callback.
package prj.chameleon.channelapi;

import org.json.JSONObject;

public interface IDispatcherCb {
    void onFinished(int retCode, JSONObject data);
}
