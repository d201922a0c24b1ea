/**
 * Data of one skill step: its type, name, power, cost and duration.
 *
 */
public class Step
{
	public int type = 0;
	public String name = "";
	
	public int power = 1000;
	public int duration = 15;
	public int cost = 0;
	
	public Step(int a, String s, int p, int c, int d)
	{
		type = a;
		name = s;
		power = p;
		cost = c;
		duration = d;

	}

}
