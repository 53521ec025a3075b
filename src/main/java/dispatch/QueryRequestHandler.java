/*
 * Casts the request to QueryRequest and posts a QueryRequestTask through MainThread, which later
 * delivers the query result to the receiver.
 */
package dispatch;

import core.MainThread;
import core.Request;
import message.QueryRequest;

final class QueryRequestHandler extends CommandHandler {
    QueryRequestHandler(Request request) {
        super(request);
    }

    @Override
    protected final void dispatch(Request request) {
        final QueryRequest queryRequest = (QueryRequest) request;
        MainThread.post(new QueryRequestTask(this, queryRequest));
    }
}
