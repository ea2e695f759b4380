package com.ObreVex.Pixels.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Ixrizo.R;
import com.ObreVex.Pixels.ViroCore.ProductDetailsChangedInterface;
import com.ObreVex.Pixels.ViroCore.ProductOptionWasSelected;
import com.ObreVex.Pixels.ViroCore.SelectedImageDataSingleton;
import com.ObreVex.Pixels.model.aCustomImage;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The row of product option buttons (product, frame, mat, mat width, size and currency) with the
 * pager that frames and mats are picked from. Which buttons show depends on the product type, and
 * the buttons show the values of the current custom image.
 */
public class ProductOptionsWidget extends LinearLayout {

    private Button mProductButton;
    private ImageView mFrameButton;
    private ImageView mMatButton;
    private Button mMatWidthButton;
    private Button mImageSizeButton;
    private Button mCurrencyButton;

    private View mProductLayout;
    private View mFrameLayout;
    private View mMatLayout;
    private View mMatWidthLayout;
    private View mImageSizeLayout;
    private View mCurrencyLayout;

    private ViewPager mPager;

    private ProductOptionsSelected mProductOptionsSelected;

    // Needed to inflate from .xml
    public ProductOptionsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.product_options_widget_view, this, true);

        mProductButton = (Button) findViewById(R.id.product_button);
        mFrameButton = (ImageView) findViewById(R.id.frame_button);
        mMatButton = (ImageView) findViewById(R.id.mat_button);
        mMatWidthButton = (Button) findViewById(R.id.mat_width_button);
        mImageSizeButton = (Button) findViewById(R.id.image_size_button);
        mCurrencyButton = (Button) findViewById(R.id.currency_button);

        mProductLayout = findViewById(R.id.product_option_layout);
        mFrameLayout = findViewById(R.id.frame_option_layout);
        mMatLayout = findViewById(R.id.mat_option_layout);
        mMatWidthLayout = findViewById(R.id.mat_width_option_layout);
        mImageSizeLayout = findViewById(R.id.image_size_option_layout);
        mCurrencyLayout = findViewById(R.id.currency_option_layout);

        mPager = (ViewPager) findViewById(R.id.product_options_pager);
    }

    /**
     * All option buttons are hidden first, then those for the given type are shown. An unknown or
     * missing type leaves every button hidden.
     */
    public void ShowAvailableButtons(String productType) {
        //turn all off first
        mProductLayout.setVisibility(View.GONE);
        mFrameLayout.setVisibility(View.GONE);
        mMatLayout.setVisibility(View.GONE);
        mMatWidthLayout.setVisibility(View.GONE);
        mImageSizeLayout.setVisibility(View.GONE);
        mCurrencyLayout.setVisibility(View.GONE);

        if ("canvasprint".equalsIgnoreCase(productType)) {
            mProductButton.setText("Canvas Print");

            mProductLayout.setVisibility(View.VISIBLE);
            mFrameLayout.setVisibility(View.VISIBLE);
            mImageSizeLayout.setVisibility(View.VISIBLE);
            mCurrencyLayout.setVisibility(View.VISIBLE);
        } else if ("framedprint".equalsIgnoreCase(productType) || "artprint".equalsIgnoreCase(productType)) {
            if ("framedprint".equalsIgnoreCase(productType)) {
                mProductButton.setText("Framed Print");
            } else {
                mProductButton.setText("Art Print");
            }

            mProductLayout.setVisibility(View.VISIBLE);
            mFrameLayout.setVisibility(View.VISIBLE);
            mMatLayout.setVisibility(View.VISIBLE);
            mMatWidthLayout.setVisibility(View.VISIBLE);
            mImageSizeLayout.setVisibility(View.VISIBLE);
            mCurrencyLayout.setVisibility(View.VISIBLE);
        } else if ("acrylicprint".equalsIgnoreCase(productType)) {
            mProductButton.setText("Acrylic Print");

            mProductLayout.setVisibility(View.VISIBLE);
            mImageSizeLayout.setVisibility(View.VISIBLE);
            mCurrencyLayout.setVisibility(View.VISIBLE);
        } else if ("greetingcard".equalsIgnoreCase(productType)) {
            mProductButton.setText("Greeting Card");

            mProductLayout.setVisibility(View.VISIBLE);
            mImageSizeLayout.setVisibility(View.VISIBLE);
            mCurrencyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the custom image's current frame, mat, mat width, size and currency on the buttons.
     * Values the custom image doesn't hold yet leave their button as it is.
     */
    public void setDefaultValues(aCustomImage customImage, ImageLoader imageLoader) {
        if (customImage == null) {
            return;
        }

        // A blank id is the "no frame" or "no mat" choice, shown as the plain gradient.
        if (customImage.getAFrame() != null) {
            if (customImage.getAFrame().frameID.length() == 0) {
                mFrameButton.setImageResource(R.drawable.button_bar_gradient);
            } else {
                imageLoader.displayImage(customImage.getAFrame().frameImageUrl, mFrameButton);
            }
        }

        if (customImage.getAMat() != null) {
            if (customImage.getAMat().matID.length() == 0) {
                mMatButton.setImageResource(R.drawable.button_bar_gradient);
            } else {
                imageLoader.displayImage(customImage.getAMat().matImageUrl, mMatButton);
            }
        }

        if (customImage.getAImageSize() != null) {
            String sizeValue = String.format("%.1f", customImage.getAImageSize().width) + "\"\n x \n" + String.format("%.1f", customImage.getAImageSize().height) + "\"";
            mImageSizeButton.setText(sizeValue);
        }

        String matWidthValue = String.format("%.1f", customImage.getMatWidth()) + "\"";
        mMatWidthButton.setText(matWidthValue);

        if (customImage.getACurrency() != null) {
            mCurrencyButton.setText(customImage.getACurrency().currencyID);
        }
    }

    /**
     * Makes a new handler for the option buttons over the selection's current product and custom
     * image, and sends every button's taps to it. Called again whenever those objects change.
     */
    public void setProductDetailsChangedInterface(SelectedImageDataSingleton selectedImageDataSingleton, Activity context,
                                                  ImageLoader imageLoader, ProductDetailsChangedInterface productDetailsChangedInterface) {

        mProductOptionsSelected = new ProductOptionWasSelected(selectedImageDataSingleton, context, imageLoader, this, productDetailsChangedInterface);

        mProductButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mProductOptionsSelected.product(v);
            }
        });
        mFrameButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mProductOptionsSelected.frame(v);
            }
        });
        mMatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mProductOptionsSelected.mat(v);
            }
        });
        mMatWidthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mProductOptionsSelected.matWidth(v);
            }
        });
        mImageSizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mProductOptionsSelected.imageSize(v);
            }
        });
        mCurrencyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mProductOptionsSelected.currency(v);
            }
        });
    }

    public void hidePager() {
        mPager.setVisibility(View.GONE);
    }

    /**
     * Shows the pager with the given frames or mats adapter.
     */
    public void setPagerAdpater(PagerAdapter adapter) {
        mPager.setAdapter(adapter);
        mPager.setVisibility(View.VISIBLE);
    }
}
