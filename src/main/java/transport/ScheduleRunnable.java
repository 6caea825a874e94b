package transport;

import callback.EventCallback;
import transportmodel.Event;
import transportmodel.TransportContext;

/**
 * Runnable that schedules an event on its {@link DefaultTransportScheduler}.
 */
final class ScheduleRunnable implements Runnable {

  private final DefaultTransportScheduler owner;
  private final TransportContext transportContext;
  private final EventCallback callback;
  private final Event event;

  /**
   * Private; instances come only from create. The four arguments are captured so that
   * scheduleEvent later runs on the executor thread with the values the caller passed.
   */
  private ScheduleRunnable(
      DefaultTransportScheduler owner,
      TransportContext transportContext,
      EventCallback callback,
      Event event) {
    this.owner = owner;
    this.transportContext = transportContext;
    this.callback = callback;
    this.event = event;
  }

  public static Runnable create(
      DefaultTransportScheduler owner,
      TransportContext transportContext,
      EventCallback callback,
      Event event) {
    return new ScheduleRunnable(owner, transportContext, callback, event);
  }

  /**
   * Runs the {@link ScheduleRunnable}.
   *
   * <p>Checks if the {@code TransportRegistry} has a {@code TransportBackend} for the given {@link
   * TransportContext}:
   *
   * <ul>
   *   <li>If yes, it schedules {@link PersistWork} in {@code workScheduler} and calls {@link
   *       EventCallback#onScheduled(Exception)} with {@code null} argument.
   *   <li>Otherwise, it calls {@link EventCallback#onScheduled(Exception)} with {@code
   *       IllegalArgumentException}.
   * </ul>
   *
   * <p>Every scheduled operation calls the callback, in case of an error the call is made with
   * error argument.
   */
  @Override
  public void run() {
    // Backend lookup, encoding and callback reporting all happen here, on whatever thread the
    // executor runs this on.
    owner.scheduleEvent(transportContext, callback, event);
  }
}
