// Stand-in for the Kotlin standard library's group values of a regex match: group 0 is the whole match.
package text;

import java.util.AbstractList;

public final class MatchGroups extends AbstractList<String> {
    private final MatcherMatchResult match;

    public MatchGroups(MatcherMatchResult match) {
        this.match = match;
    }

    @Override
    public int size() {
        return match.matcher.groupCount() + 1;
    }

    @Override
    public String get(int index) {
        return match.matcher.group(index);
    }
}
