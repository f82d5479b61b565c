// Stand-in for the Kotlin standard library's collection view over an array (as made for varargs).
package collections;

import java.util.AbstractList;

public final class ArrayBackedList<E> extends AbstractList<E> {
    private final E[] values;

    public ArrayBackedList(int isVarargs, E[] values) {
        this.values = values;
    }

    @Override
    public E get(int index) {
        return values[index];
    }

    @Override
    public int size() {
        return values.length;
    }
}
