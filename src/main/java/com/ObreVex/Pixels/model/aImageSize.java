/*
 * A serializable holder for an image's width and height as doubles.
 */
package com.ObreVex.Pixels.model;

import java.io.Serializable;

public class aImageSize implements Serializable
{
	public double width;
	public double height;
	public aImageSize(double width, double height){
		this.width = width;
		this.height = height;
	}
}
