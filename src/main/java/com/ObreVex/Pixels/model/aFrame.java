/*
 * A serializable holder for a frame option's id, name, colour and image URL, all strings set by
 * the constructor.
 */
package com.ObreVex.Pixels.model;

import java.io.Serializable;

public class aFrame implements Serializable
{
	public String frameID;
	public String frameName;
	public String frameColor;
	public String frameImageUrl;
	public aFrame(String frameID, String frameName, String frameColor, String frameImageUrl){
		this.frameID = frameID;
		this.frameName = frameName;
		this.frameColor = frameColor;
		this.frameImageUrl = frameImageUrl;
	}
	
}
