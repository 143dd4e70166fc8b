/*
 * Resolves a locale string such as "de_DE" to a document address from one of two static tables
 * filled once at class initialization, one read by getPrivacyUrl and one by getTermsOfUseUrl. Each
 * getter first looks up the exact five-character locale. On a miss it takes the two letters after
 * the separator as a country code; if isEUCountry matches that code against either country list it
 * returns the en_EU entry, otherwise the en_XX entry. Null or wrong-length input skips the lookup,
 * logs an error and goes straight to en_XX. The getters share this logic and differ only in the
 * table they read.
 */
package com.jalsalix.plusgps;

import android.text.TextUtils;

import com.jalsalix.temp.Log;

import java.util.Arrays;
import java.util.HashMap;

public class PrivacyTerms {

   /**
    * Fallback key for locales that are absent from a table and whose country code is in neither
    * country list; it must stay a key in both tables, or the getters return null on that path.
    */
   private static final String defaultLocale = "en_XX";
   /**
    * Fallback key for locales that are absent from a table but whose country code is in
    * eUCountries or nECountries; like defaultLocale, it must remain a key in both tables.
    */
   private static final String defaultEULocale = "en_EU";
   private static final String TAG = PrivacyTerms.class.getSimpleName();

   /**
    * Upper-case two-letter country codes compared by exact, case-sensitive equality, so "at" does
    * not match "AT". The array is public and mutable, so writing to it from outside changes which
    * fallback the getters pick.
    */
   public static final String[] eUCountries = { "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU",
         "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB" };

   /**
    * Second country list consulted by isEUCountry with the same exact matching; several codes also
    * appear in eUCountries, and a code found in both lists is matched just as once.
    */
   public static final String[] nECountries = { "AT", "BE", "HR", "CZ", "DK", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
         "LU", "NL", "NO", "PL", "PT", "RU", "SI", "ES", "SE", "CH", "TR", "GB" };

