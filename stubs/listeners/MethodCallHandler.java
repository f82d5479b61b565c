// Stand-in for the Flutter engine's handler of calls on a method channel.
package listeners;

import calls.MethodCall;
import replies.MethodResult;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodResult result) throws Exception;
}
