package app.core;

/**
 * An action that takes no arguments and returns nothing.
 */
interface Action {

    /**
     * This is the only abstract method, so implementations can be written as lambdas.
     */
    void run();
}
