import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Plays the tune of a game state through the host's MIDI player, looping; the tune of state s is
 * resource TUNES + s. A missing tune or a MediaException leaves the game running, silent.
 */
final class MidiPlayer implements Player
{
	static final int TUNES = 10;
	javax.microedition.media.Player tune;
	private int tuneState;
	private boolean enabled = true;

	// The tunes need nothing from the MIDlet.
	MidiPlayer(GameMidlet midlet)
	{
	}

	public void play()
	{
		if (this.enabled && this.tune != null)
		{
			try
			{
				this.tune.start();
			}
			catch (MediaException e)
			{
				// A tune that fails to start is closed, so supportsState is false and the next
				// applyState loads it again.
				close();
			}
		}
	}

	// Turning it off closes the tune, so the next state starts its tune again.
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		if (!enabled)
			close();
	}

	public boolean supportsState(int state)
	{
		return this.tune != null && this.tuneState == state;
	}

	public void applyState(int state)
	{
		// The old tune is closed first, so two tunes never play at once.
		close();
		try
		{
			this.tune = Manager.createPlayer(ResourceLoader.openStream(TUNES + state), "audio/midi");
			// -1 loops until the tune is closed.
			this.tune.setLoopCount(-1);
			// Set only after the tune is made, so a failed load never matches in supportsState.
			this.tuneState = state;
		}
		catch (Exception e)
		{
			// No such tune, unreadable data or a MediaException: the game goes on without music.
			this.tune = null;
			return;
		}

		play();
	}

	private void close()
	{
		if (this.tune != null)
			this.tune.close();

		this.tune = null;
	}
}
