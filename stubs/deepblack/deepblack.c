/*
 * Stand-in for libdeepblack, the vendor's native scanning engine, which cannot be had.
 * It implements the JNI natives the Java binding com.elvalin.deepblack calls (plus ITask of the
 * older binding tr.com.welnoria.deepblack, whose IScanTask the app uses). Built by
 * build/android-resources.sh with `make -C stubs/deepblack OUT=target/native`.
 *
 * Database folder (what IDeepBlack.Initialize is given):
 *   version        one line "<release> <release date, unix seconds>"
 *   signatures.db  one signature a line: "<malware name>\t<pattern>"; the pattern is the text
 *                  itself or "hex:" followed by hex bytes. Empty lines and lines starting with '#'
 *                  are skipped. A file whose content contains a pattern is a threat of that name.
 * Patch folder (IPatch.Open is given its patch.manifest):
 *   patch.manifest lines "source=<release>", "target=<release>", "date=<unix seconds>"
 *   signatures.add signature lines appended to signatures.db; any other file replaces the file
 *                  of the same name.
 * IPatch.Apply(src, dst) copies the database in src (which must be release "source") to dst,
 * applies the payload and writes dst/version as release "target".
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define S_OK 0
#define S_FALSE 1
#define E_FAIL ((jint)0x80004005)
#define E_NOINTERFACE ((jint)0x80004002)
#define E_POINTER ((jint)0x80004003)

static JavaVM *g_vm;
static jclass g_resultClass;
static jmethodID g_resultCtor;

typedef struct { char *name; unsigned char *pat; size_t len; } sig_t;
typedef struct { sig_t *sigs; int count; long release, date; int loaded; } engine_t;
typedef struct { long release, date; } dbinfo_t;
typedef struct { int rc, frc; char name[256]; } result_t;
typedef struct {
    pthread_mutex_t lock; pthread_cond_t cond;
    int done, cancelled, hr; long id;
    engine_t *engine; char *path; jobject listener;
} task_t;
typedef struct { long source, target, date; char dir[4096]; int open; } patch_t;

static const unsigned char IID_IDeepBlack[16] = {0x02,0xFD,0x99,0x9A,0x06,0x43,0x1A,0x45,0xA8,0xF1,0xA6,0x9B,0x25,0xAE,0xA7,0x89};
static const unsigned char IID_IPatch[16] = {0xE1,0x73,0xAD,0x75,0x19,0xC4,0x8B,0x4D,0xB1,0x5F,0x25,0x9C,0xAE,0x47,0x47,0x3F};

/* ---- helpers ---- */

static void *self(JNIEnv *e, jobject o) {
    jfieldID f = (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), "_instance", "J");
    return (void *)(intptr_t)(*e)->GetLongField(e, o, f);
}

static void ref_call(JNIEnv *e, jobject ref, const char *m, const char *sig, ...) {
    if (!ref) return;
    jmethodID id = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, ref), m, sig);
    va_list ap;
    va_start(ap, sig);
    (*e)->CallVoidMethodV(e, ref, id, ap);
    va_end(ap);
}
#define SET_PTR(e, r, p) ref_call(e, r, "setPointer", "(J)V", (jlong)(intptr_t)(p))
#define SET_INT(e, r, v) ref_call(e, r, "setInt", "(I)V", (jint)(v))
#define SET_LONG(e, r, v) ref_call(e, r, "setLong", "(J)V", (jlong)(v))
#define SET_BOOL(e, r, v) ref_call(e, r, "setBoolean", "(Z)V", (jboolean)(v))

static char *read_all(const char *path, size_t *len) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    size_t cap = 65536, n = 0, r;
    char *buf = malloc(cap + 1);
    while ((r = fread(buf + n, 1, cap - n, f)) > 0) {
        n += r;
        if (n == cap) buf = realloc(buf, (cap *= 2) + 1);
    }
    fclose(f);
    buf[n] = 0;
    if (len) *len = n;
    return buf;
}

