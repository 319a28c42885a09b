package com.jaltadex.voicemic

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Grava microfone como PCM 16-bit mono 16 kHz.
 * - Modo normal: um WAV completo ao parar.
 * - Modo streaming: emite chunks WAV a cada [chunkSeconds] enquanto grava,
 *   via [onChunk]. Cada chunk é cópia; a faixa completa é mantida à parte
 *   e devolvida no stop.
 */
class AudioRecorder {
    companion object {
        const val SAMPLE_RATE = 16000
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        const val MAX_SECONDS = 60
        const val CHUNK_SECONDS = 4
        /** Mínimo (~0,5 s) para o chunk final ser emitido com áudio. */
        const val MIN_TAIL_BYTES = SAMPLE_RATE * 2 / 2
    }

    val isRecording: Boolean get() = recording
    /** Nível de voz (0–1) calculado por RMS, entregue no UI thread. */
    var onAmplitude: ((Float) -> Unit)? = null
    /** Chunk de streaming (WAV completo). final=true → último chunk, entregue no stop. */
    var onChunk: ((ByteArray, Boolean) -> Unit)? = null
    /** Atingiu 60 s de gravação; a captura deixa de ler. */
    var onMaxReached: (() -> Unit)? = null
    var chunkSeconds: Int = CHUNK_SECONDS

    @Volatile private var recording = false
    @Volatile private var streaming = false
    private var record: AudioRecord? = null
    private var thread: Thread? = null
    private val main = Handler(Looper.getMainLooper())
    private val pcm = ByteArrayOutputStream()
    private val chunkBuf = ByteArrayOutputStream()

    /** @return true se a captura realmente iniciou. */
    fun start(streamingMode: Boolean = false): Boolean {
        if (recording) return true
        streaming = streamingMode
        // The chunk length is clamped to 2–8 s. The default of 4 s gives 4 × 16000 × 2 = 128000
        // bytes per chunk.
        val chunkBytes = chunkSeconds.coerceIn(2, 8) * SAMPLE_RATE * 2
        chunkBuf.reset()
        val min = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING)
        if (min <= 0) return false
        // Reads are at least 3200 bytes, which is 1600 samples or 0.1 s of audio.
        val bufSize = max(min, 3200)
        val rec = try {
            AudioRecord(
                MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE, CHANNEL, ENCODING, bufSize
            )
        } catch (_: Exception) {
            return false
        }
        if (rec.state != AudioRecord.STATE_INITIALIZED) {
            rec.release()
            return false
        }
        pcm.reset()
        record = rec
        // This must be true before the thread starts, or the read loop would exit at once.
        recording = true
        rec.startRecording()
        thread = Thread {
            val buf = ByteArray(bufSize)
            while (recording) {
                val n = rec.read(buf, 0, buf.size)
                if (n > 0) {
                    pcm.write(buf, 0, n)
                    emitAmplitude(buf, n)
                    if (streaming) {
                        chunkBuf.write(buf, 0, n)
                        // The size is checked after a whole read is appended, so a chunk can
                        // exceed chunkBytes by up to one buffer.
                        if (chunkBuf.size() >= chunkBytes) {
                            val wav = wrapWav(chunkBuf.toByteArray())
                            chunkBuf.reset() // a faixa completa segue em `pcm`
                            main.post { onChunk?.invoke(wav, false) }
                        }
                    }
                    // The limit is 60 × 16000 × 2 = 1920000 bytes. The loop exits but `recording`
                    // stays true, so stop() still releases the recorder and returns the take.
                    if (pcm.size() >= MAX_SECONDS * SAMPLE_RATE * 2) {
                        main.post { onMaxReached?.invoke() }
                        break
                    }
                } else if (n < 0) {
                    break
                }
            }
        }.also { it.start() }
        return true
    }

    private fun emitAmplitude(buf: ByteArray, n: Int) {
        var sum = 0.0
        var samples = 0
        var i = 0
        while (i + 1 < n) {
            // Each sample is little-endian signed 16-bit. The low byte is masked, and the high
            // byte keeps its sign.
            val s = ((buf[i].toInt() and 0xFF) or (buf[i + 1].toInt() shl 8)).toShort().toInt()
            sum += (s * s).toDouble()
            samples++
            i += 2
        }
        if (samples == 0) return
        val rms = sqrt(sum / samples)
        // Ganho de 6,5× para o nível responder mesmo a voz baixa.
        val level = min(1.0, rms / 32768.0 * 6.5).toFloat()
        main.post { onAmplitude?.invoke(level) }
    }

    /** Para a captura; em streaming, posta o chunk final (vazio se curto demais).
     *  @return WAV completo, ou null se curto demais. */
    fun stop(): ByteArray? {
        if (!recording) return null
        recording = false
        try {
            record?.stop()
        } catch (_: Exception) {
        }
        try {
            thread?.join(1500)
        } catch (_: InterruptedException) {
        }
        thread = null
        record?.release()
        record = null
        if (streaming) {
            val tailBytes = chunkBuf.toByteArray()
            chunkBuf.reset()
            // Below 16000 bytes (0.5 s), an empty array is still posted with final=true, so the
            // listener always learns that streaming ended.
            val tailWav = if (tailBytes.size >= MIN_TAIL_BYTES) wrapWav(tailBytes) else ByteArray(0)
            main.post { onChunk?.invoke(tailWav, true) }
        }
        val data = pcm.toByteArray()
        // The minimum is 1600 samples × 2 = 3200 bytes.
        if (data.size < SAMPLE_RATE / 10 * 2) return null // < 0,1s
        return wrapWav(data)
    }

    fun cancel() {
        if (!recording) return
        recording = false
        try {
            record?.stop()
        } catch (_: Exception) {
        }
        try {
            thread?.join(1500)
        } catch (_: InterruptedException) {
        }
        thread = null
        record?.release()
        record = null
        pcm.reset()
        chunkBuf.reset()
        streaming = false
    }

    private fun wrapWav(pcmData: ByteArray): ByteArray {
        // The RIFF size counts everything after its own field: the 36 remaining header bytes plus
        // the data.
        val totalDataLen = pcmData.size + 36
        val byteRate = SAMPLE_RATE * 2
        val header = ByteArray(44)
        "RIFF".toByteArray().copyInto(header, 0)
        header.putLE(4, totalDataLen, 4)
        "WAVE".toByteArray().copyInto(header, 8)
        "fmt ".toByteArray().copyInto(header, 12)
        header.putLE(16, 16, 4)
        // Format 1 is uncompressed PCM, and the next field is one channel.
        header.putLE(20, 1, 2)
        header.putLE(22, 1, 2)
        header.putLE(24, SAMPLE_RATE, 4)
        header.putLE(28, byteRate, 4)
        // The block align is 2 bytes per frame (mono, 16-bit).
        header.putLE(32, 2, 2)
        header.putLE(34, 16, 2)
        "data".toByteArray().copyInto(header, 36)
        header.putLE(40, pcmData.size, 4)
        return header + pcmData
    }

    private fun ByteArray.putLE(offset: Int, value: Int, bytes: Int) {
        for (b in 0 until bytes) this[offset + b] = ((value shr (8 * b)) and 0xFF).toByte()
    }
}
