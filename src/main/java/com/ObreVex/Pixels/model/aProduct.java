/*
 * Serializable holder for product options: product names, frames, mats, mat widths, currencies,
 * image sizes, default dimensions and default selections, read and written only through plain
 * getters and setters. Nothing is validated or copied, so callers share the lists they pass in and
 * get back.
 */
package com.ObreVex.Pixels.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class: aProduct
 * Description: Holds model data for products
 */
public class aProduct implements Serializable {
    /**
     * Stays null until setProducts is called; the getter returns null rather than an empty list
     * before that.
     */
    private ArrayList<String> Products;
    /**
     * For Java serialization to succeed, every element type held in these lists must itself be
     * serializable.
     */
    private ArrayList<aFrame> Frames;
    private ArrayList<aMat> Mats;
    private ArrayList<Double> MatWidths;
    private ArrayList<aCurrency> Currency;
    /**
     * Numeric defaults start at 0.0 when no setter has run.
     */
    private double DefaultWidth;
    private double DefaultHeight;
    private ArrayList<aImageSize> ImageSizes;
    /**
     * Default selections are stored as plain ids; nothing here checks that they appear in the
     * frame or mat lists.
     */
    private String DefaultFrameId;
    private String DefaultMatId;
    private double DefaultMatWidth;

    public ArrayList<String> getProducts() {
        return Products;
    }

    public void setProducts(ArrayList<String> products) {
        this.Products = products;
    }

    public ArrayList<aFrame> getFrames() {
        return Frames;
    }

    public void setFrames(ArrayList<aFrame> frames) {
        this.Frames = frames;
    }

    public ArrayList<aMat> getMats() {
        return Mats;
    }

    public void setMats(ArrayList<aMat> mats) {
        this.Mats = mats;
    }

    public ArrayList<Double> getMatWidths() {
        return MatWidths;
    }

    /**
     * The list is kept by reference, so later changes made by the caller show through
     * getMatWidths.
     */
    public void setMatWidths(ArrayList<Double> matWidth) {
        this.MatWidths = matWidth;
    }

    public ArrayList<aCurrency> getCurrency() {
        return Currency;
    }

    public void setCurrency(ArrayList<aCurrency> currency) {
        this.Currency = currency;
    }

    public double getDefaultWidth() {
        return DefaultWidth;
    }

    public void setDefaultWidth(double defaultWidth) {
        this.DefaultWidth = defaultWidth;
    }

    public double getDefaultHeight() {
        return DefaultHeight;
    }

    public void setDefaultHeight(double defaultHeight) {
        this.DefaultHeight = defaultHeight;
    }

    public ArrayList<aImageSize> getImageSizes() {
        return ImageSizes;
    }

    public void setImageSizes(ArrayList<aImageSize> imageSizes) {
        this.ImageSizes = imageSizes;
    }

    public String getDefaultFrameId() {
        return DefaultFrameId;
    }

    public void setDefaultFrameId(String defaultFrameId) {
        this.DefaultFrameId = defaultFrameId;
    }

    public String getDefaultMatId() {
        return DefaultMatId;
    }

    public void setDefaultMatId(String defaultMatId) {
        this.DefaultMatId = defaultMatId;
    }

    public double getDefaultMatWidth() {
        return DefaultMatWidth;
    }

    public void setDefaultMatWidth(double defaultMatWidth) {
        this.DefaultMatWidth = defaultMatWidth;
    }
}
