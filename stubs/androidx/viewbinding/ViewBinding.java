// Stand-in for androidx.viewbinding.ViewBinding: what a generated layout binding exposes.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    /** The root view of the bound layout. */
    View getRoot();
}
