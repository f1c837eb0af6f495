/*
 * Stand-in for the VM's loadable-module support (natives of jp.co.belsabex.avm.LoadableModule,
 * AppendResource and Memory) and for the VM intrinsics INVOKESTATICCAPV / NEWINSTANCECAPV.
 * It reads a CAP exactly as 003_romize's CapBuilder writes it (layout: romizer.h), and runs the
 * entry that the CAP names from the application's classes on the class path: as LoadableModule
 * loads, the two intrinsics become natives of this library (a JVMTI class-file hook). Agent_OnLoad
 * makes this library an -agentpath agent.
 */
#include <jvmti.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "device.h"

/* LoadableModuleException causes */
#define CAP_FORMAT_ERROR 4
#define INDEX_OVER 5
#define BAD_UTF8 6
#define BAD_CLASSID 7
#define BAD_METHODID 9
#define ALREADY_LOADED 3

#define ACC_STATIC 0x0008
#define ACC_NATIVE 0x0100
#define ACC_ABSTRACT 0x0400
#define MODULES 16
#define ARRAYS 64

static jvmtiEnv *jvmti;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static struct module {
    int used, ver, type;       /* type: 1 static entry method, 2 instance */
    jweak object;
    char maker[64], name[64];
    char entry_class[256], entry_method[128], entry_desc[128];
} modules[MODULES];            /* a module's token (entry_method, loader) is its index + 1 */

/* ------------------------------------------------------------------ CAP reading */

struct reader {
    const unsigned char *d;
    int pos, len, err;
};

static unsigned rd_n(struct reader *r, int n)
{
    unsigned v = 0;
    if (r->pos + n > r->len) {
        r->err = INDEX_OVER;
        return 0;
    }
    while (n-- > 0)
        v = (v << 8) | r->d[r->pos++];
    return v;
}

static unsigned rd_vu(struct reader *r)
{
    unsigned v = 0;
    int i;
    for (i = 0; i < 5; i++) {
        unsigned b = rd_n(r, 1);
        v = (v << 7) | (b & 0x7f);
        if (!(b & 0x80))
            return v;
    }
    r->err = CAP_FORMAT_ERROR;
    return 0;
}

static void skip(struct reader *r, unsigned n)
{
    if (n > (unsigned)(r->len - r->pos))
        r->err = INDEX_OVER;
    else
        r->pos += n;
}

static void skip_vus(struct reader *r, unsigned n)
{
    while (n-- > 0 && !r->err)
        rd_vu(r);
}

/* VU len + bytes into out (cut to size) */
static void rd_string(struct reader *r, char *out, int size)
{
    unsigned n = rd_vu(r);
    int start = r->pos;
    skip(r, n);
    if (r->err)
        return;
    if (n >= (unsigned)size)
        n = size - 1;
    memcpy(out, r->d + start, n);
    out[n] = 0;
}

static unsigned crc16(const unsigned char *d, int n)
{
    unsigned crc = 0xffff;
    int i, b;
    for (i = 0; i < n; i++) {
        crc ^= (unsigned)d[i] << 8;
        for (b = 0; b < 8; b++)
            crc = (crc & 0x8000) ? ((crc << 1) ^ 0x1021) & 0xffff : (crc << 1) & 0xffff;
    }
    return crc;
}

/* Copies UTF8 entry id (1-based; offsets in utf8[]) into out. */
static int utf8_copy(struct reader *r, const int *utf8, unsigned count, unsigned id, char *out, int size)
{
    struct reader s = *r;
    if (id < 1 || id > count)
        return BAD_UTF8;
    s.pos = utf8[id - 1];
    s.err = 0;
    rd_string(&s, out, size);
    return s.err;
}

