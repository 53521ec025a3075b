/*
 * Runnable posted by QueryRequestHandler. When run, it passes the handler's context and the
 * request's code, result and request id to the receiver's onQueryResult.
 */
package dispatch;

import message.QueryRequest;

final class QueryRequestTask implements Runnable {
    QueryRequestTask(final QueryRequestHandler handler, final QueryRequest queryRequest) { this.handler = handler; this.queryRequest = queryRequest; }

    final QueryRequestHandler handler;

    final QueryRequest queryRequest;

    @Override
    public final void run() { handler.receiver.onQueryResult(handler.context, queryRequest.getCode(), queryRequest.getResult(), queryRequest.getRequestId()); }
}
