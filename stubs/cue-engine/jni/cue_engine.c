/*
 * Stand-in for the CUE engine's native library (libCUEEngine), outside code that can't be had here.
 * Not the real engine: a small tone modem of its own behind the JNI calls that com.selrodor.engine.CUEEngine makes.
 *
 * Sound: 16-bit mono PCM at 44100 Hz. A frame is a row of tones, each TONE samples of one frequency and GAP
 * samples of silence: SYNC, the mode (as CUETrigger's MODE_*), the generation, each symbol, SYNC. Symbol v
 * (0..MAX_VALUE) sounds at F0 + DF * v Hz, SYNC one step above. The queue calls append frames that getSoundBuf hands out
 * (null while nothing is pending); feedJNI takes the strongest tone of each HOP-sample block (Goertzel), and
 * on a whole frame calls receiverCallbackJNI with its JSON: mode, generation, raw-indices and latency_ms.
 * Config (setupJNI): "" or a JSON object whose "numberOfSymbols" (default 3) sets the symbols of a trigger;
 * getConfig answers it with that default filled in. setDefaultGeneration sets the generation (default 2) that
 * queued frames carry; getPayloadJNI answers the JSON that the decoder gives for a trigger ("1.2.3"), or "" for
 * what is no trigger. getEngineDeviceId is a random id made on the first call. No payloads are kept to refresh.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define RATE 44100
#define HOP 1024
#define TONE (4 * HOP)
#define GAP (2 * HOP)
#define F0 1000.0
#define DF 100.0
#define MAX_VALUE 99
#define SYNC (MAX_VALUE + 1)
#define MAX_SYMBOLS 32
#define SILENCE 1e-4 /* mean power under which a block is silent */
#define AMPLITUDE 16000.0
#define PI 3.14159265358979323846

/* CUEEngine and CUEEngineError codes */
#define SUCCESS 0
#define ERROR_ENGINE_INIT_FAILED -1
#define NUMBER_OF_SYMBOLS_MISMATCH -3
#define SYMBOL_NOT_A_NUMBER -5
#define TRIGGER_AS_NUMBER_MAX_NUMBER_EXCEEDED -7
#define INDEX_VALUE_EXCEEDED -8
#define MULTI_TRIGGER_AS_NUMBER_MAX_NUMBER_EXCEEDED -10

enum { TRIGGER, MULTI_TRIGGER, LIVE, LL, DATA };
static const char *MODES[] = { "trigger", "multi_trigger", "live", "ll", "data" };

static int symbols_per_trigger = 3, generation = 2;
static char *config, device_id[37];

/* transmitting: pcm[0] is sample number pcm_base of the sound played since the start */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static short *pcm;
static long pcm_base, pcm_len, pcm_cap;

/* listening */
static float block[HOP];
static int filled, run_value = -1, reading, count;
static double run_power;
static int received[MAX_SYMBOLS + 2];

static double frequency(int value) { return F0 + DF * value; }

static void append_tone(int value) {
    if (pcm_len + TONE + GAP > pcm_cap) {
        pcm_cap = 2 * pcm_cap + TONE + GAP;
        pcm = realloc(pcm, pcm_cap * sizeof(short));
    }
    for (int i = 0; i < TONE; i++)
        pcm[pcm_len++] = (short) (AMPLITUDE * sin(2 * PI * frequency(value) * i / RATE));
    memset(pcm + pcm_len, 0, GAP * sizeof(short));
    pcm_len += GAP;
}

static int send(int mode, const int *values, int n) {
    int whole = mode == TRIGGER || mode == LL ? n == symbols_per_trigger
              : mode == MULTI_TRIGGER ? n % symbols_per_trigger == 0 : 1;
    if (!whole) return NUMBER_OF_SYMBOLS_MISMATCH;
    pthread_mutex_lock(&lock);
    append_tone(SYNC);
    append_tone(mode);
    append_tone(generation);
    for (int i = 0; i < n; i++) append_tone(values[i]);
    append_tone(SYNC);
    pthread_mutex_unlock(&lock);
    return SUCCESS;
}

