/*
 * Plain holder for a role id and a server id; both stay null until they are set.
 */
package com.melvetro.unisdk.data;

/**
 * 游戏填写的角色信息，支付时传给渠道
 */
public class UniGameData {
	private String roleId;
	private String serverId;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
}
