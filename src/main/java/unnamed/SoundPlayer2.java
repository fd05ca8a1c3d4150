/*
 * Wraps one media Player for a resource under /sound/: loadSound creates and prefetches it, play
 * starts it once, and stop halts and releases it, so playing again after a stop needs a fresh
 * loadSound.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer2
{

	private Player player = null;
	private int volume = 100;
	private boolean playing = false;
	public String resourceName = "";

	public final void loadSound(int loops)
	{
		// Indexed by ScriptEngine.musicType, where 0 picks MIDI and 1 picks MPEG; any other index
		// throws into the catch below.
		String[] mimeTypes =
		{
				"audio/midi", "audio/mpeg"
		};
		try
		{
			player = Manager.createPlayer(getClass().getResourceAsStream("/sound/" + resourceName), mimeTypes[ScriptEngine.musicType]);
			player.realize();
			player.prefetch();
			player.setLoopCount(loops);
			// Reapplies the stored level, 100 by default, to the new player.
			setVolume(volume);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void play()
	{
		if (player == null || playing)
		{
			return;
		}
		try
		{
			player.start();
			playing = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void stop()
	{
		if (player == null || !playing)
		{
			return;
		}
		try
		{
			player.stop();
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}
		// Runs even when stop throws, so a failed stop still drops the player.
		release();
		playing = false;
	}

	private void release()
	{
		if (player == null)
		{
			return;
		}
		player.deallocate();
		player.close();
		player = null;
	}

	private void setVolume(int level)
	{
		try
		{
			VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
			volumeControl.setLevel(level);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
