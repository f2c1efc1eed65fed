package unnamed;

/**
 * A growable list of objects. It serves as the message queue (dialogData), a pool of picks and
 * the parts of a split string.
 */
public final class Dialog {
    public int size;
    private Object[] items = new Object[8];

    public void add(Object item) {
        if (size == items.length) {
            Object[] bigger = new Object[size * 2];
            System.arraycopy(items, 0, bigger, 0, size);
            items = bigger;
        }
        items[size++] = item;
    }

    public Object get(int i) {
        return items[i];
    }

    public void remove(int i) {
        System.arraycopy(items, i + 1, items, i, size - i - 1);
        items[--size] = null;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * True when no message waits, so a script may go on.
     */
    public boolean isReady() {
        return size == 0;
    }

    /**
     * True when nothing is left to show.
     */
    public boolean isActive() {
        return size == 0;
    }

    /**
     * Drops entry i once it has been shown.
     */
    public void show(int i) {
        remove(i);
    }
}
