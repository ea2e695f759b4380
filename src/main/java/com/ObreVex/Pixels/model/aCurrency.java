/*
 * A serializable holder for a currency's id, name and symbol, set by the constructor and exposed
 * as public fields.
 */
package com.ObreVex.Pixels.model;

import java.io.Serializable;

public class aCurrency implements Serializable
{
	public String currencyID;
	public String currencyName;
	public String currencySymbol;
	public aCurrency(String currencyID, String currencyName, String currencySymbol){
		this.currencyID = currencyID;
		this.currencyName = currencyName;
		this.currencySymbol = currencySymbol;
	}
}
