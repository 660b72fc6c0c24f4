package com.dradero.tlplib.fns;

/** A deferred value: {@link #run()} makes it when asked. */
public interface Fn1<A> {
    A run();
}
