/*
 * Full-screen canvas base whose reported drawing size is fixed at 240 by 255 pixels on every
 * device.
 */
package com.telrivia.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas 
{ 
         public int getWidth() { return  240; } 
         public int getHeight() { return  255; } 
         protected FullCn() { setFullScreenMode( true ); 
         } 
}
