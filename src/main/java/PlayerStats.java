/*
 * Holds one character's stats and inventory. The full constructor sets every field and starts
 * health and magic at their maximums. The copy constructor passes an existing instance through the
 * full constructor. The levelling constructor copies a template and then adds per-level gains.
 * removeItem searches the item Vector by name and can delete the match.
 */
import java.util.Vector;

public class PlayerStats {
    public int kind = 0;
    public String label = "";
    public int level = 0;
    public int experience = 0;
    public int damageTaken = 0;
    public int maxHealth = 0;
    public int health = 0;
    public int maxMagic = 0;
    public int magic = 0;
    public int attack = 0;
    public int tickB = 0;
    public int magicPower = 0;
    public int tickD = 0;
    public int growth = 0;
    public int attackPeriod = 1;
    public int periodB = 1;
    public int magicPeriod = 1;
    public int periodD = 1;
    public int periodE = 1;
    public int swordResistance = 0;
    public int axeResistance = 0;
    public int spearResistance = 0;
    public int caneResistance = 0;
    public int windResistance = 0;
    public int fireResistance = 0;
    public int iceResistance = 0;
    public int exp = 0;
    /**
     * items holds ItemData elements, as the cast in removeItem requires; equippedItems is kept in
     * step when removeItem deletes.
     */
    public Vector items = new Vector(10);
    public Vector equippedItems = new Vector(4);

    /**
     * Returns whether any item has exactly this name; with deleteFlag false it only tests
     * presence. With true, the first match is taken out of both Vectors and later duplicates stay.
     */
    public boolean removeItem(String name, boolean deleteFlag) {
        boolean found = false;
        int i = 0;
        while (i < this.items.size()) {
            ItemData item = (ItemData)this.items.elementAt(i);
            if (item.name.equals(name)) {
                found = true;
                if (deleteFlag) {
                    this.equippedItems.removeElement(item);
                    this.items.removeElement(item);
                }
                // Stops at the first match, so at most one element is ever removed per call.
                break;
            } else {
                ++i;
            }
        }
        return found;
    }

    /**
     * old.items is passed by reference, so both instances share one Vector. equippedItems starts
     * as a new empty Vector, damageTaken is 0, and health and magic are reset to the copied
     * maximums.
     */
    public PlayerStats(PlayerStats old) {
        this(old.kind, old.label, old.level, old.experience,
             old.maxHealth, old.maxMagic, old.attack, old.tickB,
             old.magicPower, old.tickD, old.growth, old.attackPeriod,
             old.periodB, old.magicPeriod, old.periodD, old.periodE,
             old.swordResistance, old.axeResistance, old.spearResistance, old.caneResistance,
             old.windResistance, old.fireResistance, old.iceResistance, old.exp, old.items);
    }

    /**
     * Starts from a copy of old and raises each of the four counters once for every i from 0 to
     * level whose remainder by its period is 0. Because i = 0 always qualifies, each counter rises
     * at least once. For example, attackPeriod 2 with level 4 adds 3 to attack (i = 0, 2, 4). A
     * period of 0 throws ArithmeticException.
     */
    public PlayerStats(PlayerStats old, int level) {
        this(old);
        this.level = level;
        for(int i = 0; i <= level; i++) {
            if(i % this.attackPeriod == 0) {
                this.attack++;
            }
            if(i % this.periodB == 0) {
                this.tickB++;
            }
            if(i % this.magicPeriod == 0) {
                this.magicPower++;
            }
            if(i % this.periodD == 0) {
                this.tickD++;
            }
            // Gains use the values already raised in this pass. With attack 5, tickB 3, both
            // periods 1 and level 1, health gains 6 + 4 = 10 and then 7 + 5 = 12. maxHealth and
            // maxMagic keep their copied values.
            this.health += this.attack * 1 + this.tickB * 1;
            this.magic += this.magicPower * 2;
        }
        // Scales the copied experience by level, so level 0 yields 0.
        this.experience = this.experience * level;
    }

    /**
     * The hp and mp arguments become both the maximum and the current value, and damageTaken
     * always starts at 0.
     */
    public PlayerStats(int kind, String name, int level, int experience, int hp, int mp, int attack, int tickB, int magicPower, int tickD, int growth, int attackPeriod, int periodB, int magicPeriod, int periodD, int periodE, int swordResistance, int axeResistance, int spearResistance, int caneResistance, int windResistance, int fireResistance, int iceResistance, int exp, Vector items) {
        this.kind = kind;
        this.label = name;
        this.level = level;
        this.experience = experience;
        this.damageTaken = 0;
        this.maxHealth = hp;
        this.health = this.maxHealth;
        this.maxMagic = mp;
        this.magic = this.maxMagic;
        this.attack = attack;
        this.tickB = tickB;
        this.magicPower = magicPower;
        this.tickD = tickD;
        this.growth = growth;
        this.attackPeriod = attackPeriod;
        this.periodB = periodB;
        this.magicPeriod = magicPeriod;
        this.periodD = periodD;
        this.periodE = periodE;
        this.swordResistance = swordResistance;
        this.axeResistance = axeResistance;
        this.spearResistance = spearResistance;
        this.caneResistance = caneResistance;
        this.windResistance = windResistance;
        this.fireResistance = fireResistance;
        this.iceResistance = iceResistance;
        this.exp = exp;
        this.items = items;
    }
}
