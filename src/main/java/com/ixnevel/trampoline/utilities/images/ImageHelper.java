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

    Double newWidth = new Integer(width).doubleValue();
    Double newHeight = new Integer(height).doubleValue();

    double heightPercent = 100;
    double widthPercent = 100;
    if (width != 0 && height == 0)
    {
      widthPercent = newWidth.doubleValue() / sourceImage.getIconWidth();
      height = -1;
    }
    else if (height != 0 && width == 0)
    {
      heightPercent = newHeight.doubleValue() / sourceImage.getIconHeight();
      width = -1;
    }
    else
    {
      widthPercent = newWidth.doubleValue() / sourceImage.getIconWidth();
      heightPercent = newHeight.doubleValue() / sourceImage.getIconHeight();
    }

    Image image = sourceImage.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH);

    try
    {
      MediaTracker mt = new MediaTracker(new Canvas());
      mt.addImage(image, 0);
      mt.waitForID(0);
    }
    catch (InterruptedException e)
    {}
    ImageIcon destinationImage = new ImageIcon(image);
    BufferedImage buff = new BufferedImage(destinationImage.getIconWidth(), destinationImage.getIconHeight(), BufferedImage.TYPE_INT_RGB);

    Graphics g = buff.getGraphics();
    g.drawImage(image, 0, 0, null);
    return buff;

  }

}
