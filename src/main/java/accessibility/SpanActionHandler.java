package accessibility;

import android.os.Bundle;

/**
 * Performs an accessibility action for AccessibilityClickableSpan: the action index and the
 * arguments that name the clicked span.
 */
public interface SpanActionHandler {
    boolean performAction(int action, Bundle arguments);
}
