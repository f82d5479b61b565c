// Stand-in for the Flutter engine: it keeps one method-call handler per channel name and answers a
// call as the UI's call on that channel would be answered. It has no codec and runs no Dart.
package engine;

import calls.MethodCall;
import java.util.HashMap;
import java.util.Map;
import listeners.MethodCallHandler;
import replies.MethodResult;

public final class PluginBinding {
    public final NativeBridge nativeBridge = new NativeBridge();
    private final Map<String, MethodCallHandler> handlers = new HashMap<>();

    public void setMethodCallHandler(String channel, MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** The registered handler answers; with none, the call is not implemented. */
    public void invokeMethod(String channel, MethodCall call, MethodResult result) {
        MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The engine's native side; it keeps the last display metrics it was given. */
    public static final class NativeBridge {
        public int displayId;
        public int width;
        public int height;
        public float density;

        public void updateDisplayMetrics(int displayId, int width, int height, float density) {
            this.displayId = displayId;
            this.width = width;
            this.height = height;
            this.density = density;
        }
    }
}
