package transport;

import transportmodel.Event;
import transportmodel.TransportContext;
import work.WorkScheduler;

/** Work that persists an event, created when {@link DefaultTransportScheduler} schedules it. */
final class PersistWork implements WorkScheduler.Work {
  private final DefaultTransportScheduler owner;
  private final TransportContext transportContext;
  private final Event event;

  private PersistWork(
      DefaultTransportScheduler owner, TransportContext transportContext, Event event) {
    this.owner = owner;
    this.transportContext = transportContext;
    this.event = event;
  }

  public static WorkScheduler.Work create(
      DefaultTransportScheduler owner, TransportContext transportContext, Event event) {
    return new PersistWork(owner, transportContext, event);
  }

  /**
   * Persists an {@link Event}.
   *
   * <p>After persisting, it calls {@code EventStore#schedule(TransportContext, int)}.
   */
  @Override
  public Object execute() {
    // The event held here was already encoded by the backend in scheduleEvent; persisting happens
    // only when the work scheduler executes this work.
    return owner.persistEvent(transportContext, event);
  }
}
