/*
 * Process-wide singleton that maps numeric pay types to pay-way names through a table supplied by
 * setPayWay, and hands out pay implementations; getPay returns a new WebPay on each call.
 */
package com.solbedor.sdk.union.pay;

import com.solbedor.sdk.union.pay.product.IPay;
import com.solbedor.sdk.union.pay.product.WebPay;

import java.util.HashMap;

public class PayFactory {
	
	private static PayFactory instance = new PayFactory();
	private HashMap<Integer, String> payWay;

	public void setPayWay(HashMap<Integer, String> payWay) {
		this.payWay = payWay;
	}
	
	public String getPayWay(int type){
		Integer index = new Integer(type);
		// With no table set, or with a type absent from it (for example type 5 against a table
		// holding only key 1), the result is "UNKNOWN".
		if(payWay!=null && payWay.containsKey(index)){
			return payWay.get(index);
		}	
		return "UNKNOWN";
	}

	public static PayFactory getInstance() {
		return instance;
	}

	public IPay getPay(String payWay) {
		return new WebPay();
	}
}
