// Stand-in for RotateUpTransformer (com.ToxicBakery.viewpager.transforms:view-pager-transforms).
// The served release only takes the old support ViewPager, so this one is written for the androidx
// ViewPager: each page turns about the middle of its bottom edge, by 15 degrees per page of
// offset from the centre, tilting towards the page in view.
package com.ToxicBakery.viewpager.transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class RotateUpTransformer implements ViewPager.PageTransformer {

    private static final float DEGREES_PER_PAGE = -15f;

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight());
        page.setRotation(DEGREES_PER_PAGE * position);
    }
}
