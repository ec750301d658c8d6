package app.core;

public interface ConfigSource extends HasType {
    TrackerConfiguration getTrackerConfiguration();
}
