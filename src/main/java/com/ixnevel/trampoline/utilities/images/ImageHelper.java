/*
 * Loads an image file, scales it smoothly to the requested size, and draws the result into a new
 * RGB BufferedImage.
 */
package com.ixnevel.trampoline.utilities.images;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class ImageHelper
{
  public ImageHelper()
  {

  }

  public BufferedImage scaleImage(String filename, int width, int height)
  {

    ImageIcon sourceImage = new ImageIcon(filename);

    // A zero dimension becomes -1, which getScaledInstance takes as keeping the aspect ratio: a
    // 400x200 source with width 100 and height 0 gives 100x50. If both are zero, neither is
    // replaced, and getScaledInstance rejects the zero sizes.
    if (width != 0 && height == 0)
    {
      height = -1;
    }
    else if (height != 0 && width == 0)
    {
      width = -1;
    }

    Image image = sourceImage.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH);

    try
    {
      // Waits until the scaled image is fully produced so its width and height are known; if
      // interrupted, it goes on anyway.
      MediaTracker mt = new MediaTracker(new Canvas());
      mt.addImage(image, 0);
      mt.waitForID(0);
    }
    catch (InterruptedException e)
    {}
    ImageIcon destinationImage = new ImageIcon(image);
    // TYPE_INT_RGB has no alpha channel.
    BufferedImage buff = new BufferedImage(destinationImage.getIconWidth(), destinationImage.getIconHeight(), BufferedImage.TYPE_INT_RGB);

    Graphics g = buff.getGraphics();
    g.drawImage(image, 0, 0, null);
    return buff;

  }

}
