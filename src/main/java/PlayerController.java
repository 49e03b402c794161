public final class PlayerController {
	Player player;
	private byte state = 100;

	PlayerController(GameMidlet midlet) {
		player = new MidiPlayer(midlet);
	}

	/**
	 * The player only starts in states 0, 11 and 12.
	 */
	public final void startPlayer() {
		if (state == 0 || state == 11 || state == 12) {
			player.play();
		}
	}

	public final void setState(byte state) {
		this.state = state;
		PlayerController controller = this;
		if (this.state == 0 || controller.state == 11 || controller.state == 12) {
			if (!GameMidlet.audioEnabled) {
				controller.player.setEnabled(false);
				return;
			}
			controller.player.setEnabled(true);
			// State 100 is the initial value and is never applied to the player.
			if (controller.state != 100 && !controller.player.supportsState(controller.state)) {
				controller.startPlayer();
				controller.player.applyState(controller.state);
			}
		}
	}
}
