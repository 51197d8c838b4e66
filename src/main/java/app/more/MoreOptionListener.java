/*
 * A callback that receives the MoreFragment picked from the more options.
 */
package app.more;

import com.callelin.more.MoreFragment;

public interface MoreOptionListener {

    void onMoreOptionSelected(MoreFragment option);
}
