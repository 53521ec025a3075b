/*
 * Runnable that holds one Reply and, when run, passes it with its ReplyHandler's context to that
 * handler's receiver's onReply.
 */
package dispatch;

import model.Reply;

final class ReplyTask implements Runnable {
    ReplyTask(final ReplyHandler handler, final Reply result) {
        this.handler = handler;
        this.result = result;
    }

    final ReplyHandler handler;

    final Reply result;

    @Override
    public final void run() { handler.receiver.onReply(handler.context, result); }
}
