// Stand-in for the Kotlin standard library's class reference, holding a Java class.
package types;

public final class TypeTokenHolder implements TypeSupplier {
    private final Class type;

    public TypeTokenHolder(Class type) {
        this.type = type;
    }

    @Override
    public Class getType() {
        return type;
    }
}
