package com.igexin.push.f.b;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The task the poll timer starts after a poll: registered with the scheduler once, each h() arms it
 * com.igexin.push.core.g.D ms ahead.
 */
public class g extends h {

    private static final g a = new g();

    private AtomicBoolean b = new AtomicBoolean(false);

    public static g g() {
        return a;
    }

    private g() {
        super(7 * 24 * 60 * 60 * 1000L);
        o = true;
    }

    public void h() {
        if (!b.get()) {
            com.igexin.b.a.b.c.b().a(this, false, true);
            b.set(true);
        }
        a(com.igexin.push.core.g.D, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void a() {
        com.igexin.b.a.c.a.b("PollFollowTask|run");
    }
}