/* "1.2.3": integers joined by '.' */
static int parse(const char *s, int *values, int *n) {
    for (;;) {
        char *end;
        if (*s < '0' || *s > '9') return SYMBOL_NOT_A_NUMBER;
        long value = strtol(s, &end, 10);
        if (*end != '.' && *end != 0) return SYMBOL_NOT_A_NUMBER;
        if (value > MAX_VALUE) return INDEX_VALUE_EXCEEDED;
        if (*n == MAX_SYMBOLS) return NUMBER_OF_SYMBOLS_MISMATCH;
        values[(*n)++] = (int) value;
        if (*end == 0) return SUCCESS;
        s = end + 1;
    }
}

static int queue(JNIEnv *env, jstring data, int mode) {
    int values[MAX_SYMBOLS], n = 0;
    const char *s = (*env)->GetStringUTFChars(env, data, NULL);
    int result = parse(s, values, &n);
    (*env)->ReleaseStringUTFChars(env, data, s);
    return result != SUCCESS ? result : send(mode, values, n);
}

/* a number as `digits` symbols, most significant first */
static int queue_number(jlong number, int digits, int mode, int exceeded) {
    int values[MAX_SYMBOLS];
    if (number < 0) return exceeded;
    for (int i = digits - 1; i >= 0; i--) {
        values[i] = (int) (number % (MAX_VALUE + 1));
        number /= MAX_VALUE + 1;
    }
    return number != 0 ? exceeded : send(mode, values, digits);
}

static double power_at(double f) {
    double c = 2 * cos(2 * PI * f / RATE), s1 = 0, s2 = 0;
    for (int i = 0; i < HOP; i++) {
        double s = block[i] + c * s1 - s2;
        s2 = s1;
        s1 = s;
    }
    return s1 * s1 + s2 * s2 - c * s1 * s2;
}

/* the decoder's JSON of a trigger: a frame is whole once the block after its last tone is silent */
static void trigger_json(char *json, size_t size, int mode, int gen, const int *values, int n) {
    int at = snprintf(json, size, "{\"mode\":\"%s\",\"generation\":%d,\"raw-indices\":\"", MODES[mode], gen);
    for (int i = 0; i < n; i++)
        at += snprintf(json + at, size - at, i > 0 ? ".%d" : "%d", values[i]);
    snprintf(json + at, size - at, "\",\"latency_ms\":%d}", HOP * 1000 / RATE);
}

static void receive(JNIEnv *env, jobject engine) {
    char json[64 + 4 * MAX_SYMBOLS];
    trigger_json(json, sizeof json, received[0], received[1], received + 2, count - 2);
    jclass type = (*env)->GetObjectClass(env, engine);
    jmethodID callback = (*env)->GetMethodID(env, type, "receiverCallbackJNI", "(Ljava/lang/String;)V");
    jstring payload = (*env)->NewStringUTF(env, json);
    (*env)->CallVoidMethod(env, engine, callback, payload);
    (*env)->DeleteLocalRef(env, payload);
    (*env)->DeleteLocalRef(env, type);
}

static void end_tone(JNIEnv *env, jobject engine, int value) {
    if (value == SYNC) {
        if (reading && count > 2 && received[0] <= DATA) {
            receive(env, engine);
            reading = 0;
        } else {
            reading = 1;
            count = 0;
        }
    } else if (reading) {
        if (count <= MAX_SYMBOLS + 1) received[count++] = value;
        else reading = 0;
    }
}

