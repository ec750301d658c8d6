/*
 * Immutable pair of long start and end values, created through Builder; both values default to 0
 * when unset.
 */
package app.core;

public final class TimeSpan {
    /**
     * Holds a span with both values at 0.
     */
    private static final TimeSpan DEFAULT_INSTANCE = new Builder().build();
    private final long end;
    private final long start;

    TimeSpan(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public static Builder builder() {
        return new Builder();
    }

    public long getStart() {
        return this.start;
    }

    public long getEnd() {
        return this.end;
    }

    public static final class Builder {
        private long end = 0;
        private long start = 0;

        Builder() {
        }

        /**
         * Setters return the builder so calls can be chained, for example
         * builder().setStart(5).setEnd(10).build().
         */
        public Builder setStart(long start) {
            this.start = start;
            return this;
        }

        public Builder setEnd(long end) {
            this.end = end;
            return this;
        }

        public TimeSpan build() {
            return new TimeSpan(this.start, this.end);
        }
    }
}
