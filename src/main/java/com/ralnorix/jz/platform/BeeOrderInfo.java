/*
 * Plain holder for one order: the product, price, role and server fields supplied by the game,
 * plus the order id. BeeUtils keeps the current instance, and the pay and result screens read it
 * from there.
 */
package com.ralnorix.jz.platform;

/*
 * @Desc   订单信息：游戏传入的商品、角色、区服，以及服务器返回的订单号
 */
public class BeeOrderInfo {
	/**
	 * The unit of the amount is set by the caller; BeePayActivity displays it unchanged.
	 */
	private int amount;
	private String customData;
	private String gameId;
	private String gameRoldId;
	private String productId;
	private String productName;
	private String productDesc;
	private String serverId;
	private String orderId;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	/**
	 * customData and productDesc have setters only; nothing in this class reads them back.
	 */
	public void setCustomData(String customData) {
		this.customData = customData;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameRoldId() {
		return gameRoldId;
	}

	public void setGameRoldId(String gameRoldId) {
		this.gameRoldId = gameRoldId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