/* Reads the CAP in d[0..len) into m; returns 0 or a LoadableModuleException cause. */
static int read_cap(const unsigned char *d, int len, struct module *m)
{
    struct reader r = { d, 0, len, 0 };
    unsigned flags, n, i, entry_class, entry_method, n_utf8, n_ext_c, n_ext_m, n_c, n_m;
    unsigned owner = 0, name = 0, desc = 0, access = 0;
    int *utf8 = NULL, *class_names = NULL, err;

    if (len < 12 || rd_n(&r, 4) != 0x53524D41)
        return CAP_FORMAT_ERROR;
    n = rd_n(&r, 4);                                  /* image length; appended data may follow */
    if (n < 12 || n > (unsigned)len)
        return CAP_FORMAT_ERROR;
    len = n;
    if (crc16(d, len - 2) != ((unsigned)d[len - 2] << 8 | d[len - 1]))
        return CAP_FORMAT_ERROR;
    r.len = len - 2;
    flags = rd_n(&r, 2);
    rd_string(&r, m->maker, sizeof m->maker);
    rd_string(&r, m->name, sizeof m->name);
    m->ver = rd_n(&r, 2) << 16;
    m->ver |= rd_n(&r, 2);
    for (n = rd_vu(&r); n > 0 && !r.err; n--) {      /* dependency modules */
        skip(&r, rd_vu(&r));
        skip(&r, rd_vu(&r));
        skip(&r, 4);
    }
    skip_vus(&r, 4);                                  /* counts */
    entry_class = rd_vu(&r);
    entry_method = rd_vu(&r);
    n_utf8 = rd_vu(&r);
    if (r.err || n_utf8 > (unsigned)len)
        return r.err ? r.err : CAP_FORMAT_ERROR;
    utf8 = malloc(sizeof(int) * (n_utf8 + 1));
    for (i = 0; i < n_utf8 && !r.err; i++) {
        utf8[i] = r.pos;
        skip(&r, rd_vu(&r));
    }
    if (flags & 1)                                    /* UCS-2 table */
        for (n = rd_vu(&r); n > 0 && !r.err; n--)
            skip(&r, 2 * rd_vu(&r));
    n_ext_c = rd_vu(&r);
    if (r.err || n_ext_c > (unsigned)len) {
        free(utf8);
        return r.err ? r.err : INDEX_OVER;
    }
    n_c = n_ext_c;
    class_names = malloc(sizeof(int) * (n_c + 1));
    for (i = 0; i < n_c && !r.err; i++)
        class_names[i] = rd_vu(&r);
    skip_vus(&r, 3 * rd_vu(&r));                      /* external fields */
    n_ext_m = rd_vu(&r);
    for (i = 0; i < n_ext_m && !r.err; i++) {
        unsigned o = rd_vu(&r), na = rd_vu(&r), de = rd_vu(&r);
        if (i + 1 == entry_method) {
            owner = o;
            name = na;
            desc = de;
            access = ACC_STATIC;
        }
    }
    n = rd_vu(&r);                                    /* local classes */
    if (!r.err && n < (unsigned)len) {
        class_names = realloc(class_names, sizeof(int) * (n_ext_c + n + 1));
        for (i = 0; i < n && !r.err; i++) {
            class_names[n_ext_c + i] = rd_vu(&r);
            skip(&r, 2);
            rd_vu(&r);
            skip_vus(&r, rd_vu(&r));
            skip_vus(&r, 4);
        }
        n_c = n_ext_c + n;
    }
    for (n = rd_vu(&r); n > 0 && !r.err; n--) {       /* local fields */
        rd_vu(&r);
        skip(&r, 2);
        skip_vus(&r, 3);
    }
    n_m = rd_vu(&r);                                  /* local methods, up to the entry */
    for (i = 0; i < n_m && !r.err && n_ext_m + i < entry_method; i++) {
        unsigned o = rd_vu(&r), a = rd_n(&r, 2), na = rd_vu(&r), de = rd_vu(&r);
        if (n_ext_m + i + 1 == entry_method) {
            owner = o;
            name = na;
            desc = de;
            access = a;
            break;
        }
        if (!(a & (ACC_ABSTRACT | ACC_NATIVE))) {
            unsigned code, lines, handlers, vars, pairs;
            skip_vus(&r, 2);
            code = rd_vu(&r);
            lines = rd_vu(&r);
            handlers = rd_vu(&r);
            rd_vu(&r);
            vars = rd_vu(&r);
            pairs = rd_vu(&r);
            skip(&r, code);
            skip_vus(&r, 2 * lines);
            skip_vus(&r, 4 * handlers);
            skip_vus(&r, 5 * vars);
            skip_vus(&r, 2 * pairs);
        }
    }

    err = r.err;
    if (!err && entry_method != 0 && owner == 0)
        err = BAD_METHODID;
    if (!err && owner == 0)
        owner = entry_class;
    if (!err && owner > n_c)
        err = BAD_CLASSID;
    if (!err && owner != 0) {
        err = utf8_copy(&r, utf8, n_utf8, class_names[owner - 1], m->entry_class, sizeof m->entry_class);
        if (!err && name != 0)
            err = utf8_copy(&r, utf8, n_utf8, name, m->entry_method, sizeof m->entry_method);
        if (!err && desc != 0)
            err = utf8_copy(&r, utf8, n_utf8, desc, m->entry_desc, sizeof m->entry_desc);
        m->type = (name != 0 && (access & ACC_STATIC)) ? 1 : 2;
    }
    free(utf8);
    free(class_names);
    return err;
}

