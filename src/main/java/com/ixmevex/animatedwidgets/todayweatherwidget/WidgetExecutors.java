/*
 * Every widget task shares one daemon thread named WidgetUpdater. A slow task therefore delays all
 * later ones, and the thread does not keep the process alive by itself.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The one serial executor of the widget tasks, so the progress task and the full update of a
 * widget run in the order they are queued.
 */
public final class WidgetExecutors {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable runnable) {
            final Thread thread = new Thread(runnable, "WidgetUpdater");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
