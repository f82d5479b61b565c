// Stand-in for the AndroidX window library's last known layout state of the window.
package layout;

public final class LayoutState {
    public static int state;
}
