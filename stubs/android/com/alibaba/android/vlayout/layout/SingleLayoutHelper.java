// Stand-in for vlayout's SingleLayoutHelper (not served by any registry).
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

/**
 * A section whose item takes the full width (one column).
 */
public class SingleLayoutHelper extends LayoutHelper {
}