/* ------------------------------------------------------------------ the intrinsics */

static struct module *module_of(int token)
{
    return (token >= 1 && token <= MODULES && modules[token - 1].used) ? &modules[token - 1] : NULL;
}

/* The module's entry class, from the application's classes on the class path. */
static jclass entry_class(JNIEnv *env, jint token, struct module *copy)
{
    struct module *m;
    pthread_mutex_lock(&lock);
    m = module_of(token);
    if (m != NULL)
        *copy = *m;
    pthread_mutex_unlock(&lock);
    if (m == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "no such module");
        return NULL;
    }
    return (*env)->FindClass(env, copy->entry_class);
}

/* INVOKESTATICCAPV(int method): runs the static entry method. */
JNIEXPORT void JNICALL Java_jp_co_belsabex_avm_LoadableModule_INVOKESTATICCAPV(JNIEnv *env, jclass cls, jint token)
{
    struct module m;
    jclass c = entry_class(env, token, &m);
    jmethodID mid = c != NULL ? (*env)->GetStaticMethodID(env, c, m.entry_method, m.entry_desc) : NULL;
    if (mid != NULL)
        (*env)->CallStaticVoidMethod(env, c, mid);
}

/* NEWINSTANCECAPV(int method, int parameters): an instance of the entry class, made by the entry
 * constructor or else by the one without arguments. */
JNIEXPORT jobject JNICALL Java_jp_co_belsabex_avm_LoadableModule_NEWINSTANCECAPV(JNIEnv *env, jclass cls,
        jint token, jint parameters)
{
    struct module m;
    jclass c = entry_class(env, token, &m);
    jmethodID mid = NULL;
    if (c != NULL)
        mid = (*env)->GetMethodID(env, c, "<init>", strcmp(m.entry_method, "<init>") == 0 ? m.entry_desc : "()V");
    return mid != NULL ? (*env)->NewObject(env, c, mid) : NULL;
}

/*
 * The Java class declares the intrinsics as empty methods, which the VM replaces. Here the class
 * file of LoadableModule is rewritten as it loads: both methods become native (their Code
 * attribute dropped), bound to the two functions above.
 */
struct cf {
    const unsigned char *d;
    int pos, len;
};

static unsigned cf_n(struct cf *c, int n)
{
    unsigned v = 0;
    while (n-- > 0)
        v = (v << 8) | (c->pos < c->len ? c->d[c->pos++] : 0);
    return v;
}

