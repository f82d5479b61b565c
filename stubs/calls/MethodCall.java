// Stand-in for the Flutter engine's method call (a method name and its arguments). It also stands in
// for the Kotlin standard library's regex match result, built from a Matcher whose groups
// text.MatchGroups reads.
package calls;

import java.util.regex.Matcher;

public final class MethodCall {
    public final String method;
    public Object arguments;
    public final Matcher matcher;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
        this.matcher = null;
    }

    /** A match of the matcher over the input; its groups are made on first use. */
    public MethodCall(Matcher matcher, String input) {
        this.method = input;
        this.matcher = matcher;
    }
}
