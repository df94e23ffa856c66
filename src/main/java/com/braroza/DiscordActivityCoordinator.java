/*
 * Decides which of two roles, "volt" or "evatex", may own the Discord activity, using a shared
 * Properties object (the JVM system properties by default). Each instance publishes a
 * System.nanoTime eligibility timestamp under its role key. acquire picks the preferred role that
 * is freshly eligible and writes this instance's claim and time as owner, unless another claim is
 * still fresh. Eligibility expires after 12 s and ownership after 5 s, so callers must keep
 * calling eligible and acquire.
 */
package com.braroza;

import java.util.Properties;
import java.util.UUID;

public final class DiscordActivityCoordinator {
	/**
	 * Both TTLs are in nanoseconds: 12 s for eligibility and 5 s for an owner claim.
	 */
	private static final long ELIGIBLE_TTL = 12_000_000_000L;
	private static final long OWNER_TTL = 5_000_000_000L;
	private static final String BASE = "eververity.discord.v1.";
	private final String role;
	private final String claim;
	private final Properties properties;
	private boolean published;
	private long lastPublication;

	public DiscordActivityCoordinator(String role) {
		this(role, System.getProperties());
	}

	public DiscordActivityCoordinator(String role, Properties properties) {
		if (!role.equals("volt") && !role.equals("evatex")) throw new IllegalArgumentException("Unknown activity role");
		this.role = role;
		this.properties = properties;
		// The random UUID makes each instance's claim unique, even when two instances share a
		// role.
		claim = role + ":" + UUID.randomUUID();
	}

	public synchronized void eligible(boolean eligible) {
		long now = System.nanoTime();
		// While eligible, the timestamp is rewritten at most every 3 s, which keeps it well inside
		// the 12 s TTL.
		if (eligible && (!published || now - lastPublication > 3_000_000_000L)) {
			properties.setProperty(BASE + role + ".eligible", Long.toString(now));
			lastPublication = now;
		} else if (!eligible && published) properties.remove(BASE + role + ".eligible");
		published = eligible;
	}

	private long number(String name) {
		try {
			return Long.parseLong(properties.getProperty(BASE + name, "0"));
		} catch (NumberFormatException exception) {
			return 0L;
		}
	}

	/**
	 * A value of 0 means absent or unparsable; a negative age (a timestamp from the future) also
	 * counts as stale.
	 */
	private boolean fresh(long value, long ttl, long now) {
		return value != 0L && now - value >= 0L && now - value < ttl;
	}

	public boolean acquire() {
		// Locking the shared Properties object serializes acquire, owns and release across all
		// instances that use it.
		synchronized (properties) {
			long now = System.nanoTime();
			// An eligible "volt" publisher takes precedence over "evatex".
			String preferred = fresh(number("volt.eligible"), ELIGIBLE_TTL, now) ? "volt"
				: fresh(number("evatex.eligible"), ELIGIBLE_TTL, now) ? "evatex" : "";
			if (!role.equals(preferred)) return false;
			String owner = properties.getProperty(BASE + "owner", "");
			// Another claim blocks this one only while its owner.at is under 5 s old; a stale
			// claim is taken over.
			if (!owner.isEmpty() && !owner.equals(claim) && fresh(number("owner.at"), OWNER_TTL, now)) return false;
			properties.setProperty(BASE + "owner", claim);
			properties.setProperty(BASE + "owner.at", Long.toString(now));
			return true;
		}
	}

	public boolean owns() {
		synchronized (properties) {
			return claim.equals(properties.getProperty(BASE + "owner"));
		}
	}

	public void release() {
		synchronized (properties) {
			// owns locks properties again, which works because the monitor is reentrant.
			if (!owns()) return;
			properties.remove(BASE + "owner");
			properties.remove(BASE + "owner.at");
		}
	}
}
