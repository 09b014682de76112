package com.igexin.push.f.b;

import com.igexin.push.config.k;
import com.igexin.push.d.b_2;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Repeating poll timer: every run re-arms itself with the interval read from k.G at construction,
 * then decides whether to poll.
 */
public class e extends h{

    private long pollInterval = k.G;

    private AtomicBoolean b = new AtomicBoolean(false);

    public static e g() {
        return f.a;
    }

    public e() {
        // The first run is a week out: 7*24*60*60*1000 = 604,800,000 ms, until h() re-arms it with
        // pollInterval.
        super(7 * 24 * 60 * 60 * 1000L);
        o = true;
    }

    /**
     * Registers this task with the scheduler only while b is false, then arms the next run
     * pollInterval ms ahead.
     */
    public void h() {
        if(!b.get()){
            com.igexin.b.a.b.c.b().a(this,false,true);
            b.set(true);
        }
        a(pollInterval);
    }

    private void a(long delay) {
        a(delay, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void a() {
        // reschedule first, then poll only when every state flag allows it
        a(pollInterval);
        boolean forbidden = com.igexin.push.util.a.a(System.currentTimeMillis());
        if (!com.igexin.push.core.g.l && com.igexin.push.core.g.h && com.igexin.push.core.g.i
                && com.igexin.push.core.g.j && !com.igexin.push.core.g.l) {
            if (!forbidden && com.igexin.push.util.a.b()) {
                com.igexin.b.a.c.a.b("PollingTimerTask|run = true");
                b_2.a().g();
                com.igexin.push.core.g.D = 100L;
                g.g().h();
            }
        }
    }

    @Override
    public int b() {
        return 20160629;
    }

    /**
     * Pushes the next run a week out. The int product, 604,800,000, stays below 2^31, so it does
     * not overflow.
     */
    public void i(){
        this.a(7 * 24 * 60 * 60 * 1000, TimeUnit.MILLISECONDS);
    }

}
