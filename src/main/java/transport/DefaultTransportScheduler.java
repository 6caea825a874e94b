package transport;

import backend.TransportBackend;
import backend.TransportRegistry;
import callback.EventCallback;
import persistence.EventPersistence;
import scheduling.EventStore;
import transportmodel.Event;
import transportmodel.Transport;
import transportmodel.TransportContext;
import work.WorkScheduler;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * Default implementation of {@link TransportScheduler}.
 *
 * <p>The scheduling runs on the {@link Executor}:
 *
 * <ul>
 *   <li>If the {@link TransportBackend} was found, the event it encodes is handed to the {@link
 *       WorkScheduler} as {@link PersistWork}.
 *   <li>That work persists the {@link Event} and calls {@link
 *       EventStore#schedule(TransportContext, int)}.
 * </ul>
 *
 * <p>Internal classes:
 *
 * <ul>
 *   <li>{@link ScheduleRunnable} implements {@link Runnable} executed in the {@link Executor} that
 *       schedules {@link DefaultTransportScheduler} operations.
 *   <li>{@link PersistWork} implements {@link WorkScheduler.Work}; it adds the {@link Event} to
 *       {@link EventPersistence} and schedules it on the {@link EventStore}.
 * </ul>
 */
public class DefaultTransportScheduler implements TransportScheduler {

    /**
     * Named after Transport, not this class, so messages go to that logger.
     */
    static final Logger logger = Logger.getLogger(Transport.class.getName());

    private final Executor executor;
    final TransportRegistry registry;
    final EventStore store;
    final EventPersistence persistence;
    final WorkScheduler workScheduler;

    /**
     * Instantiates the scheduling logic using {@link Executor} and {@link WorkScheduler}
     * for sending {@link Event}.
     *
     * @param executor the executor used to perform the scheduling
     * @param registry used to access the registry of {@link TransportBackend} instances
     * @param store used to schedule a persisted {@link Event}
     * @param persistence used to persist events through {@link
     *     EventPersistence#persist(TransportContext, Event)}
     * @param workScheduler used to run the {@link PersistWork}
     */
    public DefaultTransportScheduler(
            Executor executor,
            TransportRegistry registry,
            EventStore store,
            EventPersistence persistence,
            WorkScheduler workScheduler) {
        this.executor = executor;
        this.registry = registry;
        this.store = store;
        this.persistence = persistence;
        this.workScheduler = workScheduler;
    }

    /**
     * Persists the {@link Event} and calls {@link EventStore#schedule(TransportContext, int)}.
     *
     * @param transportContext the context of the event
     * @param event the payload to send
     * @return {@code null} since {@link WorkScheduler.Work#execute()} requires a return
     */
    Object persistEvent(TransportContext transportContext, Event event) {
        // Persist first, so the event is stored before the store is asked to schedule for this
        // context; the shown code always passes 1.
        persistence.persist(transportContext, event);
        store.schedule(transportContext, 1);
        return null;
    }

    /**
     * Access the {@link TransportBackend} instance from {@link TransportRegistry} and schedules {@link
     * PersistWork}.
     *
     * @param transportContext the context of the event
     * @param callback is called with {@code null} once the {@link TransportBackend} instance is found
     *     and the encoded {@link Event} is scheduled, with {@code IllegalArgumentException} if the
     *     {@link TransportBackend} instance is not found, or with the error that occurred
     * @param event the payload to send
     */
    void scheduleEvent(
            TransportContext transportContext, EventCallback callback, Event event) {
        // The callback is reported on every path: null on success, an IllegalArgumentException
        // when no backend is registered, or the caught exception. Failures go to the callback
        // rather than being thrown to the executor.
        try {
            TransportBackend endpoint = registry.getBackend(transportContext.getBackendName());
            // A missing backend is reported, not thrown, so the catch below does not log it a
            // second time.
            if (endpoint == null) {
                String message =
                        String.format(
                                "Transport backend '%s' is not registered", transportContext.getBackendName());
                logger.warning(message);
                callback.onScheduled(new IllegalArgumentException(message));
            } else {
                // Encoding runs on the executor thread, and only the encoded event is persisted.
                Event encodedEvent = endpoint.encode(event);
                workScheduler.schedule(PersistWork.create(this, transportContext, encodedEvent));
                // Success means the work was scheduled, not that the event is persisted yet.
                callback.onScheduled(null);
            }
        } catch (Exception e) {
            logger.warning("Error scheduling event " + e.getMessage());
            callback.onScheduled(e);
        }
    }

    @Override
    public void schedule(
            TransportContext transportContext, Event event, EventCallback callback) {
        // Returns immediately; lookup, encoding and the callback all run on the executor.
        executor.execute(
                ScheduleRunnable.create(this, transportContext, callback, event));
    }
}
