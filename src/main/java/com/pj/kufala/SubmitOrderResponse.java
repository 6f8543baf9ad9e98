/*
 * Simple holder for the two values a SubmitOrder reply can carry, an error message and a KUFALA
 * order id, both null until set.
 */
package com.pj.kufala;

public class SubmitOrderResponse {
	private String errorMessage;
	private String kufalaOrderId;

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setKufalaOrderId(String kufalaOrderId) {
		this.kufalaOrderId = kufalaOrderId;
	}

	public String getKufalaOrderId() {
		return kufalaOrderId;
	}

}
