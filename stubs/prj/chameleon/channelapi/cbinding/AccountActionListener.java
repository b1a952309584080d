// Channel API replacement (stubs/): not the channel vendor's library; told when the SDK logs the player out.
package prj.chameleon.channelapi.cbinding;

public interface AccountActionListener {
    void onAccountLogout();
}
