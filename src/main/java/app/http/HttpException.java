/*
 * A checked exception for HTTP failures; each constructor passes its message or cause straight to
 * Exception.
 */
package app.http;

public class HttpException extends Exception {

    public HttpException() {
        super();
    }

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(
            Throwable throwable) {
        super(throwable);
    }

}
