package accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Span that forwards a click to its handler as action index, with spanId in the bundle so the
 * handler can tell which span was clicked.
 */
public final class AccessibilityClickableSpan extends ClickableSpan {

    private final int spanId;
    private final SpanActionHandler handler;
    private final int index;

    public AccessibilityClickableSpan(int spanId, SpanActionHandler handler, int index) {
        this.spanId = spanId;
        this.handler = handler;
        this.index = index;
    }

    /**
     * When clicked, asks the handler to perform the action {@code index}, passing this span's id
     * in the bundle under {@code "ACCESSIBILITY_CLICKABLE_SPAN_ID"}.
     */
    @Override
    public void onClick(View view) {
        Bundle args = new Bundle();
        args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        handler.performAction(index, args);
    }
}
