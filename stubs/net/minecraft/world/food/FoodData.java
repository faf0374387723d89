// Stand-in for the game's hunger bar, not the real game.
package net.minecraft.world.food;

public class FoodData {
    private static final int MAX_FOOD = 20;

    private int foodLevel = MAX_FOOD;
    private float saturationLevel = 5.0F;
    /** No getter or setter: the mod reaches it through its FoodDataAccessor mixin. */
    private float exhaustionLevel;

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setSaturation(float saturation) {
        this.saturationLevel = saturation;
    }

    public void addExhaustion(float exhaustion) {
        exhaustionLevel += exhaustion;
    }

    /** Food goes up by food, within 0 and 20; saturation by food x modifier x 2, within 0 and the food level. */
    public void eat(int food, float saturationModifier) {
        foodLevel = Math.max(0, Math.min(foodLevel + food, MAX_FOOD));
        saturationLevel = Math.max(0.0F, Math.min(saturationLevel + food * saturationModifier * 2.0F, foodLevel));
    }
}
