package com.jaltadex.voicemic

/**
 * The selectable speech-to-text languages, by ISO 639-1 code + English name.
 */
object Languages {
    data class Lang(val code: String, val name: String)

    val all: List<Lang> = listOf(
        Lang("en", "English"), Lang("bg", "Bulgarian"), Lang("hr", "Croatian"),
        Lang("cs", "Czech"), Lang("da", "Danish"), Lang("nl", "Dutch"),
        Lang("et", "Estonian"), Lang("fi", "Finnish"), Lang("fr", "French"),
        Lang("de", "German"), Lang("el", "Greek"), Lang("hu", "Hungarian"),
        Lang("it", "Italian"), Lang("lv", "Latvian"), Lang("lt", "Lithuanian"),
        Lang("mt", "Maltese"), Lang("pl", "Polish"), Lang("pt", "Portuguese"),
        Lang("ro", "Romanian"), Lang("ru", "Russian"), Lang("sk", "Slovak"),
        Lang("sl", "Slovenian"), Lang("es", "Spanish"), Lang("sv", "Swedish"),
        Lang("uk", "Ukrainian")
    )

    private val byCode = all.associateBy { it.code }

    /**
     * An unknown code is returned unchanged as its own name.
     */
    fun nameOf(code: String): String = byCode[code]?.name ?: code

    /** Human summary of a selection: "Auto" (empty/none, or no known code), "English", or
     *  "English, French" / "English +2" when several are selected. */
    fun summary(selected: Set<String>): String {
        if (selected.isEmpty()) return "Auto"
        // Names follow the order of all, not the order of selection, and codes not in all are
        // dropped. For example, {"fr", "en", "de"} gives "English +2".
        val names = all.filter { it.code in selected }.map { it.name }
        return when (names.size) {
            0 -> "Auto"
            1 -> names[0]
            2 -> "${names[0]}, ${names[1]}"
            else -> "${names[0]} +${names.size - 1}"
        }
    }
}
