package com.telnonex.mxae;

/**
 * The different possible gender values
 */
public class Gender {

    /**
     * The integer value of MALE
     */
    public static final int MALE_INT = 15;
    /**
     * The integer value of FEMALE
     */
    public static final int FEMALE_INT = 14;
    /**
    * The integer value for NO_GENDER
    */
    public static final int NO_GENDER_INT = -1;

    /**
     * The male gender
     */
    public static final Gender MALE = new Gender(MALE_INT);
    /**
     * The female gender
     */
    public static final Gender FEMALE = new Gender(FEMALE_INT);
    /**
     * The absence of gender
     */
    public static final Gender NO_GENDER = new Gender(NO_GENDER_INT);


    /**
     * The intValue of this object
     */
    private final int intValue; 

    /**
     * Create a new gender with the given intValue
     * @param intValue The intValue of this gender
     */
    private Gender(final int intValue) {
        // The constructor is private, so MALE, FEMALE and NO_GENDER are the only instances and can
        // be compared with ==.
        this.intValue = intValue;
    }

    /**
     * Get this objects intValue
     * @return the intValue of this Gender
     * see: {@link #MALE_INT}
     * see: {@link #FEMALE_INT}
     * see: {@link #NO_GENDER_INT}
     */
    public int getIntValue() {
        return intValue;
    }

    /**
     * Get the gender from the given intValue
     * @param genderInt The int value for the desired gender
     * @return The Gender object with the given int value
     */
    public static Gender getGenderFromInt(final int genderInt) {
        // Only 15 and 14 map to a gender; -1 and every other value fall back to NO_GENDER, so the
        // result is never null.
        switch(genderInt) {
            case MALE_INT:
                return MALE;
            case FEMALE_INT:
                return FEMALE;
            default:
                return NO_GENDER;
        }
    }

    /**
     * Any value other than MALE_INT or FEMALE_INT prints "Default", which covers NO_GENDER.
     */
    public String toString() {
        switch (this.intValue) {
            case MALE_INT:
                return "Male";
            case FEMALE_INT:
                return "Female";
            default:
                return "Default";
        }
    }

}
