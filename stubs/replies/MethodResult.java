// Stand-in for the Flutter engine's reply to a method call on a channel.
package replies;

public interface MethodResult {
    void success(Object result);

    void notImplemented();
}
