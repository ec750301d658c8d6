/*
 * Seek map built from (time, byte offset) samples recorded while a stream is read; it maps a byte
 * position to the time of the closest sample at or before that position, starting from one sample
 * at time 0 and the given position.
 */
package app.core;

final class SeekMapWithSamples implements SeekMap {

    private final LongArray timesUs;
    private final LongArray positionsBytes;
    private final long durationUs;
    private long currentTimeUs;

    public SeekMapWithSamples(long currentTimeUs, long position, long durationUs) {
        this.currentTimeUs = currentTimeUs;
        this.durationUs = durationUs;
        timesUs = new LongArray();
        positionsBytes = new LongArray();
        timesUs.add(0);
        positionsBytes.add(position);
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public long getTimeUs(long position) {
        // The index is found by searching byte offsets and then used to read timesUs, which relies
        // on addSample always growing both arrays together.
        int index = LongArrayUtils.binarySearchFloor(positionsBytes, position, true, true);
        return timesUs.get(index);
    }

    @Override
    public long getCurrentTimeUs() {
        return currentTimeUs;
    }

    /**
     * Also returns true when the target lies before the last sample, so addSample keeps times
     * increasing. For example, with the last sample at 2,000,000 us, 2,050,000 is skipped and
     * 2,100,000 is kept.
     */
    public boolean isNearLastSample(long targetDurationUs) {
        return (targetDurationUs - timesUs.get(timesUs.size() - 1) < 100000);
    }

    public void addSample(long time, long byteOffset) {
        if (!isNearLastSample(time)) {
            timesUs.add(time);
            positionsBytes.add(byteOffset);
        }
    }

    void setCurrentTimeUs(long currentTimeUs) {
        this.currentTimeUs = currentTimeUs;
    }
}
