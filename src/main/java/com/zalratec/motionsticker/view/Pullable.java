package com.zalratec.motionsticker.view;

/**
 * A view inside PullToRefreshLayout that tells it when it may be pulled.
 */
public interface Pullable {
    /**
     * At its top, so pulling down refreshes.
     */
    boolean canPullDown();

    /**
     * At its end, so pulling up loads more.
     */
    boolean canPullUp();
}
