public class ResourceEntry
{
	public int width;
	public int offsetY;
	public int index;
	public String label;
}
