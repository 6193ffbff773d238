/*
 * Holds order id, subject, body and amount strings plus an Activity for a payment; the no-arg
 * constructor leaves every field null.
 */
package com.brivalio.hyshop.alipay;

import android.app.Activity;

public class aliPay {

	String tradeid,subject,body,paymoney;
	
	Activity context;

	public aliPay(String tradeid, String subject, String body, String paymoney,Activity context) {
		super();
		this.tradeid = tradeid;
		this.subject = subject;
		this.body = body;
		this.paymoney = paymoney;
		this.context = context;
	}

	public aliPay() {
		super();
	}
	
}
