package com.melrorio.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports when the soft keyboard opens or closes over an activity. The keyboard counts as open
 * when the visible part of the content root is shorter than the root by more than 15 % of the
 * root's height. The listener is told only when that state changes.
 */
public final class KeyboardVisibility {
    private static final float OPEN_RATIO = 0.15f;

    private KeyboardVisibility() {
    }

    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean isOpen);
    }

    public static void setEventListener(Activity activity, OnKeyboardVisibilityListener listener) {
        final View root = activity.findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visible = new Rect();
            private boolean open;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(visible);
                int rootHeight = root.getRootView().getHeight();
                boolean nowOpen = rootHeight - visible.height() > rootHeight * OPEN_RATIO;
                if (nowOpen != open) {
                    open = nowOpen;
                    listener.onVisibilityChanged(nowOpen);
                }
            }
        });
    }
}
