/*
 * Casts the request to KeyRequest and posts a KeyRequestTask through MainThread, which later hands
 * the result to the receiver.
 */
package dispatch;

import core.MainThread;
import core.Request;
import message.KeyRequest;

final class KeyRequestHandler extends CommandHandler {
    KeyRequestHandler(Request request) {
        super(request);
    }

    @Override
    protected final void dispatch(Request request) {
        final KeyRequest keyRequest = (KeyRequest) request;
        MainThread.post(new KeyRequestTask(this, keyRequest));
    }
}
