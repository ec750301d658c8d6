/*
 * Provider that builds a new TaskService on every get call, pulling each of nine dependencies from
 * its own ProviderSource at that moment. create simply wraps the constructor. newInstance builds
 * the service from dependencies already in hand, and get feeds it the provider results cast to
 * their types. Argument order matters: the network provider fills the first TimestampProvider slot
 * and the scheduler provider the second.
 */
package app.core;

import android.content.Context;

import java.util.concurrent.Executor;

public final class TaskServiceFactory implements ProviderHolder {
    /**
     * Sources are only stored here and queried on each get; nothing is cached, so every service
     * gets whatever the providers return at that moment.
     */
    private final ProviderSource contextProvider;
    private final ProviderSource dbProvider;
    private final ProviderSource clockProvider;
    private final ProviderSource configProvider;
    private final ProviderSource executorProvider;
    private final ProviderSource workerProvider;
    private final ProviderSource networkProvider;
    private final ProviderSource schedulerProvider;
    private final ProviderSource eventProvider;

    public TaskServiceFactory(ProviderSource contextProvider, ProviderSource dbProvider, ProviderSource clockProvider, ProviderSource configProvider, ProviderSource executorProvider, ProviderSource workerProvider, ProviderSource networkProvider, ProviderSource schedulerProvider, ProviderSource eventProvider) {
        this.contextProvider = contextProvider;
        this.dbProvider = dbProvider;
        this.clockProvider = clockProvider;
        this.configProvider = configProvider;
        this.executorProvider = executorProvider;
        this.workerProvider = workerProvider;
        this.networkProvider = networkProvider;
        this.schedulerProvider = schedulerProvider;
        this.eventProvider = eventProvider;
    }

    public static TaskServiceFactory create(ProviderSource contextProvider, ProviderSource dbProvider, ProviderSource clockProvider, ProviderSource configProvider, ProviderSource executorProvider, ProviderSource workerProvider, ProviderSource networkProvider, ProviderSource schedulerProvider, ProviderSource eventProvider) {
        return new TaskServiceFactory(contextProvider, dbProvider, clockProvider, configProvider, executorProvider, workerProvider, networkProvider, schedulerProvider, eventProvider);
    }

    /**
     * Bypasses the providers entirely. Arguments pass through in the same order as the TaskService
     * constructor.
     */
    public static TaskService newInstance(Context context, TaskDatabase database, ClockSource clock, TaskConfig config, Executor executor, TaskWorker worker, TimestampProvider firstTimestamps, TimestampProvider secondTimestamps, EventSink eventSink) {
        return new TaskService(context, database, clock, config, executor, worker, firstTimestamps, secondTimestamps, eventSink);
    }

    @Override
    public TaskService get() {
        // The casts are unchecked, so a provider returning the wrong type fails here with
        // ClassCastException.
        return newInstance(
            (Context)this.contextProvider.get(),
            (TaskDatabase)this.dbProvider.get(),
            (ClockSource)this.clockProvider.get(),
            (TaskConfig)this.configProvider.get(),
            (Executor)this.executorProvider.get(),
            (TaskWorker)this.workerProvider.get(),
            (TimestampProvider)this.networkProvider.get(),
            (TimestampProvider)this.schedulerProvider.get(),
            (EventSink)this.eventProvider.get()
        );
    }
}
