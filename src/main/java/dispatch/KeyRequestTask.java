/*
 * Runnable posted by KeyRequestHandler. When run, it passes the handler's context and the
 * request's code, key and request id to the receiver's onKeyResult.
 */
package dispatch;

import message.KeyRequest;

final class KeyRequestTask implements Runnable {
    KeyRequestTask(final KeyRequestHandler handler, final KeyRequest keyRequest) { this.handler = handler; this.keyRequest = keyRequest; }

    final KeyRequestHandler handler;

    final KeyRequest keyRequest;

    @Override
    public final void run() { handler.receiver.onKeyResult(handler.context, keyRequest.getCode(), keyRequest.getKey(), keyRequest.getRequestId()); }
}
