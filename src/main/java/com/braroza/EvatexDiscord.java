/*
 * Holds one process-wide EvatexDiscordPresence, created on the first configure with the
 * application id read from a bundled properties resource. The id is empty if that resource is
 * missing or unreadable. Every method is synchronized on the class. close discards the instance,
 * so a later configure builds a new one.
 */
package com.braroza;

import java.io.InputStream;
import java.util.Properties;

public final class EvatexDiscord {
	private static EvatexDiscordPresence presence;
	private EvatexDiscord() {}

	public static synchronized void configure(VideoMenuConfig config) {
		if (presence == null) {
			String id = "";
			try (InputStream stream = EvatexDiscord.class.getResourceAsStream("/assets/evatexbackgroundvideo/discord.properties")) {
				if (stream != null) {
					Properties properties = new Properties();
					properties.load(stream);
					id = properties.getProperty("applicationId", "").trim();
				}
			} catch (Exception ignored) {
			}
			presence = new EvatexDiscordPresence(id);
		}
		presence.setEnabled(config.discordPresence);
	}

	public static synchronized String status() {
		return presence == null ? "evatex.discord.off" : presence.status;
	}

	public static synchronized String diagnostics() {
		return presence == null ? "Discord activity: inactive\n" : presence.diagnostics();
	}

	public static synchronized void close() {
		if (presence != null) {
			presence.close();
			presence = null;
		}
	}
}
