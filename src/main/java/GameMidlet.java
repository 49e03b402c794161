import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet the host starts: it sets the music of state 0 going and shows the game screen.
 */
public class GameMidlet extends MIDlet
{
	// Music is on unless turned off.
	public static boolean audioEnabled = true;
	PlayerController playerController;
	GameScreen screen;

	protected void startApp() throws MIDletStateChangeException
	{
		// startApp runs again after every pause, so the controller and screen are made only once
		// and a resume just shows the same screen.
		if (this.playerController == null)
		{
			this.playerController = new PlayerController(this);
			this.playerController.setState((byte)0);
			try
			{
				this.screen = new GameScreen(this);
			}
			catch (IOException e)
			{
				// A resource that fails to read ends the start with MIDletStateChangeException.
				throw new MIDletStateChangeException(e.toString());
			}
		}

		Display.getDisplay(this).setCurrent(this.screen);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		// screen stays null when GameScreen failed; cancelling the timer stops the steps and
		// repaints.
		if (this.screen != null)
			this.screen.timer.cancel();
	}
}
