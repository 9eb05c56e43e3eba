package com.tencent.qqlive.mediaplayer.logic;

/** Stand-in for the player's product info (a plain value; none is set here). */
public class ProductInfo {
	private static String sProductId = "";

	public static String getProductId() {
		return sProductId;
	}
}
