// Stand-in (replacement) for SmartRefreshLayout 1.x's constant.SpinnerStyle, written for this
// project: how the header moves while the content is pulled down.
package com.scwang.smartrefresh.layout.constant;

/**
 * Only two styles. The library's SpinnerStyle also has Scale, FixedFront and MatchLayout.
 */
public enum SpinnerStyle {
    /** The header slides down above the content. */
    Translate,
    /** The header stays at the top behind the content, revealed as the content moves (also used
     *  for a header whose getSpinnerStyle() returns null). */
    FixedBehind
}
