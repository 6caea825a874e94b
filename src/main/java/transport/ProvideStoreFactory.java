/*
 * Supplies an EventStore by reading a Context, EventPersistence, Config and Clock from four
 * providers and handing them to StoreProvidesModule.createStore; the static provideStore does the
 * same for callers that already hold the four values.
 */
package transport;

import di.Factory;
import di.Preconditions;
import scheduling.Config;
import scheduling.EventStore;
import persistence.EventPersistence;
import time.Clock;

import android.content.Context;

import javax.inject.Provider;

public final class ProvideStoreFactory implements Factory {

    private final Provider contextProvider;

    private final Provider persistenceProvider;

    private final Provider configProvider;

    private final Provider clockProvider;

    public ProvideStoreFactory(
            Provider contextProvider,
            Provider persistenceProvider,
            Provider configProvider,
            Provider clockProvider) {
        this.contextProvider = contextProvider;
        this.persistenceProvider = persistenceProvider;
        this.configProvider = configProvider;
        this.clockProvider = clockProvider;
    }

    public static ProvideStoreFactory create(
            Provider contextProvider,
            Provider persistenceProvider,
            Provider configProvider,
            Provider clockProvider) {
        return new ProvideStoreFactory(
                contextProvider, persistenceProvider, configProvider, clockProvider);
    }

    public static EventStore provideStore(
            Context applicationContext,
            EventPersistence persistence,
            Config config,
            Clock eventClock) {
        // The result passes through Preconditions.checkNotNull with a message saying null may not
        // be returned, then is cast to EventStore.
        return (EventStore)
                Preconditions.checkNotNull(
                        StoreProvidesModule.createStore(applicationContext, persistence, config, eventClock),
                        "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public EventStore get() {
        // Each call reads every provider again and calls provideStore; values are cast in the
        // order context, persistence, config, clock, matching provideStore's parameters.
        return provideStore(
                (Context) contextProvider.get(),
                (EventPersistence) persistenceProvider.get(),
                (Config) configProvider.get(),
                (Clock) clockProvider.get());
    }
}
