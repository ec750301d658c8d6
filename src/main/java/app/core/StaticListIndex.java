package app.core;

import java.util.List;

/**
 * Single-entry index: every time maps to the same list. Positions are always -1 and ids always 0.
 */
final class StaticListIndex implements TimeIndex {
    private final List cues;

    public StaticListIndex(List cues) {
        this.cues = cues;
    }

    @Override
    public int positionOf(long time) {
        return -1;
    }

    @Override
    public long idAt(int index) {
        return 0L;
    }

    @Override
    public List itemsFor(long time) {
        return cues;
    }

    @Override
    public int count() {
        return 1;
    }
}
