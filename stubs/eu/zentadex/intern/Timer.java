// Stand-in for the fiscal library's request timing log, not in the tree: when on, each event prints the
// milliseconds since the previous one to stderr.
package eu.zentadex.intern;

public class Timer {

	private final boolean enabled;
	private long last = System.currentTimeMillis();

	public Timer(boolean enabled) {
		this.enabled = enabled;
	}

	public void event(String name) {
		if (enabled) {
			long now = System.currentTimeMillis();
			System.err.println("Zentadex-Core: " + name + ": " + (now - last) + " ms");
			last = now;
		}
	}
}
