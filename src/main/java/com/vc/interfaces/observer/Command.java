package com.vc.interfaces.observer;

/**
 * An action run later; usable as a lambda target.
 */
@FunctionalInterface
public interface Command {
    void execute();
}
