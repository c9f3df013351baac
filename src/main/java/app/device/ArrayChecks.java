/*
 * Throws a NullPointerException naming the first null slot among the array's first index elements;
 * an index past the array's length throws ArrayIndexOutOfBoundsException instead.
 */
package app.device;

public abstract class ArrayChecks {
    public static void checkNotNullElements(int index, Object[] array) {
        for (int i = 0; i < index; i++) {
            if (array[i] == null) {
                throw new NullPointerException("at index " + i);
            }
        }
    }
}
