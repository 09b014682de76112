/*
 * Abstract delayed task: the constructor computes a millisecond delay and passes it to a(long,
 * TimeUnit), and each b_() runs the superclass step first and then the subclass's a().
 */
package com.igexin.push.f.b;

import java.util.concurrent.TimeUnit;

public abstract class h extends com.igexin.b.a.d.d {

    long initialDelay;

    public h(long delay) {
        this(0, delay);
    }

    public h(long time,long delay) {
        super(5);
        if (time > 0) {
            // delay counted from the given start time
            initialDelay = time - System.currentTimeMillis() + delay;
        } else {
            initialDelay = delay;
        }
        a(initialDelay, TimeUnit.MILLISECONDS);
    }

    protected abstract void a();

    @Override
    protected void e() {
    }

    @Override
    public final void b_() {
        super.b_();
        a();
    }
}
