/*
 * Keeps one lazily created instance that holds platform_config.properties from the class path, and
 * getData reads a key with a fallback. load prints and swallows any failure, such as a missing
 * resource, and returns the empty Properties, so getData then returns the default.
 */
package com.melvetro.unisdk.data;

import java.io.InputStream;
import java.util.Properties;

/**
 * 渠道参数（game_id、channel_id），启动时从类路径上的 platform_config.properties 读取一次
 */
public final class PlatformConfig {
	private static PlatformConfig instance = null;
	private final Properties data = load("platform_config.properties");

	public static PlatformConfig getInstance() {
		if (instance == null) {
			instance = new PlatformConfig();
		}
		return instance;
	}

	static Properties load(String name) {
		Properties properties = new Properties();
		try {
			InputStream in = PlatformConfig.class.getClassLoader().getResourceAsStream(name);
			properties.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties;
	}

	public String getData(String key, String defaultValue) {
		return data.getProperty(key, defaultValue);
	}
}
