/**
 * Data of one skill step: its type, name, power, cost and duration.
 *
 */
public class Step
{
	public int type = 0;
	public String name = "";
	
	/**
	 * Per-mille scale: 1000 is full strength. Duration is in update ticks.
	 */
	public int power = 1000;
	public int duration = 15;
	public int cost = 0;
	
	public Step(int type, String name, int power, int cost, int duration)
	{
		this.type = type;
		this.name = name;
		this.power = power;
		this.cost = cost;
		this.duration = duration;

	}

}
