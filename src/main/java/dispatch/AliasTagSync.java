/*
 * Splits a TagAliasRequest's main and extra items into tags and aliases by prefix. The main tags
 * and aliases are stored in LocalStore, and the request is recorded with a timeout. A TagSyncTask
 * and/or an AliasSyncTask is then posted through MainThread so the receiver is notified. Extra
 * items are parsed the same way as main items but are never stored.
 */
package dispatch;

import core.LocalStore;
import core.MainThread;
import core.Request;
import message.TagAliasRequest;

import java.util.ArrayList;
import java.util.List;

final class AliasTagSync extends CommandHandler {
    AliasTagSync(Request request) {
        super(request);
    }

    @Override
    protected final void dispatch(Request request) {
        final TagAliasRequest tagAliasRequest = (TagAliasRequest) request;

        final List items = tagAliasRequest.getItems();
        final List<String> extraItems = tagAliasRequest.getExtraItems();

        final List<String> tags = new ArrayList<>();
        final List<String> aliases = new ArrayList<>();
        final List<String> extraTags = new ArrayList<>();
        final List<String> extraAliases = new ArrayList<>();

        int timeout = tagAliasRequest.getTimeout();
        String deviceId = tagAliasRequest.getDeviceId();
        // Entries are prefixed with "ali/" for aliases and "tag/" for tags
        if (items != null) {
            for (Object obj : items) {
                // Each item must be a String, or the cast throws, and items with neither prefix
                // are dropped. replace removes every occurrence, not just the prefix: "tag/vip"
                // becomes "vip", and "ali/x/ali/y" becomes "xy".
                String item = (String) obj;

                if (item.startsWith("ali/")) {
                    aliases.add(item.replace("ali/", ""));
                } else if (item.startsWith("tag/")) {
                    tags.add(item.replace("tag/", ""));
                }
            }
        }

        if (extraItems != null) {
            for (Object obj : extraItems) {
                String item = (String) obj;

                if (item.startsWith("ali/")) {
                    extraAliases.add(item.replace("ali/", ""));
                } else if (item.startsWith("tag/")) {
                    extraTags.add(item.replace("tag/", ""));
                }
            }
        }

        // Extra tags alone still record the request and post the task, with nothing added to
        // LocalStore.
        if (tags.size() > 0 || extraTags.size() > 0) {
            if (tags.size() > 0) {
                LocalStore.getInstance().addTags(tags);
            }

            // Any extra tag makes the recorded timeout 10000 instead of the request's. For
            // example, a timeout of 3000 with one extra tag records 10000, while TagSyncTask still
            // carries 3000.
            LocalStore.getInstance().recordRequest(tagAliasRequest.getDeviceId(), extraTags.size() > 0 ? 10000 : timeout);

            MainThread.post(new TagSyncTask(this, timeout, tags, extraTags, deviceId));
        }

        if (aliases.size() > 0 || extraAliases.size() > 0) {
            if (aliases.size() > 0) {
                LocalStore.getInstance().addAliases(aliases);
            }

            // The alias branch always records the request's own timeout. A request with both tags
            // and aliases is recorded twice and posts two tasks.
            LocalStore.getInstance().recordRequest(tagAliasRequest.getDeviceId(), timeout);

            MainThread.post(new AliasSyncTask(this, timeout, aliases, extraAliases, deviceId));
        }
    }
}
