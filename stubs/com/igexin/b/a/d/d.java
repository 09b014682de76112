// Stand-in for the push SDK core's timer task base (com.igexin.b.a.d.d); the push core is not served.
package com.igexin.b.a.d;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * A task that the scheduler com.igexin.b.a.b.c runs once it is due.
 */
public abstract class d implements Runnable {
    private final int type;

    /** uptime in ms at which the task is due; -1 while it is not armed */
    public long dueAt = -1;

    /** the scheduler keeps the task after a run that did not arm it again */
    public boolean o;

    public d(int type) {
        this.type = type;
    }

    /**
     * Arms the task to run delay from now; a task registered with the scheduler is moved to that time.
     */
    public final void a(long delay, TimeUnit unit) {
        dueAt = SystemClock.uptimeMillis() + unit.toMillis(delay);
        com.igexin.b.a.b.c.b().b(this);
    }

    /**
     * Run hook; the scheduler calls it when the task is due. The run uses up the arming.
     */
    public void b_() {
        dueAt = -1;
    }

    /**
     * Called when a run leaves the task unarmed and not kept, as the scheduler drops it.
     */
    protected abstract void e();

    /** the scheduler registers one task of a type where asked to */
    public int b() {
        return type;
    }

    /**
     * The scheduler's run: the run hook, then the task is dropped unless it armed itself again or is kept.
     */
    @Override
    public final void run() {
        b_();
        if (dueAt < 0 && !o) {
            com.igexin.b.a.b.c.b().c(this);
            e();
        }
    }
}
