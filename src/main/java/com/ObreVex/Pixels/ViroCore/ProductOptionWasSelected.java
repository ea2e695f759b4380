/*
 * Handles the user's picks from the product options widget. Product, mat width, image size and
 * currency each open a popup list, while frame and mat each hand the widget a pager. Every list or
 * pager is filled from the shared product's option lists. Each pick is written into the shared
 * custom image, or for a product pick into the singleton, and then the details listener is
 * notified. The product and custom image are read from the singleton once, in the constructor.
 */
package com.ObreVex.Pixels.ViroCore;

import Utils.HelperFunctions;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ObreVex.Pixels.Adapters.CurrencyOptionAdapter;
import com.ObreVex.Pixels.Adapters.FramesPagerAdapter;
import com.ObreVex.Pixels.Adapters.ImageSizeAdapter;
import com.ObreVex.Pixels.Adapters.MatWidthAdapter;
import com.ObreVex.Pixels.Adapters.MatsPagerAdapter;
import com.ObreVex.Pixels.Adapters.ProductsAdapter;
import com.ObreVex.Pixels.model.aCurrency;
import com.ObreVex.Pixels.model.aCustomImage;
import com.ObreVex.Pixels.model.aFrame;
import com.ObreVex.Pixels.model.aImageSize;
import com.ObreVex.Pixels.model.aMat;
import com.ObreVex.Pixels.model.aProduct;
import com.ObreVex.Pixels.widgets.ProductOptionsSelected;
import com.ObreVex.Pixels.widgets.ProductOptionsWidget;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ProductOptionWasSelected implements ProductOptionsSelected {

    private ImageLoader mImageLoader;
    private Activity mContext;
    private ProductOptionsWidget mProductOptionsWidget;

    private aProduct mProduct;
    private aCustomImage mCustomImage;

    private ProductDetailsChangedInterface mProductDetailsChangedInterface;

    private SelectedImageDataSingleton mSelectedImageDataSingleton;

    /**
     * setForProduct replaces the singleton's product and custom image with new objects instead of
     * changing them. The fields captured here therefore stay the ones that existed when this
     * instance was built.
     */
    public ProductOptionWasSelected(SelectedImageDataSingleton selectedImageDataSingleton, Activity context,
                                    ImageLoader imageLoader, ProductOptionsWidget productOptionsWidget, ProductDetailsChangedInterface productDetailsChangedInterface) {

        this.mSelectedImageDataSingleton = selectedImageDataSingleton;

        this.mProduct = selectedImageDataSingleton.getProduct();
        this.mCustomImage = selectedImageDataSingleton.getCustomImage();
        this.mContext = context;
        this.mImageLoader = imageLoader;
        this.mProductOptionsWidget = productOptionsWidget;
        this.mProductDetailsChangedInterface = productDetailsChangedInterface;
    }

    @Override
    public void product(View parentView) {
        //  This is called when the user is going to choose a product to buy.
        if (mProduct.getProducts() != null && mProduct.getProducts().size() > 0) {
            ProductsAdapter adapter = new ProductsAdapter(mContext, mProduct.getProducts());
            showPopupWithAdapter(adapter, parentView, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Each row view must carry its product type as a String tag, or the cast
                    // fails.
                    String productType = (String) view.getTag();
                    // Picking the product that is already active leaves all state and the pager
                    // untouched.
                    if (!productType.equals(mSelectedImageDataSingleton.getProductType())) {
                        mProductOptionsWidget.hidePager();
                        // The image id is passed back unchanged, so only the type differs.
                        // setForProduct then discards the current product and custom image.
                        mSelectedImageDataSingleton.setForProduct(mSelectedImageDataSingleton.getImageId(), productType);
                        mProductDetailsChangedInterface.newProductSelected();
                    }
                }
            });
        }
    }

    @Override
    public void frame(View parentView) {
        //  Another PagerAdapter is created so the user can select a frame for Framed Prints

        FramesPagerAdapter adapter = new FramesPagerAdapter(mProduct, mContext, mContext.getWindowManager().getDefaultDisplay(), mContext.getLayoutInflater(), mCustomImage, mImageLoader, (ImageView) parentView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view's id is used as an index into the frames list, so the pager
                // must give each view an id equal to its frame's position.
                mCustomImage.setAFrame(mProduct.getFrames().get(view.getId()));
                mProductOptionsWidget.hidePager();
                mProductDetailsChangedInterface.updateProduct();
            }
        });
        mProductOptionsWidget.setPagerAdpater(adapter);
    }

    @Override
    public void mat(View parentView) {
        //  Another PagerAdapter is created so the user can select a mat for Framed Prints.

        MatsPagerAdapter adapter = new MatsPagerAdapter(mProduct, mContext, mContext.getWindowManager().getDefaultDisplay(), mContext.getLayoutInflater(), mCustomImage, mImageLoader, (ImageView) parentView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // As with frames, the view id indexes the mats list. A mat with an empty id means
                // no mat, and its width is zeroed before it is stored.
                if (mProduct.getMats().get(view.getId()).matID.length() == 0) {
                    //  To remove a mat by choosing an "empty" mat.
                    mCustomImage.setMatWidth(0.0);
                }

                mCustomImage.setAMat(mProduct.getMats().get(view.getId()));
                mProductOptionsWidget.hidePager();
                mProductDetailsChangedInterface.updateProduct();
            }
        });
        mProductOptionsWidget.setPagerAdpater(adapter);
    }

    @Override
    public void matWidth(View parentView) {
        //  Lets the user pick one of the available mat widths.

        if (mProduct.getMatWidths() != null && mProduct.getMatWidths().size() > 0) {
            MatWidthAdapter adapter = new MatWidthAdapter(mContext, mProduct.getMatWidths());
            showPopupWithAdapter(adapter, parentView, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The clicked position maps straight into the same list the adapter was built
                    // from.
                    Double matWidth = mProduct.getMatWidths().get(i);

                    // A width of 0 means no mat was chosen, for example after the empty mat was
                    // picked. The default mat is restored first, so the new width has a mat to
                    // apply to.
                    if (mCustomImage.getMatWidth() == 0) {
                        //  To prevent the mat from disappearing because no mat is selected
                        for (int x = 0; x < mProduct.getMats().size(); x++) {
                            // The loop does not stop at the first match, so if several mats match
                            // the default id, the last one is kept.
                            if (mProduct.getDefaultMatId().equalsIgnoreCase(mProduct.getMats().get(x).matID)) {
                                mCustomImage.setAMat(mProduct.getMats().get(x));
                            }
                        }
                    }

                    mCustomImage.setMatWidth(matWidth);
                    mProductDetailsChangedInterface.updateProduct();
                }
            });
        }
    }

    @Override
    public void imageSize(View parentView) {
        //  Different products only allow for certain image sizes.

        if (mProduct.getImageSizes() != null && mProduct.getImageSizes().size() > 0) {
            ImageSizeAdapter adapter = new ImageSizeAdapter(mContext, mProduct.getImageSizes());
            showPopupWithAdapter(adapter, parentView, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The clicked position indexes the size list the adapter was built from.
                    aImageSize imageSize = mProduct.getImageSizes().get(i);

                    mCustomImage.setAImageSize(imageSize);
                    mProductDetailsChangedInterface.updateProduct();
                }
            });
        }
    }

    @Override
    public void currency(View parentView) {
        //  Lets the user choose a currency.

        if (mProduct.getCurrency() != null && mProduct.getCurrency().size() > 0) {
            CurrencyOptionAdapter adapter = new CurrencyOptionAdapter(mContext, mProduct.getCurrency());
            showPopupWithAdapter(adapter, parentView, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The clicked position indexes the currency list the adapter was built from.
                    aCurrency currency = mProduct.getCurrency().get(i);

                    mCustomImage.setACurrency(currency);
                    mProductDetailsChangedInterface.updateProduct();
                }
            });
        }
    }

    /**
     * Used by every popup-style option. The popup is anchored to the tapped view, and its height
     * is computed from the full height of its list for the current display.
     */
    private void showPopupWithAdapter(BaseAdapter adapter, View parentView, AdapterView.OnItemClickListener onItemClickListener) {
        OptionsSelectedPopup optionsSelectedPopup = new OptionsSelectedPopup(parentView, adapter, onItemClickListener);

        optionsSelectedPopup.showLikeQuickAction(0, 0, HelperFunctions.getTotalHeightofListView(optionsSelectedPopup.getCurrentLV(), parentView, mContext.getWindowManager().getDefaultDisplay()));
    }
}
