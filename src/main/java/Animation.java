/*
 * Draws one sprite animation and moves it over time. Kind 0 slides back and forth horizontally
 * around originX, and kind 2 steps through tables of per-frame pixel offsets. Callers set the
 * public origin, range and speed fields, then call reset to copy the origin into the working
 * position, then call update and paint once per tick.
 */
import javax.microedition.lcdui.Graphics;

public class Animation
{
    public int originX = 0;
    public int originY = 0;
    public int range = 0;
    public int startFrame = 0;
    public int speed = 0;
    public int loopLength = 0;
    public int kind = 0;
    private int baseX = 0;
    private int baseY = 0;
    private int step = 0;
    private int unusedFlag = 0;
    /**
     * Per-step pixel offsets indexed by frameIndex; paint uses them only when both arrays are
     * non-null.
     */
    private int[] offsetsX = null;
    private int[] offsetsY = null;
    private int frameIndex = 0;
    /**
     * Added to spriteIndex to pick the frame drawn; it stays in 0..frameCount-1.
     */
    private int currentFrame = 0;
    private int spriteIndex;
    private int frameCount = 0;

    public Animation(int kind, int spriteIndex, int frameCount)
    {
        this.kind = kind;
        this.spriteIndex = spriteIndex;
        this.frameCount = frameCount;
    }

    public Animation(int kind, int spriteIndex, int frameCount, int[] offsetsX, int[] offsetsY)
    {
        this(kind, spriteIndex, frameCount);
        this.offsetsX = offsetsX;
        this.offsetsY = offsetsY;
    }

    public void reset()
    {
        this.baseX = this.originX;
        this.baseY = this.originY;

        // Only kind 0 gets a direction here; other kinds keep whatever step already holds.
        switch (this.kind)
        {
            case 0:
                this.step = 1;
        }
    }

    public void advanceFrame()
    {
        if (++this.currentFrame >= this.frameCount)
        {
            this.currentFrame = 0;
        }

        // frameIndex wraps on the offset table length, separately from currentFrame, so the two
        // cycles can differ in length.
        if (++this.frameIndex >= this.offsetsX.length)
        {
            this.frameIndex = 0;
        }
    }

    /**
     * Clamps instead of wrapping: with frameCount 4, setFrame(9) gives 3 and setFrame(-2) gives 0.
     */
    public void setFrame(int frame)
    {
        if (frame < 0)
        {
            this.currentFrame = 0;
        }
        else if (frame >= this.frameCount)
        {
            this.currentFrame = this.frameCount - 1;
        }
        else
        {
            this.currentFrame = frame;
        }
    }

    public void update()
    {
        switch (this.kind)
        {
            case 0:
                this.baseX += this.speed * this.step;

                // Multiplying by step flips the test. Moving right, it turns once baseX >
                // originX+range; moving left, it turns once baseX < originX-range. With origin 100
                // and range 20 it bounces around 80..120, overshooting by up to one speed step.
                if (this.baseX * this.step > (this.originX + this.range * this.step) * this.step)
                {
                    this.step *= -1;
                }

                break;

            case 2:
                if (this.frameIndex < this.offsetsX.length)
                {
                    this.advanceFrame();
                }
        }
    }

    public void paint(Graphics g)
    {
        int x;
        int y;

        if (this.offsetsX != null && this.offsetsY != null)
        {
            // With offsets, the current frame is centred on base plus this step's offset; without
            // them, it is drawn uncentred at the base point.
            x = this.baseX + this.offsetsX[this.frameIndex] - GameGraphics.frames[this.spriteIndex + this.currentFrame].width / 2;
            y = this.baseY + this.offsetsY[this.frameIndex] - GameGraphics.frames[this.spriteIndex + this.currentFrame].height / 2;
        }
        else
        {
            x = this.baseX;
            y = this.baseY;
        }

        GameGraphics.drawFrame(g, x, y, this.spriteIndex + this.currentFrame);
    }
}
