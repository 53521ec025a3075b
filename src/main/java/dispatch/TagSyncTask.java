/*
 * Runnable that carries one tag update from AliasTagSync through MainThread.post. When run, it
 * passes the handler's context, the timeout, both tag lists and the device id to the handler's
 * receiver's onSetTags.
 */
package dispatch;

import java.util.List;

final class TagSyncTask implements Runnable {

    final AliasTagSync handler;

    final int timeout;

    final List tags;

    final List extraTags;

    final String deviceId;

    TagSyncTask(final AliasTagSync handler, final int timeout, final List tags, final List extraTags,
                final String deviceId) { this.handler = handler; this.timeout = timeout; this.tags = tags; this.extraTags = extraTags; this.deviceId = deviceId; }

    @Override
    public final void run() { handler.receiver.onSetTags(handler.context, timeout, tags, extraTags, deviceId); }
}
