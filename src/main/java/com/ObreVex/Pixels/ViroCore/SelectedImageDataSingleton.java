/*
 * Holds one process-wide record of the image being customised: its id, product type, product
 * option data, customisation choices, bitmap and size. setForProduct resets this record whenever
 * the image or product type changes. Call it before getLatchCount, because getLatchCount reads the
 * product type. A caller sizes a CountDownLatch with getLatchCount and passes it to getImageData.
 * getImageData starts one background task per count, and every task receives the latch and the
 * same product object.
 */
package com.ObreVex.Pixels.ViroCore;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SizeF;

import com.ObreVex.Pixels.AsyncTasks.GetImageCurrency;
import com.ObreVex.Pixels.AsyncTasks.GetImageProductFrames;
import com.ObreVex.Pixels.AsyncTasks.GetImageProductMatWidths;
import com.ObreVex.Pixels.AsyncTasks.GetImageProductMats;
import com.ObreVex.Pixels.AsyncTasks.GetImageProductSizes;
import com.ObreVex.Pixels.AsyncTasks.GetImageProducts;
import com.ObreVex.Pixels.model.aCustomImage;
import com.ObreVex.Pixels.model.aProduct;

import java.util.concurrent.CountDownLatch;

public class SelectedImageDataSingleton {

    /**
     * Created lazily on the first getInstance call and then reused.
     */
    private static SelectedImageDataSingleton instance = null;

    private Bitmap mBitmap;
    private String mImageId;
    private String mProductType;
    /**
     * Starts as an empty product and is swapped for a new empty one on every reset. The fetch
     * tasks fill the object that is current when they are started.
     */
    private aProduct mProduct = new aProduct();
    private aCustomImage mCustomImage = new aCustomImage();

    public SizeF getmImageSize() {
        return mImageSize;
    }

    public void setmImageSize(SizeF mImageSize) {
        this.mImageSize = mImageSize;
    }

    private SizeF mImageSize;

    public static SelectedImageDataSingleton getInstance() {
        if (instance == null) {
            instance = new SelectedImageDataSingleton();
        }
        return instance;
    }

    /**
     * imageId and productType must be non-null, since equals is called on them. The stored id
     * starts as null, so the first call always resets.
     */
    public void setForProduct(String imageId, String productType) {

        //  Since a new image + productType has been selected, the singleton needs to be reinitialized to correspond
        //  with the product that has been selected.

        if (!imageId.equals(this.mImageId) || !productType.equals(this.mProductType)) {
            // The bitmap and size are cleared with the option data, so no value from the previous
            // image is left behind.
            this.mProduct = new aProduct();
            this.mCustomImage = new aCustomImage();
            this.mBitmap = null;
            this.mImageSize = null;

            this.mProductType = productType;
            this.mImageId = imageId;
        }
    }

    public aProduct getProduct() {
        return mProduct;
    }

    public void setProduct(aProduct product) {
        this.mProduct = product;
    }

    public aCustomImage getCustomImage() {
        return mCustomImage;
    }

    public void setCustomImage(aCustomImage customImage) {
        this.mCustomImage = customImage;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public String getProductType() {
        return this.mProductType;
    }

    public String getImageId() {
        return this.mImageId;
    }

    /**
     * The latch count picks how many tasks start. With 3, products, sizes and currency are
     * fetched. With 4, frames are added. With 6, mats and mat widths are added as well. Any other
     * count starts nothing.
     */
    public void getImageData(CountDownLatch latch) {
        if (latch.getCount() == 3) {
            Log.e("DEEP LINK", "LATCH: 3");
            // The tasks run on the shared thread pool, so they fill the product concurrently and
            // in no fixed order.
            new GetImageProducts(this.getImageId(), latch, this.getProduct()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetImageProductSizes(this.getImageId(), this.getProductType(), latch, this.getProduct()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetImageCurrency(latch, this.getProduct()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (latch.getCount() == 4) {
            Log.e("DEEP LINK", "LATCH: 4");
            new GetImageProducts(this.getImageId(), latch, this.getProduct()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetImageProductSizes(this.getImageId(), this.getProductType(), latch, this.getProduct()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetImageCurrency(latch, this.getProduct()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetImageProductFrames(this.getProductType(), latch, this.getProduct()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (latch.getCount() == 6) {
            Log.e("DEEP LINK", "LATCH: 6");
            new GetImageProducts(this.getImageId(), latch, this.getProduct()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetImageProductSizes(this.getImageId(), this.getProductType(), latch, this.getProduct()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetImageCurrency(latch, this.getProduct()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetImageProductFrames(this.getProductType(), latch, this.getProduct()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetImageProductMats(this.getProductType(), latch, this.getProduct()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetImageProductMatWidths(this.getProductType(), latch, this.getProduct()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Maps the product type, ignoring case, to the number of fetch tasks getImageData starts. For
     * example, "canvasprint" gives 4, which starts products, sizes, currency and frames. Unknown
     * types fall back to 6, the full set.
     */
    public int getLatchCount() {
        int latchCount = 6;

        // mProductType must already be set by setForProduct, or this call throws.
        if (mProductType.equalsIgnoreCase("canvasprint")) {
            latchCount = 4;
        } else if (mProductType.equalsIgnoreCase("framedprint")) {
            latchCount = 6;
        } else if (mProductType.equalsIgnoreCase("acrylicprint")) {
            latchCount = 3;
        } else if (mProductType.equalsIgnoreCase("artprint")) {
            latchCount = 6;
        } else if (mProductType.equalsIgnoreCase("greetingcard")) {
            latchCount = 3;
        } else {
            latchCount = 6;
        }

        return latchCount;
    }
}
