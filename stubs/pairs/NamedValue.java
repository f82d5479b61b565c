// Stand-in for the Kotlin standard library's pair of a name and a value.
package pairs;

public final class NamedValue {
    public final Object name;
    public final Object value;

    public NamedValue(Object name, Object value) {
        this.name = name;
        this.value = value;
    }
}
