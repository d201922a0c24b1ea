public class ItemData {
    public static final Step attackEight = new Step(8, "Attack", 1000, 0, 1);
    public static final Step attackNine = new Step(9, "Attack", 1000, 0, 1);
    public static final Step attackTen = new Step(10, "Attack", 1000, 0, 1);
    public static final Step attackEleven = new Step(11, "Attack", 1000, 0, 1);
    public static final Step attackZero = new Step(0, "Attack", 1000, 0, 1);
    public static final Step attackOne = new Step(1, "Attack", 1000, 0, 1);
    public static final Step crazySlash = new Step(4, "Crazy Slash", 1300, 15, 1);
    public static final Step bash = new Step(3, "Bash", 1500, 20, 1);
    public static final Step thrust = new Step(2, "Thrust", 1600, 30, 1);
    public static final Step fireBall = new Step(3, "Fire Ball", 1500, 10, 4);
    public static final Step iceArrow = new Step(4, "Ice Arrow", 1800, 15, 4);
    public static final Step windBlast = new Step(2, "Wind Blast", 1900, 20, 4);
    public static final Step useItem = new Step(7, "Use", 1000, 0, 1);
    public static final Step heal = new Step(6, "Heal", 2000, 5, 1);
    public static final ItemData sword = new ItemData(0, "Sword", 1, 0, 15, new Step[]{attackEight});
    public static final ItemData vampireAxe = new ItemData(1, "Vampire Axe", 2, 0, 25, new Step[]{attackNine, crazySlash});
    public static final ItemData spear = new ItemData(2, "Spear", 3, 0, 15, new Step[]{attackTen});
    public static final ItemData cane = new ItemData(3, "Cane", 0, 0, 10, new Step[]{attackEleven, iceArrow, heal});
    public static final ItemData potionSmall = new ItemData(4, "Potion (S)", 5, 0, 5, new Step[]{attackOne});
    public static final ItemData potionSmallCostly = new ItemData(5, "Potion (S)", 5, 0, 50, new Step[]{useItem});
    public static final ItemData devilSpear = new ItemData(6, "Devil Spear", 3, 0, 20, new Step[]{attackTen, thrust});
    public static final ItemData potionLarge = new ItemData(7, "Potion (L)", 5, 0, 200, new Step[]{useItem});
    public static final ItemData lyingMirror = new ItemData(8, "Lying Mirror", 5, 0, 0, new Step[]{attackZero});
    public static final ItemData gemStone = new ItemData(9, "Gem Stone", 5, 0, 0, new Step[]{attackZero});
    public static final ItemData rod = new ItemData(10, "Rod", 0, 0, 10, new Step[]{attackZero, fireBall, windBlast});
    public static final ItemData[] items = {sword, vampireAxe, spear, cane, potionSmall, potionSmallCostly, devilSpear, potionLarge, lyingMirror, gemStone, rod};

    public int itemId = 0;
    public String name = "";
    public int bonus = 0;
    public int level = 0;
    public int cost = 0;
    public Step[] skills = new Step[0];

    public ItemData(int itemId, String name, int level, int bonus, int cost, Step[] skills) {
        this.itemId = itemId;
        this.name = name;
        this.bonus = bonus;
        this.level = level;
        this.cost = cost;
        this.skills = skills;
    }

    public ItemData(int itemId, int value) {
        this(itemId, items[itemId].name, items[itemId].level, value, items[itemId].cost + value, items[itemId].skills);
    }

    public ItemData() {}
}
