/**
 * Plain mutable 2D or 3D integer coordinate; z stays 0 unless given.
 */
public class Point
{
    public int x = 0;
    public int y = 0;
    public int z = 0;

    public Point(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public Point(int x, int y, int z)
    {
        this(x, y);
        this.z = z;
    }
}
