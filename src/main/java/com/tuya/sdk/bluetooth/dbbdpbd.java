package com.tuya.sdk.bluetooth;

import java.util.concurrent.ArrayBlockingQueue;

public abstract class dbbdpbd<T> extends Thread {
    public static final int qddqppb = 40;
    public final ArrayBlockingQueue<T> bdpdqbp = new ArrayBlockingQueue<>(qddqppb);
    // idle time after which the worker thread stops
    public long pdqppqb = 2 * 60 * 1000;
    // time the queue was first seen empty; 0 while busy, -1 once stopped
    public volatile long bppdpdq = 0;

    /**
     * Does not block: returns false when the 40-slot queue is full, and the item is then dropped.
     */
    public boolean bdpdqbp(T item) {
        return bdpdqbp.offer(item);
    }

    // hands every queued item to pdqppqb(T) without waiting
    public void pdqppqb() {
        while (true) {
            T item = bdpdqbp.poll();
            if (item == null) {
                break;
            }
            this.pdqppqb(item);
        }
    }

    @Override
    public void run() {
        // Polls without blocking. The idle clock restarts whenever an item arrives, and the thread
        // ends once it has been idle longer than the timeout.
        while (true) {
            T item = bdpdqbp.poll();
            if (item != null) {
                bppdpdq = 0;
                this.bppdpdq(item);
                continue;
            }

            final long now = System.currentTimeMillis();
            bppdpdq = bppdpdq == 0 ? now : bppdpdq;

            if (now - bppdpdq > pdqppqb) {
                bppdpdq = -1;
                return;
            }
        }
    }

    public void bdpdqbp(long idleTimeoutMs) {
        this.pdqppqb = idleTimeoutMs;
    }

    public abstract void bppdpdq(T item);

    public abstract void pdqppqb(T item);

    // true while the thread is idle and not yet close to its timeout
    public boolean bdpdqbp() {
        return bppdpdq > 0 && System.currentTimeMillis() - bppdpdq <= pdqppqb - 50;
    }
}