static int utf8_is(const unsigned char *d, const int *cp, unsigned count, unsigned i, const char *s)
{
    int n = (int)strlen(s);
    return i >= 1 && i < count && cp[i] > 0 && (int)(d[cp[i]] << 8 | d[cp[i] + 1]) == n
           && memcmp(d + cp[i] + 2, s, n) == 0;
}

static void JNICALL class_load(jvmtiEnv *jv, JNIEnv *env, jclass being_redefined, jobject loader,
        const char *name, jobject domain, jint len, const unsigned char *data,
        jint *new_len, unsigned char **new_data)
{
    struct cf c = { data, 8, len };
    unsigned count, i, n;
    int *cp;
    unsigned char *out;
    int o;

    if (name == NULL || strcmp(name, "jp/co/belsabex/avm/LoadableModule") != 0)
        return;
    count = cf_n(&c, 2);
    cp = calloc(count + 1, sizeof(int));
    for (i = 1; i < count; i++) {                      /* the constant pool: where each Utf8 is */
        unsigned tag = cf_n(&c, 1);
        if (tag == 1) {
            cp[i] = c.pos;
            n = cf_n(&c, 2);
            c.pos += n;
        } else if (tag == 5 || tag == 6) {
            c.pos += 8;
            i++;
        } else if (tag == 7 || tag == 8 || tag == 16 || tag == 19 || tag == 20) {
            c.pos += 2;
        } else if (tag == 15) {
            c.pos += 3;
        } else {
            c.pos += 4;
        }
    }
    c.pos += 6;
    n = cf_n(&c, 2);                                    /* interfaces */
    c.pos += 2 * n;
    for (n = cf_n(&c, 2); n > 0; n--) {                /* fields */
        unsigned a;
        c.pos += 6;
        for (a = cf_n(&c, 2); a > 0; a--) {
            unsigned alen;
            c.pos += 2;
            alen = cf_n(&c, 4);
            c.pos += alen;
        }
    }
    if (c.pos > len || (*jv)->Allocate(jv, len, &out) != JVMTI_ERROR_NONE) {
        free(cp);
        return;
    }
    memcpy(out, data, c.pos);
    o = c.pos;
    n = cf_n(&c, 2);
    out[o++] = n >> 8;
    out[o++] = n;
    for (; n > 0 && c.pos <= len; n--) {               /* methods */
        unsigned access = cf_n(&c, 2), mname = cf_n(&c, 2), desc = cf_n(&c, 2), attrs = cf_n(&c, 2);
        int intrinsic = utf8_is(data, cp, count, mname, "INVOKESTATICCAPV")
                        || utf8_is(data, cp, count, mname, "NEWINSTANCECAPV");
        int at;
        if (intrinsic)
            access |= 0x0100;                           /* ACC_NATIVE */
        out[o++] = access >> 8;
        out[o++] = access;
        out[o++] = mname >> 8;
        out[o++] = mname;
        out[o++] = desc >> 8;
        out[o++] = desc;
        at = o;
        o += 2;
        for (i = 0; attrs > 0; attrs--) {
            int from = c.pos;
            unsigned aname = cf_n(&c, 2), alen = cf_n(&c, 4);
            c.pos += alen;
            if (intrinsic && utf8_is(data, cp, count, aname, "Code"))
                continue;
            memcpy(out + o, data + from, c.pos - from);
            o += c.pos - from;
            i++;
        }
        out[at] = i >> 8;
        out[at + 1] = i;
    }
    memcpy(out + o, data + c.pos, len - c.pos);         /* the class's own attributes */
    o += len - c.pos;
    free(cp);
    *new_data = out;
    *new_len = o;
}

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved)
{
    jvmtiEventCallbacks cb;
    if ((*vm)->GetEnv(vm, (void **)&jvmti, JVMTI_VERSION_1_2) != JNI_OK)
        return JNI_ERR;
    memset(&cb, 0, sizeof cb);
    cb.ClassFileLoadHook = class_load;
    if ((*jvmti)->SetEventCallbacks(jvmti, &cb, sizeof cb) != JVMTI_ERROR_NONE
            || (*jvmti)->SetEventNotificationMode(jvmti, JVMTI_ENABLE, JVMTI_EVENT_CLASS_FILE_LOAD_HOOK, NULL) != JVMTI_ERROR_NONE)
        return JNI_ERR;
    return JNI_OK;
}

