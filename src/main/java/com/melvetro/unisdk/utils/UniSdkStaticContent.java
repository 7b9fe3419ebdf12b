/*
 * Shared string constants used as lookup keys for PlatformConfig.getData.
 */
package com.melvetro.unisdk.utils;

public final class UniSdkStaticContent {
	// PlatformConfig 中的键
	public static final String GAME_ID_KEY = "game_id";
	public static final String CHANNEL_ID_KEY = "channel_id";
}
