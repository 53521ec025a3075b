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
        final QueryRequest qrh_requeset = (QueryRequest) request;
        MainThread.post(new QueryRequestTask(this, qrh_requeset));
    }
}
