// Stand-in for the xUtils-style HTTP client's request callback (the library is not served); called on the main thread.
package callback;

import app.http.CodedHttpException;
import http.HttpResponse;

public abstract class ResponseCallback<T> {
    public abstract void onSuccess(HttpResponse<T> response);

    public abstract void onFailure(CodedHttpException e, String msg);
}
