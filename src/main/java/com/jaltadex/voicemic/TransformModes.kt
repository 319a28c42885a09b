/*
 * Lists the transcript modes with their ids, labels and subtitles, and resolves a stored mode id
 * to one of them. The picker offers only the modes whose ids are in Prefs.transformModes, and
 * current reads the saved choice from Prefs.transformMode.
 */
package com.jaltadex.voicemic

/** The transcript modes the user can pick (Prefs.transformModes) plus the AI summary. */
object TransformModes {

    data class Mode(val id: String, val label: String, val sub: String)

    /**
     * The list order is the order the picker shows; byId takes the first entry whose id matches.
     */
    val all: List<Mode> = listOf(
        Mode("off", "Raw", "Exactly what you said"),
        Mode("clean", "Clean", "Removes filler words, fixes punctuation"),
        Mode("email", "Email", "Shaped as a ready-to-send email"),
        Mode("professional", "Professional", "Polished, formal wording"),
        Mode("bullets", "Bullets", "Key points as a bulleted list"),
        Mode("concise", "Concise", "Shorter, same meaning"),
        Mode("summary", "AI summary", "A short summary of what you said"),
    )

    /** The picker's modes: the ones Prefs.transformMode accepts. */
    val selectable: List<Mode> get() = all.filter { it.id in Prefs.transformModes }

    /**
     * An unknown id falls back to all[1], the "clean" mode, so current and label always return a
     * mode for any stored id.
     */
    private fun byId(id: String): Mode = all.firstOrNull { it.id == id } ?: all[1]

    fun current(): Mode = byId(Prefs.transformMode)

    fun label(id: String): String = byId(id).label
}
