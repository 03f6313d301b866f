/*
 * Cancellable work handle: dispose cancels it, isDisposed reports whether that has happened.
 */
package core.async.disposable;

/**
 * A pending piece of work that can be cancelled.
 */
public interface Disposable {

    boolean isDisposed();

    void dispose();
}
