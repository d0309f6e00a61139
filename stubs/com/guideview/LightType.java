// Stand-in (working replacement) for guideview's LightType: the shape of the highlighted hole.
package com.guideview;

public enum LightType {
    Rectangle,
    Oval
}