static int write_all(const char *path, const char *data, size_t len, const char *mode) {
    FILE *f = fopen(path, mode);
    if (!f) return -1;
    size_t w = fwrite(data, 1, len, f);
    return (fclose(f) == 0 && w == len) ? 0 : -1;
}

static int read_version(const char *dir, long *release, long *date) {
    char p[4200];
    snprintf(p, sizeof p, "%s/version", dir);
    char *s = read_all(p, NULL);
    if (!s) return -1;
    int n = sscanf(s, "%ld %ld", release, date);
    free(s);
    return n == 2 ? 0 : -1;
}

static int hexval(int c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

/* ---- engine ---- */

static int load_db(engine_t *en, const char *dir) {
    char p[4200];
    long release, date;
    if (read_version(dir, &release, &date) != 0) return -1;
    snprintf(p, sizeof p, "%s/signatures.db", dir);
    char *text = read_all(p, NULL);
    if (!text) return -1;
    en->count = 0;
    for (char *line = strtok(text, "\r\n"); line; line = strtok(NULL, "\r\n")) {
        char *tab = strchr(line, '\t');
        if (line[0] == '#' || !tab || tab == line || !tab[1]) continue;
        *tab = 0;
        char *pat = tab + 1;
        sig_t s = { strdup(line), NULL, 0 };
        if (strncmp(pat, "hex:", 4) == 0) {
            pat += 4;
            s.pat = malloc(strlen(pat) / 2 + 1);
            for (; hexval(pat[0]) >= 0 && hexval(pat[1]) >= 0; pat += 2)
                s.pat[s.len++] = (unsigned char)(hexval(pat[0]) * 16 + hexval(pat[1]));
        } else {
            s.pat = (unsigned char *)strdup(pat);
            s.len = strlen(pat);
        }
        if (s.len == 0) { free(s.name); free(s.pat); continue; }
        en->sigs = realloc(en->sigs, sizeof(sig_t) * (en->count + 1));
        en->sigs[en->count++] = s;
    }
    free(text);
    en->release = release;
    en->date = date;
    en->loaded = 1;
    return 0;
}

static result_t *scan_path(engine_t *en, const char *path) {
    result_t *r = calloc(1, sizeof *r);
    size_t len;
    char *data = read_all(path, &len);
    if (!data) return r; /* rc 0: failed, frc 0: not scanned */
    r->rc = 1;
    r->frc = 1;
    for (int i = 0; i < en->count; i++) {
        if (memmem(data, len, en->sigs[i].pat, en->sigs[i].len)) {
            r->rc = 2;
            snprintf(r->name, sizeof r->name, "%s", en->sigs[i].name);
            break;
        }
    }
    free(data);
    return r;
}

jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *e;
    g_vm = vm;
    if ((*vm)->GetEnv(vm, (void **)&e, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    /* Classes are looked up here, with the loader of the class that loaded the library; the scan
     * thread could not find them. */
    jclass c = (*e)->FindClass(e, "com/elvalin/deepblack/IFileScanResult");
    if (!c) return JNI_ERR;
    g_resultClass = (*e)->NewGlobalRef(e, c);
    g_resultCtor = (*e)->GetMethodID(e, c, "<init>", "(J)V");
    return JNI_VERSION_1_6;
}

/* ---- DeepBlackModule ---- */

JNIEXPORT jint JNICALL Java_com_elvalin_deepblack_DeepBlackModule_CreateInstance(JNIEnv *e, jclass c, jobject guid, jobject ref) {
    if (!guid || !ref) return E_POINTER;
    jfieldID f = (*e)->GetFieldID(e, (*e)->GetObjectClass(e, guid), "_data", "Ljava/nio/ByteBuffer;");
    unsigned char *iid = (*e)->GetDirectBufferAddress(e, (*e)->GetObjectField(e, guid, f));
    if (!iid) return E_POINTER;
    if (memcmp(iid, IID_IDeepBlack, 16) == 0)
        SET_PTR(e, ref, calloc(1, sizeof(engine_t)));
    else if (memcmp(iid, IID_IPatch, 16) == 0)
        SET_PTR(e, ref, calloc(1, sizeof(patch_t)));
    else
        return E_NOINTERFACE;
    return S_OK;
}

/* The engine's classes are resolved once in JNI_OnLoad, so there is no loader to keep. */
JNIEXPORT jint JNICALL Java_com_elvalin_deepblack_DeepBlackModule_SetClassLoader(JNIEnv *e, jclass c, jobject loader) {
    return S_OK;
}

JNIEXPORT jint JNICALL Java_com_elvalin_deepblack_DeepBlackModule_SetEnvironmentVariable(JNIEnv *e, jclass c, jstring name, jstring value) {
    const char *n = (*e)->GetStringUTFChars(e, name, NULL), *v = (*e)->GetStringUTFChars(e, value, NULL);
    int r = setenv(n, v, 1);
    (*e)->ReleaseStringUTFChars(e, name, n);
    (*e)->ReleaseStringUTFChars(e, value, v);
    return r == 0 ? S_OK : E_FAIL;
}

/* ---- IDeepBlack ---- */

JNIEXPORT jint JNICALL Java_com_elvalin_deepblack_IDeepBlack_Initialize(JNIEnv *e, jobject o, jstring dbPath) {
    engine_t *en = self(e, o);
    if (!dbPath) return E_POINTER;
    const char *p = (*e)->GetStringUTFChars(e, dbPath, NULL);
    int r = load_db(en, p);
    (*e)->ReleaseStringUTFChars(e, dbPath, p);
    return r == 0 ? S_OK : E_FAIL;
}

JNIEXPORT jint JNICALL Java_com_elvalin_deepblack_IDeepBlack_GetDatabaseInfo(JNIEnv *e, jobject o, jint selector, jobject ref) {
    engine_t *en = self(e, o);
    if (!en->loaded) return E_FAIL;
    dbinfo_t *info = malloc(sizeof *info);
    info->release = en->release;
    info->date = en->date;
    SET_PTR(e, ref, info);
    return S_OK;
}

JNIEXPORT jint JNICALL Java_com_elvalin_deepblack_IDeepBlack_ScanFile(JNIEnv *e, jobject o, jstring path, jint options, jobject ref) {
    engine_t *en = self(e, o);
    if (!en->loaded) return E_FAIL;
    if (!path) return E_POINTER;
    const char *p = (*e)->GetStringUTFChars(e, path, NULL);
    result_t *r = scan_path(en, p);
    (*e)->ReleaseStringUTFChars(e, path, p);
    SET_PTR(e, ref, r);
    return S_OK;
}

static void walk(JNIEnv *e, task_t *t, const char *path, jmethodID begin, jmethodID end) {
    struct stat st;
    if (t->cancelled || lstat(path, &st) != 0) return;
    if (S_ISDIR(st.st_mode)) {
        DIR *d = opendir(path);
        if (!d) return;
        struct dirent *de;
        while ((de = readdir(d)) && !t->cancelled) {
            if (!strcmp(de->d_name, ".") || !strcmp(de->d_name, "..")) continue;
            char child[4200];
            snprintf(child, sizeof child, "%s/%s", path, de->d_name);
            walk(e, t, child, begin, end);
        }
        closedir(d);
    } else if (S_ISREG(st.st_mode)) {
        jstring js = (*e)->NewStringUTF(e, path);
        (*e)->CallVoidMethod(e, t->listener, begin, js);
        if ((*e)->ExceptionCheck(e)) (*e)->ExceptionClear(e);
        jobject res = (*e)->NewObject(e, g_resultClass, g_resultCtor, (jlong)(intptr_t)scan_path(t->engine, path));
        (*e)->CallVoidMethod(e, t->listener, end, js, res);
        if ((*e)->ExceptionCheck(e)) (*e)->ExceptionClear(e);
        (*e)->DeleteLocalRef(e, res);
        (*e)->DeleteLocalRef(e, js);
    }
}

static void *scan_thread(void *arg) {
    task_t *t = arg;
    JNIEnv *e;
    (*g_vm)->AttachCurrentThread(g_vm, (void **)&e, NULL);
    jclass lc = (*e)->GetObjectClass(e, t->listener);
    jmethodID begin = (*e)->GetMethodID(e, lc, "onFileScanBegin", "(Ljava/lang/String;)V");
    jmethodID end = (*e)->GetMethodID(e, lc, "onFileScanEnd", "(Ljava/lang/String;Lcom/elvalin/deepblack/IFileScanResult;)V");
    jmethodID completed = (*e)->GetMethodID(e, lc, "onTaskCompleted", "(I)V");
    walk(e, t, t->path, begin, end);
    int hr = t->cancelled ? S_FALSE : S_OK;
    (*e)->CallVoidMethod(e, t->listener, completed, hr);
    if ((*e)->ExceptionCheck(e)) (*e)->ExceptionClear(e);
    (*e)->DeleteGlobalRef(e, t->listener);
    pthread_mutex_lock(&t->lock);
    t->hr = hr;
    t->done = 1;
    pthread_cond_broadcast(&t->cond);
    pthread_mutex_unlock(&t->lock);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_elvalin_deepblack_IDeepBlack_ScanPathAsync(JNIEnv *e, jobject o, jstring path, jint options, jobject listener, jobject ref) {
    static long next_id = 0;
    engine_t *en = self(e, o);
    if (!en->loaded) return E_FAIL;
    if (!path || !listener) return E_POINTER;
    task_t *t = calloc(1, sizeof *t);
    pthread_mutex_init(&t->lock, NULL);
    pthread_cond_init(&t->cond, NULL);
    t->id = __sync_add_and_fetch(&next_id, 1);
    t->engine = en;
    const char *p = (*e)->GetStringUTFChars(e, path, NULL);
    t->path = strdup(p);
    (*e)->ReleaseStringUTFChars(e, path, p);
    t->listener = (*e)->NewGlobalRef(e, listener);
    pthread_t th;
    if (pthread_create(&th, NULL, scan_thread, t) != 0) return E_FAIL;
    pthread_detach(th);
    SET_PTR(e, ref, t);
    return S_OK;
}

/* ---- IDatabaseInfo, IScanResult, IFileScanResult, IMalwareSignature ---- */

JNIEXPORT jint JNICALL Java_com_elvalin_deepblack_IDatabaseInfo_get_1ReleaseNumber(JNIEnv *e, jobject o, jobject ref) {
    SET_LONG(e, ref, ((dbinfo_t *)self(e, o))->release);
    return S_OK;
}

JNIEXPORT jint JNICALL Java_com_elvalin_deepblack_IDatabaseInfo_get_1ReleaseDate(JNIEnv *e, jobject o, jobject ref) {
    SET_LONG(e, ref, ((dbinfo_t *)self(e, o))->date);
    return S_OK;
}

JNIEXPORT jint JNICALL Java_com_elvalin_deepblack_IScanResult_get_1ResultCode(JNIEnv *e, jobject o, jobject ref) {
    SET_INT(e, ref, ((result_t *)self(e, o))->rc);
    return S_OK;
}

JNIEXPORT jint JNICALL Java_com_elvalin_deepblack_IFileScanResult_get_1FileResultCode(JNIEnv *e, jobject o, jobject ref) {
    SET_INT(e, ref, ((result_t *)self(e, o))->frc);
    return S_OK;
}

/* The stand-in computes no hash; callers hash the file themselves when this is empty. */
JNIEXPORT jint JNICALL Java_com_elvalin_deepblack_IFileScanResult_get_1Fingerprint(JNIEnv *e, jobject o, jobject ref) {
    ref_call(e, ref, "setString", "(Ljava/lang/String;)V", (*e)->NewStringUTF(e, ""));
    return S_OK;
}

/* The signature object is the result itself; a clean result has none. */
JNIEXPORT jint JNICALL Java_com_elvalin_deepblack_IFileScanResult_get_1MalwareSignature(JNIEnv *e, jobject o, jobject ref) {
    result_t *r = self(e, o);
    if (r->rc != 2) return S_FALSE;
    SET_PTR(e, ref, r);
    return S_OK;
}

JNIEXPORT jint JNICALL Java_com_elvalin_deepblack_IMalwareSignature_get_1MalwareName(JNIEnv *e, jobject o, jobject ref) {
    ref_call(e, ref, "setString", "(Ljava/lang/String;)V", (*e)->NewStringUTF(e, ((result_t *)self(e, o))->name));
    return S_OK;
}

/* ---- ITask (both bindings) ---- */

static jint task_wait(JNIEnv *e, jobject o, jint ms) {
    task_t *t = self(e, o);
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    ts.tv_sec += ms / 1000;
    ts.tv_nsec += (long)(ms % 1000) * 1000000L;
    if (ts.tv_nsec >= 1000000000L) { ts.tv_sec++; ts.tv_nsec -= 1000000000L; }
    int timedout = 0;
    pthread_mutex_lock(&t->lock);
    while (!t->done && !timedout)
        timedout = (ms < 0 ? pthread_cond_wait(&t->cond, &t->lock) : pthread_cond_timedwait(&t->cond, &t->lock, &ts)) == ETIMEDOUT;
    int done = t->done;
    pthread_mutex_unlock(&t->lock);
    return done ? S_OK : S_FALSE;
}

static jint task_cancel(JNIEnv *e, jobject o) {
    ((task_t *)self(e, o))->cancelled = 1;
    return S_OK;
}

static jint task_id(JNIEnv *e, jobject o, jobject ref) {
    SET_LONG(e, ref, ((task_t *)self(e, o))->id);
    return S_OK;
}

static jint task_completed(JNIEnv *e, jobject o, jobject ref) {
    task_t *t = self(e, o);
    pthread_mutex_lock(&t->lock);
    int done = t->done;
    pthread_mutex_unlock(&t->lock);
    SET_BOOL(e, ref, done);
    return S_OK;
}

static jint task_result(JNIEnv *e, jobject o, jobject ref) {
    task_t *t = self(e, o);
    if (!t->done) return E_FAIL;
    SET_INT(e, ref, t->hr);
    return S_OK;
}

#define TASK_NATIVES(P) \
    JNIEXPORT jint JNICALL Java_##P##_ITask_Wait(JNIEnv *e, jobject o, jint ms) { return task_wait(e, o, ms); } \
    JNIEXPORT jint JNICALL Java_##P##_ITask_Cancel(JNIEnv *e, jobject o) { return task_cancel(e, o); } \
    JNIEXPORT jint JNICALL Java_##P##_ITask_get_1Id(JNIEnv *e, jobject o, jobject r) { return task_id(e, o, r); } \
    JNIEXPORT jint JNICALL Java_##P##_ITask_get_1IsCompleted(JNIEnv *e, jobject o, jobject r) { return task_completed(e, o, r); } \
    JNIEXPORT jint JNICALL Java_##P##_ITask_get_1Result(JNIEnv *e, jobject o, jobject r) { return task_result(e, o, r); }
TASK_NATIVES(com_elvalin_deepblack)
TASK_NATIVES(tr_com_welnoria_deepblack)

/* ---- IPatch ---- */

JNIEXPORT jint JNICALL Java_com_elvalin_deepblack_IPatch_Open(JNIEnv *e, jobject o, jstring path) {
    patch_t *pt = self(e, o);
    if (!path) return E_POINTER;
    const char *p = (*e)->GetStringUTFChars(e, path, NULL);
    char *text = read_all(p, NULL);
    snprintf(pt->dir, sizeof pt->dir, "%s", p);
    (*e)->ReleaseStringUTFChars(e, path, p);
    char *slash = strrchr(pt->dir, '/');
    if (slash) *slash = 0; else strcpy(pt->dir, ".");
    if (!text) return E_FAIL;
    pt->source = pt->target = pt->date = 0;
    for (char *line = strtok(text, "\r\n"); line; line = strtok(NULL, "\r\n")) {
        sscanf(line, "source=%ld", &pt->source);
        sscanf(line, "target=%ld", &pt->target);
        sscanf(line, "date=%ld", &pt->date);
    }
    free(text);
    pt->open = pt->source > 0 && pt->target > 0;
    return pt->open ? S_OK : E_FAIL;
}

JNIEXPORT jint JNICALL Java_com_elvalin_deepblack_IPatch_get_1SourceVersion(JNIEnv *e, jobject o, jobject ref) {
    patch_t *pt = self(e, o);
    if (!pt->open) return E_FAIL;
    SET_INT(e, ref, pt->source);
    return S_OK;
}

JNIEXPORT jint JNICALL Java_com_elvalin_deepblack_IPatch_get_1TargetVersion(JNIEnv *e, jobject o, jobject ref) {
    patch_t *pt = self(e, o);
    if (!pt->open) return E_FAIL;
    SET_INT(e, ref, pt->target);
    return S_OK;
}

/* Copies every regular file of from/ into to/, except the one named skip. append names a file
 * whose content is added to signatures.db instead of copied. */
static int copy_dir(const char *from, const char *to, const char *skip, const char *append) {
    DIR *d = opendir(from);
    if (!d) return -1;
    struct dirent *de;
    int rc = 0;
    while ((de = readdir(d)) && rc == 0) {
        char src[4200], dst[4200];
        struct stat st;
        snprintf(src, sizeof src, "%s/%s", from, de->d_name);
        if (stat(src, &st) != 0 || !S_ISREG(st.st_mode) || !strcmp(de->d_name, skip)) continue;
        size_t len;
        char *data = read_all(src, &len);
        if (!data) { rc = -1; break; }
        int add = append && !strcmp(de->d_name, append);
        snprintf(dst, sizeof dst, "%s/%s", to, add ? "signatures.db" : de->d_name);
        if (add && len && write_all(dst, "\n", 1, "ab") != 0) rc = -1;
        if (rc == 0) rc = write_all(dst, data, len, add ? "ab" : "wb");
        free(data);
    }
    closedir(d);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_elvalin_deepblack_IPatch_Apply(JNIEnv *e, jobject o, jstring source, jstring target) {
    patch_t *pt = self(e, o);
    if (!pt->open) return E_FAIL;
    if (!source || !target) return E_POINTER;
    const char *s = (*e)->GetStringUTFChars(e, source, NULL), *t = (*e)->GetStringUTFChars(e, target, NULL);
    long release, date;
    jint hr = E_FAIL;
    if (read_version(s, &release, &date) == 0 && release == pt->source
        && (mkdir(t, 0755) == 0 || errno == EEXIST)
        && copy_dir(s, t, "version", NULL) == 0
        && copy_dir(pt->dir, t, "patch.manifest", "signatures.add") == 0) {
        char path[4200], line[64];
        snprintf(path, sizeof path, "%s/version", t);
        int n = snprintf(line, sizeof line, "%ld %ld\n", pt->target, pt->date);
        if (write_all(path, line, n, "wb") == 0) hr = S_OK;
    }
    (*e)->ReleaseStringUTFChars(e, source, s);
    (*e)->ReleaseStringUTFChars(e, target, t);
    return hr;
}
