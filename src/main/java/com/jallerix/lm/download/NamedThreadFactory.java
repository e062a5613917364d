/*
 * Names each thread it creates with a running count, so pool threads can be told apart.
 */
package com.jallerix.lm.download;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadNumber = new AtomicInteger();

    @Override
    public Thread newThread(Runnable r) {
        // Counting starts at 0, so the first thread's name ends in ":0".
        return new Thread(r, "myThreadPool thread:" + threadNumber.getAndIncrement());
    }
}
