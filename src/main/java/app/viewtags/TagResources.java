/*
 * Supplies the two view-id resources that ViewTags uses as tag keys.
 */
package app.viewtags;

import com.melrorio.urdulgovdict.R;

public abstract class TagResources {
    public static final int tagKeyRes = R.id.view_tag_listener;
    public static final int flagKeyRes = R.id.view_has_output_surface;
}
