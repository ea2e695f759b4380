/*
 * A serializable holder for a mat option's id, name, colour and image URL, set by the constructor.
 */
package com.ObreVex.Pixels.model;

import java.io.Serializable;

public class aMat implements Serializable
{
	public String matID;
	public String matName;
	public String matColor;
	public String matImageUrl;
	public aMat(String matID, String matName, String matColor, String matImageUrl ){
		this.matID = matID;
		this.matName = matName;
		this.matColor = matColor;
		this.matImageUrl = matImageUrl;
	}
	
}