static void listen_block(JNIEnv *env, jobject engine) {
    double power = 0;
    for (int i = 0; i < HOP; i++) power += block[i] * block[i];
    power /= HOP;
    if (power < SILENCE) {
        if (run_value >= 0) end_tone(env, engine, run_value);
        run_value = -1;
        return;
    }
    int best = 0;
    double best_power = -1;
    for (int value = 0; value <= SYNC; value++) {
        double p = power_at(frequency(value));
        if (p > best_power) { best_power = p; best = value; }
    }
    /* the strongest block of a tone, one that lies wholly inside it, tells its value */
    if (run_value < 0 || power > run_power) { run_value = best; run_power = power; }
}

JNIEXPORT jint JNICALL Java_com_selrodor_engine_CUEEngine_setupJNI(JNIEnv *env, jobject engine, jstring key, jstring config_string) {
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    const char *c = (*env)->GetStringUTFChars(env, config_string, NULL);
    int n = 3;
    if (*c) {
        const char *p = c[0] == '{' ? strstr(c, "\"numberOfSymbols\"") : NULL;
        n = c[0] != '{' ? 0 : p && (p = strchr(p, ':')) ? atoi(p + 1) : 3;
    }
    int ok = *k && n > 0 && 2 * n <= MAX_SYMBOLS;
    (*env)->ReleaseStringUTFChars(env, key, k);
    if (ok) {
        free(config);
        config = strdup(c);
    }
    (*env)->ReleaseStringUTFChars(env, config_string, c);
    if (!ok) return ERROR_ENGINE_INIT_FAILED;
    symbols_per_trigger = n;
    filled = reading = count = 0;
    run_value = -1;
    return SUCCESS;
}

/* `size` samples of `data` as AudioRecorder hands them on (its size in place of a channel type) */
JNIEXPORT jint JNICALL Java_com_selrodor_engine_CUEEngine_feedJNI(JNIEnv *env, jobject engine, jfloatArray data, jint size, jdouble time) {
    jsize length = (*env)->GetArrayLength(env, data);
    int n = size >= 0 && size < length ? size : length;
    for (int i = 0; i < n;) {
        int take = n - i < HOP - filled ? n - i : HOP - filled;
        (*env)->GetFloatArrayRegion(env, data, i, take, block + filled);
        i += take;
        filled += take;
        if (filled == HOP) {
            filled = 0;
            listen_block(env, engine);
            if ((*env)->ExceptionCheck(env)) break;
        }
    }
    return SUCCESS;
}

JNIEXPORT jshortArray JNICALL Java_com_selrodor_engine_CUEEngine_getSoundBuf(JNIEnv *env, jobject engine, jint start, jint size) {
    pthread_mutex_lock(&lock);
    if (start >= pcm_base + pcm_len || size <= 0) {
        pthread_mutex_unlock(&lock);
        return NULL;
    }
    short *out = calloc(size, sizeof(short));
    for (int i = 0; i < size; i++) {
        long at = start + i - pcm_base;
        if (at >= 0 && at < pcm_len) out[i] = pcm[at];
    }
    /* what is handed out is played: drop it, and queue what comes next after it */
    long played = (long) start + size - pcm_base;
    if (played > 0) {
        pcm_len = played < pcm_len ? pcm_len - played : 0;
        memmove(pcm, pcm + played, pcm_len * sizeof(short));
        pcm_base = (long) start + size;
    }
    pthread_mutex_unlock(&lock);
    jshortArray sound = (*env)->NewShortArray(env, size);
    (*env)->SetShortArrayRegion(env, sound, 0, size, out);
    free(out);
    return sound;
}

/* this stand-in keeps no payloads to fetch */
JNIEXPORT void JNICALL Java_com_selrodor_engine_CUEEngine_refresh(JNIEnv *env, jobject engine) {}

JNIEXPORT void JNICALL Java_com_selrodor_engine_CUEEngine_refreshPayloads(JNIEnv *env, jobject engine, jobject handler) {
    Java_com_selrodor_engine_CUEEngine_refresh(env, engine);
}

