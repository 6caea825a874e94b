/*
 * Keeps a TagHolder on a view under one tag key, creating it on first use, and a Boolean flag
 * under a second key. disposeTree and disposeChildren iterate over the views their helpers return
 * and call notifyLast on each view's holder.
 */
package app.viewtags;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.b0_2;
import androidx.core.view.c0_2;

import java.util.Iterator;

/**
 * Helpers that keep a listener holder and a boolean flag in view tags.
 */
public abstract class ViewTags {
    private static final int tagKey;
    private static final int flagKey;

    static {
        tagKey = TagResources.tagKeyRes;
        flagKey = TagResources.flagKeyRes;
    }

    public static final void disposeTree(View view) {
        Iterator<View> iterator = c0_2.a(view).iterator();
        while (iterator.hasNext()) {
            View child = iterator.next();
            holderOf(child).notifyLast();
        }
    }

    public static final void disposeChildren(ViewGroup group) {
        Iterator<View> iterator = b0_2.a(group).iterator();
        while (iterator.hasNext()) {
            View child = iterator.next();
            holderOf(child).notifyLast();
        }
    }

    /**
     * Storing the new holder on first lookup means later calls for the same view return that same
     * holder.
     */
    private static final TagHolder holderOf(View view) {
        TagHolder holder = (TagHolder) view.getTag(tagKey);
        if (holder == null) {
            holder = new TagHolder();
            view.setTag(tagKey, holder);
        }
        return holder;
    }

    public static final void setFlag(View view, boolean value) {
        // Stored boxed, under a key separate from the holder's.
        view.setTag(flagKey, Boolean.valueOf(value));
    }
}
