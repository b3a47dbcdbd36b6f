/*
 * Holds the app's fixed lookup data: the direction type labels and a table of twenty Language
 * entries. The entries are built with several Language constructor forms taking three to nine
 * arguments, and English reuses STR_ENGELSKT as one of its arguments. In every entry the second
 * argument equals its position in the array, from 0 for the first entry to 19 for the last. Code
 * that keeps a number and later reads an entry back by array position relies on that match.
 */
package com.teltemex.lexinproject.data;

/**
 * Only static constants; nothing is computed at run time beyond building the arrays when the class
 * loads, and no instance state exists.
 */
public class D {
	//data types
	public final static String[] TYPES_ENGELSKT = new String[]{"to", "from"};
	/**
	 * TYPES_ENGELSKT offers two directions and TYPES_ALL adds a third, "both"; the shared entries
	 * sit at the same positions, so index 0 and 1 mean the same in each.
	 */
	public final static String[] TYPES_ALL = new String[]{"to", "from", "both"};

	//common languages constant
	public final static String STR_ENGELSKT = "Engelskt";

	//supported languages
	public final static Language[] LANGUAGES = {
			new Language(3, 0, "swe_alb", "al", "sq_AL", "albanska", "Albanskt", "Adam Norr", "Beata Ek, Cecilia Falk"), //Albanian
			new Language(3, 1, "swe_amh", "am", "am_ET", "amhariska", "Amhariskt", "David Holm", "Elin Ås"),//Amharic
			new Language(3, 2, "swe_ara", "ar", "ar_SA", "arabiska", "Arabiskt", "Filip Berg", "Greta Dahl, Hugo Lund"), //Arabic
			new Language(2, 3, "swe_azj", "az_Latn_AZ", "azerbajdzjanska", "Azerbajdzjanskt", "Ida Sjö", "Johan Vik, Karin Strand. Observera att vi har valt latinska bokstäver trots att azerbajdzjanska även skrivs med arabiska tecken, särskilt i Iran. Skälet är att vi vill underlätta för emigranter och internetanvändare"), //Azjeri
			new Language(3, 4, "swe_bos", "bo", "bs_Latn_BA", "bosniska", "Bosniskt", "Lars Mård, Maja Ström", "Nils Hed, Olle Ris, Petra Ång"), //Bosnian
			new Language(2, 5, "swe_eng", "en_GB", STR_ENGELSKT, "swe_eng"), //English
			new Language(3, 6, "swe_fin", "fi", "fi_FI", "finska", "Finskt", "Rut Bäck, Sara Fors, Tora Lid", "Ulla Ved"), //Finnish
			new Language(3, 7, "swe_gre", "gr", "el_GR", "grekiska", "Grekiskt", "Viktor Mo", "Axel Rönn, Britt Hage, Carl Dal, Dan Kvist"), //Greek
			new Language(2, 8, "swe_hrv", "hr_HR", "kroatiska", "Kroatiskt", "Emil Torp", "Frida Lind"),//Croatian
			new Language(3, 9, "swe_kmr", "nk", "kmr", "nordkurdiska", "Nordkurdiskt", "Gösta Sand, Hanna Ros, Inge Bro", "Jonas Sten, Klas Ahl"),//Northern Kurdish
			new Language(2, 10, "swe_pus", "ps_AF", "pashto", "Pashtunskt", "Lena Tall", "Mats Gran"), //Pashto
			new Language(3, 11, "swe_per", "pr", "fa_IR", "persiska", "Persiskt", "Nora Alm, Oskar Björk", "Per Ask"),//Persian
			new Language(3, 12, "swe_rus", "ru", "ru_RU", "ryska", "Ryskt", "Rolf Lönn", "Siv Hav, Tina Nord, Ulf Brink"), //Russian
			new Language(1, 13, "swe_swe", "svenska", "swedish"),
			new Language(2, 14, "swe_srp", "sr_Latn_CS", "serbiska (latinskt)"), //Serbian
			new Language(2, 15, "swe_srp_cyrillic", "sr_Cyrl_CS", "serbiska (kyrilliskt)"),//Serbian
			new Language(2, 16, "swe_som", "som", "somaliska", "Somaliskt", "Vera Kull, Ylva Rask", "Åke Fjäll, Örjan Myr"), //Somali
			new Language(3, 17, "swe_spa", "sp", "es_ES", "spanska", "Spanskt", "Albin Hägg", "Bo Ljung, Clara Vass, Dora Sund, Erik Tå"), //Spanish
			new Language(3, 18, "swe_sdh", "sk", "sdh", "sydkurdiska", "Sydkurdiskt", "Folke Brant", "Gun Rydh, Hans Skog"), //Southern Kurdish
			new Language(2, 19, "swe_tur", "tr_TR", "turkiska", "Turkiskt", "Ivar Lyck", "Jenny Hall, Kurt Mosse, Lisa Viden"),//Turkish
		};
}
