/**
 * Where one frame sits in its image: the image, the frame's offset in it and its size.
 *
 */
public class FrameInfo
{
	public int imageIndex;
	public int offsetX;
	public int offsetY;
	public int width;
	public int height;

	public FrameInfo(int imageIndex, int offsetX, int offsetY, int width, int height)
	{
		this.imageIndex = imageIndex;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
	}
}