   /**
    * Returns true when the code appears in either array and false otherwise, including for null,
    * since the list's contains compares by equals and finds no null entry. It never returns a null
    * Boolean. Example: "NO" is only in nECountries and still yields true; "US" is in neither and
    * yields false.
    */
   public static Boolean isEUCountry(String country) {
      // Arrays.asList wraps each array without copying, and contains scans it linearly, so each
      // call costs a pass over up to both arrays; the second list is checked only when the first
      // misses.
      if (Arrays.asList(eUCountries).contains(country) || Arrays.asList(nECountries).contains(country)) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Locale-to-address table read by getPrivacyUrl. Keys are matched exactly and case-sensitively,
    * so "en_us" misses "en_US". It is filled in the static block below and only read afterwards.
    */
   private static final HashMap<String, String> pLocalizations = new HashMap<String, String>();

   static {
      // Several keys map to the same address, so a locale entry here need not point at a page of
      // its own language; the getter returns the stored string unchanged.
      pLocalizations.put("ar_AE","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/en_mde");
      pLocalizations.put("ar_BH","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/en_mde");
      pLocalizations.put("ar_KW","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/en_mde");
      pLocalizations.put("ar_LB","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/en_mde");
      pLocalizations.put("ar_MDE","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/en_mde");
      pLocalizations.put("ar_QA","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/en_mde");
      pLocalizations.put("ar_SA","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/en_mde");
      pLocalizations.put("ca_ES","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/es_es");
      pLocalizations.put("de_DE","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/de_de/");
      pLocalizations.put("el_GR","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/el_el");
      pLocalizations.put("en_AE","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/es_ar");
      pLocalizations.put("en_AFR","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/en_emea");
      pLocalizations.put("en_AU","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/en_au");
      pLocalizations.put("en_CA","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/en_ca");
      pLocalizations.put("en_DZ","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/en_emea");
      // Entry used as the European fallback through defaultEULocale; changing its value changes
      // the result for every unlisted locale whose country is in either country list.
      pLocalizations.put("en_EU","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/en_emea");
      pLocalizations.put("en_GB","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/en_emea");
      pLocalizations.put("en_ID","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/en_id");
      pLocalizations.put("en_IN","https://www.legal-docs.example/us/en_us/c/help/privacy-policy");
      pLocalizations.put("en_MY","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/en_emea");
      pLocalizations.put("en_NL","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/en_emea");
      pLocalizations.put("en_NZ","https://www.legal-docs.example/us/en_us/c/help/privacy-policy");
      pLocalizations.put("en_PH","https://www.legal-docs.example/us/en_us/c/help/privacy-policy");
      pLocalizations.put("en_PT","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/en_emea");
      pLocalizations.put("en_SE","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/en_emea");
      pLocalizations.put("en_SG","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/en_sg");
      pLocalizations.put("en_TH","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/en_th");
      pLocalizations.put("en_TR","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/en_emea");
      pLocalizations.put("en_US","https://www.legal-docs.example/us/en_us/c/help/privacy-policy");
      // Entry used through defaultLocale both for unlisted non-European locales and for null or
      // wrong-length input, so removing it makes getPrivacyUrl return null in those cases.
      pLocalizations.put("en_XX","https://www.legal-docs.example/us/en_us/c/help/privacy-policy");
      pLocalizations.put("en_ZA","https://www.legal-docs.example/us/en_us/c/help/privacy-policy");
      pLocalizations.put("es_AR","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/es_ar");
      pLocalizations.put("es_CL","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/es_la");
      pLocalizations.put("es_EC","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/es_la");
      pLocalizations.put("es_ES","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/es_es");
      pLocalizations.put("es_LA","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/es_la");
      pLocalizations.put("es_MX","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/es_la");
      pLocalizations.put("es_PA","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/es_la");
      pLocalizations.put("es_PE","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/es_la");
      pLocalizations.put("es_PY","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/es_la");
      pLocalizations.put("es_UY","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/es_la");
      pLocalizations.put("es_VE","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/es_la");
      pLocalizations.put("fr_CA","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/fr_ca");
      pLocalizations.put("fr_DZ","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/fr_dz");
      pLocalizations.put("fr_EG","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/en_emea");
      pLocalizations.put("fr_FR","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/fr_fr");
      pLocalizations.put("fr_MA","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/fr_ma");
      pLocalizations.put("fr_NG","https://www.legal-docs.example/us/en_us/c/help/privacy-policy");
      pLocalizations.put("hi_IN","https://www.legal-docs.example/us/en_us/c/help/privacy-policy");
      pLocalizations.put("hr_HR","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/hr_hr");
      pLocalizations.put("id_ID","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/id_id");
      pLocalizations.put("it_IT","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/it_it");
      pLocalizations.put("ja_JP","https://help-jp.legal-docs.example/app/answers/detail/article/privacy-policy");
      pLocalizations.put("ko_KR","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/ko_kr");
      pLocalizations.put("ms_MY","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/my_my");
      pLocalizations.put("pl_PL","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/pl_pl");
      pLocalizations.put("pt_BR","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/pt_br");
      pLocalizations.put("pt_PT","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/en_emea");
      pLocalizations.put("ru_RU","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/ru_ru");
      pLocalizations.put("sv_SE","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/en_emea");
      pLocalizations.put("th_TH","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/th_th");
      pLocalizations.put("tr_TR","https://help.legal-docs.example/app/answers/detail/article/mobile-privacy/lang_local/tr_tr");
      pLocalizations.put("zh_CN","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/zh_cn");
      pLocalizations.put("zh_TW","https://help.legal-docs.example/app/answers/detail/article/privacy-policy/lang_local/zh_cn");
   }

   /**
    * Locale-to-address table read by getTermsOfUseUrl, keyed by the same locale strings as
    * pLocalizations and likewise filled once and then only read.
    */
   private static final HashMap<String, String> tLocalizations = new HashMap<String, String>();

   static {
      tLocalizations.put("ar_AE","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/en_mde");
      tLocalizations.put("ar_BH","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/en_mde");
      tLocalizations.put("ar_KW","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/en_mde");
      tLocalizations.put("ar_LB","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/en_mde");
      tLocalizations.put("ar_MDE","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/en_mde");
      tLocalizations.put("ar_QA","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/en_mde");
      tLocalizations.put("ar_SA","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/en_mde");
      tLocalizations.put("ca_ES","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/es_es");
      tLocalizations.put("de_DE","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/de_de");
      tLocalizations.put("el_GR","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/el_el");
      // As in the other table, a key's address need not follow its own language; each getter
      // returns whatever string the table stores for the key.
      tLocalizations.put("en_AE","https://www.legal-docs.example/us/en_us/c/help/terms-conditions");
      tLocalizations.put("en_AFR","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/en_gb");
      tLocalizations.put("en_AU","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/en_au");
      tLocalizations.put("en_CA","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/en_ca");
      tLocalizations.put("en_DZ","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/fr_dz");
      // Target of the European fallback in getTermsOfUseUrl; it must remain present for that path
      // to return a non-null value.
      tLocalizations.put("en_EU","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/en_gb");
      tLocalizations.put("en_GB","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/en_gb");
      tLocalizations.put("en_ID","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/en_id");
      tLocalizations.put("en_IN","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/en_in/");
      tLocalizations.put("en_MY","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/en_my");
      tLocalizations.put("en_NL","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/en_gb");
      tLocalizations.put("en_NZ","https://www.legal-docs.example/us/en_us/c/help/terms-conditions");
      tLocalizations.put("en_PH","https://www.legal-docs.example/us/en_us/c/help/terms-conditions");
      tLocalizations.put("en_PT","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/en_gb");
      tLocalizations.put("en_SE","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/en_gb");
      tLocalizations.put("en_SG","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/en_sg");
      tLocalizations.put("en_TH","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/en_th");
      tLocalizations.put("en_TR","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/en_gb");
      tLocalizations.put("en_US","https://www.legal-docs.example/us/en_us/c/help/terms-conditions");
      // Target of the default fallback in getTermsOfUseUrl for unlisted non-European countries and
      // for unusable input.
      tLocalizations.put("en_XX","https://www.legal-docs.example/us/en_us/c/help/terms-conditions");
      tLocalizations.put("en_ZA","https://www.legal-docs.example/us/en_us/c/help/terms-conditions");
      tLocalizations.put("es_AR","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/es_ar");
      tLocalizations.put("es_CL","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/es_la");
      tLocalizations.put("es_EC","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/es_la");
      tLocalizations.put("es_ES","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/es_es");
      tLocalizations.put("es_LA","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/es_la");
      tLocalizations.put("es_MX","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/es_la");
      tLocalizations.put("es_PA","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/es_la");
      tLocalizations.put("es_PE","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/es_la");
      tLocalizations.put("es_PY","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/es_la");
      tLocalizations.put("es_UY","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/es_la");
      tLocalizations.put("es_VE","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/es_la");
      tLocalizations.put("fr_CA","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/fr_ca");
      tLocalizations.put("fr_DZ","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/fr_dz");
      tLocalizations.put("fr_EG","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/en_gb");
      tLocalizations.put("fr_FR","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/fr_fr");
      tLocalizations.put("fr_MA","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/fr_ma");
      tLocalizations.put("fr_NG","https://www.legal-docs.example/us/en_us/c/help/terms-conditions");
      tLocalizations.put("hi_IN","https://www.legal-docs.example/us/en_us/c/help/terms-conditions");
      tLocalizations.put("hr_HR","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/hr_hr");
      tLocalizations.put("id_ID","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/id_id");
      tLocalizations.put("it_IT","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/it_it");
      tLocalizations.put("ja_JP","https://help-jp.legal-docs.example/app/answers/detail/article/terms");
      tLocalizations.put("ko_KR","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/ko_kr");
      tLocalizations.put("ms_MY","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/my_my");
      tLocalizations.put("pl_PL","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/pl_pl");
      tLocalizations.put("pt_BR","https://www.legal-docs-br.example/ajuda/suaconta.aspx?pg=condicoes-e-termos-do-site");
      tLocalizations.put("pt_PT","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/en_gb");
      tLocalizations.put("ru_RU","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/ru_ru");
      tLocalizations.put("sv_SE","https://help.legal-docs.example/app/answers/detail/article/mobile-terms/lang_local/en_gb");
      tLocalizations.put("th_TH","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/th_th");
      tLocalizations.put("tr_TR","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/tr_tr");
      tLocalizations.put("zh_CN","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/zh_cn");
      tLocalizations.put("zh_TW","https://help.legal-docs.example/app/answers/detail/article/terms/lang_local/zh_cn");
   }

   /**
    * Returns the privacy document address for a locale; with the current table it never returns
    * null, because every value is non-empty and both fallback keys are present.
    */
   public static String getPrivacyUrl(String locale) {
      String result = null;

      // Only the length is checked; the separator character is not. Example: "de-AT" passes,
      // misses the table because keys use "_", then "AT" is found in eUCountries and the en_EU
      // entry is returned.
      if(locale != null && locale.length() == 5) {
         // Characters at indexes 3 and 4 are taken as the country code; the length check above
         // guarantees these indexes exist, so substring cannot throw here.
         String country = locale.substring(3, 5);
         // HashMap.get returns null for a missing key, which the emptiness test below treats as a
         // miss.
         result = pLocalizations.get(locale);
         //if locale not found, check if it in eu or ne , show right legal doc
         if(TextUtils.isEmpty(result)) {
            // Example: "de_AT" is not a key, so country "AT" is checked and the en_EU entry is
            // returned; "ko_BR" misses too, "BR" is in neither list, and the en_XX entry is
            // returned.
            if(isEUCountry(country))
               result = pLocalizations.get(defaultEULocale);
            else
               result = pLocalizations.get(defaultLocale);
         }
      }
      else {
         // Reached for null and for any length other than five, so a six-character string is
         // logged the same way as a missing one.
         Log.e(TAG, "No locale present");
         // No country check happens on this path, so unusable input always gets the non-European
         // default, never the European one.
         result = pLocalizations.get(defaultLocale);
      }

      return result;
   }

   /**
    * Mirrors getPrivacyUrl step for step but reads tLocalizations; a change to the fallback rules
    * has to be made in both methods to keep the two documents consistent.
    */
   public static String getTermsOfUseUrl(String locale) {
      String result = null;

      // Same five-character precondition as getPrivacyUrl; lower-case input such as "en_gb" fails
      // the lookup and, since "gb" is not upper case, falls to en_XX rather than en_EU.
      if(locale != null && locale.length() == 5) {
         String country = locale.substring(3, 5);
         // A miss yields null, which routes into the country-based fallback below.
         result = tLocalizations.get(locale);
         //if locale not found, check if it in eu or ne , show right legal doc
         if(TextUtils.isEmpty(result)) {
            // The fallback is chosen from the country code alone, so two locales sharing a
            // country, such as "it_AT" and "fr_AT", both land on the en_EU entry.
            if(isEUCountry(country))
               result = tLocalizations.get(defaultEULocale);
            else
               result = tLocalizations.get(defaultLocale);
         }
      }
      else {
         Log.e(TAG, "No locale present");
         // Unusable input is logged under this class's simple name and gets the en_XX entry
         // regardless of its content.
         result = tLocalizations.get(defaultLocale);
      }

      return result;
   }
}
