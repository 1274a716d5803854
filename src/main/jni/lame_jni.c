/* JNI wrapper of Debian's libmp3lame for com.caldazo.lame.Lame. */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <lame/lame.h>

#define FLUSH_BUFFER_SIZE 7200

static lame_global_flags *get_encoder(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID fid = (*env)->GetFieldID(env, cls, "handle", "J");
    return (lame_global_flags *) (intptr_t) (*env)->GetLongField(env, self, fid);
}

static void set_encoder(JNIEnv *env, jobject self, lame_global_flags *gfp) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID fid = (*env)->GetFieldID(env, cls, "handle", "J");
    (*env)->SetLongField(env, self, fid, (jlong) (intptr_t) gfp);
}

static jbyteArray to_java(JNIEnv *env, const unsigned char *data, int length) {
    jbyteArray result = (*env)->NewByteArray(env, length > 0 ? length : 0);
    if (length > 0) {
        (*env)->SetByteArrayRegion(env, result, 0, length, (const jbyte *) data);
    }
    return result;
}

JNIEXPORT void JNICALL Java_com_caldazo_lame_Lame_initEncoder(JNIEnv *env, jobject self,
        jint numChannels, jint inSampleRate, jint outSampleRate, jint vbrMode, jint quality) {
    lame_global_flags *gfp = lame_init();
    lame_set_num_channels(gfp, numChannels);
    lame_set_in_samplerate(gfp, inSampleRate);
    lame_set_out_samplerate(gfp, outSampleRate);
    lame_set_VBR(gfp, (vbr_mode) vbrMode);
    lame_set_quality(gfp, quality);
    if (lame_init_params(gfp) < 0) {
        lame_close(gfp);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"),
                "LAME rejected the encoder settings");
        return;
    }
    set_encoder(env, self, gfp);
}

JNIEXPORT jbyteArray JNICALL Java_com_caldazo_lame_Lame_encodeFrame(JNIEnv *env, jobject self,
        jshortArray pcm, jint samples) {
    if (samples <= 0) {
        return to_java(env, NULL, 0);
    }
    int size = samples * 5 / 4 + 7200;
    unsigned char *mp3 = malloc(size);
    jshort *input = (*env)->GetShortArrayElements(env, pcm, NULL);
    int written = lame_encode_buffer(get_encoder(env, self), input, input, samples, mp3, size);
    (*env)->ReleaseShortArrayElements(env, pcm, input, JNI_ABORT);
    jbyteArray result = to_java(env, mp3, written);
    free(mp3);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_caldazo_lame_Lame_endEncode(JNIEnv *env, jobject self,
        jbyteArray buffer, jint length) {
    unsigned char mp3[FLUSH_BUFFER_SIZE];
    int written = lame_encode_flush(get_encoder(env, self), mp3, sizeof mp3);
    return to_java(env, mp3, written);
}

JNIEXPORT void JNICALL Java_com_caldazo_lame_Lame_destroyEncoder(JNIEnv *env, jobject self) {
    lame_global_flags *gfp = get_encoder(env, self);
    if (gfp != NULL) {
        lame_close(gfp);
        set_encoder(env, self, NULL);
    }
}

JNIEXPORT void JNICALL Java_com_caldazo_lame_Lame_encodeFile(JNIEnv *env, jobject self,
        jstring inPath, jstring outPath) {
    const char *in_name = (*env)->GetStringUTFChars(env, inPath, NULL);
    const char *out_name = (*env)->GetStringUTFChars(env, outPath, NULL);
    FILE *in = fopen(in_name, "rb");
    FILE *out = fopen(out_name, "wb");
    if (in != NULL && out != NULL) {
        lame_global_flags *gfp = get_encoder(env, self);
        short pcm[4096];
        unsigned char mp3[4096 * 5 / 4 + 7200];
        size_t samples;
        while ((samples = fread(pcm, sizeof(short), 4096, in)) > 0) {
            int written = lame_encode_buffer(gfp, pcm, pcm, (int) samples, mp3, sizeof mp3);
            if (written > 0) {
                fwrite(mp3, 1, written, out);
            }
        }
        int written = lame_encode_flush(gfp, mp3, sizeof mp3);
        if (written > 0) {
            fwrite(mp3, 1, written, out);
        }
    }
    if (in != NULL) fclose(in);
    if (out != NULL) fclose(out);
    (*env)->ReleaseStringUTFChars(env, inPath, in_name);
    (*env)->ReleaseStringUTFChars(env, outPath, out_name);
}
