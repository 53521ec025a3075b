/*
 * An HttpException that can also carry an integer code; only the two-argument constructor stores
 * it, so the other constructors leave it at 0.
 */
package app.http;

public class CodedHttpException extends HttpException {
    private int code;

    public CodedHttpException() {
        super();
    }

    public CodedHttpException(String detailMessage) {
        super(detailMessage);
    }

    public CodedHttpException(Throwable throwable) {
        super(throwable);
    }

    public CodedHttpException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

}
