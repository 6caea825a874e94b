/*
 * Keeps a private listener list for one view, and notifyLast acts only on its last entry. Nothing
 * in this class adds to the list.
 */
package app.viewtags;

import collections.Lists;

import java.util.ArrayList;

final class TagHolder {
    private final ArrayList listeners = new ArrayList();

    public TagHolder() {}

    public final void notifyLast() {
        int index = Lists.lastIndex(this.listeners);
        if (-1 < index) {
            // A stored listener always ends in a NullPointerException here.
            android.support.v4.media.session.b_2.a(this.listeners.get(index));
            throw null;
        }
    }
}