/* ------------------------------------------------------------------ LoadableModule */

static void set_int(JNIEnv *env, jobject obj, const char *field, jint v)
{
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), field, "I"), v);
}

static struct module *this_module(JNIEnv *env, jobject self)
{
    jint token = (*env)->GetIntField(env, self,
            (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "loader", "I"));
    return module_of(token);
}

JNIEXPORT jint JNICALL Java_jp_co_belsabex_avm_LoadableModule_nCre(JNIEnv *env, jobject self,
        jbyteArray data, jint off, jint len)
{
    struct module m;
    unsigned char *buf;
    int err, i, slot = -1;

    buf = malloc(len > 0 ? len : 1);
    if (buf == NULL)
        return -1;
    (*env)->GetByteArrayRegion(env, data, off, len, (jbyte *)buf);
    memset(&m, 0, sizeof m);
    err = read_cap(buf, len, &m);
    free(buf);
    if (err)
        return err;

    pthread_mutex_lock(&lock);
    for (i = 0; i < MODULES; i++) {
        if (modules[i].used && strcmp(modules[i].maker, m.maker) == 0 && strcmp(modules[i].name, m.name) == 0) {
            pthread_mutex_unlock(&lock);
            return ALREADY_LOADED;
        }
        if (!modules[i].used && slot < 0)
            slot = i;
    }
    if (slot < 0) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    m.used = 1;
    m.object = (*env)->NewWeakGlobalRef(env, self);
    modules[slot] = m;
    pthread_mutex_unlock(&lock);

    set_int(env, self, "loader", slot + 1);
    set_int(env, self, "entry_type", m.entry_class[0] ? m.type : 0);
    set_int(env, self, "entry_method", m.entry_class[0] ? slot + 1 : 0);
    return 0;
}

