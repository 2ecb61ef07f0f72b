/*
 * Whether the key hint is shown: the duel shows it at the start of the player's turn and hides it
 * on the first key in the hand view.
 */
package graphics;

public final class Prompt {

	static boolean visible;

	public static void setVisible(boolean show) {
		visible = show;
	}

	public static boolean isVisible() {
		return visible;
	}
}
