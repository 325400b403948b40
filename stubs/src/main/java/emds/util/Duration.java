// Stands in for the host platform's class of this name.
package emds.util;

import java.io.Serializable;

public class Duration implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long amount;
	private final TimeUnit unit;

	public Duration(long amount, TimeUnit unit) {
		this.amount = amount;
		this.unit = unit;
	}

	public long getAmount() {
		return amount;
	}

	public TimeUnit getUnit() {
		return unit;
	}

	public long getMillis() {
		switch (unit) {
		case MILLISECOND:
			return amount;
		case SECOND:
			return amount * 1000L;
		case MINUTE:
			return amount * 60L * 1000L;
		case HOUR:
			return amount * 60L * 60L * 1000L;
		case DAY:
			return amount * 24L * 60L * 60L * 1000L;
		default:
			throw new IllegalStateException("Unknown time unit " + unit);
		}
	}
}
