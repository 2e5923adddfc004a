// Stand-in for the in-app billing library's inventory (com.inapp.billing): nothing is ever owned.
package com.inapp.billing;

public class Inventory {
	public Purchase getPurchase(String sku) {
		return null;
	}

	public boolean hasPurchase(String sku) {
		return false;
	}
}
