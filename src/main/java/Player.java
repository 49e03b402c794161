/**
 * The game's music, driven by PlayerController through the game states.
 */
public interface Player
{
	/**
	 * Starts the tune that applyState set.
	 */
	void play();

	void setEnabled(boolean enabled);

	// Whether the tune of state is already the one playing.
	boolean supportsState(int state);

	// Switches to the tune of state.
	void applyState(int state);
}
