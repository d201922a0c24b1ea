package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound: the phone's speaker is a device that
 * the emulator does not have, so a sound is created, started and stopped, and
 * nothing is heard.
 */
public class Sound
{
	public Sound(int freq, long duration)
	{
	}

	public Sound(byte[] data, int type)
	{
	}

	public void init(byte[] data, int type)
	{
	}

	public void play(int loop)
	{
	}

	public void stop()
	{
	}

	public void setGain(int gain)
	{
	}

	public void setSoundListener(SoundListener listener)
	{
	}
}
