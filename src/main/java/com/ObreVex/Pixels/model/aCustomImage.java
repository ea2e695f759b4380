/*
 * A serializable bean describing a customised print: frame, mat, mat width, image size, currency
 * and product type, each reached through a plain getter and setter with no checks. Unset object
 * fields stay null, and the mat width starts at 0.0.
 */
package com.ObreVex.Pixels.model;

import java.io.Serializable;

public class aCustomImage implements Serializable {
	/**
	 * Serializing this bean also serializes these field types, and each of them implements
	 * Serializable.
	 */
	private aFrame AFrame;
	private aMat AMat;
	private double MatWidth;
	private aImageSize AImageSize;
	private aCurrency ACurrency;
	private String ProductType;
	public aFrame getAFrame() {
		return AFrame;
	}
	public void setAFrame(aFrame aFrame) {
		AFrame = aFrame;
	}
	public aMat getAMat() {
		return AMat;
	}
	public void setAMat(aMat aMat) {
		AMat = aMat;
	}
	public double getMatWidth() {
		return MatWidth;
	}
	public void setMatWidth(double matWidth) {
		MatWidth = matWidth;
	}
	public aImageSize getAImageSize()
	{
		return AImageSize;
	}
	public void setAImageSize(aImageSize AImageSize)
	{
		this.AImageSize = AImageSize;
	}
	public aCurrency getACurrency() { return ACurrency; }
	public void setACurrency(aCurrency ACurrency) { this.ACurrency = ACurrency; }
	public String getProductType()
	{
		return ProductType;
	}
	public void setProductType(String productType)
	{
		ProductType = productType;
	}

}
