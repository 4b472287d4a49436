package com.vc.interfaces;

/**
 * Callback taking one argument and returning nothing; usable as a lambda target.
 */
@FunctionalInterface
public interface Func {

    /**
     * (function)
     * - takes one argument
     */
    void apply(Object t);

}
