// Stand-in for RotateUpTransformer (com.ToxicBakery.viewpager.transforms:view-pager-transforms).
// The served release only takes the old support ViewPager, so this one is written for the androidx
// ViewPager: each page turns about the middle of its top edge, by 15 degrees per page of
// offset from the centre, and a page a whole page or more off the centre is hidden, so a settled
// pager shows its current page alone.
package com.ToxicBakery.viewpager.transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class RotateUpTransformer implements ViewPager.PageTransformer {

    private static final float DEGREES_PER_PAGE = -15f;

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(0f);
        page.setRotation(DEGREES_PER_PAGE * position);
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
    }
}