JNIEXPORT jboolean JNICALL Java_jp_co_belsabex_avm_LoadableModule_nDel(JNIEnv *env, jobject self)
{
    struct module *m;
    pthread_mutex_lock(&lock);
    m = this_module(env, self);
    if (m != NULL) {
        (*env)->DeleteWeakGlobalRef(env, m->object);
        m->used = 0;
    }
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

/* No module depends on another here: the CAP's dependency list is not linked. */
JNIEXPORT jobjectArray JNICALL Java_jp_co_belsabex_avm_LoadableModule_nGetDepended(JNIEnv *env, jobject self)
{
    return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_jp_co_belsabex_avm_LoadableModule_nGetDepending(JNIEnv *env, jobject self)
{
    return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_jp_co_belsabex_avm_LoadableModule_nGetAll(JNIEnv *env, jclass cls)
{
    jobjectArray all;
    int i, n = 0;
    pthread_mutex_lock(&lock);
    for (i = 0; i < MODULES; i++)
        n += modules[i].used;
    all = n == 0 ? NULL : (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/Object"), NULL);
    for (i = 0, n = 0; all != NULL && i < MODULES; i++)
        if (modules[i].used)
            (*env)->SetObjectArrayElement(env, all, n++, modules[i].object);
    pthread_mutex_unlock(&lock);
    return all;
}

JNIEXPORT jstring JNICALL Java_jp_co_belsabex_avm_LoadableModule_nGetMakerName(JNIEnv *env, jobject self)
{
    struct module *m = this_module(env, self);
    return m != NULL ? (*env)->NewStringUTF(env, m->maker) : NULL;
}

JNIEXPORT jstring JNICALL Java_jp_co_belsabex_avm_LoadableModule_nGetModName(JNIEnv *env, jobject self)
{
    struct module *m = this_module(env, self);
    return m != NULL ? (*env)->NewStringUTF(env, m->name) : NULL;
}

JNIEXPORT jint JNICALL Java_jp_co_belsabex_avm_LoadableModule_nGetVer(JNIEnv *env, jobject self)
{
    struct module *m = this_module(env, self);
    return m != NULL ? m->ver : 0;
}

/* ------------------------------------------------------------------ AppendResource, Memory */

/* An "address" is (array slot + 1) << 24 | offset into that kept array. */
static jbyteArray arrays[ARRAYS];

JNIEXPORT jint JNICALL Java_jp_co_belsabex_avm_AppendResource_nativeGetAddressAndLength(JNIEnv *env, jobject self,
        jbyteArray arr, jintArray addr_len, jstring jname)
{
    jsize len = (*env)->GetArrayLength(env, arr);
    jbyte *d = (*env)->GetByteArrayElements(env, arr, NULL);
    const unsigned char *u = (const unsigned char *)d;
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    const char *want = name[0] == '/' ? name + 1 : name;
    struct reader r = { u, 0, len, 0 };
    unsigned n, i;
    jint found[2];
    int slot = -1, result = 1;

    n = rd_n(&r, 4);
    for (i = 0; i < n && !r.err && result; i++) {
        struct reader e = { u, 0, len, 0 };
        unsigned nlen, dlen;
        r.pos = 4 + 4 * i;
        e.pos = rd_n(&r, 4);
        nlen = rd_n(&e, 2);
        if (e.err || nlen < 1 || e.pos + nlen > (unsigned)len)
            break;
        if (nlen - 1 == strlen(want) && memcmp(u + e.pos + 1, want, nlen - 1) == 0) {
            e.pos += nlen;
            dlen = rd_n(&e, 4);
            if (!e.err && dlen <= (unsigned)(len - e.pos)) {
                found[0] = e.pos;
                found[1] = dlen;
                result = 0;
            }
        }
    }
    (*env)->ReleaseStringUTFChars(env, jname, name);
    (*env)->ReleaseByteArrayElements(env, arr, d, JNI_ABORT);
    if (result != 0 || found[0] >= (1 << 24))
        return 1;

    pthread_mutex_lock(&lock);
    for (i = 0; i < ARRAYS && slot < 0; i++)
        if (arrays[i] != NULL && (*env)->IsSameObject(env, arrays[i], arr))
            slot = i;
    for (i = 0; i < ARRAYS && slot < 0; i++)
        if (arrays[i] == NULL) {
            arrays[i] = (*env)->NewGlobalRef(env, arr);
            slot = i;
        }
    pthread_mutex_unlock(&lock);
    if (slot < 0)
        return 1;
    found[0] |= (slot + 1) << 24;
    (*env)->SetIntArrayRegion(env, addr_len, 0, 2, found);
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_jp_co_belsabex_avm_Memory_getByteArray(JNIEnv *env, jclass cls, jint address, jint length)
{
    int slot = ((unsigned)address >> 24) - 1, off = address & 0xffffff;
    jbyteArray src = slot >= 0 && slot < ARRAYS ? arrays[slot] : NULL, copy;
    jbyte *d;
    if (src == NULL || length < 0 || off + length > (*env)->GetArrayLength(env, src)) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IndexOutOfBoundsException"), NULL);
        return NULL;
    }
    copy = (*env)->NewByteArray(env, length);
    d = (*env)->GetByteArrayElements(env, src, NULL);
    (*env)->SetByteArrayRegion(env, copy, 0, length, d + off);
    (*env)->ReleaseByteArrayElements(env, src, d, JNI_ABORT);
    return copy;
}
