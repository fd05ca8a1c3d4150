/*
 * Static drawing and text helpers for MIDP screens. Numbers are drawn from an image strip of ten
 * equal-width digit glyphs, and sprite frames from strips or grids: each cell is clipped and the
 * image is shifted so that only the wanted glyph or frame shows inside the clip. Most methods
 * leave the Graphics clip set to the area they drew, so a caller must reset it before drawing
 * elsewhere. A few methods reset it to the full GameConfig screen size instead. The font and its
 * derived sizes are computed once when the class loads and are shared by the wrapping methods.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Draw {
  /**
   * Shared generator behind randomInt.
   */
  public static final Random random = new Random();
  public static Font font;
  /**
   * Row pitch for wrapped text: the font height plus three pixels of leading.
   */
  public static int lineHeight;
  /**
   * Width of one CJK glyph in the shared font.
   */
  public static int cjkCharWidth;

  static {
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    lineHeight = font.getHeight() + 3;
    cjkCharWidth = font.charWidth('我');
  }

  /**
   * Big-endian pair; masking stops sign extension, so hi=0x01, lo=(byte)0xFF gives 0x01FF (511)
   * and not -1.
   */
  public static final short packShort(byte hi, byte lo) {
    return (short)((hi & 0xFF) << 8 | (lo & 0xFF));
  }

  /**
   * Draws num as exactly `digits` fixed-width cells, padding with leading zeros and dropping
   * higher digits. n starts at 10^digits, and each pass takes (num % n) / (n / 10). Example:
   * digits=3, num=42 gives 0, 4, 2. With num=1234 and digits=3, the output is 234.
   */
  public static void drawDigits(Graphics g, Image img, int x, int y, int charW, int charH, int digits, int num) {
    int n = 10;
    for (int i = 0; i < digits - 1; i++) {
      n *= 10;
    }
    for (int i = 0; i < digits; i++) {
      g.setClip(x + i * charW, y, charW, charH);
      // Shifting the strip left by digit*charW places that glyph inside the clipped cell.
      g.drawImage(img, x + i * charW - charW * ((num % n) / (n / 10)), y, 0);
      n /= 10;
    }
  }

  /**
   * Same as drawDigits, but cells advance by spacing while each glyph, and so the strip offset,
   * stays w wide.
   */
  public static void drawDigitsSpaced(Graphics g, Image img, int x, int y, int w, int h, int digits, int num, int spacing) {
    int n = 10;
    for (int i = 0; i < digits - 1; i++) {
      n *= 10;
    }
    for (int i = 0; i < digits; i++) {
      g.setClip(x + i * spacing, y, w, h);
      g.drawImage(img, x + i * spacing - w * ((num % n) / (n / 10)), y, 0);
      n /= 10;
    }
  }

  /**
   * Right-anchored variant: the last cell starts at endX - spacing. Example: digits=2, spacing=8,
   * endX=100 put the cells at 84 and 92.
   */
  public static void drawDigitsEndingAt(Graphics g, Image img, int endX, int y, int w, int h, int digits, int num, int spacing) {
    int n = 10;
    for (int i = 0; i < digits - 1; i++) {
      n *= 10;
    }
    for (int i = 0; i < digits; i++) {
      g.setClip(endX - (digits - i) * spacing, y, w, h);
      g.drawImage(img, endX - (digits - i) * spacing - w * ((num % n) / (n / 10)), y, 0);
      n /= 10;
    }
  }

  /**
   * Counts decimal digits by repeated division: 1234 divides three times, giving 4. Zero and
   * negative numbers return 1.
   */
  public static int digitCount(int n) {
    int count = 0;
    while (n > 9) {
      n /= 10;
      count++;
    }
    return count + 1;
  }

  /**
   * Big-endian packing of four bytes, each masked to avoid sign extension.
   */
  public static final int packInt(byte b3, byte b2, byte b1, byte b0) {
    return (b3 & 0xFF) << 24 | (b2 & 0xFF) << 16 | (b1 & 0xFF) << 8 | (b0 & 0xFF);
  }

  /**
   * White line running down and to the left, about twice as tall as wide. With length=3 it runs
   * from (x,y) to (x-2,y+5).
   */
  public static final void drawSlantLine(Graphics g, int length, int x, int y) {
    g.setColor(16777215);
    g.drawLine(x, y, x - (length - 1), y + (length * 2 - 1));
  }

  /**
   * The unsigned shift clears the sign bit, so the result lies in [0, maxVal). A maxVal of zero
   * throws ArithmeticException.
   */
  public static final int randomInt(int maxVal) {
    return (random.nextInt() >>> 1) % maxVal;
  }

  /**
   * Returns null when the resource can't be loaded, so callers must handle a null image.
   */
  public static Image loadImage(String filename) {
    try {
      return Image.createImage(filename);
    } catch (Exception e) {
      System.out.println("loading image error! " + filename);
      return null;
    }
  }

  /**
   * Appends wrapped lines of text to result. Mode 0 breaks between characters and mode 1 between
   * space-separated words. Any other mode adds nothing.
   */
  public static void wrapText(Vector result, String text, int maxWidth, int mode) {
    if (mode == 0) {
      int startIdx = 0;
      for (int i = 0; i < text.length(); i++) {
        if (i == text.length() - 1) {
          // For the final character, the whole remainder is measured. If it reaches maxWidth, the
          // last character goes on a line of its own.
          if (font.substringWidth(text, startIdx, i + 1 - startIdx) >= maxWidth) {
            result.addElement(text.substring(startIdx, i));
            result.addElement(text.substring(i, i + 1));
          } else {
            result.addElement(text.substring(startIdx, i + 1));
          }
        } else if (font.substringWidth(text, startIdx, i + 1 - startIdx) >= maxWidth) {
          result.addElement(text.substring(startIdx, i));
          startIdx = i;
        }
      }
    } else if (mode == 1) {
      Vector words = new Vector();
      int startIdx = 0;
      int spaceIdx = 0;
      // Consecutive spaces yield empty words, and a trailing space leaves no final word.
      while ((spaceIdx = text.indexOf(' ', startIdx)) != -1) {
        words.addElement(text.substring(startIdx, spaceIdx));
        startIdx = spaceIdx + 1;
      }
      if (startIdx < text.length()) {
        words.addElement(text.substring(startIdx));
      }
      StringBuffer line = new StringBuffer();
      for (int i = 0; i < words.size(); i++) {
        // The check measures the line, which includes trailing spaces, plus the next word without
        // its own trailing space.
        if (font.stringWidth(line.toString()) + font.stringWidth((String)words.elementAt(i)) > maxWidth) {
          result.addElement(line.toString());
          line.delete(0, line.length());
        }
        line.append((String)words.elementAt(i));
        // Each word keeps a trailing space, so emitted lines end with a space.
        line.append(' ');
        // Flushes the last line, since the loop only emits a line when a word overflows.
        if (i == words.size() - 1) {
          result.addElement(line.toString());
          line.delete(0, line.length());
        }
      }
    }
  }

  /**
   * Same character-level wrapping as wrapText mode 0.
   */
  public static void wrapTextByChar(Vector result, String text, int maxWidth) {
    int startIdx = 0;
    for (int i = 0; i < text.length(); i++) {
      if (i == text.length() - 1) {
        if (font.substringWidth(text, startIdx, i + 1 - startIdx) >= maxWidth) {
          result.addElement(text.substring(startIdx, i));
          result.addElement(text.substring(i, i + 1));
        } else {
          result.addElement(text.substring(startIdx, i + 1));
        }
      } else if (font.substringWidth(text, startIdx, i + 1 - startIdx) >= maxWidth) {
        result.addElement(text.substring(startIdx, i));
        startIdx = i;
      }
    }
  }

  /**
   * Draws digits from least significant leftward, starting at cell x. With leftAligned, x first
   * moves right by the digit count, so num=42 puts the 2 at x+2*charW and the 4 at x+charW. Anchor
   * 20 is TOP|LEFT.
   */
  public static void drawNumber(Graphics g, Image img, int num, int x, int y, int charW, int charH, boolean leftAligned) {
    int digit = 0;
    if (leftAligned) {
      x += Integer.toString(num).length() * charW;
    }
    // The digit == 0 test makes num=0 still draw one "0".
    for (int n = 1; num / n != 0 || digit == 0; n *= 10) {
      g.setClip(x - digit * charW, y, charW, charH);
      g.drawImage(img, x - digit * charW - (num / n % 10) * charW, y, 20);
      digit++;
    }
  }

  /**
   * The digit strip is one row of a grid, selected by shifting the image up row*charH. With
   * rightAlign, the rightmost cell starts at x - spacing. Otherwise x is moved so the leftmost
   * cell starts at x; for two digits with spacing 8, the cells are at x and x+8.
   */
  public static void drawNumberInRow(Graphics g, Image img, int row, int num, int x, int y, int charW, int charH, int spacing, boolean rightAlign) {
    int digit = 0;
    x = rightAlign ? x - spacing : x + Integer.toString(num).length() * spacing - spacing;
    for (int n = 1; num / n != 0 || digit == 0; n *= 10) {
      g.setClip(x - digit * spacing, y, charW, charH);
      g.drawImage(img, x - digit * spacing - (num / n % 10) * charW, y - row * charH, 20);
      digit++;
    }
  }

  /**
   * Same placement as drawNumberInRow without a row offset: leftAlign true starts the leftmost
   * cell at x, and false ends the last cell at x.
   */
  public static void drawNumberFromLeft(Graphics g, Image img, int num, int x, int y, int charW, int charH, int spacing, boolean leftAlign) {
    int digit = 0;
    x = leftAlign ? x + Integer.toString(num).length() * spacing - spacing : x - spacing;
    for (int n = 1; num / n != 0 || digit == 0; n *= 10) {
      g.setClip(x - digit * spacing, y, charW, charH);
      g.drawImage(img, x - digit * spacing - (num / n % 10) * charW, y, 20);
      digit++;
    }
  }

  /**
   * Frames laid side by side: frame k sits k*w pixels into the strip.
   */
  public static void drawSpriteLeft(Graphics g, Image img, int frame, int x, int y, int w, int h) {
    g.setClip(x, y, w, h);
    g.drawImage(img, x - frame * w, y, 20);
  }

  /**
   * Frames stacked vertically: frame k sits k*h pixels down the strip.
   */
  public static void drawSpriteUp(Graphics g, Image img, int frame, int x, int y, int w, int h) {
    g.setClip(x, y, w, h);
    g.drawImage(img, x, y - frame * h, 20);
  }

  /**
   * Grid sheet: the cell at (cellRow, cellCol) is shown by shifting the image in both axes.
   */
  public static void drawSpriteCell(Graphics g, Image img, int cellRow, int cellCol, int x, int y, int w, int h) {
    g.setClip(x, y, w, h);
    g.drawImage(img, x - cellCol * w, y - cellRow * h, 20);
  }

  /**
   * Three nested one-pixel outlines; drawRect with w-1 covers exactly w pixels.
   */
  public static void drawBevelBox(Graphics g, int outerColor, int midColor, int innerColor, int x, int y, int w, int h) {
    g.setClip(x, y, w, h);
    g.setColor(outerColor);
    g.drawRect(x, y, w - 1, h - 1);
    g.setColor(midColor);
    g.drawRect(x + 1, y + 1, w - 3, h - 3);
    g.setColor(innerColor);
    g.drawRect(x + 2, y + 2, w - 5, h - 5);
    // Unlike the overload below, this one restores a full-screen clip.
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
  }

  /**
   * Fills the box first, then draws the three outlines. The clip stays set to the box.
   */
  public static void drawBevelBox(Graphics g, int fillColor, int outerColor, int midColor, int innerColor, int x, int y, int w, int h) {
    g.setClip(x, y, w, h);
    g.setColor(fillColor);
    g.fillRect(x, y, w, h);
    g.setColor(outerColor);
    g.drawRect(x, y, w - 1, h - 1);
    g.setColor(midColor);
    g.drawRect(x + 1, y + 1, w - 3, h - 3);
    g.setColor(innerColor);
    g.drawRect(x + 2, y + 2, w - 5, h - 5);
  }

  /**
   * Vertical scroll bar with a thumb sized and positioned proportionally to current within the
   * scrollable range.
   */
  public static void drawScrollBar(Graphics g, int x, int y, int totalItems, int barH, int current, int pageSize) {
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    g.setColor(10975283);
    g.drawRect(x - 1, y - 3, 2, barH + 6);
    // Clamped to at least 1, so a list that fits on one page doesn't divide by zero.
    int range = totalItems - pageSize;
    if (range <= 0) {
      range = 1;
    }
    // thumb height per item in 16.16 fixed point
    int fixedHeight = (barH << 16) / range;
    g.setColor(16770220);
    // Example: barH=100, totalItems=15, pageSize=5 give range 10 and fixedHeight 655360. For
    // current=3, the thumb is at 30 and is 10 high.
    int fillY = (current * fixedHeight) >> 16;
    int fillH = fixedHeight >> 16;
    // The thumb is kept at least one pixel tall when there are more items than bar pixels.
    if (fixedHeight >> 16 < 1) {
      fillH = 1;
    }
    g.fillRect(x - 1, y + fillY, 3, fillH);
    g.setColor(8806445);
    g.drawRect(x - 2, y - 1 + fillY, 4, fillH + 1);
  }

  /**
   * Anchor 0 is treated as TOP|LEFT, so (x, y) is the region's top-left corner.
   */
  public static void drawRegionAt(Graphics g, Image img, int srcX, int srcY, int w, int h, int x, int y, int transform) {
    g.drawRegion(img, srcX, srcY, w, h, transform, x, y, 0);
  }

  /**
   * Filled box with its four corner pixels left out: the side columns stop one pixel short at the
   * top and bottom.
   */
  public static void fillRoundedRect(Graphics g, int x, int y, int w, int h, int color) {
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    g.setColor(color);
    g.drawLine(x, y + 1, x, y + h - 2);
    g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2);
    g.fillRect(x + 1, y, w - 2, h);
  }

  /**
   * Computes value*scale/divisor with a long product, so the intermediate can't overflow int. A
   * divisor of zero throws.
   */
  public static int scaleFixed(int value, int scale, int divisor) {
    return (int)((long)value * scale / divisor);
  }

  /**
   * Two overlapping fills make an outer box with notched corners. The inner colour is inset two
   * pixels with the same notch.
   */
  public static void fillBevelBox(Graphics g, int x, int y, int w, int h, int outerColor, int innerColor) {
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    g.setColor(outerColor);
    g.fillRect(x + 1, y, w - 2, h);
    g.fillRect(x, y + 1, w, h - 2);
    g.setColor(innerColor);
    g.fillRect(x + 3, y + 2, w - 6, h - 4);
    g.fillRect(x + 2, y + 3, w - 4, h - 6);
  }

  /**
   * Outline with corner pixels omitted, giving a rounded look.
   */
  public static void drawRoundedRect(Graphics g, int x, int y, int w, int h, int color) {
    g.setClip(x, y, w, h);
    g.setColor(color);
    g.drawLine(x + 1, y, x + w - 2, y);
    g.drawLine(x + 1, y + h - 1, x + w - 2, y + h - 1);
    g.drawLine(x, y + 1, x, y + h - 2);
    g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2);
  }

  /**
   * Three stacked fills: outerColor and midColor each show as a one-pixel ring around fillColor.
   * The clip stays set to the box.
   */
  public static final void fillBevelBox(Graphics g, int fillColor, int outerColor, int midColor, int x, int y, int w, int h) {
    g.setClip(x, y, w, h);
    g.setColor(outerColor);
    g.fillRect(x, y, w, h);
    g.setColor(midColor);
    g.fillRect(x + 1, y + 1, w - 2, h - 2);
    g.setColor(fillColor);
    g.fillRect(x + 2, y + 2, w - 4, h - 4);
  }

  /**
   * Fixed-colour frame: a solid fill, two dark outlines and a light middle outline. An 11×14
   * corner ornament is taken from the top-left of cornerImg.
   */
  public static void drawWindowFrame(Graphics g, int x, int y, int w, int h, Image cornerImg) {
    g.setClip(x, y, w, h);
    g.setColor(5061169);
    g.fillRect(x, y, w, h);
    g.setColor(256);
    g.drawRect(x, y, w - 1, h - 1);
    g.drawRect(x + 2, y + 2, w - 5, h - 5);
    g.setColor(16750983);
    g.drawRect(x + 1, y + 1, w - 3, h - 3);
    // Transforms 0, 2, 1 and 3 are none, mirror, mirror-rotated-180 and rotate-180. These flip the
    // one corner image to fit each corner.
    drawRegionAt(g, cornerImg, 0, 0, 11, 14, x, y, 0);
    drawRegionAt(g, cornerImg, 0, 0, 11, 14, x + w - 11, y, 2);
    drawRegionAt(g, cornerImg, 0, 0, 11, 14, x, y + h - 14, 1);
    drawRegionAt(g, cornerImg, 0, 0, 11, 14, x + w - 11, y + h - 14, 3);
  }

}
