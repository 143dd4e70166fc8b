package com.jalsalix.plusgps.i18n;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * One voice bundle of localizedResourceBundleConfiguration.xml: its language, the countries it is
 * for, its file and whether the apk already holds it.
 */
class LocalizedResourceBundle {

    private String language;
    private boolean countryRequired;
    private boolean shippedWithBinary;
    private String fileName;
    private String name;
    private final Set<String> countries = new HashSet<String>();

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isCountryRequired() {
        return countryRequired;
    }

    public void setCountryRequired(boolean countryRequired) {
        this.countryRequired = countryRequired;
    }

    public boolean isShippedWithBinary() {
        return shippedWithBinary;
    }

    public void setShippedWithBinary(boolean shippedWithBinary) {
        this.shippedWithBinary = shippedWithBinary;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The string resource of that name in the app's language, or the name itself when there is
     * none.
     */
    public String getLocalizedName(Context context) {
        int id = name != null ? context.getResources().getIdentifier(name, "string", context.getPackageName()) : 0;
        return id != 0 ? context.getString(id) : name;
    }

    public Set<String> getCountries() {
        return countries;
    }

    public void addCountry(String country) {
        countries.add(country);
    }
}
