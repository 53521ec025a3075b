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
        final TagAliasRequest ats_request = (TagAliasRequest) request;

        final List items = ats_request.getItems();
        final List<String> extraItems = ats_request.getExtraItems();

        final List<String> tags = new ArrayList<>();
        final List<String> aliases = new ArrayList<>();
        final List<String> extra_tags = new ArrayList<>();
        final List<String> extra_aliases = new ArrayList<>();

        int timeout = ats_request.getTimeout();
        String deviceId = ats_request.getDeviceId();
        // Entries are prefixed with "ali/" for aliases and "tag/" for tags
        if (items != null) {
            for (Object obj : items) {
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
                    extra_aliases.add(item.replace("ali/", ""));
                } else if (item.startsWith("tag/")) {
                    extra_tags.add(item.replace("tag/", ""));
                }
            }
        }

        if (tags.size() > 0 || extra_tags.size() > 0) {
            if (tags.size() > 0) {
                LocalStore.getInstance().addTags(tags);
            }

            LocalStore.getInstance().recordRequest(ats_request.getDeviceId(), extra_tags.size() > 0 ? 10000 : timeout);

            MainThread.post(new TagSyncTask(this, timeout, tags, extra_tags, deviceId));
        }

        if (aliases.size() > 0 || extra_aliases.size() > 0) {
            if (aliases.size() > 0) {
                LocalStore.getInstance().addAliases(aliases);
            }

            LocalStore.getInstance().recordRequest(ats_request.getDeviceId(), timeout);

            MainThread.post(new AliasSyncTask(this, timeout, aliases, extra_aliases, deviceId));
        }
    }
}
