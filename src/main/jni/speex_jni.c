/* JNI wrapper of Debian's libspeex and libspeexdsp for com.caldazo.speexlibrary.Speex: each
 * frame is noise-suppressed by the preprocessor, Speex-encoded, and decoded again on request. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex.h>
#include <speex/speex_preprocess.h>

typedef struct {
    void *encoder;
    void *decoder;
    SpeexBits bits;
    SpeexPreprocessState *preprocess;
    int frame_size;
    int decode_frame_size;
} Codec;

static Codec *get_codec(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID fid = (*env)->GetFieldID(env, cls, "handle", "J");
    return (Codec *) (intptr_t) (*env)->GetLongField(env, self, fid);
}

static void set_codec(JNIEnv *env, jobject self, Codec *codec) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID fid = (*env)->GetFieldID(env, cls, "handle", "J");
    (*env)->SetLongField(env, self, fid, (jlong) (intptr_t) codec);
}

JNIEXPORT void JNICALL Java_com_caldazo_speexlibrary_Speex_open(JNIEnv *env, jobject self,
        jint quality, jint sampleRate) {
    const SpeexMode *mode = sampleRate <= 8000 ? &speex_nb_mode
            : sampleRate <= 16000 ? &speex_wb_mode : &speex_uwb_mode;
    Codec *codec = calloc(1, sizeof(Codec));
    int denoise = 1;
    codec->encoder = speex_encoder_init(mode);
    codec->decoder = speex_decoder_init(mode);
    speex_encoder_ctl(codec->encoder, SPEEX_SET_QUALITY, &quality);
    speex_encoder_ctl(codec->encoder, SPEEX_SET_SAMPLING_RATE, &sampleRate);
    speex_decoder_ctl(codec->decoder, SPEEX_SET_SAMPLING_RATE, &sampleRate);
    speex_encoder_ctl(codec->encoder, SPEEX_GET_FRAME_SIZE, &codec->frame_size);
    speex_decoder_ctl(codec->decoder, SPEEX_GET_FRAME_SIZE, &codec->decode_frame_size);
    speex_bits_init(&codec->bits);
    codec->preprocess = speex_preprocess_state_init(codec->frame_size, sampleRate);
    speex_preprocess_ctl(codec->preprocess, SPEEX_PREPROCESS_SET_DENOISE, &denoise);
    set_codec(env, self, codec);
}

JNIEXPORT jint JNICALL Java_com_caldazo_speexlibrary_Speex_getFrameSize(JNIEnv *env, jobject self) {
    return get_codec(env, self)->frame_size;
}

JNIEXPORT jint JNICALL Java_com_caldazo_speexlibrary_Speex_getDecodeFrameSize(JNIEnv *env,
        jobject self) {
    return get_codec(env, self)->decode_frame_size;
}

/* Output: for each frame, one length byte followed by that many encoded bytes. */
JNIEXPORT jbyteArray JNICALL Java_com_caldazo_speexlibrary_Speex_encodeGetByteArray(JNIEnv *env,
        jobject self, jshortArray pcm, jint offset, jint length) {
    Codec *codec = get_codec(env, self);
    int frames = (length + codec->frame_size - 1) / codec->frame_size;
    unsigned char *out = malloc(frames * 256 + 1);
    spx_int16_t *frame = malloc(codec->frame_size * sizeof(spx_int16_t));
    jshort *input = (*env)->GetShortArrayElements(env, pcm, NULL);
    int used = 0;
    for (int f = 0; f < frames; f++) {
        int start = offset + f * codec->frame_size;
        int count = length - f * codec->frame_size;
        if (count > codec->frame_size) count = codec->frame_size;
        memset(frame, 0, codec->frame_size * sizeof(spx_int16_t));
        memcpy(frame, input + start, count * sizeof(spx_int16_t));
        speex_preprocess_run(codec->preprocess, frame);
        speex_bits_reset(&codec->bits);
        speex_encode_int(codec->encoder, frame, &codec->bits);
        int bytes = speex_bits_write(&codec->bits, (char *) out + used + 1, 255);
        out[used] = (unsigned char) bytes;
        used += bytes + 1;
    }
    (*env)->ReleaseShortArrayElements(env, pcm, input, JNI_ABORT);
    jbyteArray result = (*env)->NewByteArray(env, used);
    (*env)->SetByteArrayRegion(env, result, 0, used, (const jbyte *) out);
    free(frame);
    free(out);
    return result;
}

JNIEXPORT jshortArray JNICALL Java_com_caldazo_speexlibrary_Speex_decodeGetShortArray(JNIEnv *env,
        jobject self, jbyteArray data, jint length) {
    Codec *codec = get_codec(env, self);
    jbyte *input = (*env)->GetByteArrayElements(env, data, NULL);
    int frames = 0;
    for (int pos = 0; pos < length; pos += 1 + (unsigned char) input[pos]) {
        frames++;
    }
    spx_int16_t *out = malloc((frames + 1) * codec->decode_frame_size * sizeof(spx_int16_t));
    int f = 0;
    for (int pos = 0; pos < length; pos += 1 + (unsigned char) input[pos], f++) {
        speex_bits_read_from(&codec->bits, (char *) input + pos + 1, (unsigned char) input[pos]);
        speex_decode_int(codec->decoder, &codec->bits, out + f * codec->decode_frame_size);
    }
    (*env)->ReleaseByteArrayElements(env, data, input, JNI_ABORT);
    jshortArray result = (*env)->NewShortArray(env, frames * codec->decode_frame_size);
    (*env)->SetShortArrayRegion(env, result, 0, frames * codec->decode_frame_size, out);
    free(out);
    return result;
}

JNIEXPORT void JNICALL Java_com_caldazo_speexlibrary_Speex_close(JNIEnv *env, jobject self) {
    Codec *codec = get_codec(env, self);
    if (codec != NULL) {
        speex_encoder_destroy(codec->encoder);
        speex_decoder_destroy(codec->decoder);
        speex_bits_destroy(&codec->bits);
        speex_preprocess_state_destroy(codec->preprocess);
        free(codec);
        set_codec(env, self, NULL);
    }
}
