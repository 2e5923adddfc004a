// Stand-in for the in-app billing library's purchase record (com.inapp.billing). The stand-in
// helper never makes one.
package com.inapp.billing;

public class Purchase {
	public String sku, orderId, token, purchaseData, signature;
}
