// Stand-in for the Kotlin standard library's groups of a regex match: group 0 is the whole match.
package text;

import calls.MethodCall;

public final class MatchGroups {
    private final MethodCall match;

    public MatchGroups(MethodCall match) {
        this.match = match;
    }

    public int size() {
        return match.matcher.groupCount() + 1;
    }

    public Object get(int index) {
        return match.matcher.group(index);
    }
}
