package dispatch;

import message.KeyRequest;

final class KeyRequestTask implements Runnable {
    KeyRequestTask(final KeyRequestHandler handler, final KeyRequest krh_requeset) { this.handler = handler; this.krh_requeset = krh_requeset; }

    final KeyRequestHandler handler;

    final KeyRequest krh_requeset;

    @Override
    public final void run() { handler.receiver.onKeyResult(handler.context, krh_requeset.getCode(), krh_requeset.getKey(), krh_requeset.getRequestId()); }
}
