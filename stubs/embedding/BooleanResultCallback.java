// Stand-in for the Flutter embedding's callback that learns whether the framework handled a key event.
package embedding;

public interface BooleanResultCallback {
    void onResult(boolean handled);
}
