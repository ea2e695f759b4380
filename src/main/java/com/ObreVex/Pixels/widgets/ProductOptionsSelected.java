package com.ObreVex.Pixels.widgets;

import android.view.View;

/**
 * What the product options widget does when one of its option buttons is tapped. Each method gets
 * the tapped button, which the popup or pager is shown for.
 */
public interface ProductOptionsSelected {

    void product(View parentView);

    void frame(View parentView);

    void mat(View parentView);

    void matWidth(View parentView);

    void imageSize(View parentView);

    void currency(View parentView);

}
