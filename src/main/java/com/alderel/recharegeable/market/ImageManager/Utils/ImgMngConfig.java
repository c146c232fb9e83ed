/*
 * Build-time switches for the image manager. They are static final boolean constants, so their
 * values are fixed at compile time and inlined where read.
 */
package com.alderel.recharegeable.market.ImageManager.Utils;

public class ImgMngConfig {
	public static final boolean DEVELOPER_MODE = false;
	
	public static final boolean LOADGALLERYIMG = true;
	public static final boolean LOADLISTIMG = true;
	
	public static final boolean ComplexTaskManager_ON = false;

	public static final boolean DEBUG = true;
	public static final boolean UMON = true;
	public static final boolean CRASH_HANDLER_ON = true;
}
