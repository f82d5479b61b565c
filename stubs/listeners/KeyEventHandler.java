// Stand-in for the Flutter engine's receiver of the framework's reply to a key event.
package listeners;

public interface KeyEventHandler {
    void onKeyEventResult(Object event);
}
