package com.igexin.push.f.b;

/**
 * Holds the one poll timer, made when first asked for.
 */
class f {
    static final e a = new e();
}
