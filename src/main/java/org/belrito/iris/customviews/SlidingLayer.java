package org.belrito.iris.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A panel that is opened (shown) or closed (hidden). It starts closed. Opening with smooth set
 * slides it in from the edge it sticks to; closing hides it at once. A listener hears both.
 */
public class SlidingLayer extends FrameLayout {

    /** Edge values for setStickTo. */
    public static final int STICK_TO_TOP = -4;
    public static final int STICK_TO_BOTTOM = -5;

    /**
     * Hears the layer open and close.
     */
    public interface SlidingLayerListener {
        void onOpen();

        void onClose();
    }

    private boolean opened;
    private int stickTo = STICK_TO_BOTTOM;
    private SlidingLayerListener listener;

    public SlidingLayer(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * The edge the layer slides in from: STICK_TO_TOP or STICK_TO_BOTTOM (any other value counts as
     * the bottom).
     */
    public void setStickTo(int stickTo) {
        this.stickTo = stickTo;
    }

    public void setSlidingLayerListener(SlidingLayerListener listener) {
        this.listener = listener;
    }

    public void openLayer(boolean smooth) {
        if (opened) {
            return;
        }
        opened = true;
        setVisibility(VISIBLE);
        if (smooth && getHeight() > 0) {
            setTranslationY(stickTo == STICK_TO_TOP ? -getHeight() : getHeight());
            animate().translationY(0f).start();
        } else {
            setTranslationY(0f);
        }
        if (listener != null) {
            listener.onOpen();
        }
    }

    public void closeLayer(boolean smooth) {
        if (!opened) {
            return;
        }
        opened = false;
        animate().cancel();
        setTranslationY(0f);
        setVisibility(GONE);
        if (listener != null) {
            listener.onClose();
        }
    }
}
