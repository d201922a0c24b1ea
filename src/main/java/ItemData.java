/**
 * Item templates and levelled copies of them. Each template pairs a power value with the skills it
 * offers.
 */
public class ItemData {
    public static final Step swordAttack = new Step(8, "Attack", 1000, 0, 1);
    public static final Step axeAttack = new Step(9, "Attack", 1000, 0, 1);
    public static final Step spearAttack = new Step(10, "Attack", 1000, 0, 1);
    public static final Step caneAttack = new Step(11, "Attack", 1000, 0, 1);
    public static final Step plainAttack = new Step(0, "Attack", 1000, 0, 1);
    public static final Step monsterAttack = new Step(1, "Attack", 1000, 0, 1);
    public static final Step crazySlash = new Step(4, "Crazy Slash", 1300, 15, 1);
    public static final Step bash = new Step(3, "Bash", 1500, 20, 1);
    public static final Step thrust = new Step(2, "Thrust", 1600, 30, 1);
    public static final Step fireBall = new Step(3, "Fire Ball", 1500, 10, 4);
    public static final Step iceArrow = new Step(4, "Ice Arrow", 1800, 15, 4);
    public static final Step windBlast = new Step(2, "Wind Blast", 1900, 20, 4);
    public static final Step useItem = new Step(7, "Use", 1000, 0, 1);
    public static final Step heal = new Step(6, "Heal", 2000, 5, 1);
    public static final ItemData sword = new ItemData(0, "Sword", 1, 0, 15, new Step[]{swordAttack});
    public static final ItemData vampireAxe = new ItemData(1, "Vampire Axe", 2, 0, 25, new Step[]{axeAttack, crazySlash});
    public static final ItemData spear = new ItemData(2, "Spear", 3, 0, 15, new Step[]{spearAttack});
    public static final ItemData cane = new ItemData(3, "Cane", 0, 0, 10, new Step[]{caneAttack, iceArrow, heal});
    public static final ItemData monsterWeapon = new ItemData(4, "Potion (S)", 5, 0, 5, new Step[]{monsterAttack});
    public static final ItemData potionSmall = new ItemData(5, "Potion (S)", 5, 0, 50, new Step[]{useItem});
    public static final ItemData devilSpear = new ItemData(6, "Devil Spear", 3, 0, 20, new Step[]{spearAttack, thrust});
    public static final ItemData potionLarge = new ItemData(7, "Potion (L)", 5, 0, 200, new Step[]{useItem});
    public static final ItemData lyingMirror = new ItemData(8, "Lying Mirror", 5, 0, 0, new Step[]{plainAttack});
    public static final ItemData gemStone = new ItemData(9, "Gem Stone", 5, 0, 0, new Step[]{plainAttack});
    public static final ItemData rod = new ItemData(10, "Rod", 0, 0, 10, new Step[]{plainAttack, fireBall, windBlast});
    /**
     * The index in this array must equal each template's itemId, because the (itemId, level)
     * constructor looks templates up by position. It is declared after every template because
     * static fields initialise in textual order. Placed earlier, it would hold nulls.
     */
    public static final ItemData[] items = {sword, vampireAxe, spear, cane, monsterWeapon, potionSmall, devilSpear, potionLarge, lyingMirror, gemStone, rod};

    public int itemId = 0;
    public String name = "";
    public int level = 0;
    public int type = 0;
    public int power = 0;
    public Step[] skills = new Step[0];

    /**
     * Arguments take type before level, unlike the field order. The skills array is stored as
     * given, not copied.
     */
    public ItemData(int itemId, String name, int type, int level, int power, Step[] skills) {
        this.itemId = itemId;
        this.name = name;
        this.level = level;
        this.type = type;
        this.power = power;
        this.skills = skills;
    }

    /**
     * Builds a levelled copy of template itemId, with power rising by one per level. For example,
     * Vampire Axe (25) at level 3 gives 28. Skills stay shared with the template. An itemId
     * outside 0..10 throws ArrayIndexOutOfBoundsException.
     */
    public ItemData(int itemId, int level) {
        this(itemId, items[itemId].name, items[itemId].type, level, items[itemId].power + level, items[itemId].skills);
    }

    public ItemData() {}
}
