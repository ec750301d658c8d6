/*
 * Declares read accessors for a set of request parameters, plus an abstract Builder. builder()
 * returns a RequestParamsImpl.DefaultBuilder. The count and name setters are package-private, so
 * outside code sets them through setCountFromInt and setNameFromString. Builder.builder(), despite
 * its name, produces the finished RequestParams rather than a new Builder.
 */
package app.core;

import java.util.List;

public abstract class RequestParams {

    public static Builder builder() {
        return new RequestParamsImpl.DefaultBuilder();
    }

    public abstract SourceData getSource();

    public abstract List getItems();

    public abstract Integer getCount();

    public abstract String getName();

    public abstract LocationData getLocation();

    public abstract long getStartTime();

    public abstract long getEndTime();

    public abstract static class Builder {

        /**
         * Despite its name, this produces the RequestParams from the values set.
         */
        public abstract RequestParams builder();

        public abstract Builder setSource(SourceData source);

        public abstract Builder setItems(List items);

        abstract Builder setCount(Integer count);

        abstract Builder setName(String name);

        public abstract Builder setLocation(LocationData location);

        public abstract Builder setStartTime(long startTime);

        public abstract Builder setEndTime(long endTime);

        public Builder setCountFromInt(int count) {
            // The int is autoboxed, so a count set this way is never null.
            return setCount(count);
        }

        public Builder setNameFromString(String name) {
            return setName(name);
        }
    }
}
