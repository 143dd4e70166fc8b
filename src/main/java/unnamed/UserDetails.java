/*
 * Plain holder for body details kept in both metric and imperial fields; nothing ties each pair
 * together, so setting one does not change the other. toString indents with two tabs so it nests
 * inside UserProfile's output.
 */
package unnamed;

public class UserDetails {
    public double heightCm;
    public int heightInches;
    public double birthTime;
    public int age;
    public double weightKg;
    public int weightLbs;
    public boolean isFemale;

    @Override
    public String toString() {
        return new StringBuilder(getClass().getName() + " with: ").append("\n\t\t" + "heightCm = " + this.heightCm).append("\n\t\t" + "heightInches = " + this.heightInches).append("\n\t\t" + "birthTime = " + this.birthTime).append("\n\t\t" + "age = " + this.age).append("\n\t\t" + "weightKg = " + this.weightKg).append("\n\t\t" + "weightLbs = " + this.weightLbs).append("\n\t\t" + "isFemale = " + this.isFemale).toString();
    }
}
