package factory;

/**
 * Listener handed to MultiTypeAdapter for the StatusUnidade rows (kind 16: the status legend of
 * QueueFragment); those rows only show the status and its colour.
 */
public final class ItemFactory {
    public final int kind;

    public ItemFactory(int kind) {
        this.kind = kind;
    }
}
