/**
 * Plain data holder pairing step, npc and map id with text.
 */
public class ResourceEntry
{
	public int step;
	public int npc;
	public int mapId;
	public String text;
}
