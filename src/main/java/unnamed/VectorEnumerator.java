/*
 * Walks an ObjectList's _objects from index 0 to its _count, read on every call, and throws
 * NoSuchElementException once past the end.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class VectorEnumerator implements Enumeration {
    public ObjectList source;
    public int position;

    public Object nextElement() {
        if (position < source._count) {
            return source._objects[position++];
        } else {
            throw new NoSuchElementException("VectorEnumerator");
        }
    }

    public VectorEnumerator(ObjectList source) {
        this.source = source;
        this.position = 0;
    }

    public boolean hasMoreElements() {
        if (position >= source._count) {
            return false;
        }
        return true;
    }
}
