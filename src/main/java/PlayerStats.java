import java.util.Vector;

public class PlayerStats {
    public int kind = 0;
    public String label = "";
    public int day = 0;
    public int scale = 0;
    public int damageTaken = 0;
    public int maxHealth = 0;
    public int health = 0;
    public int maxMagic = 0;
    public int magic = 0;
    public int tickA = 0;
    public int tickB = 0;
    public int tickC = 0;
    public int tickD = 0;
    public int growth = 0;
    public int periodA = 1;
    public int periodB = 1;
    public int periodC = 1;
    public int periodD = 1;
    public int periodE = 1;
    public int stage = 0;
    public int reserve = 0;
    public int bonusPoints = 0;
    public int attackPower = 0;
    public int defense = 0;
    public int speed = 0;
    public int luck = 0;
    public int exp = 0;
    public Vector items = new Vector(10);
    public Vector pendingItems = new Vector(4);

    public boolean removeItem(String name, boolean deleteFlag) {
        boolean found = false;
        int i = 0;
        while (i < this.items.size()) {
            ItemData item = (ItemData)this.items.elementAt(i);
            if (item.name.equals(name)) {
                found = true;
                if (deleteFlag) {
                    this.pendingItems.removeElement(item);
                    this.items.removeElement(item);
                }
                break;
            } else {
                ++i;
            }
        }
        return found;
    }

    public PlayerStats(PlayerStats old) {
        this(old.kind, old.label, old.day, old.scale,
             old.maxHealth, old.maxMagic, old.tickA, old.tickB,
             old.tickC, old.tickD, old.growth, old.periodA,
             old.periodB, old.periodC, old.periodD, old.periodE,
             old.stage, old.reserve, old.bonusPoints, old.attackPower,
             old.defense, old.speed, old.luck, old.exp, old.items);
    }

    public PlayerStats(PlayerStats old, int day) {
        this(old);
        this.day = day;
        for(int i = 0; i <= day; i++) {
            if(i % this.periodA == 0) {
                this.tickA++;
            }
            if(i % this.periodB == 0) {
                this.tickB++;
            }
            if(i % this.periodC == 0) {
                this.tickC++;
            }
            if(i % this.periodD == 0) {
                this.tickD++;
            }
            this.health += this.tickA * 1 + this.tickB * 1;
            this.magic += this.tickC * 2;
        }
        this.scale = this.scale * day;
    }

    public PlayerStats(int kind, String name, int day, int scale, int hp, int mp, int tickA, int tickB, int tickC, int tickD, int growth, int periodA, int periodB, int periodC, int periodD, int periodE, int stage, int reserve, int bonusPoints, int attackPower, int defense, int speed, int luck, int exp, Vector items) {
        this.kind = kind;
        this.label = name;
        this.day = day;
        this.scale = scale;
        this.damageTaken = 0;
        this.maxHealth = hp;
        this.health = this.maxHealth;
        this.maxMagic = mp;
        this.magic = this.maxMagic;
        this.tickA = tickA;
        this.tickB = tickB;
        this.tickC = tickC;
        this.tickD = tickD;
        this.growth = growth;
        this.periodA = periodA;
        this.periodB = periodB;
        this.periodC = periodC;
        this.periodD = periodD;
        this.periodE = periodE;
        this.stage = stage;
        this.reserve = reserve;
        this.bonusPoints = bonusPoints;
        this.attackPower = attackPower;
        this.defense = defense;
        this.speed = speed;
        this.luck = luck;
        this.exp = exp;
        this.items = items;
    }
}
