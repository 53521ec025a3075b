/*
 * Counts grants in fixed time windows: configure sets the limit and window length and clears the
 * counter and window start, and tryAcquire opens a new window once the current one has lapsed.
 */
package live;

public class RateLimiter {
	private int maxCount = 0;
	private int windowSeconds = 0;
	private int currentCount = 0;
	private long windowStart = 0;

	public boolean tryAcquire() {
		long now = System.currentTimeMillis();
		if (windowStart == 0 || (now - windowStart) > (windowSeconds * 1000)) {
			windowStart = now;
			currentCount = 0;
		}
		if (currentCount >= maxCount) {
			return false;
		}
		currentCount++;
		return true;
	}

	public void configure(int maxCount, int windowSeconds) {
		this.maxCount = maxCount;
		this.windowSeconds = windowSeconds;
		currentCount = 0;
		windowStart = 0;
	}
}
