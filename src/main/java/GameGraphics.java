/*
 * Static helpers for drawing, bitmap-font text, packed resources and record-store access, for a
 * 128-pixel-square drawing area. Resource bytes come from one packed file: loadResourceIndex reads
 * a list of names and sizes, readResourceBytes cuts one entry out by its offset, loadImage turns
 * the bytes into an Image, and ensureImage caches it in images under a slot whose path
 * initImagePaths set. So loadResourceIndex and initImagePaths must run before any image is loaded.
 * drawFrame and drawTiled need loadFrames first. The text methods need loadFontPositions, use slot
 * 5 as the font sheet, and read the shared fontMode to pick glyph widths and rows.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameGraphics
{
	/**
	 * Created on first use by randomInt and seeded with the current time.
	 */
	private static Random random;
	
	/**
	 * Cache of loaded images, indexed by the same slot as imagePaths; null means not loaded yet.
	 */
	public static Image[] images = new Image[50];
	public static String[] imagePaths = new String[50];
	/**
	 * Stays null until loadFrames runs; drawFrame and drawTiled index it directly.
	 */
	public static FrameInfo[] frames = null;
	
	/**
	 * 0 selects the default font and 1 the alternate font. It picks the width table in charWidth,
	 * the row of fontPositions and the source y shift in drawChar.
	 */
	private static int fontMode = 0;
	/**
	 * fontPositions[fontMode][charIndex(ch)] is the x position of that glyph in the font sheet.
	 */
	private static int[][] fontPositions = null;
	
	public static int centerOffset(int numOuter, int numInner)
    {
        // Example: centerOffset(128, 40) is 44. The result is negative when the inner size is
        // larger.
        return (numOuter - numInner) / 2;
    }
	
	public static void setClipRect(Graphics g, int x, int y, int width, int height)
	{
		g.setClip(x, y, width, height);
	}
	
	/**
	 * Leaves the clip set to this rectangle, so callers that draw outside it must reset the clip.
	 */
	public static void fillRect(Graphics g, int x, int y, int width, int height, int color)
	{
		g.setColor(color);
		setClipRect(g, x, y, width, height);
		g.fillRect(x, y, width, height);
	}
	
	/**
	 * Reads characters with the platform default encoding until end of stream. On an IOException
	 * it returns what was read so far, and the reader is not closed.
	 */
	public static String readStream(InputStream is)
	{
		StringBuffer sb = new StringBuffer();
		InputStreamReader isr = new InputStreamReader(is);
		
		int ch;
		try
		{
			while ((ch = isr.read()) != -1)
			{
				sb.append((char)ch);
			}
			isr.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns {a, r, g, b}, each 0..255. The left shift drops the higher bytes and the arithmetic
	 * right shift by 24 leaves -128..127, which the +256 steps map back. Example 0xFF8040C0: a -1
	 * gives 255, r -128 gives 128, g is 64, b -64 gives 192.
	 */
	public static int[] unpackColor(int color)
	{
		int a = color >> 24;
		
		int r = color << 8;
		r >>= 24;

        int g = color << 16;
        g >>= 24;

        int b = color << 24;
        b >>= 24;

        // colors are signed variables,
        // unsigned when passed to a graphics device
        if (a < 0)
        {
            a += 256;
        }
        if (r < 0)
        {
            r += 256;
        }
        if (g < 0)
        {
            g += 256;
        }
        if (b < 0)
        {
            b += 256;
        }

        // make sure all values are within the range of [0,255]
        a = (a < 0) ? 0 : ((a > 255) ? 255 : a);
        r = (r < 0) ? 0 : ((r > 255) ? 255 : r);
        g = (g < 0) ? 0 : ((g > 255) ? 255 : g);
        b = (b < 0) ? 0 : ((b > 255) ? 255 : b);
        int[] colors = new int[4];
        colors[0] = a;
        colors[1] = r;
        colors[2] = g;
        colors[3] = b;
        return colors;
	}
	
	/**
	 * Returns a value in 0..max inclusive, and 0 for a negative max. The remainder lies in
	 * -max..max and negatives are flipped, so max 0 always gives 0.
	 */
	public static int randomInt(int max)
	{
		if (max < 0) return 0;
		
		if (random == null) random = new Random(System.currentTimeMillis());
		
		int rand = random.nextInt() % (max + 1);
		if (rand < 0) return -rand;
		else return rand;
	}
	
	/**
	 * Paints horizontal bands of height h/numBands (at least 1) from y until y+h is reached,
	 * moving RGB from colors1 towards colors2; alpha is ignored. Each band steps before it paints,
	 * so the first band is already one step away from colors1. Example: h 20, 4 bands, red 0 to
	 * 200 gives rate 50 and bands of 50, 100, 150, 200. When h is not a multiple, e.g. 22, the
	 * bands are 5 high and a fifth band runs to y+25. numBands must be positive.
	 */
	public static void drawGradient(Graphics g, int x, int y, int w, int h, int colors1, int colors2, int numBands, boolean clip)
	{
		int xCur = x;
		int yCur = y;
		int wCur = w;
		int hCur = (h / numBands > 0)? h / numBands : 1;
		boolean[] dir = new boolean[4];
		int[] cur = unpackColor(colors1);
		int[] next = unpackColor(colors2);
		int[] rate = new int[4];
		
		for (int i = 1; i < 4; i++)
		{
			// True when this channel descends towards the target.
			dir[i] = cur[i] > next[i];
			// Integer step per band, at least 1 in the right direction, so a small difference such
			// as 3 over 10 bands still moves.
			rate[i] = ((next[i] - cur[i]) / numBands == 0)? (dir[i])? -1 : 1 : (next[i] - cur[i]) / numBands;
		}
		int limit = y + h;
		int c;
		for (c = 0; yCur < limit; c++)
		{
			for (int i = 1; i < 4; i++)
			{
				cur[i] += rate[i];
				if (dir[i])
				{
					if (cur[i] < next[i]) cur[i] = next[i];
				}
				else
				{
					if (cur[i] > next[i]) cur[i] = next[i];
				}
			}
			
			g.setColor(cur[1], cur[2], cur[3]);
			
			// With clip false the caller's current clip stays in force.
			if (clip) g.setClip(xCur, yCur, wCur, hCur);
			g.fillRect(xCur, yCur, wCur, hCur);
			
			yCur += hCur;
		}
	}
	
	public static void drawGradient(Graphics g, int x, int y, int w, int h, int colors1, int colors2, int numBands)
	{
		drawGradient(g, x, y, w, h, colors1, colors2, numBands, true);
	}
	
	/**
	 * Splits on token and keeps empty pieces between adjacent tokens, e.g. "a,,b" gives "a", "",
	 * "b". The loop stops at a token in the last position and that trailing token is stripped, so
	 * "a,b," gives "a", "b". There is always at least one element, and "" gives one empty string.
	 */
	public static Enumeration splitString(String toSplit, char token)
	{
		Vector v = new Vector();
		int start = 0;
		int end = 0;
		int next = toSplit.indexOf(token, start);
		
		while (next != -1 && next < toSplit.length() - 1)
		{
			v.addElement(toSplit.substring(start, next));
			start = next + 1;
			next = toSplit.indexOf(token, start);
		}
	    String str = toSplit.substring(start, toSplit.length());
	  
	    if (str.endsWith("" + token)) str = str.substring(0, str.length() - 1);
	    v.addElement(str);

	    return v.elements();
	}
	
	/**
	 * Like splitString, but each piece before a token also loses the character just before that
	 * token, e.g. "ab,cd" gives "a", "cd". Each such piece must be at least one character long, or
	 * substring throws.
	 */
	public static Enumeration splitStringShifted(String toSplit, char token)
	{
		Vector v = new Vector();
		int start = 0;
		int end = 0;
		int next = toSplit.indexOf(token, start);
		
		while (next != -1 && next < toSplit.length() - 1)
		{
			v.addElement(toSplit.substring(start, next - 1));
			start = next + 1;
			next = toSplit.indexOf(token, start);
		}
		
	    String str = toSplit.substring(start, toSplit.length());
	    if (str.endsWith("" + token)) str = str.substring(0, str.length() - 1);
	    v.addElement(str);

	    return v.elements();
	}
	
	/**
	 * Moves each axis by up to its rate towards the target without overshooting. Example: (0,10)
	 * to (5,10) at rate 3 gives (3,10). An axis already equal takes the else branch and is clamped
	 * back, so it stays put.
	 */
	public static Point stepTowards(int x1, int y1, int x2, int y2, int rateX, int rateY)
	{
		Point result = new Point(x1, y1);
		
		//x
		if (result.x < x2)
		{
			result.x += rateX;
			if (result.x > x2) result.x = x2;
		}
		else
		{
			result.x -= rateX;
			if (result.x < x2) result.x = x2;
		}
		
		//y
		if (result.y < y2)
		{
			result.y += rateY;
			if (result.y > y2) result.y = y2;
		}
		else
		{
			result.y -= rateY;
			if (result.y < y2) result.y = y2;
		}
		
		return result;
	}
	
	/**
	 * Opens the store, creating it if absent. It appends when index equals the next record ID,
	 * overwrites when index is within the record count, and otherwise writes nothing. Using the
	 * count as the ID range assumes IDs run 1..count with none deleted. Errors are printed, not
	 * thrown.
	 */
	public static void writeRecord(String name, int index, byte[] write)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(name, true);
			if (rs.getNextRecordID() == index) rs.addRecord(write, 0, write.length);
			else if (index <= rs.getNumRecords()) rs.setRecord(index, write, 0, write.length);
			rs.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
		System.gc();
	}
	
	/**
	 * Returns null when index is beyond the record count or when the store raises an error. An ID
	 * that does not exist raises a RecordStoreException, which is caught here.
	 */
	public static byte[] readRecord(String name, int index)
	{
		RecordStore rs;
		byte[] read = null;
		
		try
		{
			rs = RecordStore.openRecordStore(name, true);
			if (index <= rs.getNumRecords()) read = rs.getRecord(index);
			rs.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
		
		return read;
	}
	
	/**
	 * Compares index against the record count only, so it creates the store if it is missing and
	 * assumes IDs 1..count.
	 */
	public static boolean hasRecord(String name, int index)
	{
		RecordStore rs;
		boolean has = false;
		
		try
		{
			rs = RecordStore.openRecordStore(name, true);
			has = (index <= rs.getNumRecords());
			rs.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
		
		return has;
	}
	
	public static void loadFrames()
	{
		// Needs QuestCraftCanvas.instance to be set, since readFrames loads through its class.
		frames = readFrames("/gid");
	}
	
	/**
	 * Assigns only some slots; the others keep null paths. Slots 11 to 15 get the bm0 to bm4
	 * sheets, and drawString treats slot 5 as the font sheet.
	 */
	public static void initImagePaths()
	{
		imagePaths[34] = "/14.png";
		imagePaths[0] = "/13.png";
		imagePaths[2] = "/8.png";
		imagePaths[3] = "/7.png";
		imagePaths[4] = "/10.png";
		imagePaths[5] = "/9.png";
		imagePaths[6] = "/12.png";
		imagePaths[7] = "/5.png";
		imagePaths[10] = "/1.png";
		imagePaths[30] = "/3.png";
		imagePaths[31] = "/11.png";
		imagePaths[33] = "/2.png";
		imagePaths[36] = "/4.png";
		for (int i = 0; i < 5; i++) imagePaths[11 + i] = "/bm" + i + ".png";
	}
	
	/**
	 * When path is not in the resource index, bytes is null and bytes.length throws a
	 * NullPointerException, which ensureImage catches.
	 */
	public static Image loadImage(String path) throws IOException
    {
		byte[] bytes = readResourceBytes(path);
		
		Image newImage = Image.createImage(bytes, 0, bytes.length);
		if (newImage != null) return newImage;
		else throw new IOException("failed to create Image");
    }
	
	/**
	 * Loads a slot once. On failure the trace is printed and the slot stays null, so a later call
	 * tries again.
	 */
	public static void ensureImage(int imageIndex)
	{
		if (images[imageIndex] != null) return;
		
		try
		{
			images[imageIndex] = loadImage(imagePaths[imageIndex]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The slot is loaded again by the next ensureImage or draw call that needs it.
	 */
	public static void releaseImage(int imageIndex)
	{
		if (images[imageIndex] != null) images[imageIndex] = null;
	}
	
	/**
	 * Drops every cached image but keeps imagePaths, so images reload on demand.
	 */
	public static void clearImages()
	{
		images = null;
		images = new Image[50];
	}
	
	/**
	 * Clips to the frame's width and height at (x, y) and draws the whole sheet shifted by the
	 * frame offset, so only the frame's region shows. It skips drawing only when x is at least 128
	 * plus the frame width (y likewise), e.g. x 140 with width 16 still draws. Afterwards the clip
	 * is set to the full 128 by 128 area, not the caller's clip.
	 */
	public static void drawFrame(Graphics g, int x, int y, int frameIndex)
	{
		int imageIndex = frames[frameIndex].imageIndex;
		
		if (x - frames[frameIndex].width >= 128 || y - frames[frameIndex].height >= 128) return;
		if (images[imageIndex] == null) ensureImage(frames[frameIndex].imageIndex);
		
		g.setClip(x, y, frames[frameIndex].width, frames[frameIndex].height);
		g.drawImage(images[imageIndex], x - frames[frameIndex].offsetX, y - frames[frameIndex].offsetY, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, 128, 128);
	}
	
	/**
	 * Repeats the frame in steps of its width and height, starting at (x, y). Edge tiles are full
	 * size, so they can pass x+width or y+height. The clip is left on the last tile. The frame
	 * width and height must be positive for the loops to advance.
	 */
	public static void drawTiled(Graphics g, int x, int y, int width, int height, int frameIndex)
	{
		int imageIndex = frames[frameIndex].imageIndex;
		if (images[imageIndex] == null) ensureImage(frames[frameIndex].imageIndex);
		
		for (int c1 = x; c1 < x + width; c1 += frames[frameIndex].width)
		{
			for (int c2 = y; c2 < y + height; c2 += frames[frameIndex].height)
			{
				g.setClip(c1, c2, frames[frameIndex].width, frames[frameIndex].height);
				g.drawImage(images[imageIndex], c1 - frames[frameIndex].offsetX, c2 - frames[frameIndex].offsetY, Graphics.LEFT | Graphics.TOP);
			}
		}
	}
	
	public static void loadFontPositions()
	{
		fontPositions = readIntArrays("/fontpos");
	}
	
	/**
	 * Returns the pen position after the last character. Empty input returns (x, y) without
	 * loading the font. Align 0 draws from x and moves the whole string to the next line at clipX
	 * when its width to the first newline would pass the clip's right edge. Align 1 or 2 positions
	 * each line with alignedX. The caller's clip is restored at the end.
	 */
	public static Point drawString(Graphics g, String str, int x, int y, int align)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		Image fontImage = null;
		Point next = new Point(x, y);
		if (str.equals("")) return next;
		// font sheet
		ensureImage(5);
		
		str = str.toUpperCase();
		int totalWidth = textWidth(str);
		
		if (align != 0)
		{
			next.x = alignedX(str, x, clipX, align);
		}
		else if (next.x + totalWidth > clipX + clipW)
    	{
    		next.x = clipX;
    		next.y += lineHeight() + 3;
    	}
		
		for (int c = 0; c < str.length(); c++)
		{
	    	char ch = str.charAt(c);
	    	Point newPos = drawChar(g, ch, next.x, next.y);
	    	
	    	// Only a newline changes y in drawChar, so this realigns the rest of the string as a
	    	// new line.
	    	if (align != 0 && next.y != newPos.y)
	    	{
	    		next.x = alignedX(str.substring(c + 1), x, clipX, align);
	    		next.y = newPos.y;
	    	}
	    	else next = newPos;
	    }
		
		g.setClip(clipX, clipY, clipW, clipH);
		
		return next;
	}
	
	/**
	 * Align 1 centres the text on x and align 2 ends it at x. Any other value returns 0. Example:
	 * "HI" in the default font is 6+5=11 wide, so centring at 64 gives 59.
	 */
	private static int alignedX(String str, int x, int clipX, int align)
	{
		int offsetX = 0;
		int totalWidth = textWidth(str);
		// 1 = centered, 2 = right aligned
		if (align == 1)
		{
			offsetX = x - (totalWidth / 2);
		}
		else if (align == 2)
		{
			offsetX = x - totalWidth;
		}
		
		return  offsetX;
	}
	
	public static void setAltFont()
	{
		fontMode = 1;
	}
	
	public static void setDefaultFont()
	{
		fontMode = 0;
	}
	
	/**
	 * Adds charWidth up to the first newline, using the current fontMode. Example: "OK!" in the
	 * default font is 6+6+3=15.
	 */
	public static int textWidth(String str)
	{
		int totalWidth = 0;
		
		for (int c = 0; c < str.length(); c++)
		{
			char ch = str.charAt(c);
			if (ch == '\n') break;
			totalWidth += charWidth(ch);
		}
	    
	    return totalWidth;
	}
	
	/**
	 * A newline returns (clipX, y+10) without drawing. Otherwise it draws the glyph into a charW
	 * by 7 cell by shifting the sheet left by the glyph's x. The alternate font's glyphs are drawn
	 * from 7 pixels higher in the sheet. The pen always advances by the width, even for characters
	 * that are not drawn, such as those charIndex maps to -1. Needs images[5] loaded, which
	 * drawString ensures.
	 */
	public static Point drawChar(Graphics g, char ch, int x, int y)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		int charX = 0;
		int charY = 0;
		int charW = 0;
		int charH = 0;
		Image fontImage = null;
		Point next = new Point(x, y);
		
		int index = 0;
			
    	fontImage = images[5];
	    
	    if (ch == '\n')
	    {
	    	next.x = clipX;
	    	next.y += lineHeight() + 3;
	    	return next;
	    }
	    else index = charIndex(ch);
	    	
	    charW = charWidth(ch);
	    charH = lineHeight();
	    int charY2 = (fontMode == 0)? y : y - 7;
	    
	    // Draws only known glyphs whose start lies inside the clip and whose y is in -7..127.
	    if (!(index == -1 || next.x < clipX || next.y < clipY || next.x > clipX + clipW || next.y > clipY + clipH || next.y < -7 || next.y >= 128))
	    {
	    	g.setClip(x, y, charW, charH);
	    	g.drawImage(fontImage, x - fontPositions[fontMode][index], charY2, 0);
	    }
	    
	    next.x += charW;
	    g.setClip(clipX, clipY, clipW, clipH);
	    
	    return next;
	}
	
	/**
	 * Callers add 3 pixels of spacing, so each line takes 10 pixels.
	 */
	public static int lineHeight()
	{
		return 7;
	}
	
	/**
	 * Draws space-separated words one at a time with drawString, which with align 0 moves a word
	 * to the next line when it would not fit. Drawing starts 10 pixels per line above y. The
	 * result sets bit 2 when the pen ends below the clip and bit 1 when lines is positive.
	 */
	public static int drawWrappedText(Graphics g, String str, int x, int y, int lines, int align)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		int result = 0;
		boolean vertical = (lines > 0);
		Enumeration words = GameGraphics.splitString(str.toUpperCase(), ' ');
		int xi = x;
		int yi = y - ((lineHeight() + 3) * lines);
		Point next = new Point(xi, yi);
		
		while (words.hasMoreElements())
		{
			String word = words.nextElement().toString();
			next = drawString(g, word, next.x, next.y, align);
			// Adds the space's width, 2 pixels, after every word, the last one included.
			next.x += charWidth(' ');
		}
		
		if (next.y > clipY + clipH) result |= 2;
		
		g.setClip(clipX, clipY, clipW, clipH);
		
		if (vertical) result |= 1;
	    
	    return result;
	}
	
	/**
	 * Advance widths in pixels for each font mode; characters not listed, lowercase included, take
	 * the default case.
	 */
	private static int charWidth(char ch)
	{
		int width = 0;
		if (fontMode == 0)
		{
			switch (ch)
			{
			case '!':
			case '.':
			case ':':
			case ';':
				width = 3;
				break;
			case '1':
			case ',':
			case '(':
			case ')':
			case '\'':
				width = 4;
				break;
			case 'I':
			case 'T':
				width = 5;
				break;
			case ' ':
				width = 2;
				break;
			case 'W':
			case 'M':
			case '/':
			case '#':
			case '*':
				width = 7;
				break;
			default:
				width = 6;
				break;
			}
		}
		else
		{
			switch (ch)
			{
			case '!':
			case '.':
			case '1':
			case ':':
				width = 4;
				break;
			case 'I':
			case 'T':
			case '0':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				width = 6;
				break;
			case ',':
			case '(':
			case ')':
			case '\'':
				width = 5;
				break;
			case ' ':
				width = 2;
				break;
			case 'W':
			case 'M':
			case '/':
				width = 8;
				break;
			default:
				width = 7;
				break;
			}
		}
		
		return width;
	}
	
	/**
	 * A to Z map to 0..25, digits to 26..35 and the listed punctuation to 36..46. Anything else
	 * gives -1 and is not drawn. Examples: 'C' is 2, '7' is 33, '?' is 41.
	 */
	private static int charIndex(char ch)
	{
		int index = 0;
		if (ch >= 'A' && ch <= 'Z') index = ch - 65;
		else if (ch >= '0' && ch <= '9') index = ch - 48 + 26;
		else if (ch == ':') index = 10 + 26;
	    else if (ch == '.') index = 11 + 26;
	    else if (ch == '(') index = 12 + 26;
	    else if (ch == '/') index = 13 + 26;
	    else if (ch == ')') index = 14 + 26;
	    else if (ch == '?') index = 15 + 26;
	    else if (ch == ',') index = 16 + 26;
	    else if (ch == '!') index = 17 + 26;
	    else if (ch == '#') index = 18 + 26;
	    else if (ch == '*') index = 19 + 26;
	    else if (ch == '\'') index = 20 + 26;
	    else index = -1;
	    
	    return index;
	}
	
	public static int resourceCount = 0;
	public static String[] resourceNames = null;
	private static int[] resourceSizes = null;
	/**
	 * Byte offset of each entry in the packed file, the running sum of the sizes before it.
	 */
	private static int[] resourceOffsets = null;
	
	/**
	 * Reads one readUTF string laid out as count,name,size,name,size and so on. Sizes 100 and 50
	 * give offsets 0 and 100. If the read fails, str stays null and splitString throws.
	 */
	public static void loadResourceIndex()
	{
		InputStream is = null;
		String str = null;
		DataInputStream dis = null;
		Enumeration params = null;
		
		is = QuestCraftCanvas.instance.getClass().getResourceAsStream("/p.txt");
		
		dis = new DataInputStream(is);
		try
		{
			str = dis.readUTF();
			dis.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		params = splitString(str, ',');
		resourceCount = Integer.parseInt(params.nextElement().toString());
		resourceNames = new String[resourceCount];
		resourceSizes = new int[resourceCount];
		resourceOffsets = new int[resourceCount];
		
		int offset = 0;
		
		for (int i = 0; i < resourceCount; i++)
		{
			resourceNames[i] = params.nextElement().toString();
			resourceSizes[i] = Integer.parseInt(params.nextElement().toString());
			resourceOffsets[i] = offset;
			offset += resourceSizes[i];
		}
	}
	
	/**
	 * Finds the entry by a linear match against "/" plus its name and returns null if none
	 * matches. It opens the packed file again on each call and skips to the entry's offset. After
	 * a read error it returns the array anyway, possibly unfilled.
	 */
	public static byte[] readResourceBytes(String path)
	{
		int fileIndex = -1;
		
		for (int i = 0; i < resourceCount; i++)
		{
			if (path.equals("/" + resourceNames[i]))
			{
				fileIndex = i;
				break;
			}
		}
		
		if (fileIndex == -1) return null;
		
		InputStream is = null;
		byte[] bytes = null;
		DataInputStream dis = null;
		
		is = QuestCraftCanvas.instance.getClass().getResourceAsStream("/b.f");
		
		dis = new DataInputStream(is);
		try
		{
			bytes = new byte[resourceSizes[fileIndex]];
			dis.skipBytes(resourceOffsets[fileIndex]);
			dis.readFully(bytes, 0, resourceSizes[fileIndex]);
			dis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return bytes;
	}
	
	/**
	 * The layout is an int count, then for each entry an int length followed by that many bytes,
	 * all big-endian. It returns null if the count cannot be read, or the rows read so far on a
	 * later error.
	 */
	public static byte[][] readByteArrays(String path)
	{
		byte[][] array = null;
		InputStream is = null;
		DataInputStream dis = null;
		
		is = QuestCraftCanvas.instance.getClass().getResourceAsStream(path);
		
		dis = new DataInputStream(is);
		try
		{
			int size = dis.readInt();
			array = new byte[size][];
			for (int i = 0; i < size; i++)
			{
				int dataSize = dis.readInt();
				array[i] = new byte[dataSize];
				dis.readFully(array[i]);
			}
			dis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return array;
	}
	
	/**
	 * Same layout as readByteArrays, but each element is a signed 16-bit short widened to int.
	 */
	public static int[][] readIntArrays(String path)
	{
		int[][] array = null;
		InputStream is = null;
		DataInputStream dis = null;
		
		is = QuestCraftCanvas.instance.getClass().getResourceAsStream(path);
		
		dis = new DataInputStream(is);
		try
		{
			int size = dis.readInt();
			array = new int[size][];
			for (int i = 0; i < size; i++)
			{
				int arraySize = dis.readInt();
				array[i] = new int[arraySize];
				for (int j = 0; j < arraySize; j++) array[i][j] = dis.readShort();
			}
			dis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return array;
	}
	
    /**
     * The layout is an int count, then 7 bytes per frame: a signed byte, two shorts and two
     * unsigned bytes, passed to the FrameInfo constructor in that order.
     */
    public static FrameInfo[] readFrames(String path)
	{
		FrameInfo[] result = null;
		InputStream is = null;
		DataInputStream dis = null;
		
		is = QuestCraftCanvas.instance.getClass().getResourceAsStream(path);
		
		dis = new DataInputStream(is);
		try
		{
			int size = dis.readInt();
			result = new FrameInfo[size];
			for (int i = 0; i < size; i++)
			{
				result[i] = new FrameInfo(dis.readByte(), dis.readShort(), dis.readShort(), dis.readUnsignedByte(), dis.readUnsignedByte());
			}
			dis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
}
