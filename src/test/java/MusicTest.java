/*
 * Drives MidiPlayer through PlayerController with a one-note MIDI tune written as the resource for
 * state 0. It checks that the tune starts and advances, stays the same object for a repeated
 * state, and closes when audio is off. It also checks that a missing tune leaves the game silent.
 * Each test closes the tune it leaves open, and audioOn resets the static flag so that one test's
 * setting cannot carry into the next.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.media.Player;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MusicTest
{
	// A tune of one note for state 0, resource 10.
	@BeforeAll
	static void tune() throws Exception
	{
		// 96 ticks a quarter note; the note runs from tick 0 to 384, four quarters long.
		var sequence = new Sequence(Sequence.PPQ, 96);
		var track = sequence.createTrack();
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 90), 0));
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 384));
		var data = new Data();
		// Written as a type 0 MIDI file straight into data's buffer.
		MidiSystem.write(sequence, 0, data.bytes);
		data.put(MidiPlayer.TUNES);
	}

	@AfterEach
	void audioOn()
	{
		GameMidlet.audioEnabled = true;
	}

	static Player tune(PlayerController controller)
	{
		return ((MidiPlayer)controller.player).tune;
	}

	@Test
	void playsTheTuneOfAStateLoopingAndKeepsItForTheSameState() throws Exception
	{
		var controller = new PlayerController(null);
		controller.setState((byte)0);
		var tune = tune(controller);
		assertEquals(Player.STARTED, tune.getState());
		// Media time that has moved past 0 after 300 ms shows the tune is really playing, not just
		// in the STARTED state.
		Thread.sleep(300);
		assertTrue(tune.getMediaTime() > 0);
		controller.setState((byte)0);
		assertSame(tune, tune(controller));
		// States without music leave it as it is; another music state switches the tune.
		controller.setState((byte)5);
		assertSame(tune, tune(controller));
		controller.setState((byte)11);
		assertEquals(Player.CLOSED, tune.getState());
		assertEquals(Player.STARTED, tune(controller).getState());
		tune(controller).close();
	}

	@Test
	void isSilentWhenAudioIsOffAndStartsAgainWhenOn()
	{
		var controller = new PlayerController(null);
		controller.setState((byte)0);
		var tune = tune(controller);
		// With the static flag off, the next setState closes the tune and drops it, even for the
		// state already playing.
		GameMidlet.audioEnabled = false;
		controller.setState((byte)0);
		assertEquals(Player.CLOSED, tune.getState());
		assertNull(tune(controller));
		GameMidlet.audioEnabled = true;
		controller.setState((byte)0);
		assertNotNull(tune(controller));
		tune(controller).close();
	}

	@Test
	void leavesTheGameSilentWithoutATune()
	{
		var player = new MidiPlayer(null);
		// With no tune for state 99, applyState leaves tune null, and the play call that follows
		// must not throw.
		player.applyState(99);
		assertNull(player.tune);
		player.play();
	}
}
