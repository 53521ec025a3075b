/*
 * A single static counter shared across the process, starting at zero each time the process
 * starts.
 */
package app.ui;

/**
 * Numbers the saved screenshots.
 */
public class ScreenCounter {
    public static int count;
}
