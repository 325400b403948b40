// Stands in for the host platform's class of this name.
package emds.util;

public enum TimeUnit {
	MILLISECOND, SECOND, MINUTE, HOUR, DAY
}
