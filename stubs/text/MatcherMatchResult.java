// Stand-in for the Kotlin standard library's result of a regex match, which is private there: the
// matcher after a successful find over the input; its group values are made on first use.
package text;

import java.util.regex.Matcher;

public final class MatcherMatchResult {
    public final Matcher matcher;
    public MatchGroups groupValues;

    public MatcherMatchResult(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
    }
}
