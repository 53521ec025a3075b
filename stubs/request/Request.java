// Stand-in for the xUtils-style HTTP client's request class (the library is not served): only the method enum the code names.
package request;

public class Request {
    public enum HttpMethod { GET, POST }
}
