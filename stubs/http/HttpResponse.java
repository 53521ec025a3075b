// Stand-in for the xUtils-style HTTP client's response info (the library is not served): the body as result.
package http;

public class HttpResponse<T> {
    public T result;
}
