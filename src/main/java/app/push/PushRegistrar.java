/*
 * Turns a map from user ID to tag details into a flat list of tag entries stamped with this app's
 * package name, then submits that list through PushClient and returns its result. A user whose
 * list is null still gets one entry holding just the package name and user ID.
 */
package app.push;

import android.content.Context;

import pushclient.PushClient;

import pushtag.TagInfo;
import pushtag.TagEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds tag entries for this package and hands them to PushClient.
 */
public class PushRegistrar {
    public static boolean register(Context context, Map<String, List<TagInfo>> tags) {
        // A null map returns false without submitting anything; an empty map submits an empty
        // list.
        if (tags == null) {
            return false;
        }
        String appId = context.getPackageName();
        List<TagEntry> tagList = new ArrayList<TagEntry>();
        for (String userId : tags.keySet()) {
            List<TagInfo> tagValues = tags.get(userId);
            if (tagValues != null) {
                for (TagInfo tag : tagValues) {
                    TagEntry tagEntry = new TagEntry(tag.getId(), appId, tag.getName(), tag.getValue(),
                            userId, null, tag.getType(), tag.getDescription());
                    tagList.add(tagEntry);
                }
            } else {
                TagEntry tagEntry = new TagEntry(appId, userId);
                tagList.add(tagEntry);
            }
        }

        return PushClient.submitTags(context, tagList);
    }
}
