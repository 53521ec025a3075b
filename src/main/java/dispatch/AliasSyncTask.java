/*
 * Runnable that carries one alias update from AliasTagSync through MainThread.post. When run, it
 * passes the handler's context, the timeout, both alias lists and the device id to the handler's
 * receiver's onSetAliases.
 */
package dispatch;

import java.util.List;

final class AliasSyncTask implements Runnable {

    final AliasTagSync handler;

    final int timeout;

    final List aliases;

    final List extraAliases;

    final String deviceId;

    AliasSyncTask(final AliasTagSync handler, final int timeout, final List aliases, final List extraAliases,
                  final String deviceId) { this.handler = handler; this.timeout = timeout; this.aliases = aliases; this.extraAliases = extraAliases; this.deviceId = deviceId; }

    @Override
    public final void run() { handler.receiver.onSetAliases(handler.context, timeout, aliases, extraAliases, deviceId); }
}
