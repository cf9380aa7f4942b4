package unnamed;

import java.io.Serializable;
import java.util.Enumeration;

public class ObjectList implements Serializable {
	public Object[] _objects;

	public int _count;

	public int _grow;

	public final synchronized String toString() {
		int i = this.size();
		int last = i - 1;
		StringBuffer buf = new StringBuffer();
		Enumeration e = this.elements();
		buf.append("[");
		for (i = 0; i <= last; i++) {
			buf.append(e.nextElement().toString());
			if (i < last)
				buf.append(", ");
		}
		buf.append("]");
		return (buf.toString());
	}

	public ObjectList(int n, int grow) {
		_objects = new Object[n];
		_grow = grow;
	}

	/**
	 * Constructs a new ObjectList with an initial capacity of n elements.
	 */
	public ObjectList(int n) {
		this(n, 0);
	}

	/**
	 * Constructs a new ObjectList with an initial capacity of 10 elements.
	 */
	public ObjectList() {
		this(10);
	}

	public final Enumeration elements() {
		return (new VectorEnumerator(this));
	}

	public final int size() {
		return (_count);
	}

	/**
	 * Removes all elements in the ObjectList.
	 */
	public final void clear() {
		for (int i = 0; i < _count; i++)
			_objects[i] = null;
		_count = 0;
	}

	public final Object get(int index) {
		return (_objects[index]);
	}

	/**
	 * Adds the element to the end of the ObjectList.
	 */
	public final void add(Object element) {
		int newcount = _count + 1;
		if (newcount > _objects.length)
			grow(newcount);
		_objects[_count++] = element;
	}

	private void grow(int size) {
		int n = _objects.length;
		Object v[] = _objects;
		int inc = _grow > 0 ? (int) _grow : n;
		if ((n + inc) < size)
			inc = size - n;
		_objects = new Object[n + inc];
		System.arraycopy(v, 0, _objects, 0, _count);
	}
}
