// Stands in for the host platform's class of this name.
package emds.util;

/**
 * Tokens "nodeId_TTT...SSS": T is the time in milliseconds (never below startValue), padded to
 * the length of startValue; S a sequence within one millisecond, padded to width. One state is
 * shared by all counters of the JVM, so tokens are strictly increasing and unique within it.
 */
public class LexicalOrderedCounter {
	private static long lastTime = -1;
	private static long sequence;

	private final String nodeId;
	private final long start;
	private final int timeDigits;
	private final int width;

	public LexicalOrderedCounter(String nodeId, String startValue, int width) {
		this.nodeId = nodeId;
		this.start = Long.parseLong(startValue);
		this.timeDigits = startValue.length();
		this.width = Math.max(1, Math.min(width, 18));
	}

	public String nextValue() {
		long time;
		long seq;
		long limit = (long) Math.pow(10, width);
		synchronized (LexicalOrderedCounter.class) {
			time = Math.max(System.currentTimeMillis(), start);
			if (time <= lastTime) {
				time = lastTime;
				sequence++;
				if (sequence >= limit) {
					time = ++lastTime;
					sequence = 0;
				}
			} else {
				lastTime = time;
				sequence = 0;
			}
			seq = sequence;
		}
		return nodeId + "_" + pad(time, timeDigits) + pad(seq, width);
	}

	private static String pad(long value, int digits) {
		StringBuilder text = new StringBuilder(Long.toString(value));
		while (text.length() < digits) {
			text.insert(0, '0');
		}
		return text.toString();
	}
}