JNIEXPORT jstring JNICALL Java_com_selrodor_engine_CUEEngine_getEngineDeviceId(JNIEnv *env, jobject engine) {
    pthread_mutex_lock(&lock);
    if (!*device_id) {
        unsigned char b[16];
        FILE *random = fopen("/dev/urandom", "rb");
        fread(b, 1, sizeof b, random);
        fclose(random);
        b[6] = (b[6] & 0x0f) | 0x40; /* a version 4 UUID */
        b[8] = (b[8] & 0x3f) | 0x80;
        for (int i = 0, at = 0; i < 16; i++)
            at += sprintf(device_id + at, i == 4 || i == 6 || i == 8 || i == 10 ? "-%02x" : "%02x", b[i]);
    }
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, device_id);
}

/* the setup's config with the number of symbols that the engine runs with where it doesn't name it */
JNIEXPORT jstring JNICALL Java_com_selrodor_engine_CUEEngine_getConfig(JNIEnv *env, jobject engine) {
    const char *given = config && *config ? config : "{}";
    if (strstr(given, "\"numberOfSymbols\"")) return (*env)->NewStringUTF(env, given);
    const char *rest = strchr(given, '{') + 1;
    while (*rest == ' ' || *rest == '\t' || *rest == '\n' || *rest == '\r') rest++;
    char *json = malloc(strlen(given) + 32);
    sprintf(json, "{\"numberOfSymbols\":%d%s%s", symbols_per_trigger, *rest == '}' ? "" : ",", rest);
    jstring answer = (*env)->NewStringUTF(env, json);
    free(json);
    return answer;
}

JNIEXPORT void JNICALL Java_com_selrodor_engine_CUEEngine_setDefaultGeneration(JNIEnv *env, jobject engine, jint value) {
    if (value > 0 && value <= MAX_VALUE) generation = value;
}

JNIEXPORT jstring JNICALL Java_com_selrodor_engine_CUEEngine_getPayloadJNI(JNIEnv *env, jobject engine, jstring trigger) {
    int values[MAX_SYMBOLS], n = 0;
    const char *s = (*env)->GetStringUTFChars(env, trigger, NULL);
    int parsed = parse(s, values, &n);
    (*env)->ReleaseStringUTFChars(env, trigger, s);
    char json[64 + 4 * MAX_SYMBOLS] = "";
    if (parsed == SUCCESS && n % symbols_per_trigger == 0)
        trigger_json(json, sizeof json, n == symbols_per_trigger ? TRIGGER : MULTI_TRIGGER, generation, values, n);
    return (*env)->NewStringUTF(env, json);
}

#define QUEUE(name, mode) \
    JNIEXPORT jint JNICALL Java_com_selrodor_engine_CUEEngine_##name(JNIEnv *env, jobject engine, jstring data) { \
        return queue(env, data, mode); \
    }
QUEUE(queueTriggerJNI, TRIGGER)
QUEUE(queueMultiTriggerJNI, MULTI_TRIGGER)
QUEUE(queueLiveJNI, LIVE)
QUEUE(queueLLJNI, LL)
QUEUE(queueDataJNI, DATA)
QUEUE(queueMessageJNI, DATA)

JNIEXPORT jint JNICALL Java_com_selrodor_engine_CUEEngine_queueTriggerAsNumberJNI(JNIEnv *env, jobject engine, jlong number) {
    return queue_number(number, symbols_per_trigger, TRIGGER, TRIGGER_AS_NUMBER_MAX_NUMBER_EXCEEDED);
}

JNIEXPORT jint JNICALL Java_com_selrodor_engine_CUEEngine_queueMultiTriggerAsNumberJNI(JNIEnv *env, jobject engine, jlong number) {
    return queue_number(number, 2 * symbols_per_trigger, MULTI_TRIGGER, MULTI_TRIGGER_AS_NUMBER_MAX_NUMBER_EXCEEDED);
}
