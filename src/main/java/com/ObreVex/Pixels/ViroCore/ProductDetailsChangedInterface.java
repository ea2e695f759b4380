/*
 * Callbacks from the product options: refresh the current product, or handle a newly selected
 * product.
 */
package com.ObreVex.Pixels.ViroCore;

public interface ProductDetailsChangedInterface {

	void updateProduct();

	void newProductSelected();

}
