package com.melrorio.translatoroff.cropper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view of the crop screen. It tells its OperatedListener after each user operation (crop
 * drag, rotation, mirror, flip, ratio), so the screen can offer a reset.
 */
public class BaseCropView extends AppCompatImageView {
    public interface OperatedListener {
        void onOperated();
    }

    private OperatedListener operatedListener;

    public BaseCropView(Context context) {
        super(context);
    }

    public BaseCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOperatedListener(OperatedListener listener) {
        operatedListener = listener;
    }

    protected void notifyOperated() {
        if (operatedListener != null) {
            operatedListener.onOperated();
        }
    }
}
