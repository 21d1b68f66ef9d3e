/*
 * Looks up display texts by language code and key. The constructor fills the only table, under
 * "pl", which is also the default language in PlayerProgress.
 */
package com.melsavo.word_pyramid;

import java.util.HashMap;

// tłumaczenia tekstów gry; jedna tabela: polska
public class Localizer {

    private final HashMap<String, HashMap<String, String>> tables = new HashMap<>();

    public Localizer() {
        HashMap<String, String> pl = new HashMap<>();
        // $1 and $2 are left for the caller to fill; osobe, osoby and osob are the Polish forms of
        // the same noun for different counts.
        pl.put("solved_by", "Rozwiązana przez $1 $2");
        pl.put("osobe", "osobę");
        pl.put("osoby", "osoby");
        pl.put("osob", "osób");
        pl.put("level", "Poziom");
        pl.put("yes", "Tak");
        pl.put("no", "Nie");
        pl.put("question", "Pytanie");
        pl.put("q_end_game", "Czy na pewno chcesz zakończyć grę?");
        pl.put("info", "Informacja");
        pl.put("no_more_hints", "Nie masz już podpowiedzi. Obejrzyj film, aby zdobyć nowe.");
        pl.put("no_more_hints_no_ads", "Nie masz już podpowiedzi. Zdobywaj je za słowa bonusowe i combo.");
        pl.put("free_hint", "Obejrzeć film w zamian za 5 podpowiedzi?");
        tables.put("pl", pl);
    }

    public String translate(String language, String key) {
        // An unknown key returns null. An unknown language makes the first get return null, so the
        // second get throws a NullPointerException.
        return tables.get(language).get(key);
    }
}
