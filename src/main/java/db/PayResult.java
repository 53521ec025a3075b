/*
 * Carries the code and message handed to PayCallback.onResult through postResult.
 */
package db;

/**
 * A pay or loan outcome by code: E000 card payment done, E006 network failure, else the server's status code.
 */
public class PayResult {
    public String code;
    public String message;
}
