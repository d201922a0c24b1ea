package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl: the phone's back lights and
 * vibrator are a device that the emulator does not have, so these do nothing.
 */
public class DeviceControl
{
	/**
	 * Empty here, unlike Nokia's, which sets the lights.
	 */
	public static void setLights(int num, int level)
	{
	}

	public static void startVibra(int freq, long duration)
	{
	}
}
