/**
 * Wraps a MidiPlayer behind a byte state. Only states 0, 11 and 12 start playback or change the
 * player, and setState disables the player whenever GameMidlet.audioEnabled is false.
 */
public final class PlayerController {
	Player player;
	private byte state = 100;

	PlayerController(GameMidlet midlet) {
		player = new MidiPlayer(midlet);
	}

	public final void startPlayer() {
		if (state == 0 || state == 11 || state == 12) {
			player.play();
		}
	}

	public final void setState(byte state) {
		this.state = state;
		if (this.state == 0 || this.state == 11 || this.state == 12) {
			if (!GameMidlet.audioEnabled) {
				player.setEnabled(false);
				return;
			}
			player.setEnabled(true);
			if (this.state != 100 && !player.supportsState(this.state)) {
				startPlayer();
				player.applyState(this.state);
			}
		}
	}
}
