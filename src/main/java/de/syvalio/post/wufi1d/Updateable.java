package de.syvalio.post.wufi1d;

/**
 * Something whose content changes and that tells its update listeners when it did.
 */
public interface Updateable {
    /**
     * The listener runs after every update, on the thread that made it.
     */
    void addUpdateListener(Runnable listener);

    void removeUpdateListeners();
}
