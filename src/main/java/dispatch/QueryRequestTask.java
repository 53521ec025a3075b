package dispatch;

import message.QueryRequest;

final class QueryRequestTask implements Runnable {
    QueryRequestTask(final QueryRequestHandler handler, final QueryRequest qrh_requeset) { this.handler = handler; this.qrh_requeset = qrh_requeset; }

    final QueryRequestHandler handler;

    final QueryRequest qrh_requeset;

    @Override
    public final void run() { handler.receiver.onQueryResult(handler.context, qrh_requeset.getCode(), qrh_requeset.getResult(), qrh_requeset.getRequestId()); }
}
