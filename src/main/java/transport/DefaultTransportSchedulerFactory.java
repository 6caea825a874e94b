/*
 * Builds DefaultTransportScheduler objects from five providers, either through get(), which reads
 * every provider anew on each call, or through the static newInstance when the dependencies are
 * already at hand.
 */
package transport;

import scheduling.EventStore;
import backend.TransportRegistry;
import persistence.EventPersistence;
import work.WorkScheduler;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import di.Factory;

public final class DefaultTransportSchedulerFactory implements Factory {
  /**
   * Providers are untyped; get() casts their values, so a provider yielding the wrong type fails
   * with ClassCastException at get() rather than at construction.
   */
  private final Provider executorProvider;

  private final Provider registryProvider;

  private final Provider storeProvider;

  private final Provider persistenceProvider;

  private final Provider workSchedulerProvider;

  public DefaultTransportSchedulerFactory(
      Provider executorProvider,
      Provider registryProvider,
      Provider storeProvider,
      Provider persistenceProvider,
      Provider workSchedulerProvider) {
    this.executorProvider = executorProvider;
    this.registryProvider = registryProvider;
    this.storeProvider = storeProvider;
    this.persistenceProvider = persistenceProvider;
    this.workSchedulerProvider = workSchedulerProvider;
  }

  /**
   * Same as the constructor; gives callers a static way to build the factory.
   */
  public static DefaultTransportSchedulerFactory create(
      Provider executorProvider,
      Provider registryProvider,
      Provider storeProvider,
      Provider persistenceProvider,
      Provider workSchedulerProvider) {
    return new DefaultTransportSchedulerFactory(
        executorProvider,
        registryProvider,
        storeProvider,
        persistenceProvider,
        workSchedulerProvider);
  }

  public static DefaultTransportScheduler newInstance(
      Executor executor,
      TransportRegistry registry,
      EventStore store,
      EventPersistence persistence,
      WorkScheduler workScheduler) {
    return new DefaultTransportScheduler(
        executor, registry, store, persistence, workScheduler);
  }

  @Override
  public DefaultTransportScheduler get() {
    // Each call builds a new scheduler; the casts follow the order executor, registry, store,
    // persistence, workScheduler, which must match the DefaultTransportScheduler constructor.
    return newInstance(
        (Executor) executorProvider.get(),
        (TransportRegistry) registryProvider.get(),
        (EventStore) storeProvider.get(),
        (EventPersistence) persistenceProvider.get(),
        (WorkScheduler) workSchedulerProvider.get());
  }
}
